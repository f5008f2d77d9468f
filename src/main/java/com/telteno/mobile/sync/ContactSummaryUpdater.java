/*
 * Turns a contact count into the summary text of the activity's contacts preference. It uses the
 * singular label for exactly one contact and the formatted count label otherwise.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.contacts.ContactCountListener;
import com.telteno.mobile.sync.util.Logger;

final class ContactSummaryUpdater implements ContactCountListener {
	final AutoBackupWizardPreferenceActivity activity;

	@Override
	public void onCountReady(int contactCount) {
		Logger.logDebug("AutoBackupWizardActivity", "contacts: " + contactCount);

		String contactCountText = null;
		// Zero also takes the plural branch, so 0 yields NUMBER_OF_CONTACTS_LABEL filled with 0.
		if (contactCount == 1)
		{
			contactCountText = activity.getString(R.string.ONE_CONTACT_LABEL);
		}
		else
		{
			// getString already inserts the count; String.format then receives the finished text
			// with no arguments.
			contactCountText = String.format(activity.getString(R.string.NUMBER_OF_CONTACTS_LABEL, new Object[] { contactCount }));
		}
		activity.contactsPreference.setSummary(contactCountText);
	}
	
	ContactSummaryUpdater(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
