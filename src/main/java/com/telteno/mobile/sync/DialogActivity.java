/*
 * Shows one dialog per launch, chosen in onResume from marker extras on the current intent; the
 * static create methods build those intents. The if-else chain tests the markers in a fixed order,
 * and the first marker present decides which dialog appears. Fragment dialogs are kept in fields
 * so that a new request dismisses the earlier dialog of the same kind. SyncDialog branches pass
 * the user's answer to a listener that acts on the application and finishes the activity. A
 * DialogFinishReceiver is registered in onStart and unregistered in onStop, so the two calls pair
 * up for each visible period.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.telteno.mobile.sync.dialogs.ErrorDialog;
import com.telteno.mobile.sync.dialogs.FileListDialogFragment;
import com.telteno.mobile.sync.dialogs.InfoDialog;
import com.telteno.mobile.sync.dialogs.ShareListDialogFragment;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.io.File;

/**
 * Shows the dialog requested by the extras of the starting intent
 */
public class DialogActivity extends FragmentActivity {

	/**
	 * Each dialog field holds the last fragment of its kind, so a later request can dismiss it
	 * before showing a new one.
	 */
	private SubscriptionNagDialogFragment subscriptionNagDialog;
	/**
	 * A new receiver is created in each onStart, and onStop releases it.
	 */
	private DialogFinishReceiver broadcastReceiver;
	private InfoDialog infoDialog;
	private ErrorDialog errorDialog;
	private FileListDialogFragment fileListDialog;
	private ShareListDialogFragment shareListDialog;

	@Override
	protected void onNewIntent(Intent intent) {
	    // Replacing the stored intent means the onResume that follows reads the new extras rather
	    // than those of the first launch.
	    setIntent(intent);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		broadcastReceiver = new DialogFinishReceiver(this);
		registerReceiver(broadcastReceiver, DialogFinishReceiver.createIntentFilter());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// test for file transfer paused intent		
		final Intent givenIntent = getIntent();
		// The pause message comes from file_transfer_paused_msg. A positive answer cancels uploads
		// and downloads and shows a toast, and any answer finishes the activity.
		if (givenIntent.hasExtra("com.telteno.sync.file_transfer_paused")) {
			SyncDialog.showYesNoDialog(this, String.valueOf(System.currentTimeMillis()), 
					givenIntent.getExtras().getString("file_transfer_paused_msg"), new SyncDialog.SyncDialogListener() {
						
						@Override
						public void onSyncResult(int result) {
							SyncApplication app = (SyncApplication) getApplication();
							if (result == RESULT_OK) {
								app.cancelUploads();
								app.cancelDownloads();
								Toast.makeText(DialogActivity.this, getString(R.string.FILE_TRANSFER_CANCELLED_LABEL), 
										Toast.LENGTH_SHORT).show();
							}
							finish();
						}
					});
		}
		else if(givenIntent.hasExtra("com.telteno.sync.extra.detailed_error")) {
			 // The key is tested for presence first and then for a true value. A false value still
			 // matches this branch but shows nothing, and no later branch is tried.
			 if(givenIntent.getBooleanExtra("com.telteno.sync.extra.detailed_error", false)) {
				 Bundle bundle = new Bundle();
				 bundle.putString(ErrorDialog.titleArg, givenIntent.getStringExtra(ErrorDialog.titleArg));
				 bundle.putString(ErrorDialog.bodyTextArg, givenIntent.getStringExtra(ErrorDialog.bodyTextArg));
				 bundle.putString(ErrorDialog.descriptionTextArg, givenIntent.getStringExtra(ErrorDialog.descriptionTextArg));
				 bundle.putString(ErrorDialog.confirmationButtonArg, givenIntent.getStringExtra(ErrorDialog.confirmationButtonArg));
				
				 // An error dialog still showing from an earlier intent is dismissed with state
				 // loss allowed, so this works even after the activity's state has been saved.
				 if(errorDialog != null) {
					 errorDialog.dismissAllowingStateLoss();
				 }
				 errorDialog = new ErrorDialog();
				 errorDialog.setArguments(bundle);
				        
				 errorDialog.show(getSupportFragmentManager().beginTransaction(),
				                     "detailed_error_dialog_tag");					
				 // Removing the marker stops a later onResume of the same intent from showing this
				 // dialog again.
				 givenIntent.removeExtra("com.telteno.sync.extra.detailed_error");
			 }
		}
		else if (givenIntent.hasExtra("com.telteno.sync.DialogActivity.extra.backupresults")) {
			// The results string is shown as the message, and any result simply finishes the
			// activity.
			SyncDialog.showMessageOrActivity(this, String.valueOf(System.currentTimeMillis()), null, givenIntent.getExtras().getString("com.telteno.sync.DialogActivity.extra.backupresults"), new SyncDialog.SyncDialogListener() {
				
				@Override
				public void onSyncResult(int result) {
					finish();
				}
			});
		}
		else if(givenIntent.hasExtra("com.telteno.sync.cancel_download") || givenIntent.hasExtra("com.telteno.sync.cancel_upload") || givenIntent.hasExtra("com.telteno.sync.cancel_offline")) { 
			// A download cancel takes precedence when several markers are present. Every other
			// case, offline included, shows the upload confirmation text.
			final boolean cancelDownload = givenIntent.hasExtra("com.telteno.sync.cancel_download");
			String cancelMsg = (cancelDownload) ? getString(R.string.CONFIRM_DOWNLOAD_CANCEL) : getString(R.string.CONFIRM_UPLOAD_CANCEL);
			
			SyncDialog.showTwoButtonDialog(this, String.valueOf(System.currentTimeMillis()), getString(R.string.PRODUCT_NAME), 
					cancelMsg, getString(R.string.YES), getString(R.string.NO), new SyncDialog.SyncDialogListener() {
						
						@Override
						public void onSyncResult(int result) {
							if (result == RESULT_OK) {
								SyncApplication app = (SyncApplication) getApplication();
								if(cancelDownload) {
									app.cancelDownloads();
								}
								else if (givenIntent.hasExtra("com.telteno.sync.cancel_auto_upload")) {
									app.getBackupController().cancelBackup(getApplicationContext());
								}
								else if (givenIntent.hasExtra("com.telteno.sync.cancel_offline")) {
									app.stopOfflineService();
								}
								else {
									app.cancelUploads();
								}
								
							}
							finish();
						}
					});
		}
		else if (givenIntent.hasExtra("com.telteno.sync.subscription_nag")) {
			if (givenIntent.getBooleanExtra("com.telteno.sync.subscription_nag", false)) {
				Bundle bundle = new Bundle();
				// Missing server and expiration dates default to 0 in the bundle.
				bundle.putLong(SubscriptionNagDialogFragment.serverDateArg, givenIntent.getLongExtra((SubscriptionNagDialogFragment.serverDateArg), 0));
				bundle.putLong(SubscriptionNagDialogFragment.expirationDateArg, givenIntent.getLongExtra((SubscriptionNagDialogFragment.expirationDateArg), 0));
				bundle.putString(SubscriptionNagDialogFragment.messageArg, givenIntent.getStringExtra((SubscriptionNagDialogFragment.messageArg)));

				if (subscriptionNagDialog != null) {
					subscriptionNagDialog.dismissAllowingStateLoss();
				}
				
				subscriptionNagDialog = new SubscriptionNagDialogFragment();
				subscriptionNagDialog.setNagListener(new DialogDismissListener(this));
				subscriptionNagDialog.setArguments(bundle);		
				subscriptionNagDialog.show(getSupportFragmentManager().beginTransaction(), "subscription_dialog_tag");
				
				// As in the error branch, the marker is removed so that resuming later does not
				// show the nag again.
				givenIntent.removeExtra("com.telteno.sync.subscription_nag");
			}
		}
		else if(givenIntent.hasExtra("com.telteno.sync.extra.notification")) {
			 if(givenIntent.getBooleanExtra("com.telteno.sync.extra.notification", false)) {
				 Bundle bundle = new Bundle();
				 bundle.putString(InfoDialog.titleArg, givenIntent.getStringExtra(InfoDialog.titleArg));
				 bundle.putString(InfoDialog.bodyTextArg, givenIntent.getStringExtra(InfoDialog.bodyTextArg));
				 bundle.putString(InfoDialog.descriptionTextArg, givenIntent.getStringExtra(InfoDialog.descriptionTextArg));
				 bundle.putString(InfoDialog.confirmationButtonArg, givenIntent.getStringExtra(InfoDialog.confirmationButtonArg));
				 // A missing icon becomes 0 and a missing receiver becomes null.
				 // createNotificationIntent leaves the receiver extra out when it is given null.
				 bundle.putInt(InfoDialog.iconArg, givenIntent.getIntExtra(InfoDialog.iconArg, 0));
				 bundle.putParcelable(InfoDialog.resultReceiverArg, givenIntent.getParcelableExtra(InfoDialog.resultReceiverArg));
				        
				 if(infoDialog != null) {
					 infoDialog.dismissAllowingStateLoss();
				 }
				 infoDialog = new InfoDialog();
				 infoDialog.setArguments(bundle);
				        
				 infoDialog.show(getSupportFragmentManager().beginTransaction(),
				                     "notification_dialog_tag");					
				 givenIntent.removeExtra("com.telteno.sync.extra.notification");
			 }
		}
		else if(givenIntent.hasExtra("com.telteno.sync.tracking.opt.in")) {
			SyncDialog.showTwoButtonDialog(this, String.valueOf(System.currentTimeMillis()), getString(R.string.APP_TRACKING_TITLE_ANDROID), 
					getString(R.string.APP_TRACKING_DESCRIPTION), getString(R.string.YES), getString(R.string.NO), new SyncDialog.SyncDialogListener() {
						
						@Override
						public void onSyncResult(int result) {
							if (result == RESULT_OK) {
								// A positive answer turns tracking on and any other answer turns
								// it off. In both cases the opt-in is marked, StartupActivity is
								// started with CLEAR_TOP in a new task, and this activity
								// finishes.
								ClientPreferences.setTrackingActive(true);
							}
							else {
								ClientPreferences.setTrackingActive(false);
							}
							ClientPreferences.markTrackingOptIn();
							
							// Restart
							Intent intent = new Intent(DialogActivity.this, StartupActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
			});
		}
		else if(givenIntent.hasExtra("com.telteno.sync.extra.downloaded_files_list")) {
			if(fileListDialog != null) {
				fileListDialog.dismissAllowingStateLoss();
			}
			
			fileListDialog = new FileListDialogFragment();
			// The whole extras bundle, including the path and title arguments, becomes the
			// fragment's arguments.
			fileListDialog.setArguments(givenIntent.getExtras());
			fileListDialog.setListener(new DownloadedFileListener(this));
			FragmentManager fm  = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
	        // The fragment is added through a transaction rather than show().
	        // commitAllowingStateLoss keeps the commit from throwing if state has already been
	        // saved.
	        ft.add(fileListDialog, "downloadedfiles_dialog_tag");
	        ft.commitAllowingStateLoss();
		} else if (givenIntent.hasExtra("com.telteno.sync.extra.share.chooser.list")) {
			if (shareListDialog != null) {
				shareListDialog.dismissAllowingStateLoss();
			}
			
			// The receiver arrives in the extras under share_result_receiver and is handed to
			// SharePackageListener together with this activity.
			final ResultReceiver receiver = (ResultReceiver) givenIntent.getExtras().getParcelable("share_result_receiver");

			shareListDialog = new ShareListDialogFragment();
			shareListDialog.setArguments(givenIntent.getExtras());
			shareListDialog.setListener(new SharePackageListener(this, receiver));
			FragmentManager fm  = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
	        ft.add(shareListDialog, "share_chooser_dialog_tag");
	        ft.commitAllowingStateLoss();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// This pairs with the registration in onStart, so the receiver is only registered while
		// the activity is started.
		unregisterReceiver(broadcastReceiver);
	}
	
	/**
	 * A plain error sets only the body text; the title and confirmation button are null.
	 */
	public static Intent createErrorIntent(Context context, String message) {
		return DialogActivity.createDetailedErrorIntent(context, null, message, null);
	}
	
	public static Intent createDetailedErrorIntent(Context context, 
			String title, 
			String bodyText, 
			String confirmationButton) {
		 Intent intent = new Intent(context, DialogActivity.class);
		 // Putting the current time in the action makes each intent differ under
		 // Intent.filterEquals, which compares actions.
		 intent.setAction("dialog_action_" + System.currentTimeMillis());
		 // NEW_TASK lets callers without an Activity context, such as DeleteService, start this
		 // activity.
		 intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtra("com.telteno.sync.extra.detailed_error", true);
		 intent.putExtra(ErrorDialog.titleArg, title);
		 intent.putExtra(ErrorDialog.bodyTextArg, bodyText);
		 // The description is always null for intents built here.
		 intent.putExtra(ErrorDialog.descriptionTextArg, (String) null);
		 intent.putExtra(ErrorDialog.confirmationButtonArg, confirmationButton);
		 return intent;
	}
	
	public static Intent createBackupResultsIntent(Context context, String results) {
		 Intent intent = new Intent(context, DialogActivity.class);
		 intent.setAction("dialog_action_" + System.currentTimeMillis());
		 intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
		 intent.putExtra("com.telteno.sync.DialogActivity.extra.backupresults", results);
		 return intent;
	}
	
	public static Intent createCancelDownloadIntent(Context context){
		Intent i = createDialogIntent(context);
		i.putExtra("com.telteno.sync.cancel_download", true);
		return i;
	}
	
	public static Intent createCancelUploadIntent(Context context) {
		Intent i = createDialogIntent(context);
		i.putExtra("com.telteno.sync.cancel_upload", true);
		return i;		
	}
	
	public static Intent createCancelOfflineIntent(Context context){
		Intent i = createDialogIntent(context);
		i.putExtra("com.telteno.sync.cancel_offline", true);
		return i;
	}
	
	public static Intent createSubscriptionNagIntent(Context context){
		// Built inline rather than through createDialogIntent, but it uses the same action scheme
		// and the same flags.
		Intent i = new Intent(context, DialogActivity.class);
		i.putExtra("com.telteno.sync.subscription_nag", true);
		i.setAction("dialog_action_" + System.currentTimeMillis());
		i.setFlags(i.getFlags() | 
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		return i;
	}
	
	/**
	 * Common method for:
	 * Cancel download/upload/offline SyncDialog's Intent creation
	 * 
	 * @param context
	 *            context to be used in creating the intent
	 * @return Intent which starts DialogActivity with set flags
	 */
	private static Intent createDialogIntent(Context context){
		 Intent intent = new Intent(context, DialogActivity.class);
		 intent.setAction("dialog_action_" + System.currentTimeMillis());
		 // NO_HISTORY removes the activity from the stack once the user leaves it, and
		 // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
		 intent.setFlags(intent.getFlags() | 
				 	Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		 return intent;
	}

	public static Intent createNotificationIntent(Context context, 
			String title, 
			String bodyText, 
			String confirmationButton, 
			ResultReceiver resultReceiver, 
			int notificationIcon) {
		 Intent intent = new Intent(context, DialogActivity.class);
		 intent.setAction("dialog_action_" + System.currentTimeMillis());
		 // Only NO_HISTORY is added, so notification dialogs can still appear in recents.
		 intent.setFlags(intent.getFlags() | 
				 	Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
		 intent.putExtra("com.telteno.sync.extra.notification", true);
		 intent.putExtra(InfoDialog.titleArg, title);
		 intent.putExtra(InfoDialog.bodyTextArg, bodyText);
		 intent.putExtra(InfoDialog.descriptionTextArg, (String) null);
		 intent.putExtra(InfoDialog.confirmationButtonArg, confirmationButton);
		 intent.putExtra(InfoDialog.iconArg, notificationIcon);
		 // Without a receiver, the extra is simply absent, and onResume passes null on to
		 // InfoDialog.
		 if (resultReceiver != null) {
			 intent.putExtra(InfoDialog.resultReceiverArg, resultReceiver);
		 }
		 return intent;
	}
	
	public static Intent createDownloadedFilesIntent(Context context, File tempPath, String title) {
		Intent intent = new Intent(context, DialogActivity.class);
		intent.setAction("dialog_action_" + System.currentTimeMillis());
		intent.setFlags(intent.getFlags() | 
			 	Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The path is stored as an absolute string, so tempPath must not be null.
		bundle.putString(FileListDialogFragment.pathArgument, tempPath.getAbsolutePath());
		bundle.putString(FileListDialogFragment.titleArgument, title);
		intent.putExtras(bundle);
		// The marker's value is an empty string, because onResume only checks that the key exists.
		intent.putExtra("com.telteno.sync.extra.downloaded_files_list", "");
		return intent;
	}

	/**
	 * Note: Intent does NOT have the "NO_HISTORY" flag! 
	 */
	public static Intent createShareChooserIntent(Context context, ResultReceiver result, String chooserTitle) {
		Intent intent = new Intent(context, DialogActivity.class);
		intent.setAction("dialog_action_" + System.currentTimeMillis());
		intent.setFlags(intent.getFlags() | 
			 	Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle bundle = new Bundle();
		// The chooser title is stored using FileListDialogFragment.titleArgument as its key.
		bundle.putString(FileListDialogFragment.titleArgument, chooserTitle);
		bundle.putParcelable("share_result_receiver", result);
		intent.putExtras(bundle);
		intent.putExtra("com.telteno.sync.extra.share.chooser.list", "");
		return intent;
	}
}
