/*
 * Shows the messages screen: a row for this device and one row for each other device whose SMS
 * backup has visible messages, built from a device list fetched by a static DeviceListDownloader.
 * Tapping a row opens an operation selection dialog. The chosen operation goes through
 * onOperationSelected into a confirmation dialog, and onToggle acts on the answer using the static
 * lastOperation and selectedDevice. A confirmed restore starts a controller through the
 * application and shows a progress dialog. onRetrieved then writes the messages to the device; on
 * API 19+ it first asks to become the default SMS app and afterwards asks to switch back. The
 * downloader, write task, selection and last operation are static, so a recreated fragment hooks
 * itself back in through onAttach and loadDevices.
 */
package com.telteno.mobile.sync.messages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.messages.DeleteMessagesCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.sms.SmsBackupController;
import com.telteno.mobile.sync.backup.sms.SmsCreatorCallback;
import com.telteno.mobile.sync.backup.sms.SmsCreatorTask;
import com.telteno.mobile.sync.backup.sms.BackupObserver;
import com.telteno.mobile.sync.dialogs.BackupOperationConfirmationDialog;
import com.telteno.mobile.sync.dialogs.DualBooleanListener;
import com.telteno.mobile.sync.dialogs.OperationChoiceListener;
import com.telteno.mobile.sync.dialogs.OperationSelectionDialogFragment;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DeviceListDownloader;
import com.telteno.mobile.sync.util.DeviceListObserver;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

public class MessagesFragment extends MainFragment
	implements SmsCreatorCallback, BackupObserver, DualBooleanListener,
	OperationChoiceListener, DeviceListObserver
{
	/**
	 * Static, so it outlives the instance that saved it; holds the restored count written in
	 * onSaveInstanceState.
	 */
	private static Bundle savedState;
	// most recently created instance
	private static MessagesFragment instance;
	// broadcast action sent when an SMS restore has ended
	public static final String ACTION_SMS_RESTORE_FINISHED = MessagesFragment.class.getSimpleName()
			+ ".sms.restore.finished";


	/**
	 * Non-null while a download is pending or not yet delivered; cleared in onDevicesLoaded,
	 * onDevicesLoadFailed and cancelDeviceListLoad. loadDevices uses it to either start one
	 * download or re-hook the pending one.
	 */
	private static DeviceListDownloader deviceListLoader;

	// operation of the confirmation dialog that was shown last
	private static int lastOperation;
	
	/**
	 * Static so a recreated fragment can re-register as its callback in onAttach; onCancelled
	 * interrupts it.
	 */
	private static SmsCreatorTask smsWriteTask;
	
	/**
	 * Returns the fragment that last ran onCreate, or null before any has.
	 */
	public static MessagesFragment getInstance()
	{
		return instance;
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view;
		
		// Inflated without a parent; the child views are looked up through the activity in
		// onStart, not through this view.
		view = inflater.inflate(R.layout.messages, null);
		return view;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Dialogs restored by the fragment manager after recreation still exist under these tags;
		// pointing their listeners at this instance lets the user's answer reach the new fragment.
		operationDialog =
			(OperationSelectionDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag("operation_selection_dlg");
		if (operationDialog != null) OperationSelectionDialogFragment.setListener(this);
		confirmationDialog =
			(BackupOperationConfirmationDialog)getActivity().getSupportFragmentManager().findFragmentByTag("restore_confirmation_dlg");
		if (confirmationDialog != null) confirmationDialog.setListener(this);
		dismissRestoreDialog();
		// The restore controller lives in the application, so it survives fragment recreation;
		// re-observing it routes progress and results here.
		restoreTask = ((SyncApplication) getActivity().getApplication()).getMediaBackupTask();
		if (restoreTask != null) {
			restoreTask.setObserver(this);
		}
		if(smsWriteTask != null)
		{
			smsWriteTask.setCallback(this);
		}
		AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_HOME_MESSAGES);
	}

	OperationSelectionDialogFragment operationDialog;
	BackupOperationConfirmationDialog confirmationDialog;
	/**
	 * Set when a device row is tapped or in showSelectOperationDialog; true only for this device's
	 * own row.
	 */
	boolean isOwnDeviceSelected;

	/**
	 * Static selection read by onOperationSelected, onToggle, onProgress and onResume; null until
	 * a device row is chosen.
	 */
	static DeviceFolder selectedDevice;

	@Override
	public void onStart()
	{
		super.onStart();
		FragmentActivity activity;
		activity = getActivity();
		// Views are re-fetched on every start, because the layout may have been rebuilt since the
		// last one.
		ownDeviceView = (MessagesDeviceStatusView)activity.findViewById(R.id.messagesOwnDevice);
		devicesLayout = (LinearLayout)activity.findViewById(R.id.messagesDevicesLayout);
		otherDevicesTitle = activity.findViewById(R.id.messagesOtherDevicesTitle);
		titleDivider = activity.findViewById(R.id.messagesTitleDivider);
		notBackedUpInfo = activity.findViewById(R.id.messagesNotBackedupInfo);
		notBackedUpInfo.setOnClickListener(new SettingsClickListener(this));
		// Registered on every start and unregistered in onStop, keeping the pair balanced.
		activity.registerReceiver(errorReceiver, new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST"));
		loadDevices();
		BackupService.getBackupTracker().setListener(new BackupProgressListener(this));
		BackupScannerService.getScanTracker().setListener(new ScanProgressListener(this));
		// Same condition that makes showSelectOperationDialog refuse the own device: an SMS backup
		// or SMS scan in progress.
		ownDeviceView.setUpdating(BackupService.getBackupTracker().getState().equals(SyncState.BACKING_UP_SMS)
				|| BackupScannerService.getScanTracker().getState().equals(SyncState.SCANNING_SMS));
	}

	/**
	 * Takes the messages the restore left in the application's backup state and writes them with
	 * an SmsCreatorTask reporting to this fragment. Runs directly from onRetrieved below API 19,
	 * and from onActivityResult after the user consents on 19+.
	 */
	private void writeToDeviceSmsDatabase() {
		Logger.logDebug("MessagesFragment", "writeToDeviceSmsDatabase");
		smsWriteTask = new SmsCreatorTask(getActivity(), this,
				((SyncApplication) SyncApplication.getAppContext()).getContactBackupState().getMessages());
		smsWriteTask.executeCompat(); 
	}

	MessagesDeviceStatusView ownDeviceView;

	private LinearLayout devicesLayout;

	private View otherDevicesTitle;

	private View titleDivider;

	private View notBackedUpInfo;

	/* We don't need devices that do not have messages backed up or local messages. */
	final HashMap otherDevices = new HashMap();
	/**
	 * Starts empty and is replaced by the loader's result; on failure it takes whatever list the
	 * failure passes, which refresh checks for null.
	 */
	private List deviceList = new ArrayList(0);

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both request codes are only started on API 19+: the first by onRetrieved to become the
		// default SMS app, the second by resetDefaultSmsApp to switch back.
		if (Build.VERSION.SDK_INT >= 19) {
			if (47806 == requestCode) {
				Logger.logDebug("MessagesFragment", "Act as default SMS app request result: " + resultCode);
				if (Activity.RESULT_OK == resultCode) {
				/* User consented to write Sms to default SMS application. Proceed with writing to device. */
					writeToDeviceSmsDatabase();
				} else {
					// message cancel
					cancelRestore();
				}
			} else if (48826 == requestCode) {
				// Switching back was accepted, refused with our app still default, or finished
				// with another app already default; each case is handled below.
				Logger.logDebug("MessagesFragment", "Restore default SMS app request result: " + resultCode);

				if (Activity.RESULT_OK == resultCode) {
					// Accepted switch-back shows the completion dialog, which on API 19+ has only
					// the OK button.
					onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
				} else if (ChangeDefaultSmsAppActivity.isDefaultSmsApp()) {
					/*
					 * User decided not to switch back to previous default sms app.
					 * Check if this is desired because if the previous default sms app has been uninstalled,
					 * we have a problem.
					 */
					if(ChangeDefaultSmsAppActivity.isPackageInstalled(ClientPreferences.getDefaultSmsApp()))
					{
						Logger.logDebug("MessagesFragment", "Previous default messaging application still exists but user declined the switch back.");
						// Asks again, so the user keeps getting the switch-back request until they
						// accept or the previous app is gone.
						resetDefaultSmsApp(0);
					}
					else
					{
						// the previous default sms-application does not exist anymore, so that user may want to install				       
						Logger.logDebug("MessagesFragment", "Previous default messaging application does not exist anymore.");
						String title = getString(R.string.ERROR_MESSAGES_NO_SMS_APP_TITLE_ANDROID);
						String message = String.format(getString(R.string.ERROR_MESSAGES_NO_SMS_APP_LABEL), getString(R.string.PRODUCT_NAME));
						startActivity(DialogActivity.createDetailedErrorIntent(getActivity(), title, message, null));
					}
				} else if(restoreTask != null) {
					onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
				}
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onResume to reopen the progress dialog at the right count.
		outState.putInt("MessagesFragment.Current.Restored.Count", restoredCount);
		savedState = outState;
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// -1 hides the notification text left over from an earlier failure.
		showNotificationText(-1);
		if (ownDeviceView != null) {
			ownDeviceView.updateViews();
		}
		refresh();

		FragmentActivity activity;
		activity = getActivity();
		if (activity instanceof MainActivity)
		{
			((MainActivity) activity).showActionBarTitle(activity.getString(R.string.SIDEBAR_MESSAGES_TITLE));
			((MainActivity) activity).showSidebarSection(R.string.SIDEBAR_MESSAGES_TITLE);
		}
		// savedState is only read here. It may not have been stored yet in this process, in which
		// case the current restoredCount is used.
		if (isRestoring && restoreTask != null && selectedDevice != null) {
			// The current count comes from the saved bundle, and the total is the device's visible
			// message count; for example, a saved 30 and 120 visible messages reopen the dialog at
			// 30/120.
			showRestoreProgressDialog(savedState != null
					? savedState.getInt("MessagesFragment.Current.Restored.Count") : restoredCount,
					selectedDevice.getMessageVisibleCount());
		}
	}

	@Override
	public final void refresh()
	{
		// Rebuilds the other-device rows from deviceList, then sets the visibility of the title,
		// divider and backup hint.
		super.refresh();
		FragmentActivity activity;
		Iterator<DeviceFolder> iterator;
		DeviceFolder deviceFolder;
		if (deviceListLoader != null && devicesLayout != null)
		{
			// Views and map are cleared together so repeated refreshes do not duplicate rows, and
			// the click listener only finds devices that are shown.
			devicesLayout.removeAllViews();
			otherDevices.clear();

			activity = getActivity();
			// activity might be null if refresh is called while the fragment is not attached
			if (activity == null)
			{
				Logger.logDebug("MessagesFragment", "Refresh called but we have no activity reference, so ignoring.");
			}
			else if (deviceList != null)
			{
				iterator = deviceList.iterator();
				while (iterator.hasNext())
				{
					deviceFolder = iterator.next();
					String deviceId = deviceFolder.getName();
					/* Consider devices that either have messages to restore or messages to backup. */
					if (ClientPreferences.getUnformattedDeviceName().equals(deviceId)) // Hide own device if nothing is backup up yet.
					{
						// The own row is shown when it has backed-up messages or SMS auto upload
						// is on; it gets its own click listener bound to this folder.
						if (deviceFolder.getMessageVisibleCount() > 0
								|| ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS))
						{
							ownDeviceView.setVisibility(View.VISIBLE);
							ownDeviceView.setDeviceInfo(deviceFolder);
							((RelativeLayout)ownDeviceView.findViewById(R.id.messagesDeviceLayout)).setOnClickListener(new BackupItemClickListener(this, deviceFolder));						
						}
						else
						{
							ownDeviceView.setVisibility(View.GONE);
						}
					}
					else if (deviceFolder.getMessageVisibleCount() > 0)
					{
						MessagesDeviceStatusView deviceStatusView;
						deviceStatusView = new MessagesDeviceStatusView(activity, null);
						deviceStatusView.setDeviceInfo(deviceFolder);
						// The device id is stored as the tag so the shared
						// otherDeviceClickListener can look the folder up in otherDevices.
						RelativeLayout layout = (RelativeLayout)deviceStatusView.findViewById(R.id.messagesDeviceLayout);
						layout.setOnClickListener(otherDeviceClickListener);
						layout.setTag(deviceId);
						otherDevices.put(deviceId, deviceFolder);
						devicesLayout.addView(deviceStatusView);
					}
				} 
			}
		}
		if (otherDevicesTitle != null)
		{
			// Title and divider appear only when at least one other-device row was added.
			if (deviceList != null && !otherDevices.isEmpty())
			{
				otherDevicesTitle.setVisibility(View.VISIBLE);
				titleDivider.setVisibility(View.VISIBLE);
			}
			else
			{
				otherDevicesTitle.setVisibility(View.GONE);
				titleDivider.setVisibility(View.GONE);
			}
		}
		if (notBackedUpInfo != null)
		{
			// The not-backed-up hint is shown exactly when SMS auto upload is off.
			if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS))
			{
				notBackedUpInfo.setVisibility(View.GONE);
			}
			else
			{
				notBackedUpInfo.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Detaches and reattaches the restore progress dialog while the fragment pauses.
		dismissRestoreDialog();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		
		getActivity().unregisterReceiver(errorReceiver);
	}

	@Override
	public void onDestroy() {
		// Unhooks the static loader so it does not call into a destroyed fragment; the loader
		// itself is kept so the next instance can re-hook it in loadDevices.
		if (deviceListLoader != null) {
			deviceListLoader.setObserver(null);
		}
		super.onDestroy();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onDevicesLoaded(List devices) {
		// A null list fails with a JUnit AssertionFailedError instead of a later
		// NullPointerException.
		Assert.assertNotNull(devices);
		Logger.logDebug("MessagesFragment", "onDeviceList, items: " + devices.size());
		// Stored even when detached, so the next refresh after reattaching shows it.
		deviceList = devices;
		if (getActivity() != null) {
			setProgressVisible(false);
			refresh();
		}
		// Cleared only after refresh, because refresh rebuilds rows only while the loader is
		// non-null.
		deviceListLoader = null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final void onDevicesLoadFailed(List devices, IOException ex)
	{
		FragmentActivity activity;
		activity = getActivity();
		Logger.logError("MessagesFragment", "onDeviceListFailed, ex: " + ex);
		// Cleared before refresh, so refresh only updates the title and hint; rows, title, divider
		// and map are then cleared explicitly so no stale device can be chosen.
		deviceListLoader = null;
		deviceList = devices;
		if (activity != null)
		{
			setProgressVisible(false);
			refresh();

			// The message distinguishes being offline from the service being unreachable.
			if (OfflineState.isOffline()) {
				showNotificationText(R.string.MESSAGES_MESSAGES_NOT_AVAILABLE_WHILE_OFFLINE_LABEL);
			} else {
				showNotificationText(R.string.HOST_SERVICE_UNAVAILABLE);
			}
		}
		if(devicesLayout!=null) devicesLayout.removeAllViews();
		if (otherDevicesTitle != null)
		{
			otherDevicesTitle.setVisibility(View.GONE);
		}
		if (titleDivider != null)
		{
			titleDivider.setVisibility(View.GONE);
		}
		otherDevices.clear();
	}

	/**
	 * -1 hides the text; any other value is used as a string resource id. Does nothing when
	 * detached or when the view is not in the layout.
	 */
	final void showNotificationText(int textRid)
	{
		Activity activity;
		activity = getActivity();
		if (activity != null)
		{
			TextView view;
			view = (TextView)activity.findViewById(R.id.messagesNotificationText);
			if (view != null)
			{
				if (-1 == textRid)
					view.setVisibility(View.GONE);
				else
				{
					view.setText(textRid);
					view.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Keeps at most one download: starts one when none is pending, otherwise makes this fragment
	 * the pending one's observer.
	 */
	final void loadDevices()
	{
		if (deviceListLoader == null)
		{
			LoginRequestManager loginManager;
			
			loginManager = ((SyncApplication)SyncApplication.getAppContext().getApplicationContext()).getBackendApi();
			deviceListLoader = new DeviceListDownloader(loginManager, this);
			deviceListLoader.restart();
		}
		else
		{
			deviceListLoader.setObserver(this);
		}
		// The spinner is shown only while the loader is not done; onDevicesLoaded and
		// onDevicesLoadFailed hide it.
		if (!deviceListLoader.isDone()) setProgressVisible(true);
	}

	/**
	 * Static so other screens can abort the download; the next loadDevices starts a fresh one.
	 */
	public static void cancelDeviceListLoad()
	{
		if (deviceListLoader != null)
		{
			deviceListLoader.cancel();
			deviceListLoader = null;
		}
	}
	
	/**
	 * Does nothing when detached or when the layout has no progress bar.
	 */
	final void setProgressVisible(boolean visible)
	{
		Activity activity;
		activity = getActivity();
		if (activity != null)
		{
			View progress;
			progress = activity.findViewById(R.id.messagesProgressBar);
			if (progress != null)
			{
				if (visible)
					progress.setVisibility(View.VISIBLE);
				else
					progress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the confirmation dialog for one of three operations and remembers which one in
	 * lastOperation, so onToggle knows what the answer refers to.
	 */
	@Override
	public final void onOperationSelected(int rid) {
		if (!isAdded())
		{
			Logger.logWarn("MessagesFragment", "Fragment not added");
			return;
		}
		Bundle args = new Bundle();
		if (R.string.ACTION_DELETE_TITLE_ANDROID == rid) { // delete messages
			Logger.logDebug("MessagesFragment", "User wants to delete messages from "+selectedDevice.getName());
			args.putString(BackupOperationConfirmationDialog.titleArg, getString(R.string.AUTO_BACKUP_DELETE_MESSAGES_TITLE));
			args.putString(BackupOperationConfirmationDialog.bodyTextArg, getString(R.string.AUTO_BACKUP_ACCESS_DELETED_MESSAGES_LABEL));
			// The disable-backup checkbox is offered only for this device's own folder while SMS
			// auto upload is on; its state arrives as onToggle's option.
			if(selectedDevice.getName().equals(ClientPreferences.getFormattedDeviceName())
					&& ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS)) // offer backup disabling for own device
				args.putString(BackupOperationConfirmationDialog.checkItemTextArg, getString(R.string.AUTO_BACKUP_DISABLE_MESSAGES_BACKUP_LABEL));
			args.putString(BackupOperationConfirmationDialog.positiveButtonArg, getString(R.string.ACTION_DELETE_TITLE_ANDROID));
			args.putString(BackupOperationConfirmationDialog.negativeButtonArg, getString(R.string.CANCEL_ITEM_LABEL));
		} else if (R.string.ACTION_DOWNLOAD_TITLE == rid) { // restore messages
			Logger.logDebug("MessagesFragment", "User wants to restore messages from "+selectedDevice.getName());
			String msg = String.format(getString(R.string.AUTO_BACKUP_MESSAGES_WILL_BE_RESTORED_LABEL), selectedDevice.getMessageVisibleCount());
			// On API 19+ the body explains that the default SMS app has to change for the write.
			if (Build.VERSION.SDK_INT >= 19) {
				msg = msg+"\n"+String.format(getString(R.string.AUTO_BACKUP_MESSAGES_WILL_BE_RESTORED_ADDITIONAL_TEXT_LABEL), getString(R.string.PRODUCT_NAME));
			}
			args.putString(BackupOperationConfirmationDialog.titleArg, getString(R.string.AUTO_BACKUP_RESTORE_MESSAGES_TITLE));
			args.putString(BackupOperationConfirmationDialog.bodyTextArg, msg);
			args.putString(BackupOperationConfirmationDialog.positiveButtonArg, getString(R.string.ACTION_DOWNLOAD_TITLE));
			args.putString(BackupOperationConfirmationDialog.negativeButtonArg, getString(R.string.CANCEL_ITEM_LABEL));
		} else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == rid) {
			args.putString(BackupOperationConfirmationDialog.titleArg, getString(R.string.NOTIFICATION_DOWNLOAD_COMPLETE));
			args.putString(BackupOperationConfirmationDialog.bodyTextArg, getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_MESSAGES_LABEL));
			args.putString(BackupOperationConfirmationDialog.negativeButtonArg, getString(R.string.OK));
			// Below API 19 a second button opens the messaging app; on 19+ the dialog has OK only.
			if (Build.VERSION.SDK_INT < 19) {
				args.putString(BackupOperationConfirmationDialog.positiveButtonArg, getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_MESSAGES_ACTION));
			}
		}
		confirmationDialog = new BackupOperationConfirmationDialog();
		confirmationDialog.setArguments(args);
		confirmationDialog.setListener(this);
		try
		{
			confirmationDialog.show(getActivity().getSupportFragmentManager(), "restore_confirmation_dlg");
			// Set only after show succeeds; if state is already saved the IllegalStateException is
			// caught and lastOperation keeps its previous value.
			MessagesFragment.lastOperation = rid;
		} catch (IllegalStateException e)
		{
			Logger.logWarn("MessagesFragment", "Tried to show dialog past onSaveInstanceState");
		}
	}

	/**
	 * deleteConfirmed is the dialog's positive answer for whichever operation lastOperation holds,
	 * not only for delete; option is the checkbox state.
	 */
	@Override
	public final void onToggle(boolean option, boolean deleteConfirmed)
	{
		if (R.string.ACTION_DELETE_TITLE_ANDROID == MessagesFragment.lastOperation)
		{
			if (deleteConfirmed)
			{
				if (option)
				{
					// Auto upload is turned off before the delete request, so the deleted backup
					// is not refilled.
					ClientPreferences.setAutoUploadFileType(ContentType.SMS, false);
				}
				final String id;
				id = selectedDevice.getFolderId();
				// The spinner stays up until BackendResultListener handles the delete result.
				setProgressVisible(true);
				((SyncApplication)getActivity().getApplication()).getBackendApi().sendRequest(
						new DeleteMessagesCommand(id), new BackendResultListener(this));
			}
		} else if (R.string.ACTION_DOWNLOAD_TITLE == MessagesFragment.lastOperation) {
			if (deleteConfirmed) {
				Assert.assertNotNull(selectedDevice);
				// The progress dialog opens at 0 of the visible count before the controller
				// starts, so early progress callbacks have a dialog to update.
				isRestoring = true;
				showRestoreProgressDialog(0, selectedDevice.getMessageVisibleCount());
				restoreTask = ((SyncApplication)getActivity().getApplication()).startMediaBackup(selectedDevice.getFolderId(), this);
				// Broadcast so other pausable work pauses while the restore runs.
				getActivity().sendBroadcast(new Intent(SyncApplication.PAUSE_PAUSEABLES));
			}
		} else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == MessagesFragment.lastOperation) {
			if (deleteConfirmed) {
				// Opens the messaging app through the SMS MIME type; if none is installed the
				// failure is only logged.
				Intent mainIntent = new Intent("android.intent.action.MAIN");
				mainIntent.putExtra("sms_body", "text");
				mainIntent.setType("vnd.android-dir/mms-sms");
				try {
					startActivity(mainIntent);
				} catch (ActivityNotFoundException ex) {
					Logger.logError("MessagesFragment", "could not start messaging app: "+ex);
				}
			}
		}
	}
	/**
	 * The tag set in refresh selects the folder; an unknown tag leaves selectedDevice null and
	 * showSelectOperationDialog then returns.
	 */
	private final OnClickListener otherDeviceClickListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			String deviceId = (String)v.getTag();
			isOwnDeviceSelected = false;
			selectedDevice = (DeviceFolder)otherDevices.get(deviceId);
			//go to dialog from here
			MessagesFragment.this.showSelectOperationDialog();
		}
	};
	/**
	 * Offers delete and restore, in that order, for the selected device. The own device is refused
	 * while an SMS backup or scan runs.
	 */
	final void showSelectOperationDialog() {
		if (selectedDevice == null) {
			return;
		}
		if (ClientPreferences.getUnformattedDeviceName().equals(selectedDevice.getName())) {
			if (BackupService.getBackupTracker().getState().equals(SyncState.BACKING_UP_SMS)
					|| BackupScannerService.getScanTracker().getState().equals(SyncState.SCANNING_SMS)) {
				Logger.logDebug("MessagesFragment",
						"refusing to open operation selection dialog for own device while backup is ongoing");
				return;
			}
			isOwnDeviceSelected = true;
		} else {
			isOwnDeviceSelected = false;
		}
		String title = String.format(getString(R.string.AUTO_BACKUP_MESSAGES_FROM_TITLE), selectedDevice.getName());
		ArrayList<Integer> operations = new ArrayList<Integer>();
		operations.add(R.string.ACTION_DELETE_TITLE_ANDROID);
		operations.add(R.string.ACTION_DOWNLOAD_TITLE);
		Bundle args = new Bundle();
		args.putString(OperationSelectionDialogFragment.titleArgument, title);
		args.putIntegerArrayList(OperationSelectionDialogFragment.operationStringIdsArgument, operations);
		operationDialog = new OperationSelectionDialogFragment();
		OperationSelectionDialogFragment.setListener(this);
		operationDialog.setArguments(args);
		operationDialog.show(getActivity().getSupportFragmentManager(), "operation_selection_dlg");
	}

	/**
	 * True from a confirmed restore until finishRestore, onFailure or onCancelled; onResume
	 * reopens the dialog only while it holds.
	 */
	private boolean isRestoring = false;
	/**
	 * Latest count from onProgress(int), saved in onSaveInstanceState.
	 */
	private int restoredCount = 0;

	private final ConnectionEstablishedReceiver errorReceiver = new ConnectionEstablishedReceiver(this, (byte) 0);

	/**
	 * Non-null while a restore runs; cleared on finish, failure, cancel or cancelRestore.
	 */
	private SmsBackupController restoreTask = null;
	
	/**
	 * Does nothing without a running task; otherwise cancels it, hides the progress dialog and
	 * broadcasts that the restore ended. Runs when the default-app request is declined and when
	 * the progress dialog reports any result.
	 */
	final void cancelRestore() {
		Logger.logDebug("MessagesFragment", "cancelRestore");
		if (restoreTask == null)
			return;
		restoreTask.cancel();
		restoreTask = null;
		SyncDialog.hideDialog(getActivity(), "com.telteno.sync.Dialog.message.restore");
		getActivity().sendBroadcast(new Intent(ACTION_SMS_RESTORE_FINISHED));
	}
	
	final void showRestoreProgressDialog(int current, int total) {
		// getString needs the fragment attached, so the dialog is shown only while added.
		if (isAdded()) {
			SyncDialog.showProgressDefaults(getActivity(), "com.telteno.sync.Dialog.message.restore",
				getString(R.string.AUTO_BACKUP_DOWNLOAD_MESSAGES_LABEL), current, total, new SyncDialog.SyncDialogListener()
				{
					@Override
					public final void onSyncResult(int reason)
					{
						
						cancelRestore();
					}
				});
		}
	}

	/**
	 * Detaching and attaching in one transaction rebuilds the dialog's view while keeping it in
	 * the manager under its tag.
	 */
	private void dismissRestoreDialog() {
		FragmentManager m = getFragmentManager();
		if (m != null) {
			Fragment f = m.findFragmentByTag("com.telteno.sync.Dialog.message.restore");
			if (f != null) {
				FragmentTransaction t = m.beginTransaction();
				t.detach(f);
				t.attach(f);
				t.commit();
			}
		}
	}

	/**
	 * Starts the error activity from the application context; when none exists it only logs the
	 * resource id.
	 */
	final void showErrorMessage(int resourceIndex) {
		Context context;
		context = SyncApplication.getAppContext();
		if (context == null) {
			Logger.logError("MessagesFragment", "No context to display error message about failed SMS restore, msg id: " + resourceIndex);
		} else {
			String message = getString(resourceIndex);
			Logger.logError("MessagesFragment", "Operation failed: " + message);
			context.startActivity(DialogActivity.createErrorIntent(context, message));
		}
	}

	/**
	 * Created with the fragment, so posted runnables run on the thread that created it.
	 */
	private final Handler handler = new Handler();

	@Override
	public final void onProgress(int current, int total)
	{
		int devCount;
		// The shown total is the device's visible count, not the callback's total; for example
		// current 40, total 200 and 150 visible post 40/150.
		devCount = selectedDevice.getMessageVisibleCount();
		Logger.logVerbose("MessagesFragment", "progress: " + current + "/" + devCount + ", all: " + total);
		handler.post(new UpdateProgressRunnable(this, current,devCount));
	}

	@Override
	public final void onRetrieved(int count)
	{
		Logger.logDebug("MessagesFragment", "onSmsRestoreFinished: count " + count);
		// One analytics download is queued per retrieved message and flushed once; for example
		// count 3 queues three successes.
		for (int i = 0; i < count; i++)
		{
			AnalyticsWrapper.queueDownload(ContentType.SMS, true);
		}
		AnalyticsWrapper.flushDownloads();
		Logger.logDebug("MessagesFragment", "onSmsRestoreFinished: preparing to write to device.");
		List msgs = ((SyncApplication)SyncApplication.getAppContext()).getContactBackupState().getMessages();
		// With no messages to write there is nothing to ask permission for, so the restore
		// finishes at once.
		if(msgs == null || msgs.size() <= 0)
		{
			finishRestore();
			return;
		}
		if (Build.VERSION.SDK_INT >= 19) {
			final FragmentActivity activity = getActivity();

			if(activity == null)
			{
				Logger.logError("MessagesFragment", "Activity is null, no way to change default SMS app at this point - have to give up.");
				if(SyncApplication.getAppContext() == null)
				{
					Logger.logError("MessagesFragment", "Could not show even an error message about the failed SMS restore.");
				}
				else
				{
					// Reported through onFailure so the state is cleared and the error shown from
					// the application context.
					onFailure(new Exception("Activity is null, no way to change default SMS app at this point - have to give up."));
				}
			}
			else
			{
				Logger.logDebug("MessagesFragment", "Requesting to act as default SMS app");
				// For Kitkat, the SMS provider is protected so we need 
				// to switch our app to become default sms app and after
				// write, switch back.
				Intent changeDefaultSmsApp = new Intent(activity, ChangeDefaultSmsAppActivity.class);
				changeDefaultSmsApp.setAction("actDefault");
				// The answer arrives in onActivityResult, which starts the write on consent or
				// cancels the restore.
				startActivityForResult(changeDefaultSmsApp, 47806); // user will be asked if acceptable
				
				// On changed default sms app state, the received messages are written to device in onActivityResult(..)
			}
		} else {
			writeToDeviceSmsDatabase();
		}

	}

	final void finishRestore() {
		// Broadcasts the end of the restore first, on every path.
		SyncApplication.getAppContext().sendBroadcast(new Intent(ACTION_SMS_RESTORE_FINISHED));
		// When the app is still default SMS app on API 19+, a notification is shown; result code 2
		// from it triggers the switch-back request, and other codes fall through to the base
		// handler.
		if (Build.VERSION.SDK_INT >= 19 && ChangeDefaultSmsAppActivity.isDefaultSmsApp()) {
			// The default sms provider was changed for the write; once the user
			// acknowledges the notification, it is reset to the original one.
			ResultReceiver nextStepReceiver = new ResultReceiver(null) {
				protected void onReceiveResult(int resultCode, Bundle resultData) {
					if (2 == resultCode) {
						resetDefaultSmsApp(0);
					} else {
						super.onReceiveResult(resultCode, resultData);
					}
				}
			};
			
			if(getActivity() != null)
			{
				startActivity(DialogActivity.createNotificationIntent(getActivity(),
						getString(R.string.AUTO_BACKUP_DOWNLOAD_MESSAGES_DOWNLOADED_TITLE_ANDROID),
						getString(R.string.AUTO_BACKUP_MESSAGES_RESTORED_LABEL), null, nextStepReceiver, 0));
			}
		} else {
			if(getActivity() != null)
			{
				// Otherwise the completion dialog is shown, but only while attached.
				onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
			}
		}
		if (getActivity() != null) {
			SyncDialog.hideDialog(getActivity(), "com.telteno.sync.Dialog.message.restore");
		}
		// Clearing both stops onResume from reopening the progress dialog.
		isRestoring = false;
		restoreTask = null;
	}

	@Override
	public final void onFailure(Exception error)
	{
		Logger.logDebug("MessagesFragment", "onSmsRestoreFailed: " + error);
		// Records one failed SMS download, whatever the count, and flushes it.
		AnalyticsWrapper.queueDownload(ContentType.SMS, false);
		AnalyticsWrapper.flushDownloads();
		SyncApplication.getAppContext().sendBroadcast(new Intent(ACTION_SMS_RESTORE_FINISHED));
		if (getActivity() != null) {
			SyncDialog.hideDialog(getActivity(), "com.telteno.sync.Dialog.message.restore");
		}
		restoreTask = null;
		isRestoring = false;
		showErrorMessage(R.string.ERROR_MESSAGE_DOWNLOAD_FAILED_LABEL);
	}

	// SMS restore was cancelled: stop writing to the device and request the default SMS app back.
	@Override
	public final void onCancelled()
	{
		// Also interrupts a running write task and always asks for the default SMS app back; below
		// API 19 that request does nothing.
		getActivity().sendBroadcast(new Intent(ACTION_SMS_RESTORE_FINISHED));
		restoreTask = null;
		isRestoring = false;
		if(smsWriteTask != null)
			smsWriteTask.cancel(true);
		resetDefaultSmsApp(0);
	}
	
	/**
	 * On API 19+ with an activity, starts the switch-back request. Without an activity, it posts a
	 * runnable built with the retry count to the main looper after 50 ms; a count above 10 only
	 * logs. Below API 19 it does nothing.
	 */
	final void resetDefaultSmsApp(int retry)
	{
		if(retry > 10)
		{
			Logger.logError("MessagesFragment", "Fragment was not attached to the activity, abort operation.");
		}
		else if (Build.VERSION.SDK_INT >= 19)
		{
			FragmentActivity activity = getActivity();
			if(activity != null)
			{
				Logger.logDebug("MessagesFragment", "Request restore of default SMS app");
				Intent restoreDefaultSmsApp = new Intent(activity, ChangeDefaultSmsAppActivity.class);
				restoreDefaultSmsApp.setAction("restore");
				startActivityForResult(restoreDefaultSmsApp, 48826);
			}
			else
			{
				Logger.logDebug("MessagesFragment", "Could not reset SMS app at this time, no activity. Retry after 50 ms.");
				new Handler(Looper.getMainLooper()).postDelayed(new AdvanceProgressRunnable(this, retry),
						50);
			}
		}
	}

	@Override
	public final void onSuccess(){
		// Posted so the follow-up runs on the handler's thread, not on the caller's.
		handler.post(new RestoreDialogRunnable(this));
	}

	@Override
	public final void onFailure(){
		handler.post(new ShowRestoreDialogRunnable(this));
	}
	
	@Override
	public final void onProgress(int current)
	{
		// Stored before posting so onSaveInstanceState always sees the latest count.
		restoredCount = current;
		handler.post(new BackupCountRunnable(this, current));
	}
}
