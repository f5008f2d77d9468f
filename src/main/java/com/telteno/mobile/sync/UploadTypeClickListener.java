/*
 * Handles the choice in the upload-type dialog, where item 0 means images and item 1 means videos.
 * Below KitKat the choice opens a content picker for the matching MIME type. From KitKat on, it
 * opens the activity's device picker with a MediaType code.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Build;

final class UploadTypeClickListener implements DialogInterface.OnClickListener {
    final UploadActivity activity;

    UploadTypeClickListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The chooser is closed before any picker is launched.
        dialog.dismiss();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            switch (which) {
            case 0: // images
                UploadActivity.pickContent(activity, "image/*"); //$NON-NLS-1$
                break;
            case 1: // videos
                UploadActivity.pickContent(activity, "video/*"); //$NON-NLS-1$
                break;
            // Any other index falls back to images.
            default:
                UploadActivity.pickContent(activity, "image/*"); //$NON-NLS-1$
                break;
            }
        } else {
            switch (which) {
            case 0: // images
                // Passes the raw integer code; Image gives 12 and Video gives 10.
                UploadActivity.pickFromDevice(activity, MediaType.Image.value);
                break;
            case 1: // videos
                UploadActivity.pickFromDevice(activity, MediaType.Video.value);
                break;
            // Any other index falls back to images here too.
            default:
                UploadActivity.pickFromDevice(activity, MediaType.Image.value);
                break;
            }
        }
    }
}
