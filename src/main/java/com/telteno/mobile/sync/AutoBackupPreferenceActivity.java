/*
 * Shows the automatic backup choices as check boxes for images, videos, contacts and SMS, plus a
 * read-only row for the device folder name. onStart looks up the rows, tints their icons, restores
 * the checked state from ClientPreferences and starts an asynchronous image and video scan whose
 * BackupStats become file count and size summaries in onStatsReady. Contacts and SMS rows are
 * counted when their features are on and removed when they are off. Each toggle listener writes
 * the per-type flag and the overall auto-upload flag, then restarts backup. onResume registers
 * backupListener, and onPause unregisters it and cancels an unfinished scan.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.backup.FileTypePreference;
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
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.ArrayList;
import java.util.List;

public class AutoBackupPreferenceActivity extends PreferenceFragment implements BackupControllerListener {
    
    /**
     * Log tag derived from the class's simple name.
     */
    static final String tag = AutoBackupPreferenceActivity.class.getSimpleName();
    
    /**
     * Images and videos are used without null checks; contacts and messages may be removed and are
     * checked in several places.
     */
    private CheckBoxPreference imagesPreference = null;
    CheckBoxPreference videosPreference = null;
    CheckBoxPreference contactsPreference = null;
    CheckBoxPreference messagesPreference = null;
    // The preference for shown read only host device name
    private Preference deviceNamePreference = null;
    
    /**
     * Non-null only while a scan runs; onScanCancelled and onStatsReady clear it, so onPause
     * cancels only an unfinished scan.
     */
    private BackupScanController scanController;

    /**
     * Read from the "show.footer" argument and combined with a resource flag to decide on the
     * logo.
     */
    private boolean showFooter = false;

    // Applies the contacts backup toggle and keeps the account's contacts sync in line with it.
    static void setContactsBackupEnabled(final AutoBackupPreferenceActivity activity, final boolean enabled) {
        // The overall auto-backup flag stays on if the images or videos box is checked.
        ClientPreferences.setAutomaticUploadEnabled(activity.imagesPreference.isChecked()
                || activity.videosPreference.isChecked());
        // The contacts flag is written before any sync check, so it is stored even if the user
        // later declines the dialog.
        ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, enabled);
        if (enabled) {
            // When global automatic sync is off the user is asked to enable it; MasterSyncListener
            // either turns it on or unchecks the contacts box.
            if (!ContentResolver.getMasterSyncAutomatically()) {
                // The current time is used as the dialog tag, so each call gets a distinct tag.
                SyncDialog.showTwoButtonDialog(activity.getActivity(),
                        String.valueOf(System.currentTimeMillis()),
                        activity.getActivity().getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_TITLE_ANDROID),
                        activity.getActivity().getString(R.string.AUTO_BACKUP_ENABLE_APP_SYNC_MESSAGE_ANDROID),
                        activity.getActivity().getString(R.string.OK),
                        activity.getActivity().getString(android.R.string.cancel),
                        new MasterSyncListener(activity));
            }
            final Account account = BackupSyncAccount.getAccount(activity.getActivity().getApplicationContext());
            // Contacts sync is switched on for the backup account only if that account exists and
            // it is not already on.
            if (account != null && !ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
                ContentResolver.setSyncAutomatically(account, "com.android.contacts", true);
            }
            ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, true);
        } else {
            // Disabling turns off the account's contacts sync if it was on.
            final Account account = BackupSyncAccount.getAccount(activity.getActivity().getApplicationContext());
            if (account != null && ContentResolver.getSyncAutomatically(account, "com.android.contacts")) {
                ContentResolver.setSyncAutomatically(account, "com.android.contacts", false);
            }
        }
        // Backup is restarted so that the new selection takes effect.
        activity.refreshBackupState();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.showFooter = getArguments().getBoolean("show.footer", false);
        }
        addPreferencesFromResource(R.xml.backup_selections_preferences);
    }
    
    @Override
    public View onCreateView(LayoutInflater li, ViewGroup container, Bundle onSavedInstanceState) {
        View poweredBy;
        final ViewGroup prefs = (ViewGroup) super.onCreateView(
                li, 
                container, 
                onSavedInstanceState);
        final boolean showPoweredBy = getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO);
        // The logo needs both the argument and the BOOL_SHOW_POWERED_BY_LOGO resource.
        if (this.showFooter && showPoweredBy) {
            poweredBy =
                li.inflate(
                        R.layout.poweredby_logo, 
                        container, 
                        false);
            prefs.addView(poweredBy);
        }
    
        return prefs;
    }
    
    @SuppressWarnings("deprecation")
    private void removePreference(Preference p) {
        // Null is allowed because the contacts and messages rows can be null when their features
        // are off.
        if (p != null) {
            getPreferenceScreen().removePreference(p);
        }
    }
    
    /**
     * Restores the check boxes from ClientPreferences, then turns the stored comma-separated type
     * list into ContentType values and sends a SAVE_BACKUP_SETTINGS analytics event.
     */
    protected final void loadCheckedState() {
        imagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE));
        videosPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO));
        if (contactsPreference != null) {
            contactsPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS));
        }
        if (messagesPreference != null) {
            messagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS));
        }
        final AnalyticsEvent saveStateEvent = AnalyticsEvent.SAVE_BACKUP_SETTINGS;
        final String settingsString = ClientPreferences.getAutoUploadFileTypesString();
        final String[] settingsParts = settingsString.split(",");
        final List<ContentType> fileTypes = new ArrayList<ContentType>();
        // The parts are read from last to first, so "MEDIA_IMAGE,,SMS" yields SMS then
        // MEDIA_IMAGE, and empty parts are skipped.
        for (int part = settingsParts.length - 1; part >= 0; part--) {
            final String temp = settingsParts[part];
            if (temp != null && temp.length() > 0) {
                // ContentType.valueOf throws IllegalArgumentException for any part that is not a
                // constant name.
                fileTypes.add(ContentType.valueOf(temp));
            }
        }
        AnalyticsWrapper.sendEvent(saveStateEvent, fileTypes);
    }
    
    
    /**
     * Restarts the application's backup controller; every toggle calls this after writing its
     * flags.
     */
    final void refreshBackupState() {
        final SyncApplication app = (SyncApplication) getActivity().getApplicationContext();
        app.getBackupController().restartBackup(getActivity().getApplicationContext());
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public void onStart() {
        super.onStart();
        
        // These keys must exist in backup_selections_preferences; the images and videos rows are
        // dereferenced without checks.
        imagesPreference =
            (CheckBoxPreference)getPreferenceManager().findPreference("images_bu_checkbox_preference");
        videosPreference =
            (CheckBoxPreference)getPreferenceManager().findPreference("videos_bu_checkbox_preference");
        
        contactsPreference =
            (CheckBoxPreference)getPreferenceManager().findPreference("contacts_bu_checkbox_preference");
        messagesPreference =
            (CheckBoxPreference)getPreferenceManager().findPreference("messages_bu_checkbox_preference");
        
        deviceNamePreference = getPreferenceManager().findPreference("deviceName");
        // Get current backend device folders
        DeviceFolder mDeviceFolder = SyncDatabase.queryDeviceById(ClientPreferences.getDeviceId(),
                ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
        // Set current backend device folders to preferences
        if (mDeviceFolder != null) {
            deviceNamePreference.setTitle(getActivity().getResources().getString(R.string.AUTO_BACKUP_BACKEND_DIRECTORY_TITLE));
            deviceNamePreference.setSummary(mDeviceFolder.getName());
        } else {
            deviceNamePreference.setTitle(getActivity().getResources().getString(R.string.AUTO_BACKUP_BACKEND_DIRECTORY_TITLE));
            deviceNamePreference.setSummary(ClientPreferences.getDeviceId());
        }
        
        // Each icon is tinted before it is set; the contacts and messages icons are set only if
        // their rows exist.
        final Drawable imageDrawable = 
                getResources().getDrawable(R.drawable.ic_backup_image);
        DrawableTinter.tintDrawableResources(
                imageDrawable, 
                getResources());
        imagesPreference.setIcon(imageDrawable);
        
        final Drawable videoDrawable = 
                getResources().getDrawable(R.drawable.ic_backup_video);
        DrawableTinter.tintDrawableResources(
                videoDrawable, 
                getResources());
        videosPreference.setIcon(videoDrawable);
        
        final Drawable contactsDrawable = 
                getResources().getDrawable(R.drawable.ic_backup_contacts);
        DrawableTinter.tintDrawableResources(
                contactsDrawable, 
                getResources());
        if (contactsPreference != null) {
            contactsPreference.setIcon(contactsDrawable);
        }
        
        final Drawable messagesDrawable = 
                getResources().getDrawable(R.drawable.ic_backup_messages);
        DrawableTinter.tintDrawableResources(
                messagesDrawable, 
                getResources());
        if (messagesPreference != null) {
            messagesPreference.setIcon(messagesDrawable);
        }
        
        imagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE));
        videosPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO));
        
        // The scan covers image and video paths only, and its results return to this fragment's
        // BackupControllerListener methods.
        scanController = new BackupScanController();
        List<BackupTarget> targets = 
            BackupScanController.buildPathList(new ContentType[]{ContentType.MEDIA_IMAGE, ContentType.MEDIA_VIDEO});
        // The target list is copied into an array because addScannedFolders takes one.
        BackupTarget[] targetArray = new BackupTarget[targets.size()];
        BackupSession session = new BackupSession();
        targets.toArray(targetArray);
        session.addScannedFolders(targetArray);
        session.deactivate();
        session.setControllerListener(this);
        scanController.startAsyncScan(session);
        scanController.startAsyncScan(session);

        // Show sms backup only if sms backup feature enabled
        if(!SyncApplication.isSmsBackupEnabled()) {
            removePreference(messagesPreference);
        } else {
            messagesPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.SMS));
            messagesPreference.setOnPreferenceChangeListener(new SmsBackupToggleListener(this));
            new SmsCountTask(
                    SyncApplication.getAppContext(), 
                    new MessageCountListener(this))
                .executeCompat(
                        new SmsFolder[] {
                                SmsFolder.INBOX,
                                SmsFolder.SENT });

        }

        // With contacts backup on, the row is restored, wired and given a contact count through
        // ContactCountListener.
        if (!SyncApplication.isContactsBackupEnabled()) {
            removePreference(contactsPreference);
        } else {
            contactsPreference.setChecked(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS));
            contactsPreference.setOnPreferenceChangeListener(new AutoBackupToggleListener(this));
            new ContactCountTask(
                    SyncApplication.getAppContext(),
                    new ContactCountListener(this)
                    ).executeCompat(new Void[0]);
        }
        
        imagesPreference.setOnPreferenceChangeListener(new ImageBackupToggleListener(this));
        videosPreference.setOnPreferenceChangeListener(new VideoBackupToggleListener(this));
    }
    
    /**
     * Registered in onResume and unregistered in onPause, so it is active only while the fragment
     * is resumed.
     */
    private final FileTypePreference backupListener = new AutoBackupRefreshCallback(this);
    
    @Override
    public final void onScanCancelled() {
        // Cleared so that onPause does not cancel a scan that has already ended.
        scanController = null;
        String cancelled = getString(R.string.CANCELLED);
        imagesPreference.setSummary(cancelled);
        videosPreference.setSummary(cancelled);
    }
    
    @SuppressWarnings("deprecation")
    @Override
    public final void onStatsReady(BackupStats stats) {
        // Cleared here for the same reason as in onScanCancelled.
        this.scanController = null;
        
        final int imagesCount = stats.getCount(ContentType.MEDIA_IMAGE);
        final long imagesSize = stats.getBytes(ContentType.MEDIA_IMAGE);
        
        final int videosCount = stats.getCount(ContentType.MEDIA_VIDEO);
        final long videosSize = stats.getBytes(ContentType.MEDIA_VIDEO);
        
        // For example, 1 image of 2 MB gives ONE_FILE_LABEL followed by the formatted size in
        // brackets, and 0 videos gives only the count label.
        final String imagesSummary = buildSummary(getActivity(), imagesCount, imagesSize);
        final String videosSummary = buildSummary(getActivity(), videosCount, videosSize);
        
        if (imagesPreference != null) {
            imagesPreference.setSummary(imagesSummary);
        }
        if (videosPreference != null) {
            videosPreference.setSummary(videosSummary);
        }
    }

    @Override
    public final void onScanStarted() {
        // No op
    }

    @Override
    public final void onProgress(int progress) {
        // No op
    }
    
    @Override
    public void onResume() {
        super.onResume();
        backupListener.register();
    }
    
    @Override
    public void onPause() {
        
        // Unregistered before the superclass pause runs, mirroring the register call in onResume.
        backupListener.unregister();

        if (scanController != null) {
            scanController.cancelScan();
        }
        
        super.onPause();
    }
    
    /**
     * Builds a count label with the formatted size in brackets when count > 0; a null context
     * gives an empty string. For example, count 3 gives NUMBER_OF_FILES_LABEL filled with 3, then
     * " (", the size and ")".
     */
    private static String buildSummary(Activity context, int count, long size) {
        StringBuilder sb = new StringBuilder();
        
        if (context != null) {
            if(count == 1) {
                sb.append(context.getString(R.string.ONE_FILE_LABEL));
            } else {
                sb.append(context.getString(R.string.NUMBER_OF_FILES_LABEL, count));
            }
            
            if (count > 0) {
                sb.append(" ")
                    .append("(")
                    .append(FileUtils.formatSize(context, Long.valueOf(size)))
                    .append(")");
            }
        }
        
        return sb.toString();
    }

    /**
     * Writes the image flag, keeps the overall flag on while images or videos are chosen, then
     * restarts backup.
     */
    static final class ImageBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity owner;

        ImageBackupToggleListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // newValue is the new checked state; the box itself is updated only after this returns
            // true.
            final boolean isChecked = (Boolean) newValue;
            ClientPreferences.setAutomaticUploadEnabled(
                    isChecked || owner.videosPreference.isChecked());
            ClientPreferences.setAutoUploadFileType(
                    ContentType.MEDIA_IMAGE, isChecked);

            owner.refreshBackupState();

            return true;
        }
    }

    /**
     * Writes the SMS flag and restarts backup; the overall flag depends only on images and videos.
     */
    static final class SmsBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity activity;

        SmsBackupToggleListener(AutoBackupPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // Auto upload stays on if the images or videos preference is checked.
            ClientPreferences.setAutomaticUploadEnabled(activity.imagesPreference.isChecked()
                    || activity.videosPreference.isChecked());
            // The SMS flag follows the new checked state in both directions.
            ClientPreferences.setAutoUploadFileType(ContentType.SMS, (Boolean) newValue);
            if ((Boolean) newValue) {
                ClientPreferences.setAutoUploadFileType(ContentType.SMS, true);
            }
            activity.refreshBackupState();
            return true;
        }
    }

    /**
     * Mirrors ImageBackupToggleListener for videos, reading the images box as the other input.
     */
    static final class VideoBackupToggleListener implements Preference.OnPreferenceChangeListener {
        final AutoBackupPreferenceActivity owner;

        VideoBackupToggleListener(AutoBackupPreferenceActivity owner) {
            this.owner = owner;
        }

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            final boolean isChecked = (Boolean) newValue;
            // Auto upload stays enabled if videos or images remain checked.
            ClientPreferences.setAutomaticUploadEnabled(
                    isChecked || owner.imagesPreference.isChecked());
            ClientPreferences.setAutoUploadFileType(
                    ContentType.MEDIA_VIDEO, isChecked);

            owner.refreshBackupState();
            return true;
        }
    }
}
