/*
 * Supplies the header, subtext, progress line and tap action for a scan notification, reading
 * state and counts from the ProgressSource kept in the inherited source field. Each text is chosen
 * by switching on the source's SyncState, and states not named fall back to an empty string.
 * Tapping opens MainActivity with scan failure details when the state is FAILED and with a
 * settings flag otherwise. Every pending intent gets an action ending in the current time, so a
 * fresh intent with current extras is delivered instead of an older matching one.
 */
package com.telteno.mobile.sync.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;

/**
 * Scan notification.
 * @see ProgressSource
 */

public final class ScanNotificationContent extends AbstractNotification {

    public ScanNotificationContent(ProgressSource g) {
        super(g);
    }

    @Override
    protected final PendingIntent createPendingIntent(Context context) {
        // start activity if tapped
        Intent intent = new Intent(context, MainActivity.class);

        // FAILED builds the message as the failure text, a blank line, then the names under
        // SCANNING_SMS and under SCANNING_FILES; names under SCANNING_CONTACTS are not added.
        switch (source.getState()) {

        case FAILED: {
            String msg = context.getString(R.string.NOTIFICATION_BACKUP_FAILED) + "\n";
            msg += "\n" + source.getNames(SyncState.SCANNING_SMS);
            msg += "\n" + source.getNames(SyncState.SCANNING_FILES);
            Bundle args = new Bundle();
            args.putBoolean("com.telteno.sync.MainActivity.extra.scan", true);
            // The status is sent as an enum ordinal, so the receiver must decode it against the
            // same SyncState order; reordering the enum changes its meaning.
            args.putInt("com.telteno.sync.MainActivity.extra.scan.status", SyncState.FAILED.ordinal());
            args.putString("com.telteno.sync.MainActivity.extra.scan.message", msg);
            intent.putExtras(args);
            break;
        }
        default:
            intent.putExtra("com.telteno.sync.MainActivity.extra.settings", true);
            break;
        }

        // if the intent is the same, the old activity is not created anew nor
        // does it get new args
        intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent and creates a new one
        // carrying these extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }

    @Override
    protected final String createHeaderText(Context context) {
        String text;

        // Only FAILED and the three scanning states have header text.
        switch (source.getState()) {

        case FAILED:
            text = context.getString(R.string.NOTIFICATION_BACKUP_FAILED);
            break;

        case SCANNING_SMS:
            text = context.getString(R.string.NOTIFICATION_SMS_SCANNING_IN_PROGRESS);
            break;

        case SCANNING_FILES:
            text = context.getString(R.string.NOTIFICATION_FILE_SCANNING_IN_PROGRESS);
            break;

        case SCANNING_CONTACTS:
            text = context.getString(R.string.NOTIFICATION_CONTACT_SCANNING_IN_PROGRESS);
            break;

        default:
            text = "";
        }

        return text;
    }

    @Override
    protected final String createSubText(Context context) {
        // format runs with no arguments, so the resource is still parsed for % specifiers.
        return String.format(context.getString(R.string.NOTIFICATION_TAP_FOR_MORE_DETAILS));
    }

    @Override
    protected final String getProgressText(Context context) {
        String text;
        // With zero or fewer items the preparing text is shown whatever the state; for example, a
        // FAILED scan with 0 items reads as preparing.
        int scanned = source.getTotal(null);

        if (scanned > 0) {

            switch (source.getState()) {

            case FAILED:
                text = context.getString(R.string.NOTIFICATION_TAP_FOR_MORE_DETAILS);
                break;

            case SCANNING_SMS:
                // Example: during an SMS scan with 42 items, 42 fills the count in the SMS
                // template.
                text = String.format(context.getString(R.string.NOTIFICATION_SCANNING_SMS_N_FOUND), scanned);
                break;

            case SCANNING_FILES:
                text = String.format(context.getString(R.string.NOTIFICATION_SCANNING_FILES_N_FOUND), scanned);
                break;

            case SCANNING_CONTACTS:
                text = String.format(context.getString(R.string.NOTIFICATION_SCANNING_CONTACTS_N_FOUND), scanned);
                break;

            default:
                text = "";
            }

        }
        else
            text = context.getString(R.string.NOTIFICATION_PREPARING);

        return text;
    }
}
