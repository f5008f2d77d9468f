/*
 * Dialog fragment that shows a themed progress dialog with a message. The factory stores the
 * message in the arguments bundle, onCreateDialog reads it back from there, and cancelling
 * notifies the optional listener before the normal fragment cancel handling runs.
 */
package com.telteno.mobile.sync;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import junit.framework.Assert;

final class ProgressDialogFragment extends DialogFragment {
    /**
     * Set only by newInstance, so a fragment created any other way has no listener and cancelling
     * runs only the default handling.
     */
    ProgressCancelListener cancelListener;

    static ProgressDialogFragment newInstance(String message, ProgressCancelListener listener, boolean cancelable) {
        // A null message fails here, before any fragment is built.
        Assert.assertNotNull(message);
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setCancelable(cancelable);
        fragment.cancelListener = listener;
        Bundle args = new Bundle();
        args.putString("SyncProgressDialog.MESSAGE", message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.cancelListener != null) {
            this.cancelListener.onCancelled();
        }
        super.onCancel(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME));
        dialog.setCancelable(true);
        dialog.setMessage(args.getString("SyncProgressDialog.MESSAGE"));
        return dialog;
    }
}
