/*
 * Runs the first-run setup screen where the user names this device and picks which content
 * (photos, videos, text messages, contacts) is backed up automatically. onCreate fills the name
 * field and restores the check boxes from ClientPreferences, and registers a receiver for error
 * and write-access broadcasts that onDestroy unregisters. Each onResume either shows the read-only
 * dialog or starts an asynchronous photo and video scan plus SMS and contact count tasks, whose
 * results replace the "scanning" labels; onPause cancels the scan. The Continue click validates
 * the name and restarts a DeviceListDownloader; its callbacks make sure a web device exists and
 * then send a request to create this device. finishWizard saves the selections and moves on to
 * StartupActivity.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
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
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.telteno.mobile.sync.access.WriteAccessKey;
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
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DeviceListDownloader;
import com.telteno.mobile.sync.util.DeviceListObserver;
import com.telteno.mobile.sync.util.DeviceNameValidator;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.UuidUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

/**
 * Wizard where the user names the device and chooses which content is
 * backed up automatically. Photos, videos, messages and contacts are
 * counted while the wizard is shown.
 */
public class AutoBackupWizardActivity extends FragmentActivity 
                                      implements View.OnClickListener, BackupControllerListener, ProgressCancelListener, DeviceListObserver
{
    /** Log tag of this class. */
    private static final String TAG = "AutoBackupWizardActivity";

    /** Dialog tag used to show dialogs of this activity. */
    static final String dialogTag = AutoBackupWizardActivity.class.getPackage() + ".AutoBackupWizardActivity.DIALOG_TAG";

    /** Progress dialog tag used to show progress dialogs of this activity. */
    static final String progressDialogTag = AutoBackupWizardActivity.class.getPackage() + ".AutoBackupWizardActivity.PROGRESS_DIALOG_TAG";

    /** Auto backup scanner to resolve amount of photos and videos in the SD card. */
    private BackupScanController backupScanner;
    
    /** Name field where user can input the desired device name. */
    private EditText deviceNameField;

    /** Checkbox for photo settings. */
    CheckBox photosCheckBox;
    
    /** Checkbox for video settings. */
    CheckBox videosCheckBox;
    
    /** Checkbox for SMS settings. */
    CheckBox smsCheckBox;
    
    /** Checkbox for contact settings. */
    CheckBox contactsCheckBox;
    
    /** Count and size of photos. */
    private TextView photosSizeText;

    /** Count and size of videos. */
    private TextView videosSizeText;

    /** Count of text messages. */
    TextView smsCountText;

    /** Count of contacts. */
    TextView contactsCountText;
    
    /** Loads the existing devices before the device folder is created. */
    private DeviceListDownloader folderCreator;

    /** Receives error and write access broadcasts. */
    private AutoBackupWizardBroadcastReceiver wizardReceiver;

    /** Click listener for the content type rows. */
    private final View.OnClickListener layoutClickListener = new CheckboxToggleClickListener(this);
        
    /** Listener for changes of the contacts check box. */
    private final CompoundButton.OnCheckedChangeListener contactsCheckListener = new AutoSyncCheckListener(this);
    
    /** Instance of this activity. */
    FragmentActivity activity;
    
    /**
     * Stores the selected content types and continues to the startup
     * activity once the device has been created.
     * 
     * @param activity The wizard activity.
     */
    static void finishWizard(AutoBackupWizardActivity activity)
    {
        // The progress dialog from onClick is dismissed before the branch, so it closes both when
        // the wizard ends and when the empty-name message is shown.
        SyncProgressDialog.dismiss(activity, progressDialogTag);

        // The name comes from the stored preference, not from the text field. An empty stored name
        // leads to the error message even when the field holds text.
        String deviceName = ClientPreferences.getUnformattedDeviceName();
        if (deviceName.length() > 0)
        {
            boolean photosSelected = activity.photosCheckBox.isChecked();
            boolean videosSelected = activity.videosCheckBox.isChecked();
            boolean smsSelected = activity.smsCheckBox.isChecked();
            boolean contactsSelected = activity.contactsCheckBox.isChecked();

            // Automatic upload is switched on only by photos or videos. For example, with only SMS
            // checked this stores false, while the SMS file type flag below is still stored as
            // true.
            ClientPreferences.setAutomaticUploadEnabled(photosSelected || videosSelected);
            ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_IMAGE, photosSelected);
            ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_VIDEO, videosSelected);
            ClientPreferences.setAutoUploadFileType(ContentType.SMS, smsSelected);
            ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, contactsSelected);

            // The logged "Auto Backup selected" value is true when any of the four boxes is
            // checked, including SMS or contacts alone.
            Logger.logInfo(TAG, "Given device name: " + deviceName + ", Auto Backup selected: "
                    + (photosSelected || videosSelected || smsSelected || contactsSelected));

            // junit Assert throws AssertionFailedError when the preferences are not ready. This
            // happens before the backup observers are unregistered, the logged-in services start
            // or the activity changes, so none of those steps run in that case.
            Assert.assertTrue("All mandatory settings were not configured!",
                    ClientPreferences.isDeviceReadyForUpload());

            ((SyncApplication) SyncApplication.getAppContext()).unregisterBackupObservers();
            ((SyncApplication) SyncApplication.getAppContext()).startLoggedInServices();

            // With FLAG_ACTIVITY_CLEAR_TOP, an existing StartupActivity in the task is brought
            // forward and the activities above it are cleared. finish() then removes the wizard
            // itself.
            Intent intent = new Intent(activity, StartupActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        }
        else
        {
            // The wizard stays open and shows a message dialog, so the user can enter a name and
            // continue again.
            SyncDialog.showMessage(activity, dialogTag, activity.getString(R.string.ERROR_DEVICE_NAME_EMPTY));
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.autobackup_wizard);
        // Keeps a reference to this activity in a package-visible field, typed as
        // FragmentActivity.
        activity = this;
        
        Logger.logDebug(TAG, "onCreate");

        // The receiver is registered here and unregistered in onDestroy, so it is active for the
        // whole lifetime of the activity, including while it is paused.
        wizardReceiver = new AutoBackupWizardBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST");
        filter.addAction(WriteAccessManager.WRITE_ACCESS_ACTION);
        registerReceiver(wizardReceiver, filter);

        deviceNameField = (EditText)findViewById(R.id.autoBackupWizardDeviceNameField);
        deviceNameField.setContentDescription(getResources().getString(R.string.ACCESSIBILITY_HINT_SET_DEVICE_NAME));
        
        // Get default device name from Bluetooth
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        
        // BluetoothAdapter.getDefaultAdapter() returns null on hardware without Bluetooth, in
        // which case the default name string from resources is used.
        if (bluetoothAdapter != null)
        {
            // getName() may throw SecurityException on Android 4.2

            String bluetoothName = "";
            // The flag starts true and is cleared only after getName() returns, so a
            // SecurityException keeps it true and the default name is chosen below.
            boolean nameResolveFailed = true;
            
            try
            {
                bluetoothName = bluetoothAdapter.getName();
                nameResolveFailed = false;
            } 
            catch (SecurityException e)
            {
                Logger.logError(TAG, "Failed to get name of BT device, likely the OS bug id 40670 in 4.2. Exception:" + e);
            }
            
            
            String defaultName;

            // The Bluetooth name is used only when it resolved and is not empty. For example, an
            // empty adapter name falls through to DEFAULT_ANDROID_DEVICE_NAME.
            if (! FileUtils.isEmpty(bluetoothName) && ! nameResolveFailed)
            {
                defaultName = bluetoothName;
                
                deviceNameField.setText(defaultName);
            }
            else
            {
                defaultName = getResources().getString(R.string.DEFAULT_ANDROID_DEVICE_NAME);
                
                deviceNameField.setText(defaultName);
            }
        }
        else
        {
            // Without an adapter the field gets the same default name that the failed-lookup
            // branch uses.
            deviceNameField.setText(getResources().getString(R.string.DEFAULT_ANDROID_DEVICE_NAME));
        }
        
        // Use the tablet icon in the device name field on tablets
        if(((SyncApplication)SyncApplication.getAppContext()).isTablet())
        {
            // On tablets the left compound drawable of the name field is replaced with the tablet
            // icon. The other three sides are set to none.
            Drawable deviceIcon = getResources().getDrawable(R.drawable.backup_device_tablet);
            deviceNameField.setCompoundDrawablesWithIntrinsicBounds(deviceIcon, null, null, null);
        }

        Button continueButton = (Button)findViewById(R.id.autoBackupWizardContinueButton);
        continueButton.setOnClickListener(this);
        
        // A stored name replaces the text set above. A field holding "Pixel" with a stored
        // "Home" becomes "Home".
        String appendedDeviceName = ClientPreferences.getUnformattedDeviceName();
        if (appendedDeviceName.length() > 0) {
            deviceNameField.setText(appendedDeviceName);
        }
        
        // set the cursor to the end of the EditText
        deviceNameField.setSelection(deviceNameField.getText().length());

        // initialize the content type checkboxes
        photosCheckBox = (CheckBox) findViewById(R.id.settingsPhotosAutoSyncCheckbox);
        // Each check box starts from the stored per-type flag. These are the same flags that
        // finishWizard writes back, so returning to the wizard shows the last saved choices.
        photosCheckBox.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE));
        // The accessibility hint is a format string filled with the visible title of the matching
        // row, so screen readers announce which content type the box controls.
        photosCheckBox.setContentDescription(
                String.format(getString(R.string.ACCESSIBILITY_HINT_SELECT_CONTENT_TYPE),
                        ((TextView)findViewById(R.id.settingsPhotoTitle)).getText()));

        videosCheckBox = (CheckBox) findViewById(R.id.settingsVideosAutoSyncCheckbox);
        videosCheckBox.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO));
        videosCheckBox.setContentDescription(
                String.format(getString(R.string.ACCESSIBILITY_HINT_SELECT_CONTENT_TYPE),
                        ((TextView)findViewById(R.id.settingsVideoTitle)).getText()));

        contactsCheckBox = (CheckBox) findViewById(R.id.settingsContactAutoSyncCheckbox);
        // The listener is attached before setChecked, so restoring a stored "enabled" state
        // already calls AutoSyncCheckListener when it differs from the layout default.
        contactsCheckBox.setOnCheckedChangeListener(contactsCheckListener);
        contactsCheckBox.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS));
        contactsCheckBox.setContentDescription(
                String.format(getString(R.string.ACCESSIBILITY_HINT_SELECT_CONTENT_TYPE),
                        ((TextView)findViewById(R.id.settingsContactsTitle)).getText()));

        smsCheckBox = (CheckBox) findViewById(R.id.settingsSmsAutoSyncCheckbox);
        smsCheckBox.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS));
        smsCheckBox.setContentDescription(
                String.format(getString(R.string.ACCESSIBILITY_HINT_SELECT_CONTENT_TYPE),
                        ((TextView)findViewById(R.id.settingsSmsTitle)).getText()));

        // init list items
        photosSizeText = (TextView) findViewById(R.id.settingsPhotoFilesText);
        videosSizeText = (TextView) findViewById(R.id.settingsVideoFilesText);
        contactsCountText = (TextView) findViewById(R.id.settingsContactText);
        smsCountText = (TextView) findViewById(R.id.settingsSmsText);

        // add Listeners to menu items
        findViewById(R.id.backupContactsLayout).setOnClickListener(layoutClickListener);
        // All four rows share one CheckboxToggleClickListener instance, so a tap anywhere on a row
        // is handled by that listener rather than only a tap on the check box.
        findViewById(R.id.backupImagesLayout).setOnClickListener(layoutClickListener);
        findViewById(R.id.backupMessagesLayout).setOnClickListener(layoutClickListener);
        findViewById(R.id.backupVideosLayout).setOnClickListener(layoutClickListener);

        // The Continue button's content description is its title with a button role appended by
        // FileUtils.appendButtonRole.
        findViewById(R.id.autoBackupWizardContinueButton).setContentDescription(FileUtils.appendButtonRole(getString(R.string.ACTION_CONTINUE_TITLE), this, true));

        // A non-empty removed-device name makes the wizard open with a message naming that device.
        // This dialog uses the class name as its tag instead of dialogTag.
        String removedDeviceName = ClientPreferences.getRemovedDeviceName();
        if (removedDeviceName.length() > 0) {
            String errorMessage = String.format(
                    this.getString(R.string.ERROR_DEVICE_FOLDER_DELETED_RECONFIGURE), removedDeviceName);
            SyncDialog.showMessage(this, this.getClass().getName(), errorMessage);
        }

        // When SMS backup is disabled only the row and its divider are hidden. smsCheckBox keeps
        // its restored state, and finishWizard still reads and stores it.
        if (!SyncApplication.isSmsBackupEnabled()) {
            findViewById(R.id.backupMessagesLayout).setVisibility(View.GONE);
            findViewById(R.id.backupMessagesDivider).setVisibility(View.GONE);
        }

        // The contacts row is hidden in the same way. contactsCheckBox and its listener remain set
        // up, and finishWizard still stores its state.
        if (!SyncApplication.isContactsBackupEnabled()) {
            findViewById(R.id.backupContactsLayout).setVisibility(View.GONE);
            findViewById(R.id.backupContactsDivider).setVisibility(View.GONE);
        }

        // Tint the check boxes, the name field and the content type icons
        DrawableTinter.tintViewResources(smsCheckBox, AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources(contactsCheckBox, AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources(photosCheckBox, AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources(videosCheckBox, AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources(deviceNameField, AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources((ImageView) findViewById(R.id.backupImagesIcon), AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources((ImageView) findViewById(R.id.backupVideosIcon), AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources((ImageView) findViewById(R.id.backupContactsIcon), AutoBackupWizardActivity.this.getResources());
        DrawableTinter.tintViewResources((ImageView) findViewById(R.id.backupMessagesIcon), AutoBackupWizardActivity.this.getResources());

        // Hide the "powered by" logo when the build does not show it
        View poweredByLogo = (View)findViewById(R.id.poweredByLogo);
        // A boolean resource decides whether the logo stays visible. False hides it with GONE, so
        // it also takes no layout space.
        boolean showPoweredByLogo =
            getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO);
        if (!showPoweredByLogo)
        {
            poweredByLogo.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        Logger.logDebug(TAG, "onResume");
        
        // Without full write access only the read-only dialog is shown. No scan or count task
        // starts, and the scanning labels are left as they were.
        if (!WriteAccessManager.isFullyWritable())
        {
            Logger.logDebug(TAG, "No write access.");
            showReadOnlyDialog();
        }
        else
        {
            if (SyncApplication.isContactsBackupEnabled())
            {
                // The contacts sync account may not exist. In that case neither the check box nor
                // the account's sync setting is changed here.
                Account syncAccount = BackupSyncAccount.getAccount(this.getApplicationContext());
                if (syncAccount != null)
                {
                    // Refresh the contacts setting and apply it to the sync account.
                    boolean enabled = ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS);
                    contactsCheckBox.setChecked(enabled);
                    // On each resume the account's automatic contacts sync is set from the stored
                    // preference, so the account follows the saved choice rather than the unsaved
                    // state of the check box.
                    ContentResolver.setSyncAutomatically(syncAccount, ContactsContract.AUTHORITY, enabled);                    
                }
            }
            
    
            // Only images and videos go through the folder scan. Text messages and contacts are
            // counted by the separate tasks further down.
            ContentType[] targets = new ContentType[] {ContentType.MEDIA_IMAGE, ContentType.MEDIA_VIDEO};
            
            List<BackupTarget> scannedFolders = BackupScanController.buildPathList(targets);
            // The array is sized to the list before toArray fills it, so the session receives
            // exactly the folders that buildPathList returned.
            BackupTarget[] folders = new BackupTarget[scannedFolders.size()];
            
            // A new controller is created on every resume, replacing the previous one, which
            // onPause has already asked to cancel.
            backupScanner = new BackupScanController();
            BackupSession session = new BackupSession();
    
            scannedFolders.toArray(folders);
            session.addScannedFolders(folders);
            // The session is given the folders, deactivated and pointed at this activity as
            // listener before the scan starts. Results therefore arrive in onStatsReady or
            // onScanCancelled.
            session.deactivate();
            session.setControllerListener(this);
    
            // The photo and video labels show the scanning text until onStatsReady or
            // onScanCancelled overwrites them.
            photosSizeText.setText(R.string.PROGRESS_SCANNING);
            videosSizeText.setText(R.string.PROGRESS_SCANNING);
    
            backupScanner.startAsyncScan(session);
    
            if (SyncApplication.isSmsBackupEnabled()) {
                smsCountText.setText(R.string.PROGRESS_SCANNING);
                // Only the inbox and sent folders are counted. The result reaches smsCountText
                // through AutoBackupMessageCountListener.
                new SmsCountTask(this, new AutoBackupMessageCountListener(this)).executeCompat(new SmsFolder[] { SmsFolder.INBOX, SmsFolder.SENT });
            }
            
            if (SyncApplication.isContactsBackupEnabled())
            {
                contactsCountText.setText(R.string.PROGRESS_SCANNING);
                // The contact count task takes no arguments, and its result goes to
                // AutoBackupContactCountListener.
                new ContactCountTask(this, new AutoBackupContactCountListener(this)).execute(new Void[0]);
            }
        }
    }
    
    @Override
    protected void onDestroy()
    {
        Logger.logDebug(TAG, "onDestroy");

        // Stops a device list load that is still running and drops the reference, the same cleanup
        // onCancelled performs.
        if (folderCreator != null)
        {
            folderCreator.cancel();
            folderCreator = null;
        }

        // This unregisters the receiver registered in onCreate, before the superclass tears the
        // activity down.
        unregisterReceiver(wizardReceiver);

        super.onDestroy();
    }

    @Override
    public final void onScanCancelled() 
    {
        // Clearing the reference makes onPause skip cancelScan for a scan that has already ended.
        backupScanner = null;
        
        // Show user that scan was cancelled

        String cancelled = getString(R.string.CANCELLED);
        
        photosSizeText.setText(cancelled);
        videosSizeText.setText(cancelled);
    }
    
    @Override
    public final void onScanStarted() {
    }
    
    @Override
    public final void onStatsReady(final BackupStats stats) {

        // Count and total bytes are read per content type from the same stats object, one pair for
        // images and one for videos.
        int photoCount = stats.getCount(ContentType.MEDIA_IMAGE);
        long photosAmountInBytes = stats.getBytes(ContentType.MEDIA_IMAGE);

        int videoCount = stats.getCount(ContentType.MEDIA_VIDEO);
        long videoAmountInBytes = stats.getBytes(ContentType.MEDIA_VIDEO);
        
        // Calculated statistics formated to user readable format.
        String photosSize = FileUtils.formatFileCountAndSize(this, photoCount, photosAmountInBytes);
        // FileUtils formats each count and byte total into one label string, which then replaces
        // the scanning text.
        String videoSize = FileUtils.formatFileCountAndSize(this, videoCount, videoAmountInBytes);

        photosSizeText.setText(photosSize);
        videosSizeText.setText(videoSize);
    }

    @Override
    public final void onProgress(int progress) 
    {
    }

    @Override
    public void onClick(View view) {

        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();

        // The text is used as typed, without trimming. A name of only spaces is not empty, so it
        // is passed to DeviceNameValidator.
        String entered = deviceNameField.getText().toString();

        // Verify device name
        if (entered.length() == 0) {
            // An empty name only sets an inline error on the field and returns, with no dialog and
            // no network request.
            deviceNameField.setError(getString(R.string.ERROR_DEVICE_NAME_EMPTY));
            return;
        } else if (!DeviceNameValidator.isValidFileName(entered)) {
            deviceNameField.setError(getString(R.string.ERROR_ILLEGAL_DEVICE_NAME));
            return;
        }

        // Device name is valid, create the backup device folder

        // Create the device list downloader on first use.
        if (folderCreator == null)
        {
            // The downloader is created lazily and reused on later clicks. onCancelled and
            // onDestroy set it to null, so the next click after a cancel builds a new one.
            folderCreator = new DeviceListDownloader(application.getBackendApi(), this);
        }
        
        // This activity is passed as the cancel listener, so cancelling the progress dialog
        // reaches onCancelled, which stops the downloader.
        SyncProgressDialog.show(this, progressDialogTag, getString(R.string.BACKUP_FOLDER_CREATION_PROGRESS_LABEL), this);
        deviceNameField.setError(null);

        // Each click restarts the device list load. Its outcome arrives in onDevicesLoaded or
        // onDevicesLoadFailed, and both of those later dismiss the progress dialog.
        folderCreator.restart();
    }

    @Override
    protected void onPause() {
        Logger.logDebug(TAG, "onPause");
        
        // Null before the first resume, and after onScanCancelled clears it.
        if (backupScanner != null)
        {
            // Stops the scan started in onResume. onResume starts a fresh scan when the activity
            // returns.
            backupScanner.cancelScan();
        }

        super.onPause();
    }

    /**
     * This method determines if the entered device name is already
     * reserved for some other device.
     * 
     * @param devices - List of existing devices
     * @return true if device name is already taken
     */
    private boolean isDeviceNameTaken(List devices) {

        // Each element of the raw list is cast to DeviceFolder, and its name is compared with the
        // current field text ignoring case. For example, an existing "Phone" makes "phone" count
        // as taken.
        Iterator iter = devices.iterator();
        while (iter.hasNext()) {

            DeviceFolder folder = (DeviceFolder)iter.next();
            if (folder.getName().equalsIgnoreCase(deviceNameField.getText().toString())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Method is called when existing devices are loaded. 
     * Creates the web device if it is missing, otherwise creates this device.
     * 
     * @param devices Collection of storage devices. 
     */
    @Override
    public final void onDevicesLoaded(List devices)
    {
        // The virtual web device must exist before this device is created.
        boolean webDeviceExists = false;

        // The search stops at the first folder whose platform string equals the web platform's.
        // Folders with a null platform are skipped.
        Iterator iter = devices.iterator();
        while (iter.hasNext()) {
            DeviceFolder folder = (DeviceFolder)iter.next();
            if (folder.getPlatform() != null
                    && folder.getPlatform().toString().equals(DevicePlatform.web.toString())) {
                webDeviceExists = true;
                break;
            }
        }

        // When no web device is found, a request to create it is sent and the loaded list is
        // handed to AutoBackupDeviceCheckCallback. createDevice is not called directly in this
        // branch.
        if (!webDeviceExists) {
            Logger.logDebug(TAG, "Creating web device.");
            SyncApplication application = 
                    (SyncApplication) SyncApplication.getAppContext();
            LoginRequestManager loginManager = application.getBackendApi();
            // The web device is built with a null id, the name "Web", the sync folder type, the
            // path "devices/Web", web metadata with all other fields null, and false as the last
            // argument, where createDevice passes true.
            CreateDeviceCommand webCommand = 
                new CreateDeviceCommand(null, "Web", FolderType.sync, "devices/Web", 
                    new DeviceFolderMetadata(DevicePlatform.web, null, null, null, null, null), false);
            loginManager.sendRequest(webCommand, new AutoBackupDeviceCheckCallback(this, devices));
        } else {
            // Web device is already created, move on to create the
            // actual device folder.
            createDevice(devices);
        }
    }
    
    @Override
    public final void onDevicesLoadFailed(List devices, IOException e)
    {
        // Even after a failed load, the list that was passed in is checked. A name found there
        // gets the "name taken" message instead of the connection error.
        if (isDeviceNameTaken(devices))
        {
            SyncDialog.showMessage(this, dialogTag, getString(R.string.ERROR_DEVICE_NAME_ALREADY_TAKEN));
        }
        else
        {
            // Otherwise the failure is wrapped as a login-failed application error and shown
            // through ConnectionLostActivity.
            SyncException ex = new SyncException("Existing device name fetch failed.", SyncErrorType.DEVICE_NAME_LIST_REQUEST_FAILED);
            ApplicationSyncError error = new ApplicationSyncError(
                    ApplicationSyncError.buildApplicationErrorIntent(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, ex));
    
            ConnectionLostActivity.showErrorForBroadcast(error, this);
        }

        // The progress dialog is closed after either branch.
        SyncProgressDialog.dismiss(this, progressDialogTag);
    }

    /**
     * Creates the device if there wasn't any device folder with the same name
     * already. Shows a notification and does nothing else if device name is 
     * already taken.
     * 
     * @param devices List of devices from backend.
     */
    final void createDevice(List devices)
    {
        // Check the device name list again before creating the device.
        if (isDeviceNameTaken(devices)) {
            // A taken name closes the progress dialog, shows the message and asks the input method
            // to show the keyboard on the name field. It then returns without sending any request.
            SyncProgressDialog.dismiss(this, progressDialogTag);
            SyncDialog.showMessage(this, dialogTag, getString(R.string.ERROR_DEVICE_NAME_ALREADY_TAKEN));
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && deviceNameField != null) {
                imm.showSoftInput(deviceNameField, InputMethodManager.SHOW_IMPLICIT, null);
            }
            return;
        }

        // The name is read from the field at this point, after the device list has loaded, rather
        // than captured at the time of the click.
        String name = deviceNameField.getText().toString();

        // Create it and register callbacks to handle errors.
        SyncApplication application = 
                (SyncApplication) SyncApplication.getAppContext();
        LoginRequestManager loginManager = application.getBackendApi();
        
        // Each call generates a new random id. The same id goes into both the command and the
        // callback, so the callback can refer to the device that was requested.
        String deviceId = UuidUtils.randomUuid();
        // The device category follows the same tablet check that chose the name field icon in
        // onCreate.
        DeviceCategory category = application.isTablet() ? DeviceCategory.tablet : DeviceCategory.mobile;
        String model = Build.MODEL;
        String version = SyncApplication.getVersionName();
        String os = null;
        String link = null;
        
        CreateDeviceCommand command = 
            new CreateDeviceCommand(deviceId, name, null, null, 
                new DeviceFolderMetadata(DevicePlatform.android, category, model, version, os, link), true);
        AutoBackupDeviceCreateCallback callback =
                new AutoBackupDeviceCreateCallback(this, deviceId, name, loginManager);
        // The create request is sent through the backend API, and its result is handled by
        // AutoBackupDeviceCreateCallback.
        loginManager.sendRequest(command, callback);
    }

    @Override
    public final void onCancelled()
    {
        // Called when the progress dialog is cancelled. It stops the device list load and clears
        // the downloader, so the next Continue click creates a new one.
        if (folderCreator != null)
        {
            folderCreator.cancel();
            folderCreator = null;
        }
    }

    /**
     * Shows dialog informing that device is read only mode.
     */
    final void showReadOnlyDialog()
    {
        Logger.logDebug(TAG, "handleReadOnlyMode");
        
        // ReadOnlyResultReceiver logs the user out when the dialog reports result code 2, and
        // passes any other result code to ResultReceiver.
        ResultReceiver receiver = new ReadOnlyResultReceiver(this);
        
        Intent intent = DialogActivity.createNotificationIntent(
            this, 
            getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID), 
            getString(R.string.ALERT_READ_ONLY_CANNOT_LOG_IN_MESSAGE), 
            null, 
            receiver, 
            0);
        
        // The read-only notice runs as a separate DialogActivity, so the wizard pauses while it is
        // shown and resumes afterwards.
        startActivity(intent);
    }

    /**
     * A static nested class that holds an explicit reference to the wizard, which it uses to
     * finish the activity and to show dialogs and the read-only notice.
     */
    static final class AutoBackupWizardBroadcastReceiver extends BroadcastReceiver {
      final AutoBackupWizardActivity activity;

      /**
       * Stops repeated subscription-expired broadcasts from stacking dialogs. It is reset when the
       * user answers the dialog.
       */
      private boolean subscriptionDialogShown;

      private AutoBackupWizardBroadcastReceiver(AutoBackupWizardActivity autobackupwizardactivity) {
        activity = autobackupwizardactivity;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.telteno.mobile.sync.ERROR_BROADCAST")) {
          SyncErrorClass errorClass = new SyncError(intent).getErrorClass();
          // A logout error finishes only the wizard. Other error classes, apart from an expired
          // subscription, are ignored here.
          if (errorClass.equals(SyncErrorClass.ERROR_CLASS_LOGOUT))
            activity.finish();
          else if (errorClass.equals(SyncErrorClass.ERROR_CLASS_SUBSCRIPTION_EXPIRED)) {
            Logger.logVerbose("AutoBackupWizardActivity", "Broadcast expired subscription, we have to logout.");
            if (!subscriptionDialogShown) {
              subscriptionDialogShown = true;
              // Any answer to this dialog calls finishAffinity, which closes the wizard together
              // with the activities below it in the task that share its affinity.
              SyncDialog.showMessageWithReceiver(activity, "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
                  activity.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION),
                  new SyncDialog.SyncDialogListener() {
                  @Override
                  public void onSyncResult(int result) {
                    subscriptionDialogShown = false;
                    activity.finishAffinity();
                  }
                  });
            }
          }
        } else if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {
          Logger.logDebug("AutoBackupWizardActivity", "Write access changed.");
          // This checks only the backend-state key, while onResume checks full writability. A
          // broadcast that leaves the backend state allowed shows nothing.
          if (!WriteAccessManager.isAllowed(WriteAccessKey.BACKEND_STATE)) activity.showReadOnlyDialog();
        }
      }

      AutoBackupWizardBroadcastReceiver(AutoBackupWizardActivity autobackupwizardactivity, byte byte0) {
        // Delegates to the private constructor; the byte argument is not used.
        this(autobackupwizardactivity);
      }
    }
}
