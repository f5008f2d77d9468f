/*
 * Broadcast receiver for the main activity that dispatches on the intent action to activity
 * methods. These cover journal progress, selection changes, account, metadata and sync errors,
 * backup state, offline changes, cache changes, action menu open/close and write access. Many
 * branches reconfigure the action bar through `activity.optionsMenu`. Because the menu may not
 * exist yet, those branches only log a warning when it is null. Each action is compared in turn,
 * and an unmatched action does nothing.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.actionbar.ActionBarAction;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

final class MainActivityReceiver extends BroadcastReceiver {

	final MainActivity activity;

	private MainActivityReceiver(MainActivity activity) {
		this.activity = activity;
	}

	MainActivityReceiver(MainActivity activity, byte unused) {
		this(activity);
	}

	@Override
    public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Logger.logDebug(MainActivity.logTag, "received broadcast: " + intent.toString());

		// The journal progress action is prefixed with the app's package name. The sticky copy is
		// removed before handling so it isn't delivered again to later registrations.
		if (action.equals(activity.getPackageName()+".JOURNAL_PROGRESS_BROADCAST")) {
			activity.removeStickyBroadcast(intent);
			activity.handleJournalProgress(intent);
		} else if (action.equals(SelectionManager.CHANGED_ACTION)) {
			if (activity.optionsMenu == null) {
				Logger.logWarn(MainActivity.logTag, "Could not configure actions as no action menu reference.");
			}
			else {
				ActionBarAction.configure(activity.optionsMenu, activity);
			}
		}
		else if (action.equals("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION")) {
			activity.updateSyncBar();
		} else if (action.equals("com.telteno.mobile.sync.METADATA_UPDATE_ERROR")) {
			// A missing error code reads as 0. It then takes the else branch and restarts the sync
			// manager.
			int errorCode = intent.getIntExtra("com.telteno.mobile.sync.METADATA_UPDATE_ERROR_CODE", 0);
			Logger.logDebug(MainActivity.logTag, "metadata update error code: " + errorCode);
			// Only code 10001 is shown to the user as a not-enough-space message. Every other code
			// just restarts syncing.
			if (errorCode == 10001) {
				String message = activity.getString(R.string.ERROR_UNABLE_TO_LOAD_NOT_ENOUGH_SPACE);
				SyncDialog.showMessageWithReceiver(activity, "com.telteno.sync.Dialog.metadata_error",
						message, new ReceiverSyncListener(this));
			} else {
				SyncApplication.getSyncManager().start();
			}
		}
		else if( action.equals("com.telteno.mobile.sync.ERROR_BROADCAST") ) {
			SyncError error = new SyncError(intent);
			ConnectionLostActivity.showErrorForBroadcast(error, activity);
		} else if (action.equals("sync.broadcast.servicestate.backup")) {
			// The cloud status view is updated from the application's backend API object.
			activity.statusCloudView.update(((SyncApplication) activity.getApplication())
					.getBackendApi());
		} else if(action.equals("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED") ) {
			// Going offline or online refreshes the menu, action bar, current fragment and status
			// view.
			activity.refreshActionMenu();
			
			if (activity.optionsMenu == null) {
				Logger.logWarn(MainActivity.logTag, "Could not configure actions for offline as no action menu reference.");
			}
			else {
				ActionBarAction.configure(activity.optionsMenu, activity);
			}
			
			activity.refreshCurrentFragment();
			activity.statusCloudView.refresh();
			
			// On return to online, the local data store is cancelled and then updated, and a
			// backup is started.
			if(! OfflineState.isOffline() ) {
				((SyncApplication) activity.getApplication()).getLocalDataStore()
						.cancel();
				((SyncApplication) activity.getApplication())
						.getLocalDataStore().update();
				((SyncApplication) activity.getApplication())
						.startBackup();
			}
		}
		else if( action.equals("sync.action.cache.changed")) {
			
			// When the rows extra is absent, `ids` stays null and is passed to `queueFileUpdates`
			// as null.
			long[] ids = null;
			if( intent.hasExtra("sync.extra.cache.changed.rows") == true ) {
				ids = intent.getLongArrayExtra("sync.extra.cache.changed.rows");
			}
			
			activity.queueFileUpdates(ids);

			// Each extra that is present reloads only its own sidebar section (folders,
			// collections or group spaces) and notifies the adapter.
			if( intent.hasExtra("sync.extra.cache.changed.devices") == true ) {
				activity.sidebarAdapter.loadFolders();
				activity.sidebarAdapter.notifyDataSetChanged();
			}
			if( intent.hasExtra("sync.extra.cache.changed.fsiolists") == true ) {
				activity.sidebarAdapter.loadCollections();
				activity.sidebarAdapter.notifyDataSetChanged();
			}

			if (intent.hasExtra("sync.extra.cache.changed.fsiocollaborations") == true) {
				activity.sidebarAdapter.loadGroupSpaces();
				activity.sidebarAdapter.notifyDataSetChanged();

                // In a device folder view, the collaboration is looked up by the root of the
                // current media's API path. If it still exists and the current media is a
                // collaboration, its items are reopened. If it is gone, the view falls back to the
                // collaborations root.
                if( activity.isDeviceFolderView() ) {
                    ContentMedia collaboration = SyncDatabase.findCollaborationById(((SyncApplication) SyncApplication.getAppContext())
                            .getMainDatabase(), FileUtils.getCollabRoot(activity.getCurrentMedia().getApiPath()));
                    if( collaboration != null ) {
                        if( activity.getCurrentMedia().isCollaboration() == true ) {
                            activity.openCollaborationItems(collaboration);
                        }
                    } else {
                        activity.openCollaborationsRoot();
                    }
                }
            }
			if (activity.optionsMenu == null) {
				Logger.logWarn(MainActivity.logTag, "Could not configure actions for cache change as no action menu reference.");
			}
			else {
				ActionBarAction.configure(activity.optionsMenu, activity);
			}
		}
		else if(action.equals("com.telteno.sync.ActionMenu.close")) {
			// The open and close actions only set the activity's action menu open flag.
			activity.setActionMenuOpen(false);
		}
		else if(action.equals("com.telteno.sync.ActionMenu.open")) {
			activity.setActionMenuOpen(true);
		}
		else if( action.equals(WriteAccessManager.WRITE_ACCESS_ACTION) ) {
			activity.updateSyncBar();			
			activity.refreshActionMenu();			
		}
	}
}
