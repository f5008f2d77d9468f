/*
 * Opens a file chosen from a downloads dialog. For a non-null file, it builds an open intent for
 * the file URI through ActivityHelper, wraps it in a chooser titled with the file name, adds task
 * flags and starts it. The DialogActivity is then finished, including when the file is null or no
 * intent is built.
 */
package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.telteno.mobile.sync.dialogs.FileSelectionListener;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

final class DownloadedFileListener implements FileSelectionListener {

    final DialogActivity activity;

    DownloadedFileListener(final DialogActivity pActivity) {
        this.activity = pActivity;
    }

    @Override
    public final void onFileChosen(final File chosenFile) {
        if (chosenFile != null) {
            Intent intent = ActivityHelper.createOpenIntentForUri(Uri.fromFile(chosenFile));
            if (intent != null) {
                try {
                    intent = Intent.createChooser(intent, chosenFile.getName());
                    // NEW_TASK, CLEAR_TOP and NO_HISTORY are added to the chooser's existing
                    // flags, so the viewer starts in a new task and is not kept in history.
                    intent.setFlags(
                            intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                } catch (final ActivityNotFoundException e) {
                    Logger.logDebug("DialogActivity", "No activity to display downloaded file.");
                }
                this.activity.startActivity(intent);
            }
        }
        this.activity.finish();
    }
}
