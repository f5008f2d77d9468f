/*
 * Supplies the texts and tap action for the upload notification, driven by the state of the upload
 * queue's ProgressSource. While UPLOADING_FILES the header shows the current index, total and file
 * name; FAILED shows failure text and puts details into the tap intent; COMPLETED shows completion
 * and the uploaded count. The tap opens MainActivity with an upload flag and the status as a
 * SyncState ordinal, plus a message on failure, and a time-stamped action keeps each intent
 * distinct.
 */
package com.telteno.mobile.sync.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.FileUtils;

/**
 * Upload notification.
 * @see ProgressSource
 * @see NotificationFactory
 */

public final class UploadNotificationContent extends AbstractNotification {

    public UploadNotificationContent(ProgressSource g) {
        super(g);
    }

    @Override
    protected final PendingIntent createPendingIntent(Context context) {
        // start activity if tapped
        Intent intent = new Intent(context, MainActivity.class);
        Bundle args = new Bundle();

        // States other than UPLOADING_FILES and FAILED leave the intent with no extras.
        switch (source.getState()) {

        case UPLOADING_FILES:
            args.putBoolean("com.telteno.sync.MainActivity.extra.upload", true);
            args.putInt("com.telteno.sync.MainActivity.extra.upload.status", SyncState.UPLOADING_FILES.ordinal());
            intent.putExtras(args);
            break;

        case FAILED:
            String msg = context.getString(R.string.NOTIFICATION_UPLOAD_FAILED);

            // Example: 3 skipped files give the failure line, the formatted count, the file names
            // and a trailing newline; 0 skipped gives the failure line alone.
            int files = source.getSkipped(SyncState.UPLOADING_FILES);
            if (files > 0) {
                msg += "\n" + String.format(context.getString(R.string.NOTIFICATION_X_FILES), files);
                msg += "\n" + source.getNames(SyncState.UPLOADING_FILES) + "\n";
            }

            args.putBoolean("com.telteno.sync.MainActivity.extra.upload", true);
            args.putInt("com.telteno.sync.MainActivity.extra.upload.status", SyncState.FAILED.ordinal());
            args.putString("com.telteno.sync.MainActivity.extra.upload.message", msg);
            intent.putExtras(args);
            
        }

        // if the intent is the same, the old activity is not created anew nor
        // does it get new args
        intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_CANCEL_CURRENT replaces any older matching PendingIntent, so the activity gets the
        // current status and message.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        return contentIntent;
    }

    @Override
    protected final String createHeaderText(Context context) {
        String text;
        int currentFile = source.getCurrentIndex();
        int total = source.getTotal(null);

        String name = source.getCurrentName();
        // From KitKat on, a path such as "/sdcard/a.jpg" shortens to "a.jpg"; a name without "/"
        // stays whole because lastIndexOf returns -1, and older versions keep the full path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !FileUtils.isEmpty(name)) {
            name = name.substring(name.lastIndexOf("/") + 1);
        }

        switch (source.getState()) {

        case UPLOADING_FILES:
            // Example: current index 3, total 10 and name "a.jpg" fill the three template
            // arguments in that order.
            text = String.format(context.getString(R.string.NOTIFICATION_UPLOADING_X_OF_Y), currentFile, total, name);
            break;

        case FAILED:
            text = String.format(context.getString(R.string.NOTIFICATION_UPLOAD_FAILED));
            break;

        case COMPLETED:
            text = String.format(context.getString(R.string.NOTIFICATION_UPLOAD_COMPLETE));
            break;

        // $CASES-OMITTED$
        default:
            text = "";
        }

        return text;
    }

    @Override
    protected final String createSubText(Context context) {
        String text;

        switch (source.getState()) {

        case FAILED:
            text = String.format(context.getString(R.string.NOTIFICATION_TAP_FOR_MORE_DETAILS));
            break;

        case COMPLETED:
            // Only the total under UPLOADING_FILES is shown, not the null-state total used by the
            // header.
            int uploaded = source.getTotal(SyncState.UPLOADING_FILES);
            text = String.format(context.getString(R.string.NOTIFICATION_X_FILES) , uploaded);
            break;

        // $CASES-OMITTED$
        default:
            text = "";
        }

        return text;
    }
}
