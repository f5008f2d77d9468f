/*
 * Turns a message count into the summary text of the activity's messages preference. It uses the
 * singular label for exactly one message and the formatted count label otherwise.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.sms.SmsCountCallback;
import com.telteno.mobile.sync.util.Logger;

final class MessageSummaryUpdater implements SmsCountCallback {
	final AutoBackupWizardPreferenceActivity activity;

	@Override
	public final void onCountResult(final int messageCount) {
		Logger.logDebug("AutoBackupWizardActivity", "messages: " + messageCount);

		String messageCountText = null;
		// Zero also takes the plural branch, so 0 yields NUMBER_OF_MESSAGES_LABEL filled with 0.
		if (messageCount == 1)
		{
			messageCountText = activity.getString(R.string.ONE_MESSAGE_LABEL);
		}
		else
		{
			// getString already inserts the count; String.format then receives the finished text
			// with no arguments.
			messageCountText = String.format(activity.getString(R.string.NUMBER_OF_MESSAGES_LABEL, new Object[] { messageCount }));
		}
		activity.messagesPreference.setSummary(messageCountText);
	}

	MessageSummaryUpdater(AutoBackupWizardPreferenceActivity activity2) {
		this.activity = activity2;
	}
}
