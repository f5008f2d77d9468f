/*
 * Shows contact backups per device: the own device in a fixed status view and each other device
 * with visible contacts as a clickable row, built from a device list fetched by a static
 * downloader shared across instances. A click opens an operation selection dialog, and the chosen
 * operation opens a confirmation dialog. The choice remembered in lastOperation then decides, in
 * onToggle, whether to soft-delete a device's backed-up contacts, start a restore, or open the
 * contacts app. Restore progress, completion and failure come back through the journal callbacks,
 * which drive a progress dialog, analytics counters and pause/resume broadcasts. Helper listeners
 * in this package read and write its package-private fields.
 */
package com.telteno.mobile.sync.contacts;

import android.accounts.Account;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.commands.SoftDeleteContactsCommand;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.MainFragment;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.backup.BackupScannerService;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.backup.BackupSyncAccount;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.backup.contacts.ContactBackupSession;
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

public class ContactsFragment extends MainFragment implements JournalCallback, DualBooleanListener,
                                                              OperationChoiceListener, DeviceListObserver {
    private static final String LOG_CATEGORY = "ContactsFragment";

    private static final String DIALOG_TAG_RESTORE_CONFIRMATION     = "restore_confirmation_dlg";
    private static final String DIALOG_TAG_OPERATION_SELECTION    = "operation_selection_dlg";
    private static final String DIALOG_TAG_PROGRESS               = "com.telteno.sync.Dialog.contact.restore";
    private static final String DIALOG_TAG_MESSAGE                = "contacts.error";

    /**
     * Set by the click listeners before the operation dialog opens, then read by
     * onOperationSelected and onToggle; being static, it is shared by every instance and outlives
     * this one.
     */
    static DeviceFolder selectedDevice = null;
    /**
     * The backup and scan listeners dismiss open dialogs only while this is true.
     */
    boolean isOwnDeviceSelected; // is the selected device this device?

    /**
     * Visible contact count of the device being restored, captured when the restore is confirmed;
     * onRange uses it as the progress maximum.
     */
    private static int restoreTotal = 0;
    /**
     * Kept so the progress dialog's cancel can stop the restore; cleared on completion, error or
     * cancel.
     */
    ContactBackupSession restoreTask = null;

    /**
     * Held so the tracker listeners can dismiss them when a backup or scan of this device starts.
     */
    OperationSelectionDialogFragment operationDialog;
    BackupOperationConfirmationDialog confirmationDialog;

    /**
     * Maps the name of each other-device row to its folder; rows carry the name as their tag, and
     * DeviceTagClickListener resolves clicks through this map. It is rebuilt whenever refresh
     * rebuilds the rows.
     */
    final HashMap devicesByName = new HashMap();
    /**
     * Last list delivered by the downloader; it starts empty so refresh can run before any load
     * finishes.
     */
    private List devices = new ArrayList(0);

    // device loader, shared between instances
    private static DeviceListDownloader deviceListLoader;

    // Last operation selected by user
    private static int lastOperation;

    // views
    ContactsDeviceStatusView deviceStatusView;
    private LinearLayout devicesLayout;
    private View otherDevicesTitle;
    private View titleDivider;
    private View notBackedUpInfo;

    /**
     * A single listener serves every other-device row, because the clicked device is looked up
     * from the row's tag.
     */
    private final DeviceTagClickListener deviceClickListener = new DeviceTagClickListener(this);
    private final ErrorReceiver errorReceiver = new ErrorReceiver(this);

    /**
     * The inflated view is not attached to the container here; the child views are later looked up
     * through the activity in onStart.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts, null);
    }

    /**
     * Rebinds this new instance as listener of dialog fragments that the fragment manager kept by
     * tag, so their results are not lost after recreation.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // reconnect to dialogs that are already shown
        operationDialog = (OperationSelectionDialogFragment) getActivity().
                getSupportFragmentManager().
                findFragmentByTag(DIALOG_TAG_OPERATION_SELECTION);
        if (operationDialog != null) {
            operationDialog.setListener(this);
        }
        confirmationDialog = (BackupOperationConfirmationDialog) getActivity().getSupportFragmentManager().
                                                                               findFragmentByTag(DIALOG_TAG_RESTORE_CONFIRMATION);
        if (confirmationDialog != null) {
            confirmationDialog.setListener(this);
        }

        // connect to restore progress tracker
        hideRestoreProgress(); // make sure that progress dialog is not shown when we are just coming into window
        // The restore session lives in the application, so a restore started before recreation
        // keeps reporting to the current fragment.
        restoreTask = ((SyncApplication) getActivity().getApplication()).getMessageBackupTask();
        if (restoreTask != null) {
            restoreTask.setObserver(this);
        }

        AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_HOME_CONTACTS);
    }

    /**
     * Looks up the views, registers the error receiver (undone in onStop), starts or joins the
     * device list load, and subscribes to the backup and scan trackers.
     */
    @Override
    public void onStart() {
        super.onStart();

        final FragmentActivity activity = getActivity();

        deviceStatusView = (ContactsDeviceStatusView) activity.findViewById(R.id.contactsOwnDevice);

        // get reference to layout used to list other devices
        devicesLayout = (LinearLayout) activity.findViewById(R.id.contactsDevicesLayout);
        otherDevicesTitle = activity.findViewById(R.id.contactsOtherDevicesTitle);
        titleDivider = activity.findViewById(R.id.contactsTitleDivider);
        notBackedUpInfo = activity.findViewById(R.id.contactsNotBackedupInfo);
        notBackedUpInfo.setOnClickListener(new SettingsClickListener(this));

        // subscribe to errors for hiding failed reload message
        activity.registerReceiver(errorReceiver, new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST"));
        // Needs devicesLayout and the other views looked up above, since loaded results are drawn
        // through refresh.
        loadDeviceList();

        // subscribe to scanner events for contact status display
        BackupService.getBackupTracker().setListener(new BackupStatusListener(this));
        BackupScannerService.getScanTracker().setListener(new ScanStatusListener(this));
        // Seeds the animation from the trackers' current states, so a backup or scan already
        // running when the screen opens shows as updating.
        deviceStatusView.setUpdating(BackupService.getBackupTracker().getState().
                                     equals(SyncState.BACKING_UP_CONTACTS) ||
                                     BackupScannerService.getScanTracker().getState().
                                     equals(SyncState.SCANNING_CONTACTS));
    }

    @Override
    public void onResume() {
        super.onResume();
        // -1 hides any notification text left over from an earlier load failure.
        showNotificationText(-1);

        // deviceStatusView is assigned in onStart, which normally runs before this.
        if (deviceStatusView != null) {
            deviceStatusView.refresh();
        }
        refresh();

        Activity activity = getActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showActionBarTitle(activity.getString(R.string.SIDEBAR_CONTACTS_TITLE));
            ((MainActivity) activity).showSidebarSection(R.string.SIDEBAR_CONTACTS_TITLE);
        }
    }

    /**
     * Repopulates the displayed list of devices from the devices list.
     */
    @Override
    public final void refresh() {
        // Rows are rebuilt only while deviceListLoader is non-null: onDevicesLoaded calls this
        // before clearing the loader, whereas onDevicesLoadFailed clears the loader first, so a
        // failed load does not rebuild rows here.
        super.refresh();

        if (deviceListLoader != null && devicesLayout != null) {
            // remove old device list
            devicesLayout.removeAllViews();
            devicesByName.clear();
            final FragmentActivity activity = getActivity();

            if (activity == null) {
                Logger.logDebug(LOG_CATEGORY, "Refresh called but we have no activity reference, so ignoring.");
            } else {
                // set devices
                for (final Iterator it = devices.iterator(); it.hasNext();) {
                    final DeviceFolder device = (DeviceFolder) it.next();
                    final String deviceName = device.getName();
                    // The own device is matched by the unformatted device name and shown in
                    // deviceStatusView instead of the list, with its own DeviceClickListener bound
                    // directly to this folder.
                    if (ClientPreferences.getUnformattedDeviceName().equals(deviceName)) {
                        // if there are no backed up contacts and backup is not enabled, hide own device
                        if (device.getContactVisibleCount() <= 0 && !ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
                            deviceStatusView.setVisibility(View.GONE);
                        } else {
                            deviceStatusView.setVisibility(View.VISIBLE);
                            deviceStatusView.setDeviceStatus(device);

                            RelativeLayout layout = (RelativeLayout) deviceStatusView.findViewById(R.id.contactsDeviceLayout);
                            final DeviceClickListener deviceHeaderClickListener = new DeviceClickListener(this, device);
                            layout.setOnClickListener(deviceHeaderClickListener);
                        }
                    } else {
                        // Other devices with no visible contacts get no row and no map entry.
                        if (device.getContactVisibleCount() > 0) {
                            ContactsDeviceStatusView tv = new ContactsDeviceStatusView(activity, null);
                            tv.setDeviceStatus(device);

                            RelativeLayout layout = (RelativeLayout) tv.findViewById(R.id.contactsDeviceLayout);

                            layout.setOnClickListener(deviceClickListener);
                            // The tag is the key into devicesByName; if two devices share a name,
                            // the later one replaces the earlier in the map, so both rows open the
                            // later device.
                            layout.setTag(deviceName);

                            // add item to internal storage
                            devicesByName.put(deviceName, device);

                            // finally add item to ui
                            devicesLayout.addView(tv);
                        }
                    }
                }
            }
        }
        // Title and divider are hidden when no other-device row was added, including when rows
        // were not rebuilt and the map is still empty.
        if (otherDevicesTitle != null) {
            if (devices == null || devicesByName.isEmpty()) {
                otherDevicesTitle.setVisibility(View.GONE);
                titleDivider.setVisibility(View.GONE);
            } else {
                otherDevicesTitle.setVisibility(View.VISIBLE);
                titleDivider.setVisibility(View.VISIBLE);
            }
        }

        if (notBackedUpInfo != null) {
            if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
                notBackedUpInfo.setVisibility(View.GONE);
            } else if (notBackedUpInfo.getVisibility() != View.VISIBLE) {
                notBackedUpInfo.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registerReceiver call in onStart.
        getActivity().unregisterReceiver(errorReceiver);
    }

    @Override
    public void onDestroy() {
        // make sure the loader holds no reference to this class
        if (deviceListLoader != null) {
            // The loader is static and can outlive this instance, so its observer is cleared here.
            deviceListLoader.setObserver(null);
        }
        super.onDestroy();
    }

    @Override
    public final void onDevicesLoaded(final List devices) {
        Assert.assertNotNull(devices);
        Logger.logDebug(LOG_CATEGORY, "onDeviceList, items: " + devices.size());
        this.devices = devices;
        if (getActivity() != null) {
            setProgressBarVisibility(false);
            refresh();
        }
        deviceListLoader = null;
    }

    @Override
    public final void onDevicesLoadFailed(final List exisitingDevices, final IOException exception) {
        final FragmentActivity activity = getActivity();
        Logger.logError(LOG_CATEGORY, "onDeviceListFailed, ex: " + exception);
        deviceListLoader = null;
        devices = exisitingDevices;
        if (activity != null) {
            setProgressBarVisibility(false);
            refresh();

            if (OfflineState.isOffline()) {
                showNotificationText(R.string.CONTACTS_CONTACTS_NOT_AVAILABLE_WHILE_OFFLINE_LABEL);
            } else {
                showNotificationText(R.string.HOST_SERVICE_UNAVAILABLE);
            }
        }
        // when devices could not be downloaded, leave only the info string visible
        if (devicesLayout != null) {
            devicesLayout.removeAllViews();
        }
        if (otherDevicesTitle != null) {
            otherDevicesTitle.setVisibility(View.GONE);
        }
        if (titleDivider != null) {
            titleDivider.setVisibility(View.GONE);
        }
        // With the map empty, a click on a stale row resolves to no device and is ignored.
        devicesByName.clear();
    }

    /**
     * Shows status info in notification area.
     *
     * @param stringren string resource id of the status, or -1 to hide the text
     */
    final void showNotificationText(final int stringren) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final TextView text = (TextView) activity.findViewById(R.id.contactsNotificationText);
        if (text == null) {
            return;
        }
        // -1 hides the text; any other value is used as a string resource id.
        if (-1 == stringren) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(stringren);
            text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates and restarts a downloader only when none is shared; otherwise it reattaches this
     * fragment as observer of the running one. For example, once onDevicesLoaded has cleared the
     * loader, a reconnect broadcast here starts a new download. The progress bar is shown only
     * while the loader is not done.
     */
    final void loadDeviceList() {
        if (deviceListLoader == null) {
            final LoginRequestManager backendApi = ((SyncApplication) SyncApplication.getAppContext().
                                                                                      getApplicationContext()).
                                                                                      getBackendApi();
            deviceListLoader = new DeviceListDownloader(backendApi, this);
            deviceListLoader.restart();
        } else {
            deviceListLoader.setObserver(this);
        }
        if (!deviceListLoader.isDone()) {
            setProgressBarVisibility(true);
        }
    }

    /**
     * Cancels and drops the shared loader so the next loadDeviceList starts from scratch; called
     * after a completed backup and after a successful delete.
     */
    public static void releaseDeviceListLoader() {
        if (deviceListLoader != null) {
            deviceListLoader.cancel();
            deviceListLoader = null;
        }
    }

    /**
     * Logs and returns instead of failing when the fragment is detached or the progress view is
     * missing.
     */
    final void setProgressBarVisibility(final boolean visible) {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            Logger.logDebug(LOG_CATEGORY, "Activity was null at setProgressBarVisibility, "
                                                                     + "not able to change visibility to: " + visible);
            return;
        }

        final View view = activity.findViewById(R.id.contactsProgressBar);
        if (view == null) {
            Logger.logDebug(LOG_CATEGORY, "Progress view was null at setProgressBarVisibility, "
                                                                     + "not able to change visibility to: " + visible);
            return;
        }

        if (visible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onOperationSelected(final int selectedOperation) {
        Bundle bundle;

        // Showing a dialog through the activity's fragment manager needs the fragment to be
        // attached.
        if (!this.isAdded()) {
            Logger.logWarn(LOG_CATEGORY, "Fragment not added");
            return;
        }

        bundle = new Bundle();

        if (R.string.ACTION_AUTO_BACKUP_CONTACTS_DELETE_TITLE_ANDROID == selectedOperation) {
            // Delete selected from last backup
            Logger.logDebug(LOG_CATEGORY, "User wants to delete backed up contacts from " + selectedDevice.getName());
            bundle.putString(BackupOperationConfirmationDialog.titleArg,
                             getString(R.string.ACTION_AUTO_BACKUP_CONTACTS_DELETE_CONFIRMATION_TITLE_ANDROID));
            bundle.putString(BackupOperationConfirmationDialog.bodyTextArg,
                             getString(R.string.AUTO_BACKUP_ACCESS_DELETED_CONTACTS_LABEL));
            // The checkbox for disabling contact backup is offered only when the selected device
            // is this one by formatted name and contact auto upload is on; onToggle receives its
            // state as onBoolean.
            if (selectedDevice.getName().equals(ClientPreferences.getFormattedDeviceName()) &&
                ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
                bundle.putString(BackupOperationConfirmationDialog.checkItemTextArg,
                                 getString(R.string.AUTO_BACKUP_DISABLE_CONTACTS_BACKUP_LABEL));
            }
            bundle.putString(BackupOperationConfirmationDialog.positiveButtonArg,
                             getString(R.string.ACTION_AUTO_BACKUP_CONTACTS_DELETE_TITLE_ANDROID));
            bundle.putString(BackupOperationConfirmationDialog.negativeButtonArg,
                             getString(R.string.CANCEL_ITEM_LABEL));
        } else if (R.string.ACTION_AUTO_BACKUP_RESTORE_CONTACTS_TITLE == selectedOperation) {
            // Restore selected from last backup
            Logger.logDebug(LOG_CATEGORY, "User wants to restore backed up contacts from " + selectedDevice.getName());
            // The device's visible contact count is formatted into the restore message.
            final String text = String.format(getString(R.string.AUTO_BACKUP_CONTACTS_WILL_BE_RESTORED_LABEL),
                                              selectedDevice.getContactVisibleCount());
            bundle.putString(BackupOperationConfirmationDialog.titleArg,
                             getString(R.string.AUTO_BACKUP_RESTORE_CONTACTS_TITLE));
            bundle.putString(BackupOperationConfirmationDialog.bodyTextArg, text);
            bundle.putString(BackupOperationConfirmationDialog.positiveButtonArg,
                             getString(R.string.ACTION_AUTO_BACKUP_RESTORE_CONTACTS_TITLE));
            bundle.putString(BackupOperationConfirmationDialog.negativeButtonArg,
                             getString(R.string.CANCEL_ITEM_LABEL));
        } else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == selectedOperation) {
            // download complete, fire ui action
            bundle.putString(BackupOperationConfirmationDialog.titleArg,
                             getString(R.string.NOTIFICATION_DOWNLOAD_COMPLETE));
            bundle.putString(BackupOperationConfirmationDialog.bodyTextArg,
                             getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_CONTACTS_LABEL));
            bundle.putString(BackupOperationConfirmationDialog.positiveButtonArg,
                             getString(R.string.AUTO_BACKUP_ACCESS_RESTORED_CONTACTS_ACTION));
            bundle.putString(BackupOperationConfirmationDialog.negativeButtonArg, getString(R.string.OK));
        }

        final BackupOperationConfirmationDialog dialog = new BackupOperationConfirmationDialog();
        dialog.setArguments(bundle);
        dialog.setListener(this);
        try {
            dialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_RESTORE_CONFIRMATION);
            // Recorded only after a successful show, so a failed show keeps the previous
            // operation.
            lastOperation = selectedOperation;
        } catch (final java.lang.IllegalStateException ise) {
            Logger.logWarn(LOG_CATEGORY, "Tried to show dialog past onSaveInstanceState");
        }
    }

    /**
     * Invoked from confirmation dialog when action is confirmed
     *
     * @param onBoolean optional check box state
     * @param offBoolean ok button state
     */
    @Override
    public final void onToggle(final boolean onBoolean, final boolean offBoolean) {
        // Dispatches on the operation remembered when the dialog was shown; each branch acts only
        // when offBoolean reports the positive button.
        if (R.string.ACTION_AUTO_BACKUP_CONTACTS_DELETE_TITLE_ANDROID == lastOperation) {
            if (offBoolean) {
                if (onBoolean) { // disable all backup
                    // Turns off both the app preference and the system's automatic sync of the
                    // contacts authority for the backup account.
                    ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, false);
                    final Account account = BackupSyncAccount.getAccount(getActivity());
                    if (account != null && ContentResolver.getSyncAutomatically(account, ContactsContract.AUTHORITY)) {
                        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
                    }
                }

                // RestoreCallback reloads the device list after a successful delete, or shows an
                // error and hides the progress bar after a failure.
                String deviceId = selectedDevice.getFolderId();
                setProgressBarVisibility(true);

                ((SyncApplication) getActivity().getApplication()).getBackendApi()
                                                                  .sendRequest(new SoftDeleteContactsCommand(deviceId),
                                                                               new RestoreCallback(this));
            }
        } else if (R.string.ACTION_AUTO_BACKUP_RESTORE_CONTACTS_TITLE == lastOperation) {
            if (offBoolean) {
                Assert.assertNotNull(selectedDevice);
                String folderId = selectedDevice.getFolderId();
                // Example: restoring from a device with 250 visible contacts opens the dialog at
                // 0/250, and onRange keeps 250 as the maximum.
                restoreTotal = selectedDevice.getContactVisibleCount();
                showRestoreProgress(0, restoreTotal);
                // start restore
                restoreTask = ((SyncApplication) getActivity().getApplication()).startMessageBackup(folderId, this);
                // Pauses other work during the restore; RESUME_PAUSEABLES is sent on completion,
                // error or cancel.
                getActivity().sendBroadcast(new Intent(SyncApplication.PAUSE_PAUSEABLES));
            }
        } else if (R.string.NOTIFICATION_DOWNLOAD_COMPLETE == lastOperation) {
            if (offBoolean) {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                // Opens the people list of the contacts provider; when no app handles it, the
                // failure is only logged.
                intent.setData(Uri.parse("content://contacts/people/"));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.logError(LOG_CATEGORY, "could not start contacts app: " + e);
                }
            }
        }
    }

    /**
     * Shows percentual progress of contact restore.
     *
     * @param value 0..maxValue
     * @param maxValue ..total number of contacts
     */
    private void showRestoreProgress(final int value, final int maxValue) {
        // Called with the same tag for the initial 0 and for every onRange update. The listener
        // treats any dialog result as a cancel: it stops the session and resumes paused work.
        try {
            // use dialog library to display progress
            SyncDialog.showProgressDefaults(getActivity(),
                                            DIALOG_TAG_PROGRESS,
                                            getString(R.string.AUTO_BACKUP_DOWNLOAD_CONTACTS_LABEL),
                                            value,
                                            maxValue,
                                            new SyncDialog.SyncDialogListener() {
                                                @Override
                                                public final void onSyncResult(final int result) {
                                                    Logger.logDebug(LOG_CATEGORY, "cancelRestore");
                                                    if (restoreTask != null) {
                                                        restoreTask.cancel();
                                                        restoreTask = null;
                                                    }
                                                    getActivity().sendBroadcast(
                                                                    new Intent(SyncApplication.RESUME_PAUSEABLES));
                                                }
                                            });
        } catch (final IllegalStateException e) {
            Logger.logWarn(LOG_CATEGORY, "show progress: " + e);
        }
    }

    /**
     * Removes percentual progress view.
     */
    private void hideRestoreProgress() {
        // Called from onAttach so a progress dialog from before recreation does not stay on
        // screen; a state error is logged instead of thrown.
        try {
            SyncDialog.hideDialog(getActivity(), DIALOG_TAG_PROGRESS);
        } catch (final IllegalStateException e) {
            Logger.logWarn(LOG_CATEGORY, "show progress: " + e);
        }
    }

    /**
     * Shows the generic error dialog with the specified text.
     *
     * @param text specifies what the generic error message should contain. This must be a string id. See strings.xml.
     **/
    final void showErrorDialog(final int text) {
        // A state error while showing the message is logged and the message is skipped.
        try {
            SyncDialog.showMessage(getActivity(), DIALOG_TAG_MESSAGE, getString(text));
        } catch (final IllegalStateException e) {
            Logger.logWarn(LOG_CATEGORY, "show progress: " + e);
        }
    }

    /**
     * Updates progress as a base on how many entries have been downloaded and parsed successfully.
     *
     * @param current specifies how much data has been downloaded and parsed so far.
     * @param maximum specifies how much data will be downloaded and parsed in total.
     **/
    @Override
    public final void onRange(final int current, final int maximum) {
        // The journal's maximum is only logged; progress is scaled to restoreTotal. Example:
        // current 40, maximum 300 and restoreTotal 250 show 40/250.
        final int range = restoreTotal;
        Logger.logVerbose(LOG_CATEGORY, "progress: " + current + "/" + range + ", all: " + maximum);
        showRestoreProgress(current, range);
    }

    /**
     * Invoked when restore is finished.
     *
     * @param count number of items restored
     */
    @Override
    public final void onCount(final int count) {
        // Queues one successful download event per contact the session reports as synced, not per
        // the count argument; for example 12 synced contacts give 12 events and one flush. The
        // session is read before it is cleared below.
        int validContacts = restoreTask.getSyncedCount();
        for (int i = 0; i < validContacts; ++i) {
            // queue a download
            AnalyticsWrapper.queueDownload(ContentType.CONTACTS, true);
        }
        // flush after queuing them
        AnalyticsWrapper.flushDownloads();
        hideRestoreProgress(); // make sure restore progress is not displayed
        restoreTask = null;
        getActivity().sendBroadcast(new Intent(SyncApplication.RESUME_PAUSEABLES));

        // use same confirmation dialog to bring 'show contacts' to action
        final Activity activity = getActivity();
        // Reuses the confirmation dialog to offer opening the contacts app.
        onOperationSelected(R.string.NOTIFICATION_DOWNLOAD_COMPLETE);
    }

    /**
     * Invoked when error occurs.
     *
     * @param exception the exception thrown during restore
     */
    @Override
    public final void onError(final Exception exception) {
        // queue a download failure on exception
        AnalyticsWrapper.queueDownload(ContentType.CONTACTS, false);
        // flush after queuing them
        AnalyticsWrapper.flushDownloads();

        hideRestoreProgress(); // make sure restore progress is not displayed
        restoreTask = null;
        getActivity().sendBroadcast(new Intent(SyncApplication.RESUME_PAUSEABLES));
        final int text = R.string.ERROR_CONTACT_DOWNLOAD_FAILED_LABEL;
        showErrorDialog(text);
    }
}
