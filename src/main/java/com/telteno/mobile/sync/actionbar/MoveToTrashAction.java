/*
 * Asks for confirmation before marking the selected items for deletion. The selection is captured
 * before the dialog opens, and the response works on that captured set. Cancelling clears the
 * selection; confirming does not clear it here. initState hides the entry in main browsing, for a
 * null or empty selection, when offline, not fully writable or before initial sync, and when the
 * selection has the downloaded, queued, shared, collaboration or locked flag.
 */
package com.telteno.mobile.sync.actionbar;

import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.Set;

/**
 * Action to trash (as opposed to delete locked) files.
 */
public class MoveToTrashAction extends ActionBarAction {
	/**
	 * Logging tag.
	 */
	static final String TAG10 = MoveToTrashAction.class.getSimpleName();

	/**
	 * Key for confirming file deletion.
	 */
	public static final String FILE_DELETION_SELECTED_KEY = TAG10
			+ "_FILE_DELETION_SELECTED";

	@Override
	public final boolean perform(FragmentActivity activity) {
		final Set<ContentMedia> selection = getSelection(activity);
		// Show alert
		String title = activity
				.getString(R.string.ACTION_DELETE_ITEM_CONFIRMATION_TITLE_ANDROID);
		// More than one item switches to the plural title; a single item keeps the singular title.
		if (selection.size() > 1) {
			title = activity
					.getString(R.string.ACTION_DELETE_SELECTED_ITEMS_CONFIRMATION_TITLE_ANDROID);
		}

		String detail = activity
				.getString(R.string.ACTION_DELETE_SELECTED_ITEM_CONFIRMATION_DETAIL);
		String deleteLabel = activity
				.getString(R.string.ACTION_DELETE_TITLE_ANDROID);
		String cancelLableKey = activity.getString(R.string.CANCEL_ITEM_LABEL);

		// The class name is used as the dialog tag.
		SyncDialog.showTwoButtonDialog(activity, this.getClass().getName(),
				title, detail, deleteLabel, cancelLableKey,
				new SyncDialog.Response() {
					@Override
					public void onSelected(FragmentActivity activity,
							boolean ok) {
						// The search hint is updated in both branches: before marking on confirm,
						// and after clearing on cancel.
						if (ok) {
							// confirmed
							updateSearchHintOnScreenIfNeeded(activity);
							Set<ContentMedia> toBeTrashed = selection;
							for (ContentMedia item : toBeTrashed) {
								SyncApplication app = (SyncApplication) activity
										.getApplication();
								// Each item is marked in its own call, with a one-element path
								// array.
								app.markForDeletion(new String[] { item.path });
							}
						} else {
							// Canceled
							clearSelection(activity);
							updateSearchHintOnScreenIfNeeded(activity);
						}
					}
				});
		// This returns true right after showing the dialog, before the user has answered.
		return true;
	}

	@Override
	public final int getActionId() {
		return R.id.action_bar_move_to_trash;
	}

	@Override
	protected final void initState(Menu menu, FragmentActivity activity) {
		super.initState(menu, activity);
		if (isMainBrowsing(activity)
				|| getSelection(activity) == null
				|| getSelection(activity).isEmpty()
				|| OfflineState.isOffline()
				|| !WriteAccessManager.isFullyWritable()
				|| state.hasDownloadedFlag() || state.hasQueuedFlag()
				|| state.hasSharedFlag() || state.hasCollaborationFlag()
				|| state.hasLockedFlag()
				|| !ClientPreferences.isInitialSyncCompleted()) {
			visible = false;
		}
	}
}
