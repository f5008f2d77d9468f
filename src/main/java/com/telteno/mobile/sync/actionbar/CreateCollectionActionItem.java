/*
 * Menu action that creates a collection, or a group space when the main activity shows the group
 * spaces view. initState shows the item only for a MainActivity with no selection, while online,
 * fully writable and past initial sync, and titles it by the current view. perform opens a name
 * dialog whose statically set listener sends the creation request. showErrorDialog is a
 * package-level helper for reporting errors.
 */
package com.telteno.mobile.sync.actionbar;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.dialogs.CreateFsioContentDialogFragment;
import com.telteno.mobile.sync.dialogs.TargetKind;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;

import junit.framework.Assert;

/**
 * Wrapper for launching either collection or group space creation depending on the
 * requested operation in the current context.
 */
public class CreateCollectionActionItem extends ActionBarAction {
	static final String TAG6 = CreateCollectionActionItem.class.getSimpleName();
	/**
	 * These keys build on the simple class name, for example "CreateCollectionActionItem.error".
	 */
	static final String ERROR_KEY = TAG6 + ".error";

	private static final String NAME_KEY = TAG6 + ".name";

	// Shows an error dialog, titled with the product name unless a title is given.
	static void showErrorDialog(final String title, final String message) {
		// A null message shows nothing, and a null title falls back to the long product name. The
		// dialog is started from the application context, not from an activity.
		if (message != null) {
			final Context context = SyncApplication.getAppContext();
			context.startActivity(DialogActivity.createDetailedErrorIntent(context,
					title == null ? context.getString(R.string.PRODUCT_NAME_LONG) : title, message,
					context.getString(R.string.OK)));
		}
	}

	@Override
	public int getActionId() {
		return R.id.action_bar_create_collection_or_collaboration;
	}

	@Override
	protected void initState(final Menu menu, final FragmentActivity activity) {
		super.initState(menu, activity);

		// The MainActivity check comes before the selection check and before the cast below, so
		// any other activity is hidden before it could be cast.
		if (OfflineState.isOffline()
				|| !WriteAccessManager.isFullyWritable()
				|| !ClientPreferences.isInitialSyncCompleted()
				|| !(activity instanceof MainActivity)
				|| !getSelection(activity).isEmpty()) {
			visible = false;
			return;
		}

		final MainActivity mainActivity = (MainActivity) activity;

		// A sidebar item view counts as a collection view only when the collections feature is on.
		boolean collectionView = false;
		if (SyncApplication.isCollectionsFeatureOn()) {
			SyncApplication.alwaysTrue();
			collectionView = mainActivity.isSidebarItemView();
		}

		// The collection view takes precedence. The group space entry also needs the test menu or
		// collaboration switch, the group spaces view and the group spaces resource flag.
		if (collectionView) {
			menu.findItem(R.id.action_bar_create_collection_or_collaboration).setTitle(
					mainActivity.getString(R.string.ACTION_CREATE_COLLECTION));
			visible = true;
		} else if ((SyncApplication.isTestMenuEnabled()
				|| SyncApplication.isCollaborationEnabled())
				&& mainActivity.isGroupSpacesView()
				&& mainActivity.getResources().getBoolean(R.bool.BOOL_GROUP_SPACES_FEATURE_ON)) {
			menu.findItem(R.id.action_bar_create_collection_or_collaboration)
			.setTitle("Create group space");
			visible = true;
		} else {
			visible = false;
		}
	}

	@Override
	public boolean perform(final FragmentActivity activity) {
		Assert.assertTrue(
				"Collection creation not possible from current activity.",
				activity instanceof MainActivity);

		// The dialog kind is chosen from isGroupSpacesView, not from the title initState set. The
		// listener is stored statically on the dialog class before show, and both dialogs use the
		// NAME_KEY tag, so the most recent perform decides which listener gets the name.
		if (!((MainActivity) activity).isGroupSpacesView()) {
			final CreateFsioContentDialogFragment collectionCreationDialog =
					new CreateFsioContentDialogFragment(TargetKind.COLLECTION);
			CreateFsioContentDialogFragment.setListener(new CollectionNameListener(this));
			collectionCreationDialog.show(activity.getSupportFragmentManager(), NAME_KEY);
		} else {
			final CreateFsioContentDialogFragment groupSpaceCreationDialog =
					new CreateFsioContentDialogFragment(TargetKind.GROUPSPACE);
			CreateFsioContentDialogFragment.setListener(new GroupSpaceNameCallback(this));
			groupSpaceCreationDialog.show(activity.getSupportFragmentManager(), NAME_KEY);
		}

		return true;
	}
}
