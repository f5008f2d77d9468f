/*
 * Receives a contact count, logs it and writes it to the wizard's contact count text, using a
 * singular label for exactly one contact and a formatted label otherwise.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.contacts.ContactCountListener;
import com.telteno.mobile.sync.util.Logger;

final class AutoBackupContactCountListener
    implements ContactCountListener
{
    final AutoBackupWizardActivity activity;

    AutoBackupContactCountListener(AutoBackupWizardActivity autobackupwizardactivity)
    {
        activity = autobackupwizardactivity;
    }

    @Override
    public final void onCountReady(int i)
    {
        Logger.logDebug("AutoBackupWizardActivity", (new StringBuilder("contacts: ")).append(i).toString());
        Object obj;
        // Only a count of exactly 1 takes the singular string, while 0 and larger counts use the
        // numbered label; for example, 5 is passed as the single format argument.
        if (i == 1)
        {
            obj = activity.getString(R.string.ONE_CONTACT_LABEL);
        } else
        {
            Object aobj[] = new Object[1];
            aobj[0] = Integer.valueOf(i);
            obj = String.format(activity.getString(R.string.NUMBER_OF_CONTACTS_LABEL, aobj));
        }
        activity.contactsCountText.setText(((CharSequence) (obj)));
    }
}
