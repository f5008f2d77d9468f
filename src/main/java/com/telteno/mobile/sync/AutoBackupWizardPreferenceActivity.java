/*
 * Runs a setup wizard in which the user picks what to back up automatically (images, videos,
 * messages, contacts) and registers the phone as a named device on the backend. onResume fills the
 * preference fragment's checkboxes from ClientPreferences, starts an asynchronous media scan and
 * message and contact counts that fill the summaries, and attaches toggle listeners that write
 * each choice straight back. A click runs createBackupFolder, which downloads the device list;
 * onDevicesLoaded creates a web device first if none exists, then registerDevice rejects a taken
 * name or sends the create request. saveSettingsAndContinue stores the choices, starts logged-in
 * services and opens the startup screen. A receiver registered in onCreate and unregistered in
 * onDestroy handles logout, expired subscription and write-access broadcasts.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;
import com.telteno.mobile.backend.fsio.devices.DeviceCategory;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderMetadata;
import com.telteno.mobile.backend.fsio.devices.DevicePlatform;
import com.telteno.mobile.backend.fsio.devices.FolderType;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.errors.ApplicationSyncError;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.backup.BackupSyncAccount;
import com.telteno.mobile.sync.backup.contacts.ContactCountTask;
import com.telteno.mobile.sync.backup.database.BackupControllerListener;
import com.telteno.mobile.sync.backup.database.BackupScanController;
import com.telteno.mobile.sync.backup.database.BackupSession;
import com.telteno.mobile.sync.backup.database.BackupStats;
import com.telteno.mobile.sync.backup.database.BackupTarget;
import com.telteno.mobile.sync.backup.sms.SmsCountTask;
import com.telteno.mobile.sync.backup.sms.SmsFolder;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.iap.MoreSpaceHelper;
import com.telteno.mobile.sync.preference.SettingsPreferenceFragment;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DeviceListDownloader;
import com.telteno.mobile.sync.util.DeviceListObserver;
import com.telteno.mobile.sync.util.DeviceNameValidator;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.UuidUtils;

import java.io.IOException;
import java.util.List;

import junit.framework.Assert;

public class AutoBackupWizardPreferenceActivity extends FragmentActivity implements View.OnClickListener, BackupControllerListener, ProgressCancelListener, DeviceListObserver {

	/**
	 * Tags let the message dialog and the progress dialog be shown and dismissed by name; the
	 * prefix comes from Package.toString(), so each tag starts with "package " followed by the
	 * package name.
	 */
	static final String dialogTag =
			AutoBackupWizardPreferenceActivity.class.getPackage() + ".AutoBackupWizardActivity.DIALOG_TAG";
	static final String progressDialogTag =
			AutoBackupWizardPreferenceActivity.class.getPackage() + ".AutoBackupWizardActivity.PROGRESS_DIALOG_TAG";
	
	/**
	 * Created and committed in onCreate; every preference lookup in onResume and removePreference
	 * goes through this fragment.
	 */
	private SettingsPreferenceFragment preferenceFragment;	

	private AutoBackupWizardBroadcastReceiver errorReceiver;
	private BackupScanController backupScanner;
	/**
	 * Read by createBackupFolder, hasDeviceWithName and registerDevice; it must be non-null before
	 * a click reaches createBackupFolder, because its length is read there without a null check.
	 */
	String deviceName;
	CheckBoxPreference imagesPreference;
	CheckBoxPreference videosPreference;
	CheckBoxPreference contactsPreference;
	CheckBoxPreference messagesPreference;
	FragmentActivity activity;
	private EditTextPreference deviceNamePreference;
	/**
	 * One shared listener instance, so each resume attaches the same object to the contacts
	 * checkbox.
	 */
	private final Preference.OnPreferenceChangeListener contactsChangeListener = new AutoSyncPreferenceListener(this);
	
	/**
	 * Created lazily in createBackupFolder and reused through restart(); onCancelled and onDestroy
	 * cancel it and set it to null so the next click builds a fresh downloader.
	 */
	private DeviceListDownloader folderTask;

	/**
	 * Stores the selected backup contents and continues to the startup screen.
	 */
	final void saveSettingsAndContinue() {
		// The progress dialog is closed before either branch, so it never stays up after this
		// call, whether the name check passes or fails.
		SyncProgressDialog.dismiss(this, progressDialogTag);
		String unformattedDeviceName = ClientPreferences.getUnformattedDeviceName();
		// An empty stored device name blocks the whole save and only shows an error message,
		// leaving every stored choice unchanged.
		if (unformattedDeviceName.length() > 0) {
			boolean imagesSelected = imagesPreference.isChecked();
			boolean videosSelected = videosPreference.isChecked();
			boolean messagesSelected = messagesPreference.isChecked();
			boolean contactsSelected = contactsPreference.isChecked();
			// Only images and videos switch the general automatic-upload flag; messages and
			// contacts are stored per type. Example: only contacts checked gives automatic upload
			// false and CONTACTS true.
			ClientPreferences.setAutomaticUploadEnabled(imagesSelected || videosSelected);
			ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_IMAGE, imagesSelected);
			ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_VIDEO, videosSelected);
			ClientPreferences.setAutoUploadFileType(ContentType.SMS, messagesSelected);
			ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, contactsSelected);
			Logger.logVerbose("AutoBackupWizardActivity", "Given device name: " + unformattedDeviceName
					+ ", Auto Backup selected: "
					+ (imagesSelected || videosSelected || messagesSelected || contactsSelected));
			// junit's Assert throws AssertionFailedError here when ClientPreferences does not
			// report the device as ready, so nothing after this line runs in that case.
			Assert.assertTrue("All mandatory settings were not configured!", ClientPreferences.isDeviceReadyForUpload());
			((SyncApplication) SyncApplication.getAppContext()).unregisterBackupObservers();
			((SyncApplication) SyncApplication.getAppContext()).startLoggedInServices();
			// CLEAR_TOP removes any activities above an existing StartupActivity in the task, and
			// finish() then removes this wizard as well.
			Intent intent = new Intent(this, StartupActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			SyncDialog.showMessage(this, dialogTag, getString(R.string.ERROR_DEVICE_NAME_EMPTY));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		Logger.logDebug("AutoBackupWizardActivity", "onCreate");

	    // The fragment replaces the whole content view, so the view lookups in onResume search
	    // inside the fragment's layout.
	    preferenceFragment = new SettingsPreferenceFragment("wiz");
	    getFragmentManager().beginTransaction()
	            .replace(android.R.id.content, preferenceFragment)
	            .commit();
		
		this.activity = this;
		
		// Listen for error and write access broadcasts
		errorReceiver = new AutoBackupWizardBroadcastReceiver(this);
		// The filter carries both the error action and the write-access action;
		// AutoBackupWizardBroadcastReceiver.onReceive branches on these two actions.
		IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST");
		filter.addAction(WriteAccessManager.WRITE_ACCESS_ACTION);
		registerReceiver(errorReceiver, filter);

		//There may have been device deleted and this activity can be started to re-add it
		String removedDeviceName = ClientPreferences.getRemovedDeviceName();
		// A non-empty removed-device name means a message is shown with that name filled into the
		// reconfigure text.
		if (removedDeviceName.length() > 0) {
			SyncDialog.showMessage(this, getClass().getName(), String.format(
					getString(R.string.ERROR_DEVICE_FOLDER_DELETED_RECONFIGURE), removedDeviceName));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		 Logger.logError("AutoBackupWizardActivity", "onResume");
		 
		 // Any exception from these two lookups is only logged; when it is thrown, the device-name
		 // change listener is not attached and the rest of onResume still runs.
		 try{
			 Preference myPref = (Preference) preferenceFragment.getPreferenceManager().findPreference("continue");
			 myPref.setSummary("Testing from wizard ..!");
			 
			 Preference mDeviceName = preferenceFragment.getPreferenceManager().findPreference("bu_devicename_preference");
			 
			 // Changes to the device-name preference are handed to BackupFrequencyListener,
			 // created with this activity.
			 mDeviceName.setOnPreferenceChangeListener(new BackupFrequencyListener(AutoBackupWizardPreferenceActivity.this));
			 
		 }catch(Exception ex){
			 Logger.logError("ERROR: " , ex.getMessage());
		 }
		
		// Show current device name and registered contents
		
		imagesPreference = (CheckBoxPreference) preferenceFragment.getPreferenceManager().findPreference(
	            "images_bu_checkbox_preference");
		
		videosPreference = (CheckBoxPreference) preferenceFragment.getPreferenceManager().findPreference(
	            "videos_bu_checkbox_preference");
		
		contactsPreference = (CheckBoxPreference) preferenceFragment.getPreferenceManager().findPreference(
	            "contacts_bu_checkbox_preference");
		
		messagesPreference = (CheckBoxPreference) preferenceFragment.getPreferenceManager().findPreference(
	            "messages_bu_checkbox_preference");
		
		deviceNamePreference = (EditTextPreference) preferenceFragment.getPreferenceManager().findPreference("bu_devicename_preference");
		
		//Initialize name in text edit by using previously entered unformatted device name from the preferences 
		//or get the default value or bluetooth device name if it's available.
		String unformattedDeviceName = ClientPreferences.getUnformattedDeviceName();					
		// The stored name replaces the text on every resume, so repeated resumes show it only
		// once.
		if(unformattedDeviceName.length() > 0)
			deviceNamePreference.getEditText().setText(unformattedDeviceName);
		
		// getDefaultAdapter returns null on a device without Bluetooth, so the null check falls
		// back to the resource default name.
		BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothadapter != null) {
			String bluetoothDeviceName = bluetoothadapter.getName();
			
			if (!FileUtils.isEmpty(bluetoothDeviceName))
				deviceNamePreference.setDefaultValue(bluetoothDeviceName);
			else
				deviceNamePreference.setDefaultValue(R.string.DEFAULT_ANDROID_DEVICE_NAME);
		} else
			deviceNamePreference.setDefaultValue(R.string.DEFAULT_ANDROID_DEVICE_NAME);
		
		// Moves the cursor to the end of the name text; a NullPointerException from this chain is
		// logged and ignored so the screen still loads.
		try{
			deviceNamePreference.getEditText().setSelection(deviceNamePreference.getEditText().getText().length());
		}catch(NullPointerException npe){
			Logger.logVerbose("AutoBackupWizardActivity", "Empty text " + npe.getMessage());
		}
		
		final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
		
		// Tablets get a tablet icon on the device-name row; other devices keep the icon from the
		// preference XML.
		if(app.isTablet()){
			Drawable backupDeviceIcon = getResources().getDrawable(R.drawable.backup_device_tablet);
			deviceNamePreference.setIcon(backupDeviceIcon);
		}
		final PreferenceScreen prefScreen = preferenceFragment.getPreferenceScreen();
				
		//If sms backup is set to be disabled in the configuration remove the sms backup related preferences.
		if (!SyncApplication.isSmsBackupEnabled() && messagesPreference != null)
			prefScreen.removePreference(messagesPreference);
		
		//If contact backup is set to be disabled in the configuration remove the contact backup related preferences.
		if (!SyncApplication.isContactsBackupEnabled() && contactsPreference != null)
			prefScreen.removePreference(contactsPreference);
		
		if (!WriteAccessManager.isFullyWritable()) {
			/* Without write access the wizard can't continue, so offer the user to log out. */
			Logger.logDebug("AutoBackupWizardActivity", "No write access.");
	        showReadOnlyAlert();
		} else {
			// For contacts, the system sync flag for the account's contacts authority is set to
			// match the stored choice, so the two cannot differ after a resume; with no account
			// nothing is changed.
			if (SyncApplication.isContactsBackupEnabled()) {
				Account account = BackupSyncAccount.getAccount(getApplicationContext());
				if (account != null) {
					boolean contactsEnabled = ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS);
					contactsPreference.setChecked(contactsEnabled);
					ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, contactsEnabled);
				}
			}
			
			// Only image and video folders go into this scan; messages and contacts are counted
			// separately below.
			List<BackupTarget> targets = BackupScanController.buildPathList(
					new ContentType[] { ContentType.MEDIA_IMAGE, ContentType.MEDIA_VIDEO });
			BackupTarget[] targetArray = new BackupTarget[targets.size()];
			
			backupScanner = new BackupScanController();
			BackupSession session = new BackupSession();
			
			targets.toArray(targetArray);
			session.addScannedFolders(targetArray);
			session.deactivate();
			
			// The session reports back to this activity, so onStatsReady or onScanCancelled will
			// replace the scanning summaries set next.
			session.setControllerListener(this);
			imagesPreference.setSummary(R.string.PROGRESS_SCANNING);
			videosPreference.setSummary(R.string.PROGRESS_SCANNING);

			//Ask backup controller to do the scanning and let it notify by listeners onStatsReady()
			backupScanner.startAsyncScan(session);
			
			if(SyncApplication.isSmsBackupEnabled()){
				
				messagesPreference.setSummary(R.string.PROGRESS_SCANNING);
				
				// Messages are counted across the inbox and sent folders; the count goes to
				// MessageSummaryUpdater, created with this activity.
				final MessageSummaryUpdater updater = new MessageSummaryUpdater(this);
				final SmsCountTask counter = new SmsCountTask(this, updater);
				counter.executeCompat(new SmsFolder[] { SmsFolder.INBOX, SmsFolder.SENT });
			}
			
			if(SyncApplication.isContactsBackupEnabled()){
				
				contactsPreference.setSummary(R.string.PROGRESS_SCANNING);
				
				// Contacts are counted by ContactCountTask with no arguments; its result goes to
				// ContactSummaryUpdater, created with this activity.
				final ContactSummaryUpdater updater = new ContactSummaryUpdater(this);
				final ContactCountTask counter = new ContactCountTask(this, updater);
				counter.executeCompat(new Void[0]);
			}

			// Show the registered device name, or the device id if the device isn't found
			DeviceFolder device = SyncDatabase.queryDeviceById(ClientPreferences.getDeviceId(),
					((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
			// Either way the title is the same; only the summary differs between the stored device
			// name and the raw device id.
			if (device != null) {
				deviceNamePreference.setTitle("Device name:");
				deviceNamePreference.setSummary(device.getName());
			}
			else {
				deviceNamePreference.setTitle("Device name:");
				deviceNamePreference.setSummary(ClientPreferences.getDeviceId());
			}
			
			// Checkboxes are set before the change listeners are attached below, so these
			// setChecked calls do not write back to ClientPreferences.
			imagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE));
			videosPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO));
			
			backupScanner.startAsyncScan(session);
			backupScanner.startAsyncScan(session);
			
			//If sms backups are disabled remove the sms related preferences from the settings
			if (!SyncApplication.isSmsBackupEnabled())
				removePreference(messagesPreference);
			else {
				messagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS));
				messagesPreference.setOnPreferenceChangeListener(new SmsBackupToggleListener(this));
			}
			
			//If contact backups are disabled remove the contact related preferences from the settings
			if (!SyncApplication.isContactsBackupEnabled())
				removePreference(contactsPreference);
			else {
				contactsPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS));
				contactsPreference.setOnPreferenceChangeListener(contactsChangeListener);
			}

			// Both media listeners recompute the general automatic-upload flag from the new value
			// and the other media checkbox.
			imagesPreference.setOnPreferenceChangeListener(new ImageBackupToggleListener(this));
			videosPreference.setOnPreferenceChangeListener(new VideoBackupToggleListener(this));
			
			if (!SyncApplication.isSmsBackupEnabled())
				removePreference(messagesPreference);

			if (!SyncApplication.isContactsBackupEnabled())
				removePreference(contactsPreference);

			// The logo view is hidden when the resource flag is false and is left as laid out
			// otherwise.
			View logoView = findViewById(R.id.poweredByLogo);
			if(!getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
				logoView.setVisibility(View.GONE);
		}
	}
	
	@Override
    protected void onDestroy() {
		Logger.logDebug("AutoBackupWizardActivity", "onDestroy");
		// Cancels a pending device-list download so its callbacks do not reach this finished
		// activity.
		if (folderTask != null) {
			folderTask.cancel();
			folderTask = null;
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(errorReceiver);
		super.onDestroy();
    }

	/**
	 * Used for removing the preferences from settings.
	 * 
	 * @param preference The preference item to be removed
	 */
	private void removePreference(final Preference preference){
		// A null check is needed because preference lookups return null for keys missing from the
		// screen.
		if (preference != null) {
			final PreferenceScreen prefScreen = preferenceFragment.getPreferenceScreen();
	        prefScreen.removePreference(preference);
		}
	}

	@Override
	public final void onScanCancelled() {
		// Nulling the scanner stops onPause from cancelling a scan that is already cancelled.
		backupScanner = null;
		String cancelledText = getString(R.string.CANCELLED);
		imagesPreference.setSummary(cancelledText);
		videosPreference.setSummary(cancelledText);
	}

	@Override
	public final void onProgress(int percentage) {
	}

	@Override
	public final void onStatsReady(BackupStats stats) {
		int imageCount;
		long imageBytes;
		int videoCount;
		long videoBytes;
		
		// Counts and bytes per type are turned into text by FileUtils; for example 12 images and
		// their byte total become one summary string for the images row.
		imageCount = stats.getCount(ContentType.MEDIA_IMAGE);
		imageBytes = stats.getBytes(ContentType.MEDIA_IMAGE);
		videoCount = stats.getCount(ContentType.MEDIA_VIDEO);
		videoBytes = stats.getBytes(ContentType.MEDIA_VIDEO);
		
		String imageSummaryStr = FileUtils.formatFileCountAndSize(this, imageCount, imageBytes);
		String videoSummaryStr = FileUtils.formatFileCountAndSize(this, videoCount, videoBytes);
		
		imagesPreference.setSummary(imageSummaryStr);
		videosPreference.setSummary(videoSummaryStr);
	}

	@Override
	public final void onScanStarted() {}

	@Override
    public void onClick(final View view) {
		createBackupFolder();
    }
	
	final void createBackupFolder() {
		final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
		
		// Three outcomes: an empty name puts an error into the row summary, a valid name starts
		// the device-list download, and an invalid name sets an error on the edit field.
		if (deviceName.length() == 0) {
			
			deviceNamePreference.setSummary(getString(R.string.ERROR_DEVICE_NAME_EMPTY));
			
		} else if (DeviceNameValidator.isValidFileName(deviceName)) {		
			
			if (folderTask == null) {
				folderTask = new DeviceListDownloader(app.getBackendApi(), this);
			}
			
			// This activity is the cancel listener, so cancelling the dialog reaches onCancelled,
			// which stops the download.
			SyncProgressDialog.show(this, progressDialogTag,
					getString(R.string.BACKUP_FOLDER_CREATION_PROGRESS_LABEL), this);
			// The download result returns through onDevicesLoaded or onDevicesLoadFailed.
			folderTask.restart();
			
		} else {
			deviceNamePreference.getEditText().setError(getString(R.string.ERROR_ILLEGAL_DEVICE_NAME));
		}
	}

	@Override
	protected void onPause() {
		Logger.logDebug("AutoBackupWizardActivity", "onPause");
		// Cancelling here means onResume must start a new scan, which it does by building a new
		// controller every time.
		if (backupScanner != null) {
			backupScanner.cancelScan();
		}
		super.onPause();
	}

	/**
	 * Names match case-insensitively, so "Phone" and "phone" clash; an empty list returns false.
	 */
	private boolean hasDeviceWithName(final List<DeviceFolder> devices) {
		for (DeviceFolder device : devices) {
			if (device.getName().equalsIgnoreCase(deviceName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final void onDevicesLoaded(final List devices) {
		boolean hasWebDevice = false;
		// The platform is compared by its string form; the loop stops at the first web device.
		for (DeviceFolder device : (List<DeviceFolder>) devices) {
			if (device.getPlatform() != null && device.getPlatform().toString().equals(DevicePlatform.web.toString())) {
				hasWebDevice = true;
				break;
			}
		}
		// Create the Web device first if it doesn't exist yet
		if (!hasWebDevice) {
			Logger.logDebug("AutoBackupWizardActivity", "Creating web device.");
			
			final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
			// When no web device exists, a "Web" sync folder at devices/Web is created first;
			// DeviceRegistrationRetryCallback receives the loaded list.
			app.getBackendApi().sendRequest(
	                new CreateDeviceCommand(
	                		null,
	                		"Web",
	                		FolderType.sync,
	                		"devices/Web",
	                		new DeviceFolderMetadata(DevicePlatform.web, null, null, null, null, null),
	                		false),
	                new DeviceRegistrationRetryCallback(AutoBackupWizardPreferenceActivity.this, devices));
		} else {
			registerDevice(devices);
		}
	}

	@Override
	public final void onDevicesLoadFailed(final List old, final IOException error) {
		// The last known list is still checked, so a name clash is reported even when the fresh
		// download failed.
		if (hasDeviceWithName(old)) {
			SyncDialog.showMessage(this, dialogTag, getString(R.string.ERROR_DEVICE_NAME_ALREADY_TAKEN));
		} else {
			// Otherwise the failure is reported as a login-failed error with
			// DEVICE_NAME_LIST_REQUEST_FAILED and shown through ConnectionLostActivity.
			ApplicationSyncError appError = new ApplicationSyncError(ApplicationSyncError.buildApplicationErrorIntent(
					SyncErrorClass.ERROR_CLASS_LOGIN_FAILED,
                    new SyncException("Existing device name fetch failed.",
                    		SyncErrorType.DEVICE_NAME_LIST_REQUEST_FAILED)
                    ));
			ConnectionLostActivity.showErrorForBroadcast(appError, AutoBackupWizardPreferenceActivity.this);
		}
		SyncProgressDialog.dismiss(this, progressDialogTag);
	}

	final void registerDevice(final List<DeviceFolder> devices) {
		// On a taken name the progress dialog is closed, a message is shown and the keyboard is
		// offered on the name field so the user can change it.
		if (hasDeviceWithName(devices)) {
			SyncProgressDialog.dismiss(this, progressDialogTag);
			SyncDialog.showMessage(this, dialogTag, getString(R.string.ERROR_DEVICE_NAME_ALREADY_TAKEN));
			
			final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && deviceName != null) {
				
				imm.showSoftInput(deviceNamePreference.getEditText(), InputMethodManager.SHOW_IMPLICIT, null);
			}
		} else {
			// The name is copied to a local so the callback receives the value used in the
			// request.
			final String name = deviceName;
			final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
			final LoginRequestManager requestManager = app.getBackendApi();
			
			// Each registration gets a new random UUID; the same UUID goes into the command and
			// into DeviceCreationCallback.
			final String deviceUuid = UuidUtils.randomUuid();
			final DeviceCategory deviceType = app.isTablet() ? DeviceCategory.tablet : DeviceCategory.mobile;
			String appVersion = SyncApplication.getVersionName();

			// Metadata records the Android platform, tablet or mobile category, the hardware model
			// and the app version.
			DeviceFolderMetadata deviceInfo = new DeviceFolderMetadata(
					DevicePlatform.android, deviceType,
					Build.MODEL, appVersion, null, null);
			
			requestManager.sendRequest(
	                new CreateDeviceCommand(deviceUuid, name, null, null, deviceInfo, true),
	                new DeviceCreationCallback(this, deviceUuid, name, requestManager));
		}
	}

	@Override
	public final void onCancelled() {
		// Reached when the progress dialog is cancelled; the downloader is stopped and dropped so
		// the next click creates a new one.
		if (folderTask != null) {
			folderTask.cancel();
			folderTask = null;
		}
	}
	
    final void showReadOnlyAlert() {
   		Logger.logDebug("AutoBackupWizardActivity", "handleReadOnlyMode");
        
   		// Result code 2 logs the user out; any other code goes to the base ResultReceiver
   		// handling.
   		ResultReceiver callback = new ResultReceiver(null) {
			
			@Override
			protected void onReceiveResult(int resultCode, Bundle resultData) {
				if (2 == resultCode) {
					LogoutHelper.logout(AutoBackupWizardPreferenceActivity.this);
				} else {
					super.onReceiveResult(resultCode, resultData);
				}
			}
		};
		// The alert is shown in DialogActivity, with the callback receiving the user's answer.
		Intent intent = DialogActivity.createNotificationIntent(this,
				getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID),
				getString(R.string.ALERT_READ_ONLY_CANNOT_LOG_IN_MESSAGE),
				null,
				callback, 0);
		startActivity(intent);
    }

	/**
	 * The listener runs before the checkbox changes, so the new image state must come from
	 * newValue while the video state is read from its checkbox. Example: videos unchecked and
	 * images turned on gives automatic upload true.
	 */
	static final class ImageBackupToggleListener implements Preference.OnPreferenceChangeListener {
		final AutoBackupWizardPreferenceActivity activity;

		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ClientPreferences.setAutomaticUploadEnabled(((Boolean)newValue).booleanValue()
					|| this.activity.videosPreference.isChecked());
			ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_IMAGE, ((Boolean)newValue).booleanValue());
			// Returning true accepts the change, so the checkbox shows the new state.
			return true;
		}

		ImageBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
			this.activity = activity2;
		}
	}

	static final class SmsBackupToggleListener implements Preference.OnPreferenceChangeListener {
		final AutoBackupWizardPreferenceActivity activity;

		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Automatic upload stays on if the images or videos preference is checked.
			ClientPreferences.setAutomaticUploadEnabled(this.activity.imagesPreference.isChecked()
					|| this.activity.videosPreference.isChecked());
			// The SMS type flag follows newValue directly; the general flag depends only on the
			// media checkboxes.
			ClientPreferences.setAutoUploadFileType(ContentType.SMS, ((Boolean)newValue).booleanValue());
			if (((Boolean)newValue).booleanValue()) {
				ClientPreferences.setAutoUploadFileType(ContentType.SMS, true);
			}
			return true;
		}

		SmsBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
			this.activity = activity2;
		}
	}

	static final class VideoBackupToggleListener implements Preference.OnPreferenceChangeListener {
		final AutoBackupWizardPreferenceActivity activity;

		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Automatic upload stays on if videos are enabled or the images preference is checked.
			ClientPreferences.setAutomaticUploadEnabled(((Boolean)newValue).booleanValue()
					|| activity.imagesPreference.isChecked());
			ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_VIDEO, ((Boolean)newValue).booleanValue());
			return true;
		}

		VideoBackupToggleListener(AutoBackupWizardPreferenceActivity activity2) {
			this.activity = activity2;
		}
	}

	static final class AutoBackupWizardBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Keeps the expired-subscription dialog to one showing per receiver, so repeated
		 * broadcasts do not stack dialogs.
		 */
		private boolean subscriptionDialogShown;
		final AutoBackupWizardPreferenceActivity activity;

		@Override
		public void onReceive(final Context context, final Intent i) {
			String action = i.getAction();
			if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
				SyncError error = new SyncError(i);
				SyncErrorClass errorClass = error.getErrorClass();
				// A logout error closes the wizard; other error classes except expired
				// subscription are ignored here.
				if (errorClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT)) {
					this.activity.finish();
				} else if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
					Logger.logVerbose("AutoBackupWizardActivity", "Broadcast expired subscription, we have to logout.");

					if (!this.subscriptionDialogShown) {
						this.subscriptionDialogShown = true;
						// The dialog's result logs out through the login manager, and its positive
						// button opens the purchase screen for more space.
						SyncDialog.showMessageWithReceiver((Activity)context, "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG", this.activity.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION), new SimpleDialogListener() {
							@Override
							protected final void onSyncResult(int which) {
								((SyncApplication)SyncApplication.getAppContext()).getLoginManager().logout();
								super.onSyncResult(which);
							}

							@Override
							public final void onPositiveButtonClicked() {
								// The error class is read again from the captured intent before
								// opening the purchase screen.
								SyncErrorClass errorClass = new SyncError(i).getErrorClass();
								if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
									MoreSpaceHelper.openBuyMore((Activity)context);
								}
							}
						});
					}
				}
			} else if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {
				Logger.logDebug("AutoBackupWizardActivity", "Write access changed.");
				// Only a loss of write access shows the read-only alert; regaining access does
				// nothing here.
				if (!WriteAccessManager.isFullyWritable()) {
					this.activity.showReadOnlyAlert();
				}
			}
		}

		private AutoBackupWizardBroadcastReceiver(AutoBackupWizardPreferenceActivity activity2) {
			this.activity = activity2;
		}

		AutoBackupWizardBroadcastReceiver(AutoBackupWizardPreferenceActivity activity2, byte b) {
			this(activity2);
		}
	}
}
