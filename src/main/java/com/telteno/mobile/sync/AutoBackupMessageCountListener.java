/*
 * Receives the message count, logs it and writes it to the wizard's SMS count text, with a
 * singular label for exactly one message and a formatted label otherwise.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.backup.sms.SmsCountCallback;
import com.telteno.mobile.sync.util.Logger;

final class AutoBackupMessageCountListener
    implements SmsCountCallback
{
    final AutoBackupWizardActivity activity;

    AutoBackupMessageCountListener(AutoBackupWizardActivity autobackupwizardactivity)
    {
        activity = autobackupwizardactivity;
    }

    @Override
    public final void onCountResult(int i)
    {
        Logger.logDebug("AutoBackupWizardActivity", (new StringBuilder("messages: ")).append(i).toString());
        Object obj;
        // Only 1 uses the singular string; 0 and larger counts such as 12 go through the numbered
        // label with the count as its one argument.
        if (i == 1)
        {
            obj = activity.getString(R.string.ONE_MESSAGE_LABEL);
        } else
        {
            Object aobj[] = new Object[1];
            aobj[0] = Integer.valueOf(i);
            obj = String.format(activity.getString(R.string.NUMBER_OF_MESSAGES_LABEL, aobj));
        }
        activity.smsCountText.setText(((CharSequence) (obj)));
    }
}
