/*
 * Handles a choice from the upload type list by closing the dialog and opening a content picker
 * for the chosen media type. Indexes 0, 1 and 2 select image, audio and video, and any other index
 * selects files.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;
import android.os.Build;

final class UploadTypeChooserListener implements DialogInterface.OnClickListener {
    final UploadActivity activity;

    UploadTypeChooserListener(UploadActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Below API level 19, the picker gets the wildcard MIME strings written here; from 19 on,
        // it gets the mimeType of the matching UploadMediaType.
        if (Build.VERSION.SDK_INT < 19) {
            switch (which) {
                case 0:
                    UploadActivity.pickContent(this.activity, "image/*");
                    return;
                case 1:
                    UploadActivity.pickContent(this.activity, "audio/*");
                    return;
                case 2:
                    UploadActivity.pickContent(this.activity, "video/*");
                    return;
                default:
                    // Out-of-range indexes, including negative ones, end up here.
                    UploadActivity.pickContent(this.activity, "file/*");
                    return;
            }
        }
        switch (which) {
            case 0:
                UploadActivity.pickContent(this.activity, UploadMediaType.Image.mimeType);
                return;
            case 1:
                UploadActivity.pickContent(this.activity, UploadMediaType.Audio.mimeType);
                return;
            case 2:
                UploadActivity.pickContent(this.activity, UploadMediaType.Video.mimeType);
                return;
            default:
                UploadActivity.pickContent(this.activity, UploadMediaType.File.mimeType);
                return;
        }
    }
}
