/*
 * Handles a tap on a file row: looks up the File mapped to the tapped view in the fragment's
 * fileViews, passes it to the fragment's listener if one is set, and then dismisses the dialog if
 * it still exists.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Dialog;
import android.view.View;

import java.io.File;

final class FileItemClickListener implements View.OnClickListener
{
    final FileListDialogFragment fragment;

    FileItemClickListener(FileListDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        File selected = (File) this.fragment.fileViews.get(v);
        Dialog dialog = this.fragment.getDialog();

        if (null != this.fragment.listener)
        {
            this.fragment.listener.onFileChosen(selected);
        }

        if (null != dialog)
        {
            dialog.dismiss();
        }

        return;
    }
}
