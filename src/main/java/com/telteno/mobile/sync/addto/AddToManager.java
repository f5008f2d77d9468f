/*
 * Entry points for putting items into collections and copying files. addToCollection sends a
 * ListKeysCommand, shows a toast and records the command in the static pendingRequests set, so
 * that cancelAll can cancel it and AddToCollectionCallback can remove it when done.
 * addMediaToCollection only resolves a title and key and then delegates. copyFiles sends a batched
 * copy whose conflict policy depends on the current user's ACL on the target, and
 * CopyResultCallback reports its outcome. showCreateCollectionDialog starts a create-then-add
 * chain that runs through CollectionNameCallback and CreateCollectionCallback and ends back in
 * addToCollection.
 */
package com.telteno.mobile.sync.addto;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.collaboration.ConflictResolution;
import com.telteno.mobile.backend.fsio.collaboration.CopyFileQueue;
import com.telteno.mobile.backend.fsio.collaboration.CopyFilesBatch;
import com.telteno.mobile.backend.fsio.lists.ListKeysCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.TargetKind;
import com.telteno.mobile.sync.util.CollaborationUtils;
import com.telteno.mobile.sync.util.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;

public final class AddToManager {

    private static final String TAG = "AddToManager";

    /**
     * Weak references keep the tracking from holding finished commands alive, so entries may read
     * back null. WeakReference does not override equals, so each add makes a new entry, and
     * removal compares referents by identity.
     */
    static final Set<WeakReference<FsioCommand>> pendingRequests = new HashSet<WeakReference<FsioCommand>>();

    /**
     * The fsioers list goes unchanged into ListKeysCommand, and its size picks the toast wording.
     * If building the command throws JSONException, that is only logged, and nothing is sent,
     * shown or tracked.
     */
    public static void addToCollection(final List fsioers, final String setTitle, final String setKey) {
        try {
            final ListKeysCommand command = new ListKeysCommand(setKey, fsioers);

            final SyncApplication application = (SyncApplication)SyncApplication.getAppContext();
            final LoginRequestManager loginRequestManager = application.getBackendApi();
            // Each request gets its own stateless AddToCollectionCallback, which finds its entry
            // in pendingRequests by identity.
            loginRequestManager.sendRequest(command, new AddToCollectionCallback());

            final Context c = SyncApplication.getAppContext();
            
            final int count = fsioers.size();
            String toastText;

            // The singular string takes only the title. The plural one takes the count and then
            // the title; for example, 3 items into a set titled Trips fill the format with 3 and
            // "Trips".
            if (fsioers.size() == 1) {
                final String oneItem = c.getString(R.string.ADDING_ONE_ITEM_TO_Y_LABEL);
                toastText = String.format(oneItem, setTitle);
            } else {
                final String anyItems = c.getString(R.string.ADDING_X_ITEMS_TO_Y_LABEL);
                toastText = String.format(anyItems, count, setTitle);
            }

            Toast.makeText(c, toastText, Toast.LENGTH_LONG).show();

            pendingRequests.add(new WeakReference<FsioCommand>(command));
            Logger.logDebug(TAG, "Add to requests ongoing: " + pendingRequests.size());
        } catch (final JSONException e) {
            Logger.logError(TAG, "Failed to create add items to collections request");
        }

    }

    public static void addMediaToCollection(final List fsioers, final ContentMedia set) {
        final Context c = SyncApplication.getAppContext();
        final String setTitle = ContentMedia.getDisplayTitle(c, set);
        // The media set's path serves as the collection key, and its display title is used for the
        // toast.
        addToCollection(fsioers, setTitle, set.path);
    }

    public static void copyFiles(final String srcKey, final List fsioers, final String targetKey) {

        final SyncApplication application = (SyncApplication)SyncApplication.getAppContext();
        final LoginRequestManager loginRequestManager = application.getBackendApi();

        // Users without full participant ACL on the target get ConflictResolution.UNIQUE_NAME, and
        // full participants get OVERWRITE.
        final boolean uniqueName = !CollaborationUtils.hasFullParticipantAcl(targetKey,
                loginRequestManager.getSession().getCredentials().getUserId());

        final CopyFileQueue fileQueue = new CopyFileQueue(targetKey, srcKey, fsioers,
                (uniqueName ? ConflictResolution.UNIQUE_NAME : ConflictResolution.OVERWRITE));
        CopyFilesBatch fileCopyBatchCommand;

        try {
            Logger.logDebug(TAG, "Files to COPY count: " + fsioers.size());
            fileCopyBatchCommand = new CopyFilesBatch(fileQueue);
        } catch (final JSONException e) {
            fileCopyBatchCommand = null;
            Logger.logDebug(TAG, "Exception creating file copy command for: " + srcKey);
        }

        // Copy commands are never added to pendingRequests, so cancelAll does not cancel them.
        loginRequestManager.sendRequest(fileCopyBatchCommand, new CopyResultCallback(SyncApplication.getAppContext()));
    }

    /**
     * Each tracked command that is still reachable is cancelled; cleared references are skipped.
     * The set is then emptied in one step.
     */
    public static void cancelAll() {
        final SyncApplication application = (SyncApplication)SyncApplication.getAppContext();
        final LoginRequestManager loginRequestManager = application.getBackendApi();

        for (final WeakReference<FsioCommand> request : pendingRequests) {
            if (request.get() != null) {
                loginRequestManager.cancelRequest(request.get());
            }
        }
        pendingRequests.clear();
    }

    public static void showCreateCollectionDialog(final FragmentActivity activity, final List fsioers, final CollectionSelectedListener callback) {
        final CreateFsioContentDialogFragment dialog = new CreateFsioContentDialogFragment(TargetKind.ADD_TO_COLLECTION);

        final CollectionNameCallback nameCallback = new CollectionNameCallback(dialog, fsioers, callback, activity);
        // The listener is set through a static method of the dialog class, not on this dialog
        // instance.
        CreateFsioContentDialogFragment.setListener(nameCallback);

        final FragmentManager fragMan = activity.getSupportFragmentManager();
        // The tag names this dialog within the activity's support FragmentManager.
        dialog.show(fragMan, "add_to_collection_name_dlg");
    }
}
