/*
 * Receives the name typed into the create-collection dialog, closes the dialog and sends an
 * AddListCommand to create the collection. CreateCollectionCallback carries the original items,
 * the listener, the activity and the name forward, so the items can be added once the collection
 * exists.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.fsio.lists.AddListCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.TextResultListener;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

final class CollectionNameCallback implements TextResultListener {
    private static final String TAG = "AddToManager";

    final CreateFsioContentDialogFragment dialog;
    final List fsioers;
    final CollectionSelectedListener callback;
    final FragmentActivity activity;

    CollectionNameCallback(final CreateFsioContentDialogFragment dialog,
            final List fsioers, final CollectionSelectedListener callback, final FragmentActivity activity) {
        this.dialog = dialog;
        this.fsioers = fsioers;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onTextChosen(final String text) {
        // dismiss relies on the fragment manager, which is null once the fragment is no longer
        // attached, so a dialog that is already gone is not dismissed.
        if (dialog.getFragmentManager() != null) {
            dialog.dismiss();
        }

        Logger.logDebug(TAG, "Attempting to create collection: " + text);

        final AddListCommand request = new AddListCommand(text);
        final SyncApplication application = (SyncApplication)SyncApplication.getAppContext();
        final LoginRequestManager fsio = application.getBackendApi();
        // The typed text is used both as the new collection's name and as the title shown in the
        // later add toast.
        fsio.sendRequest(request, new CreateCollectionCallback(callback, activity, fsioers, text));
    }
}
