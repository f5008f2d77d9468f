/*
 * Sets up and holds the app's process-wide state. In onCreate it reads feature flags and hosts
 * from resources and marker files into static fields, opens the SQLite helpers, and builds the
 * fsio and OneID clients. From those it builds the login and request managers, the journal and
 * metadata workers, the backup controller and the timers. After that it serves as the hub for
 * listener callbacks (metadata, UEB, account info, observer registration), and static getters let
 * other code reach the configuration through getAppContext. onCreate must run before any static
 * accessor is used. userLogin stops the previous session's services, startLoggedInServices starts
 * them again after a login, and userLogout tears the session down.
 */
package com.telteno.mobile.sync;

import android.accounts.Account;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.ViewConfiguration;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FsioClient;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderListener;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderMetadataUpdater;
import com.telteno.mobile.backend.fsio.devices.MetadataUpdateResult;
import com.telteno.mobile.backend.fsio.contentops.StarringRequestBuilder;
import com.telteno.mobile.backend.login.LoginManager;
import com.telteno.mobile.backend.login.LoginManagerImpl;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.oneid.OneidSession;
import com.telteno.mobile.sync.addto.AddToManager;
import com.telteno.mobile.sync.backup.BackupController;
import com.telteno.mobile.sync.backup.BackupPauseable;
import com.telteno.mobile.sync.backup.BackupSyncAccount;
import com.telteno.mobile.sync.backup.JournalCallback;
import com.telteno.mobile.sync.backup.MediaBackupObserver;
import com.telteno.mobile.sync.backup.SyncContentObserver;
import com.telteno.mobile.sync.backup.contacts.ContactBackupDbHelper;
import com.telteno.mobile.sync.backup.contacts.ContactBackupSession;
import com.telteno.mobile.sync.backup.database.BackupDbHelper;
import com.telteno.mobile.sync.backup.database.BackupFolderObserver;
import com.telteno.mobile.sync.backup.database.ObserverRegistrationTask;
import com.telteno.mobile.sync.backup.database.RegistrationCallback;
import com.telteno.mobile.sync.backup.sms.BackupObserver;
import com.telteno.mobile.sync.backup.sms.SmsBackupController;
import com.telteno.mobile.sync.backup.sms.SmsBackupDbOpenHelper;
import com.telteno.mobile.sync.backup.sms.SmsMessageBuffer;
import com.telteno.mobile.sync.cache.CacheDbOpenHelper;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.cast.CastControl;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.cloudconfiguration.CloudConfigDownloader;
import com.telteno.mobile.sync.filetransfer.FileTransferService;
import com.telteno.mobile.sync.filetransfer.FileUploadPauseControl;
import com.telteno.mobile.sync.journal.JournalProgressListener;
import com.telteno.mobile.sync.journal.JournalUpdater;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.metadata.MetadataFetcher;
import com.telteno.mobile.sync.nag.NagGate;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.notification.NotificationPresenter;
import com.telteno.mobile.sync.offline.OfflineFolderRefresher;
import com.telteno.mobile.sync.offline.OfflineService;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.offline.OfflineThumbnailCache;
import com.telteno.mobile.sync.access.BackendCheckScheduler;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.ueb.UebListener;
import com.telteno.mobile.sync.ueb.UebSession;
import com.telteno.mobile.sync.ueb.UebSessionPauseableImpl;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CloudConfiguration;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.PlaybackControl;
import com.telteno.mobile.sync.util.BackupTargets;
import com.telteno.mobile.sync.util.WebViewCleaner;
import com.telteno.mobile.sync.metadata.MetadataWorker;
import com.telteno.mobile.sync.metadata.MetadataWorkerCallback;
import com.telteno.mobile.sync.metadata.MetadataWorkerPauser;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import junit.framework.Assert;

/**
 * One object takes the callbacks for device folder metadata results, async folder-observer
 * registration, metadata worker changes, account info updates and UEB events, so each of these
 * subsystems reports back into the same shared state.
 */
public class SyncApplication extends Application implements DeviceFolderListener, RegistrationCallback, MetadataWorkerCallback, AccountInfoListener, UebListener {

    /**
     * Both action strings are built from the simple class name, so they read
     * "SyncApplication.pause.pauseables" and "SyncApplication.resume.pauseables".
     */
    public static final String PAUSE_PAUSEABLES = SyncApplication.class.getSimpleName() + ".pause.pauseables";
    public static final String RESUME_PAUSEABLES = SyncApplication.class.getSimpleName() + ".resume.pauseables";
    
    /**
     * These static flags and hosts are written once in onCreate from resources, package info and
     * marker files, and are read through the static getters below. Until onCreate runs, the static
     * getters return the initial values shown here.
     */
    private static boolean barHidingSupported = false;
    private static boolean purchaseFeatureOn = false;
    private static boolean collectionsFeatureOn;
    private static boolean smsBackupEnabled;
    private static boolean contactsBackupEnabled;
    private static int onboardingPageCount;
    private static String oneIdHost = null;
    private static String uebHost = null;
    private static String fsioDataHost = null;
    private static Context appContext = null;
    private static String versionName = "";
    private static int appVersionCode;
    private static boolean testMenuEnabled = false;
    private static boolean collaborationEnabled = false;
    private static boolean networkSettingsVisible = true;
    private static boolean preventDrmSharing;
    private static String preventSharingContentTypes;
    private static boolean readOnlyNoticePending = true;
    public static boolean startupFlag = false;
    /**
     * Built in onCreate from the EXPIRATION_NAGGING_GATES string and consulted by
     * onAccountInfoUpdated to decide whether a subscription notification is due.
     */
    private static NagGate nagGates;
    /**
     * Stays at the long default of 0 when the PARTIAL_FILE_UPLOAD_CHUNK_SIZE string does not
     * parse, because the NumberFormatException in onCreate is caught and nothing else assigns the
     * field.
     */
    private static long partialUploadChunkSize;
    private static com.telteno.mobile.sync.util.ActivityTracker activityTracker;
    /**
     * One SelectionManager is created when the class loads and is shared by every caller of
     * getSharedCache for the life of the process.
     */
    private static final SelectionManager sharedCache = new SelectionManager();
    private static final HardwareLockManager hardwareLockManager = new HardwareLockManager();
    
    /**
     * Passes the static appContext, so this only works after onCreate has set it; before that the
     * lock manager receives null.
     */
    public static void acquireLocks() {
        hardwareLockManager.acquireLocks(appContext);
    }
    
    private Handler mainHandler;
    /**
     * Four SQLite helpers are created in onCreate, each handed out by a getter that asserts it is
     * non-null and returns a writable database. The field names do not match the helper types:
     * backupDbHelper holds the contact backup helper, and cacheDbHelper holds the SMS backup
     * helper.
     */
    private SQLiteOpenHelper backupDbHelper;
    private CacheDbOpenHelper mainDbHelper;
    private SQLiteOpenHelper folderDbHelper;
    private SQLiteOpenHelper cacheDbHelper;
    /**
     * Maps content types to media content observers. The field is null whenever no observers are
     * registered, and registerBackupObservers uses that null as its "not yet registered" test.
     */
    private HashMap backupObservers;
    /**
     * Filled asynchronously through onObserversReady once the folder registration task finishes,
     * and stays null until then.
     */
    private HashMap backupFolderObservers;
    private BackupController backupController;
    private ObserverRegistrationTask folderObserverTask;
    private DeviceFolderMetadataUpdater syncController;
    /**
     * Set in onCreate when the stored app version differs from the current one.
     * startLoggedInServices resends the version while it is set, and onComplete clears it only on
     * a successful metadata update.
     */
    private boolean versionPending;

    private FsioClient fsioClient = null;
    private OneidSession oneIdClient = null;

    private LoginManager backendClient;
    private LoginRequestManager backendApi = null;
    private ThumbnailCache cacheManager;
    private ContactBackupSession messageBackupTask;
    private SmsBackupController mediaBackupTask;
    private int operatorId;

    private String platformId;
    private JournalUpdater localDataStore;
    private JournalProgressListener journalListener;
    private static boolean journalDone = false;

    private UebSession uebService;
    /**
     * The same receiver is registered twice in onCreate, once with the sync filter and once with
     * the media-mounted filter. The single unregisterReceiver call in onTerminate removes both
     * registrations.
     */
    private final SyncBroadcastReceiver connectivityReceiver = new SyncBroadcastReceiver(this, (byte) 0);

    /**
     * onCreate fills this set with exactly the four pause controls declared below.
     * pauseServicesIfPossible and resumePausedServices walk it and pick members by their isRunning
     * state. onTerminate empties it, after which both methods only log and return.
     */
    final Set<PlaybackControl> pauseables = new HashSet();
    private final BackupPauseable backupState = new BackupPauseable();
    private final FileUploadPauseControl fileTransferState = new FileUploadPauseControl();
    private final MetadataWorkerPauser syncStateTracker = new MetadataWorkerPauser();
    private final UebSessionPauseableImpl uebState = new UebSessionPauseableImpl();
    /**
     * Static so that updateMetadata and getSyncManager can reach the worker without an instance.
     * It is assigned in onCreate and is null before that.
     */
    static MetadataWorker syncManager;

    private AccountInfoSync periodicTimer;
    private DeviceResyncTask statusPoller;
    BackupTargets contactSyncTask;

    /**
     * Returns early with only a log when the set is empty. Otherwise it calls start on each member
     * whose isRunning is true and leaves the others alone.
     */
    final void pauseServicesIfPossible() {
        if (this.pauseables.isEmpty()) {
            Logger.d("SyncApplication", "pauseServicesIfPossible called but no pauseable items.");
            return;
        }

        for (PlaybackControl pauseable : this.pauseables) {
            if (pauseable.isRunning()) {
                Logger.d("SyncApplication", "Pausing " + pauseable.getClass().getSimpleName());
                pauseable.start();
            }
        }
    }

    /**
     * Forwards the hashes to the static worker built in onCreate, so calling this before onCreate
     * dereferences null.
     */
    static void updateMetadata(Set hashes) {
        syncManager.invalidate(hashes);
    }

    /**
     * Points offline storage at the external files directory again, restarts the offline service
     * if credentials exist, and unregisters before registering so that registerBackupObservers,
     * which does nothing when observers are already present, builds fresh ones.
     */
    final void reinitializeServices() {
        OfflineState.setBaseDirectory(getExternalFilesDir(null));
        startOfflineService();
        unregisterBackupObservers();
        registerBackupObservers();
    }

    public final LoginManager getLoginManager() {
        return this.backendClient;
    }

    public final BackupController getBackupController() {
        return this.backupController;
    }
    
    public final Handler getMainHandler() {
        return this.mainHandler;
    }

    /**
     * Synchronized together with unregisterBackupObservers, so registration and teardown cannot
     * interleave on the shared map. Nothing happens until a device ID exists and the initial sync
     * is marked complete. A second call while observers are registered is a no-op because the map
     * is non-null.
     */
    public final synchronized void registerBackupObservers() {
        if (FileUtils.isEmpty(ClientPreferences.getDeviceId())
                || !ClientPreferences.isInitialSyncCompleted()) {
            Logger.e("SyncApplication", "Not registering backup observers at this point - no device ID defined or initial sync pending");
            return;
        }
        if (backupObservers == null) {
            Logger.d("SyncApplication", "registering backupObservers...");
            this.backupObservers = new HashMap();
            final MediaBackupObserver imageObserver = new MediaBackupObserver(ContentType.MEDIA_IMAGE, this);
            final MediaBackupObserver videoObserver = new MediaBackupObserver(ContentType.MEDIA_VIDEO, this);
            this.backupObservers.put(ContentType.MEDIA_IMAGE, imageObserver);
            this.backupObservers.put(ContentType.MEDIA_VIDEO, videoObserver);

            // onContentChanged is invoked once on each new observer straight after creation,
            // rather than waiting for the first change notification from the content provider.
            for (SyncContentObserver observer : (Collection<SyncContentObserver>) backupObservers.values()) {
                observer.onContentChanged();
            }
            
            // When no backup account exists yet, an AccountRegistrationCallback is registered so
            // contact sync can be configured later. The contactSyncTask null check keeps repeated
            // calls from registering more than one callback.
            if (contactsBackupEnabled) {
                if (!this.configureContactSync()) {
                    Logger.w("SyncApplication", "Could not get account to register contact sync, try again after login");
                    if (contactSyncTask == null) {
                        contactSyncTask = new AccountRegistrationCallback(this);
                        contactSyncTask.register();
                    }
                }
            }
            Logger.d("SyncApplication", "backupObservers registered.");
        }
    }

    /**
     * Clears the three registration flags in preferences and, when contacts backup is on, cancels
     * any contact sync, even if no observers were registered. onCreate relies on this to reset the
     * flags at every process start.
     */
    final synchronized void unregisterBackupObservers() {
        if (backupObservers != null) {
            Logger.d("SyncApplication", "unregistering backupObservers");
            for (SyncContentObserver observer : (Collection<SyncContentObserver>) backupObservers.values()) {
                observer.unregister();
            }
            backupObservers.clear();
            backupObservers = null;
        }
        
        // Unmarking registration for images, videos and contacts.
        ClientPreferences.setContentObserverRegistered(ContentType.MEDIA_IMAGE.getValue(), false);
        ClientPreferences.setContentObserverRegistered(ContentType.MEDIA_VIDEO.getValue(), false);
        ClientPreferences.setContentObserverRegistered(ContentType.CONTACTS.getValue(), false);
        
        if (contactsBackupEnabled) {
            ContentResolver.cancelSync(BackupSyncAccount.getAccount(getApplicationContext()),
                    ContactsContract.AUTHORITY);
        }
    }
    
    /**
     * Registration runs in an ObserverRegistrationTask and the map only appears when
     * onObserversReady is called. A call made before that callback arrives cancels the running
     * task and starts a new one, instead of skipping.
     */
    private void registerFolderObservers() {
        if (backupFolderObservers == null) {
            Logger.d("SyncApplication", "registering backupFolderObservers");
            if (this.folderObserverTask != null) {
                this.folderObserverTask.cancel(true);
                unregisterFolderObservers();
            }
            this.folderObserverTask = new ObserverRegistrationTask(this);
            // The task receives two null Void arguments; the results arrive through the
            // RegistrationCallback interface implemented by this class.
            this.folderObserverTask.execute(new Void[]{null, null});
        }
    }

    @Override
    public final void onObserversReady(HashMap observers) {
        this.backupFolderObservers = observers;
    }

    /**
     * Stops each folder observer and drops the map, so a later registerFolderObservers starts a
     * new registration task.
     */
    private void unregisterFolderObservers() {
        if (backupFolderObservers != null) {
            Logger.d("SyncApplication", "unregistering backupFolderObservers");
            for (BackupFolderObserver observer : (Collection<BackupFolderObserver>) backupFolderObservers.values()) {
                observer.stopWatching();
            }
            backupFolderObservers.clear();
            backupFolderObservers = null;
        }
    }

    /**
     * Returns false only when BackupSyncAccount has no account. Otherwise it marks contacts as
     * syncable for that account with the value 1, and turns automatic sync on or off to match the
     * contacts auto-upload preference.
     */
    final boolean configureContactSync() {
        final Account account = BackupSyncAccount.getAccount(getApplicationContext());
        if (account != null) {
            ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
            final Bundle syncBundle = new Bundle();
            syncBundle.putBoolean(ContentResolver.SYNC_EXTRAS_OVERRIDE_TOO_MANY_DELETIONS, true);

            if (ClientPreferences.isAutoUploadEnabledForFileType(ContentType.CONTACTS)) {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
            } else {
                ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, false);
            }
        } else {
            return false;
        }
        return true;
    }
    
    /**
     * The new CrashLogHandler receives the previously installed default handler, so a chain of
     * handlers is kept rather than replaced.
     */
    public static void installCrashHandler(String defaultDir) {
        final Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler handler = new CrashLogHandler(defaultDir, prev);
        Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    
    public static MetadataWorker getSyncManager() {
        return syncManager;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        // Uses reflection to set the ViewConfiguration field sHasPermanentMenuKey to false. If the
        // field or access is unavailable, the exception is logged and startup continues.
        try {
            final ViewConfiguration config = ViewConfiguration.get(this);
            final Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            Logger.d("SyncApplication", "Overflow icon forcing failed.");
            // Ignore
        }
        
        // The tracker is registered before any activity starts, so it sees every lifecycle event.
        // isActivityInForeground asserts that it exists.
        activityTracker = new com.telteno.mobile.sync.util.ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);

        // appContext must be set here, before the ClientPreferences calls below that take it as an
        // argument and before any static getter that dereferences it.
        SyncApplication.appContext = getApplicationContext();
        try {
            // Package info is fetched twice, once for the name and once for the code. If the
            // package is not found, versionName becomes empty and appVersionCode keeps its default
            // of 0.
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } 
        catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        File logdir = getExternalFilesDir(null);

        // Features are switched on by the mere existence of files in the external files directory:
        // "testmenu" enables the test menu, "collaboration" enables collaboration, and "flog"
        // enables file logging. No directory means all three stay off.
        if (logdir != null) {
            String testFileName = logdir + "/testmenu";
            File f = new File(testFileName);

            if (f.exists()) {
                testMenuEnabled = true;
            }

            String testFileName2 = logdir + "/collaboration";
            f = new File(testFileName2);

            if (f.exists()) {
                collaborationEnabled = true;
            }

            String testFileName3 = logdir + "/flog";
            f = new File(testFileName3);

            if (f.exists()) {
                Logger.enableFileLogging();
            }
        }

        if (ClientPreferences.isLogEnabled()) {
            Logger.setDebugLogging(true);
        }
        Logger.i("SyncApplication", "Start Application, onCreate");
        this.mainHandler = new Handler();
        this.mainDbHelper = new CacheDbOpenHelper(this);
        this.folderDbHelper = new BackupDbHelper(this);
        this.backupDbHelper = new ContactBackupDbHelper(this);
        this.cacheDbHelper = new SmsBackupDbOpenHelper(this);
        OfflineState.setBaseDirectory(getExternalFilesDir(null));
        ClientPreferences.initialize();
        
        // When the stored version differs from versionName, for example "2.0" stored and "2.1"
        // running, three separate commits record the previous version, the new name and the new
        // code. versionPending is then set so the backend is told after login.
        final String prevVer = ClientPreferences.getAppVersion(SyncApplication.appContext);

        if (prevVer.equals(versionName) == false) {
            Logger.i("SyncApplication", "Previous app version was: " + prevVer + ", new: " + versionName);
            SharedPreferences.Editor editor = SyncApplication.appContext.getSharedPreferences(
                    ClientPreferences.getPrefsFileName(SyncApplication.appContext), 0).edit();
            editor.putString("application.prev.version.string", prevVer);
            editor.commit();
            editor = SyncApplication.appContext.getSharedPreferences(
                    ClientPreferences.getPrefsFileName(SyncApplication.appContext), 0).edit();
            editor.putString("application.version.string", versionName);
            editor.commit();
            editor = SyncApplication.appContext.getSharedPreferences(
                    ClientPreferences.getPrefsFileName(SyncApplication.appContext), 0).edit();
            editor.putString("application.version.code.string", String.valueOf(appVersionCode));
            editor.commit();
            versionPending = true;
        }
        
        Logger.init(this);
        final Resources res = getResources();
        // Each fsio URL gets a trailing slash for the client. The hosts kept in static fields are
        // stored without it.
        final String fsioContentUrl = res.getString(R.string.HOST_FSIO_CONTENT) + "/";
        final String fsioDataUrl = res.getString(R.string.HOST_FSIO_DATA) + "/";
        final String fsioTicketUrl = res.getString(R.string.HOST_FSIO_TICKET) + "/";
        final String fsioNotificationUrl = res.getString(R.string.HOST_FSIO_NOTIFICATION) + "/";
        uebHost = res.getString(R.string.HOST_FSIO_NOTIFICATION);
        oneIdHost = res.getString(R.string.HOST_ONE_ID);
        fsioDataHost = res.getString(R.string.HOST_FSIO_DATA);
        collectionsFeatureOn = res.getBoolean(R.bool.BOOL_COLLECTIONS_FEATURE_ON);
        smsBackupEnabled = res.getBoolean(R.bool.BOOL_SMS_BACKUP_FEATURE_ON);
        // A device without telephony has SMS backup forced off, whatever the resource flag says.
        // This check runs before the default backup settings below, so SMS auto-upload is never
        // enabled by default on such devices.
        if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            smsBackupEnabled = false;
            Logger.w("SyncApplication", "No telephony found, disabling SMS backup functionality.");
        }
        contactsBackupEnabled = res.getBoolean(R.bool.BOOL_CONTACTS_BACKUP_FEATURE_ON);
        
        // Default auto-upload choices are applied only while no backup settings exist, which
        // normally means first start. Contacts and SMS defaults also require their features to be
        // enabled.
        if (!ClientPreferences.hasBackupSettings()) {
            Logger.d("SyncApplication", "Use configured default backup settings");
            if (res.getBoolean(R.bool.BOOL_BACKUP_CONTACTS_DEFAULT_SETTING) && contactsBackupEnabled) {
                ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, true);
            }
            
            if (res.getBoolean(R.bool.BOOL_BACKUP_MESSAGES_DEFAULT_SETTING) && smsBackupEnabled) {
                ClientPreferences.setAutoUploadFileType(ContentType.SMS, true);
            }
            
            if (res.getBoolean(R.bool.BOOL_BACKUP_PHOTOS_DEFAULT_SETTING)) {
                ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_IMAGE, true);
            }
            
            if (res.getBoolean(R.bool.BOOL_BACKUP_VIDEOS_DEFAULT_SETTING)) {
                ClientPreferences.setAutoUploadFileType(ContentType.MEDIA_VIDEO, true);
            }
        }
        
        // True only when the SDK level is at least HONEYCOMB and the
        // BOOL_BAR_HIDING_SUPPORTED_ANDROID resource is true; any other combination yields false.
        barHidingSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB || !getResources().getBoolean(R.bool.BOOL_BAR_HIDING_SUPPORTED_ANDROID) ? false : true;
        purchaseFeatureOn = res.getBoolean(R.bool.BOOL_PURCHASE_FEATURE_ON);

        preventDrmSharing = res.getBoolean(R.bool.BOOL_PREVENT_DRM_SHARING);
        preventSharingContentTypes = res.getString(R.string.PREVENT_SHARING_CONTENT_TYPES);
        // Integer.valueOf throws NumberFormatException on a non-numeric ONBOARDING_PAGE_COUNT, and
        // nothing here catches it.
        onboardingPageCount = Integer.valueOf(res.getString(R.string.ONBOARDING_PAGE_COUNT));
        networkSettingsVisible = res.getBoolean(R.bool.BOOL_NETWORK_SETTINGS_VISIBLE);
        // junit Assert throws AssertionFailedError, so a resource set that hides network settings
        // while defaulting to roaming off or wifi-only on stops onCreate here.
        if (!networkSettingsVisible) {
            /* 
             * Special constraint: when network settings are invisible, roaming must be
             * enabled and wifi only disabled. Catch this condition here.
             */
            Assert.assertTrue("Roaming must be enabled when network settings are hidden.", res.getBoolean(R.bool.BOOL_ROAMING_ENABLED_DEFAULT));
            Assert.assertFalse("Wifi only must be disabled when network settings are hidden.", res.getBoolean(R.bool.BOOL_WIFI_ONLY_DEFAULT));
        }
        
        Logger.i("SyncApplication", "onCreate, fsio");

        // Create fsio client
        this.fsioClient = new FsioClient(fsioContentUrl, fsioDataUrl, fsioNotificationUrl, fsioTicketUrl, versionName);

        final String deviceId = ClientPreferences.getDeviceId();
        Logger.d("SyncApplication", "deviceid: " + deviceId);
        // The stored device ID becomes the fsio credential token before any request manager is
        // built on top of the client.
        fsioClient.getCredentials().setToken(deviceId);

        Logger.i("SyncApplication", "onCreate, oneid");
        // Create OneID Client
        getResources();
        oneIdClient = new OneidSession(oneIdHost, versionName);
        Logger.i("SyncApplication", "onCreate, cache");

        // The thumbnail cache directory is a "THUMB" subdirectory of getCacheDir. The assertion
        // stops startup if the cache directory is null.
        File f = this.getCacheDir();
        junit.framework.Assert.assertNotNull("unable to create cache dir", f);
        String pathName = f.toString() + File.separator + "THUMB";
        File cacheDir = new File(pathName);
        
        // The wifi-only and roaming defaults come from resources only once. The "initialized"
        // markers keep a later change by the user from being overwritten on the next start.
        if (!ClientPreferences.isWifiOnlyInitialized()) {
            ClientPreferences.setWifiOnly(getResources().getBoolean(R.bool.BOOL_WIFI_ONLY_DEFAULT));
            ClientPreferences.markWifiOnlyInitialized();
        }
        
        if (!ClientPreferences.isRoamingInitialized()) {
            ClientPreferences.setRoamingEnabled(getResources().getBoolean(R.bool.BOOL_ROAMING_ENABLED_DEFAULT));
            ClientPreferences.markRoamingInitialized();
        }
        
        // Without a stored operator affiliate, the OPERATOR_ID resource is stored, and userLogout
        // resets it to the same value.
        if (ClientPreferences.getOneIdOperatorAffiliate() == null) {
            String defaultOperatorId = getString(R.string.OPERATOR_ID);
            Logger.w("SyncApplication", "operator id is null, using the default operator id " + defaultOperatorId + " for now");
            ClientPreferences.setOneIdOperatorAffiliate(defaultOperatorId);
        }
        
        boolean oneId3Used = ClientPreferences.isOneId3InUse(this);
        // Construction order matters. The login manager needs both clients, the request manager
        // wraps the login manager, and the journal updater and metadata worker need the main
        // database opened by mainDbHelper above. cacheManager must exist before cleanUpCacheAndDb,
        // which clears it.
        backendClient = new LoginManagerImpl(appContext, oneIdClient, fsioClient);
        backendApi = new LoginRequestManager(fsioClient, backendClient);
        localDataStore = new JournalUpdater(backendApi, getApplicationContext(), getMainDatabase());
        syncManager = new MetadataWorker(getMainDatabase(), backendApi, this);
        cacheManager = new OfflineThumbnailCache(cacheDir, backendApi);
        this.readOnlyMonitor = new BackendCheckScheduler(backendApi);
        
        // When the OneID3 check in ClientPreferences reports false, the stored login and OneID
        // token are cleared, and the thumbnail cache, the main database tables and the sync state
        // are reset through cleanUpCacheAndDb.
        if (!oneId3Used) {
            // Migrated to OneID3, cached content is reset.
            Logger.d("SyncApplication", "Resetting cached content due to migration to OneID3 implementation.");
            ClientPreferences.clearLogin();
            ClientPreferences.setOneIdToken("");
            cleanUpCacheAndDb();
        }
        Logger.d("SyncApplication", "OneID3 used before: " + oneId3Used);
        
        startService(new Intent(this, FileTransferService.class));

        pauseables.add(backupState);
        pauseables.add(fileTransferState);
        pauseables.add(syncStateTracker);
        pauseables.add(uebState);
        Logger.i("SyncApplication", "onCreate, logs");

        // Integer.valueOf is uncaught here too, unlike the chunk size parse just below, whose
        // failure only logs a warning.
        operatorId = Integer.valueOf(getString(R.string.OPERATOR_ID));
        platformId = "12";

        try {
            partialUploadChunkSize = Long.valueOf(getString(R.string.PARTIAL_FILE_UPLOAD_CHUNK_SIZE));
        } catch (NumberFormatException nfe) {
            Logger.w("SyncApplication", "Upload chunk size not defined, using default value.");
        }
        

        // Register for intents
        ConnectivityBroadcastReceiver.refreshNetworkState(getApplicationContext());
        registerReceiver(connectivityReceiver, SyncBroadcastReceiver.createSyncFilter());
        registerReceiver(connectivityReceiver, SyncBroadcastReceiver.createMediaMountedFilter());
        // The backup controller needs the metadata updater, and it registers this application as
        // its listener immediately. startLoggedInServices registers it again, and userLogin and
        // onTerminate unregister it.
        syncController = new DeviceFolderMetadataUpdater(backendApi, this);
        backupController = new BackupController(getApplicationContext(), syncController);
        backupController.register(this);
        
        final String nagConfig = getString(R.string.EXPIRATION_NAGGING_GATES);
        nagGates = new NagGate(nagConfig);
        
        // A status change listener for contact sync is added only when contacts backup is enabled.
        // A null result from ContentResolver means registration failed, which is only logged.
        if (contactsBackupEnabled && ContentResolver.addStatusChangeListener(7, new ContactSyncStatusObserver(this)) == null) {
            Logger.w("SyncApplication", "Failed to register synchronization status listener");
        }

        // Called here to reset the observer registration flags left in preferences by the previous
        // process, since no observers exist yet at this point.
        unregisterBackupObservers();
        NotificationPresenter.update(getApplicationContext());
        // The resync poller exists only when the super cloud preference is on. refreshStatusPoller
        // and stopStatusPoller tolerate its absence.
        if (ClientPreferences.isSuperCloudEnabled()) {
            this.statusPoller = new DeviceResyncTask(this.backendApi);
        }
        // The account info timer is created with 600000 and reports to this class through
        // onAccountInfoUpdated. addAccountInfoListener adds further listeners to the same timer.
        this.periodicTimer = new AccountInfoSync(this.backendApi, 600000L);
        this.periodicTimer.addListener(this);
        // The first cloud configuration check is queued for SIX_HOURS later, whatever the feature
        // flag says. checkCloudConfiguration itself then tests the flag.
        this.scheduleCloudConfigCheck();
        
        Logger.i("SyncApplication", "onCreate, done");
    }

    /**
     * Releases what onCreate acquired: it unregisters the backup controller and receiver, empties
     * the pause set, cancels folder registration, closes the fsio client and nulls it, and closes
     * three of the database helpers. After this, the database getters for the nulled helpers fail
     * their assertions.
     */
    @Override
    public void onTerminate() {
        super.onTerminate();
        Logger.i("SyncApplication", "onTerminate");
        this.backupController.unregister(this);
        unregisterReceiver(connectivityReceiver);
        this.pauseables.clear();

        if (folderObserverTask != null) {
            folderObserverTask.cancel(true);
        }

        if (this.fsioClient != null) {
            this.fsioClient.close();
            this.fsioClient = null;
        }

        if (null != mainDbHelper) {
            mainDbHelper.close();
            mainDbHelper = null;
        }

        if (null != folderDbHelper) {
            folderDbHelper.close();
            folderDbHelper = null;
        }

        if (null != cacheDbHelper) {
            cacheDbHelper.close();
            cacheDbHelper = null;
        }
        AnalyticsWrapper.trackEvent(AnalyticsEvent.APP_CLOSED_BY_USER);
        Logger.i("SyncApplication", "onTerminate, done");
    }

    /**
     * Each database getter asserts that its helper is non-null and returns getWritableDatabase.
     * These getters are used throughout this class, for example by cleanUpCacheAndDb,
     * updateOfflineState and the deletion methods.
     */
    public final SQLiteDatabase getMainDatabase() {
        junit.framework.Assert.assertNotNull(mainDbHelper);
        return this.mainDbHelper.getWritableDatabase();
    }

    public final SQLiteDatabase getFolderDatabase() {
        junit.framework.Assert.assertNotNull(folderDbHelper);
        return this.folderDbHelper.getWritableDatabase();
    }

    public final SQLiteDatabase getBackupDatabase() {
        junit.framework.Assert.assertNotNull(backupDbHelper);
        return this.backupDbHelper.getWritableDatabase();
    }

    public final SQLiteDatabase getCacheDatabase() {
        junit.framework.Assert.assertNotNull(cacheDbHelper);
        return this.cacheDbHelper.getWritableDatabase();
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * The offline service is started with RESUME_ACTION only when both the OneID token and the
     * operator affiliate are non-empty. Otherwise the call just logs.
     */
    public final void startOfflineService() {
        // Must assure service does not start if credentials are not available.
        String token = ClientPreferences.getOneIdToken(this);
        String operator = ClientPreferences.getOneIdOperatorAffiliate();
        if (token.length() == 0 || operator.length() == 0) {
            Logger.d("SyncApplication", "Can't start offline service.");
        }
        else {
            Intent intent = new Intent(this, OfflineService.class);
            intent.setAction(OfflineService.RESUME_ACTION);
            startService(intent);
        }
    }
    
    /**
     * Stopping is done by starting the service with CANCEL_ACTION, so the service handles
     * cancellation itself.
     */
    public final void stopOfflineService() {
        Intent intent = new Intent(this, OfflineService.class);
        intent.setAction(OfflineService.CANCEL_ACTION);
        startService(intent);
    }
    
    public static String getFsioDataHost() {
        junit.framework.Assert.assertNotNull(fsioDataHost);
        return fsioDataHost;
    }
    
    public final LoginRequestManager getBackendApi() {
        junit.framework.Assert.assertNotNull(backendApi);
        return backendApi;
    }

    /**
     * The file URI travels as the intent data. The target folder extra is added only when given,
     * and the service decides what to do without it.
     */
    public final void startUpload(final Uri fileUri, final String targetFolder) {
        final Intent uploadIntent = new Intent(FileTransferService.ACTION_UPLOAD, fileUri, this, FileTransferService.class);
        if (targetFolder != null) {
            uploadIntent.putExtra(FileTransferService.EXTRA_TARGET_FOLDER, targetFolder);
        }
        startService(uploadIntent);
    }

    public final void cancelUploads() {
        startService(new Intent(FileTransferService.ACTION_CANCEL_UPLOAD, null, this, FileTransferService.class));
    }

    /**
     * The ContentMedia item travels as a Serializable extra keyed by its class name. The data URL
     * becomes the intent data. Files go to the public Downloads directory, which is created if
     * missing, and the extra set here asks the service for a media scan.
     */
    public final void startDownload(final ContentMedia downloadItem) {
        final Uri downloadUrl = Uri.parse(downloadItem.getDataUrl());
        final Intent downloadIntent = new Intent(FileTransferService.ACTION_DOWNLOAD, downloadUrl, this, FileTransferService.class);

        downloadIntent.putExtra(ContentMedia.class.getName(), (Serializable) downloadItem);
        final String targetFolder = Environment.getExternalStorageDirectory() + File.separator
            + Environment.DIRECTORY_DOWNLOADS;
        
        new File(targetFolder).mkdirs();
        downloadIntent.putExtra(FileTransferService.EXTRA_TARGET_FOLDER, targetFolder);
        downloadIntent.putExtra(FileTransferService.ACTION_MEDIA_SCAN, true);

        startService(downloadIntent);
    }

    public final void cancelDownloads() {
        startService(new Intent(FileTransferService.ACTION_CANCEL_DOWNLOAD, null, this, FileTransferService.class));
    }

    public final ThumbnailCache getCacheManager() {
        return this.cacheManager;
    }

    public final JournalUpdater getLocalDataStore() {
        return this.localDataStore;
    }

    /** Records that the last journal update has been handled. */
    public static void markJournalDone() {
        journalDone = true;
    }

    public final void setJournalListener(final JournalProgressListener listener) {
        this.journalListener = listener;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * The session is created lazily and then reused, including after stopUebService, which does
     * not clear it. It starts only when the host is non-empty, and the host is asserted non-null
     * because onCreate sets it.
     */
    public final void startUebService() {
        if (uebService == null) {
            uebService = new UebSession(backendApi, this);
        }
        Assert.assertNotNull(uebHost);
        if (uebHost.length() > 0) {
            uebService.start();
        }
        else {
            Logger.d("SyncApplication", "UEB host not defined. UEB service not started.");
        }
    }

    /**
     * stop, pause and resume all log and return when no session was ever created, so they are safe
     * to call before login.
     */
    public final void stopUebService() {
        if (uebService == null) {
            Logger.d("SyncApplication", "Not stopping UEB since it is not even started.");
        }
        else {
            uebService.stop();
        }
    }

    public final void pauseUebService() {
        if (uebService == null) {
            Logger.d("SyncApplication", "Not pausing UEB since it is not even started.");
        }
        else {
            uebService.pause();
        }
    }

    public final void resumeUebService() {
        if (uebService == null) {
            Logger.d("SyncApplication", "Not resuming UEB since it is not even started.");
        }
        else {
            uebService.resume();
        }
    }

    public final void startBackup() {
        Logger.d("SyncApplication", "startBackup");
        backupController.startBackup(this);
    }

    public final void removeUebStates(List cids) {
        if (uebService != null) {
            uebService.removeStates(cids);
        }
    }

    /**
     * Requires cacheManager and the main database helper. It clears the thumbnail cache and the
     * main tables, then resets the stored sync state.
     */
    public final void cleanUpCacheAndDb() {
        Logger.d("SyncApplication", "cleaning up cache and db..");
        cacheManager.clear();
        SyncDatabase.clearTables(getMainDatabase());
        
        ClientPreferences.resetSyncState();
        Logger.d("SyncApplication", "cleaning up cache and db, done.");
    }

    /**
     * Teardown order is: pollers and timers, journal updates, pending add-to operations, both
     * observer kinds, backend logout, then the UEB session. The UEB session is nulled so the next
     * login builds a new one. WebView form data is kept when the test menu is on.
     */
    public final void userLogout() {
        Logger.d("SyncApplication", "userLogout");
        this.stopStatusPoller();
        this.stopAccountInfoTimer();
        this.localDataStore.cancel();
        AddToManager.cancelAll();
        unregisterBackupObservers();
        unregisterFolderObservers();
        backendApi.logout();
        
        if (uebService != null) {
            uebService.stop();
            uebService = null;
        }
        
        if (!testMenuEnabled) {
            WebViewCleaner.clearWebViewFormData();
        }
        
        ClientPreferences.setOneIdOperatorAffiliate(getString(R.string.OPERATOR_ID));
    }

    /**
     * Stops services left from a previous session before a new login. Unlike userLogout, it keeps
     * the UEB session object and observers, and startLoggedInServices later resumes and
     * re-registers them.
     */
    public final void userLogin() {
        this.stopStatusPoller();
        this.stopAccountInfoTimer();
        this.stopUebService();
        this.localDataStore.cancel();
        this.backupController.unregister(this);
        cancelUploads();
        cancelDownloads();
        this.stopOfflineService();
        if (getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
            this.chromecastManager.setDiscoveryEnabled(false);
        }
    }

    public static boolean isTestMenuEnabled() {
        return testMenuEnabled;
    }
    
    public static boolean isCollaborationEnabled() {
        return collaborationEnabled;
    }

    public static void clearPausedTransfers() {
        FileTransferService.clearPausedTasks();
    }

    /**
     * Cases are checked in a fixed order. With no active network the result is ALLOW. Wifi-only
     * set on a non-wifi network gives RADIO_DISABLED even if that network is also roaming. Roaming
     * with roaming disabled gives ROAMING_DISABLED. Anything else is ALLOW.
     */
    public static NetworkAccessPolicy getNetworkAccessPolicy() {

        final ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(CONNECTIVITY_SERVICE);
        final NetworkInfo networkState = cm.getActiveNetworkInfo();
        
        if (networkState == null) {
            return NetworkAccessPolicy.ALLOW;
        }
        
        if (ClientPreferences.isWifiOnly()
            // Exclude Wifi network
            && networkState.getType() != ConnectivityManager.TYPE_WIFI) {
            return NetworkAccessPolicy.RADIO_DISABLED;
        }
        
        if (networkState.isRoaming() && !ClientPreferences.isRoamingEnabled()) {
            return NetworkAccessPolicy.ROAMING_DISABLED;
        }

        return NetworkAccessPolicy.ALLOW;
    }
    
    /**
     * An access level of 0 stores offline state 1. Any other level, for example 2 or 1, stores 0
     * and first asks OfflineFolderRefresher to refresh the folder with that hash key.
     */
    public final void updateOfflineState(final ContentMedia contentMedia) {
        final int access = contentMedia.getAccessLevel();
        int offlineState;
        if (access != 2 && access == 0) {
            offlineState = 1;
        } else {
            offlineState = 0;
            OfflineFolderRefresher.refreshFolder(contentMedia.hashKey);
        }
        SyncDatabase.setOfflineState(contentMedia.hashKey, offlineState, getMainDatabase());
    }

    /**
     * Keyed by hashKey, this map holds pending star or unstar requests made by
     * toggleStarredStatus. It is emptied entry by entry by getStarredState once the item's own
     * flag agrees, or wholesale by clearStarredStates.
     */
    final Map starredStates = new HashMap();

    /**
     * Without a pending entry, the item's stored flag decides the result. A pending entry is
     * dropped once the flag matches the requested change. For example, StarringPending plus
     * isStarred true gives Starred and removes the entry. Otherwise the pending state is returned
     * unchanged.
     */
    public final StarredState getStarredState(final ContentMedia item) {
        StarredState state = (StarredState) starredStates.get(item.hashKey);
        if (state == null) {
            if (item.isStarred() == true) {
                state = StarredState.Starred;
            }
            else {
                state = StarredState.NotStarred;
            }
        }
        else if (state == StarredState.UnStarringPending
            && item.isStarred() == false) {
            starredStates.remove(item.hashKey);
            state = StarredState.NotStarred;
        }
        else if (state == StarredState.StarringPending
            && item.isStarred() == true){
            starredStates.remove(item.hashKey);
            state = StarredState.Starred;
        }
        return state;
    }

    /**
     * Each non-folder item is flipped: NotStarred and UnStarringPending become StarringPending,
     * while Starred and StarringPending become UnStarringPending. The item type is added to the
     * matching list. One request covers every item, and a set containing only folders sends
     * nothing.
     */
    public final void toggleStarredStatus(final Set items) {
        Logger.d("SyncApplication", "toggleStarredStatus for " + items.size() + " files");
        final Map<ContentMedia, Boolean> tmp = new HashMap();
        final List starred = new ArrayList();
        final List unstarred = new ArrayList();

        for (Object listitem : items) {
            ContentMedia item = (ContentMedia) listitem;
            // Folders are skipped.
            if (item.isFolder()) {
                continue;
            }

            StarredState s = getStarredState(item);

            boolean star = false;

            if (s.equals(StarredState.UnStarringPending)
                || s.equals(StarredState.NotStarred)) {
                star = true;
            }

            tmp.put(item, star);
            if(star) {
                starredStates.put(item.hashKey, StarredState.StarringPending);
                starred.add(item.getType());
            } else {
                starredStates.put(item.hashKey, StarredState.UnStarringPending);
                unstarred.add(item.getType());
            }

        }

        // StarredStatusCallback receives the request map, both type lists and the original set, so
        // it can react to the request's result for the same items.
        if(!tmp.isEmpty()) {
            getBackendApi().sendRequest(new StarringRequestBuilder(tmp).getUpdateRequest(),
                    new StarredStatusCallback(this, tmp, starred, unstarred, items));
        } 
    }

    /**
     * Each deletion method marks rows in the main database and then starts DeleteService, even
     * when the array or list is empty.
     */
    public final void markForDeletion(final String[] hashes) {
        SyncDatabase.markForDeletion(hashes, getMainDatabase());
        startDeleteService();
    }

    public final void markListsForDeletion(final String[] restUrls) {
        SyncDatabase.markListsForDeletion(restUrls, getMainDatabase());
        startDeleteService();
	}
    
    public final void markListItemsForDeletion(final List restUrls) {
        SyncDatabase.markListItemsForDeletion(restUrls, getMainDatabase());
        startDeleteService();
	}

    public final void startDeleteService() {
        startService(new Intent(this, DeleteService.class));
    }
    
	/**
	 * Journal changes are passed to the updater only after the initial sync is complete. Earlier
	 * changes are dropped rather than queued.
	 */
	@Override
	public final void onChanged(List jctxs) {
		if (ClientPreferences.isInitialSyncCompleted()) {
			this.localDataStore.update(jctxs);
		}
	}

	/* Metadata updater */
	@Override
	public final void onMetadataChanged(final List jctxs) {
		if (!ClientPreferences.isInitialSyncCompleted()) {
		    // Until initial sync with server is complete, no content 
		    // from server is processed.
			Logger.d("SyncApplication", "initial sync not complete yet");
			return;
		}
		Logger.d("SyncApplication", "start search for modified metadata");
		// Metadata is fetched for each changed journaling context first, then one batch fetch runs
		// for all metadata changes. A null or empty list skips straight to the batch fetch.
		if (jctxs != null && jctxs.size() > 0) {
			for (Object listctx : jctxs) {
				JournalingContext jctx = (JournalingContext) listctx;
				MetadataFetcher.fetch(jctx, this.getBackendApi(), new MetadataUpdateListener(this));
			}
		}
		
		// Happens after call to individual folders.
		JournalingContext.fetchMetadataChanges(new BatchMetadataListener(this));
	}

    @Override
    public final void onAccountChanged() {
        sendBroadcast(new Intent("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION"));
    }

	@Override
	public final void onMetadataUpdated() {
		Logger.d("SyncApplication", "onMetadataUpdated");
		this.sendBroadcast(new Intent("com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS"));
	}

	/**
	 * The error code is sent as an extra on a broadcast. Through the sendBroadcast override below,
	 * that broadcast requires the app's own permission.
	 */
	@Override
	public final void onError(int errcode) {
		Logger.e("SyncApplication", "onMetadataUpdateError: " + errcode);
		Intent msg = new Intent("com.telteno.mobile.sync.METADATA_UPDATE_ERROR");
		msg.putExtra("com.telteno.mobile.sync.METADATA_UPDATE_ERROR_CODE", errcode);
		this.sendBroadcast(msg);
	}

    /**
     * The app version is sent only when the version changed and the device ID has more than one
     * character. After that it resumes paused services, re-registers the backup controller, starts
     * UEB and registers both observer kinds. The observer calls do nothing until a device ID
     * exists and the initial sync is complete.
     */
    public final void startLoggedInServices() {
        if (this.versionPending) {
            final String deviceId = ClientPreferences.getDeviceId();
            Logger.d("SyncApplication", "updating the device version \"" + versionName + "\" to backend, deviceId: " + deviceId);
            if (deviceId != null && deviceId.length() > 1) {
                syncController.updateMetadata(versionName, null, null);
            }
        }
        resumePausedServices();
        this.backupController.register(this);
        startUebService();
        registerBackupObservers();
        registerFolderObservers();
    }

    /**
     * Both runnables are posted on mainHandler by scheduleVersionCheck and
     * scheduleCloudConfigCheck, with delays of 5000 and 21600000 milliseconds.
     */
    private final Runnable delayedSyncTask = new VersionCheckRunnable(this);
    private final Runnable periodicSyncTask = new CloudConfigCheckRunnable(this);

    /**
     * Mirrors pauseServicesIfPossible: it calls release on each member whose isRunning is false,
     * and returns early when the set is empty.
     */
    final void resumePausedServices() {
        if (this.pauseables.isEmpty() == true) {
            Logger.d("SyncApplication", "resumePausedServicesIfPossible called but no pauseable items.");
            return;
        }
        
        for (PlaybackControl pauseable : this.pauseables) {
            if (!pauseable.isRunning()) {
                Logger.d("SyncApplication", "Resuming " + pauseable.getClass().getSimpleName());
                pauseable.release();
            }
        }
    }
    
    /**
     * The mask keeps the low four bits of screenLayout. A value of 0x14, for example, gives 4 and
     * counts as a tablet, while 0x13 gives 3 and does not.
     */
    public final boolean isTablet() {
        // Tablets start from screen layout size 4.
        final int size = (getResources().getConfiguration().screenLayout & 0xf);
        Logger.d("SyncApplication", "Screen layoutsize: " + size + " tablets start from 4");
        return size >= 4 ? true : false;
    }

    public static boolean hasOnboardingPages() {
        return onboardingPageCount > 0;
    }
    
    public static int getOnboardingPageCount() {
        return onboardingPageCount;
    }

    public static boolean isCollectionsFeatureOn() {
        return collectionsFeatureOn;
    }
    
    public static boolean alwaysTrue() {
        return true;
    }

    public static boolean returnsTrue() {
        return true;
    }

    public static boolean isSmsBackupEnabled() {
        return smsBackupEnabled;
    }

    public static boolean isContactsBackupEnabled() {
        return contactsBackupEnabled;
    }

    public static boolean isBarHidingSupported() {
        return barHidingSupported;
    }

    /**
     * A runtime value from the cloud configuration for the stored account category takes
     * precedence. Only when it is null does the local resource flag decide.
     */
    public static boolean isPurchaseFeatureOn() {
        Boolean iapSet = CloudConfiguration.isInAppPurchaseEnabled(ClientPreferences.getAccountCategory());
        boolean retval;
        if (iapSet != null) {
            Logger.d("SyncApplication", "inapp set runtime as: " + iapSet);
            retval = iapSet;
        }
        else {
            Logger.d("SyncApplication", "no runtime setting for inapp, use local configuration");
            retval = purchaseFeatureOn;
        }
        
        return retval;
    }

    public static boolean isNetworkSettingsVisible() {
        return networkSettingsVisible;
    }
    
    public static boolean isPreventDrmSharing() {
        return preventDrmSharing;
    }

    public static String getPreventSharingContentTypes() {
        return preventSharingContentTypes;
    }

    /**
     * Request account data refresh if backend is accessed currently.
     */
    public static void refreshAccountInfoIfOnline() {
        // The cast relies on appContext being this Application instance, as stored in onCreate.
        // Nothing is refreshed while offline.
        if (!OfflineState.isOffline()) {
            SyncApplication app = ((SyncApplication) SyncApplication.appContext);
            app.refreshAccountInfo();
        }
    }

    @Override
    public final void onAccountInfoUpdated(TransferStats data) {
        if (data != null) {
            NagGate nagGate = nagGates;
            Date exp = data.getModifiedDate();
            if (exp != null) {
                Date currentServerTime = new Date(data.getAttempts());
                if (nagGate.shouldNag(data)) {
                    NotificationFactory.showSubscriptionNotification(this, currentServerTime, exp);
                    ClientPreferences.setNagLastTime(currentServerTime);
                }
            }
        }
        
    }
    
    /**
     * Each of these wrappers ignores the call when its poller or timer was not created.
     */
    public final void refreshStatusPoller() {
        if (this.statusPoller != null) {
            this.statusPoller.refresh();
        }
    }
    
    private void stopStatusPoller() {
        if (this.statusPoller != null) {
            this.statusPoller.cancel();
        }
    }

    public final void refreshAccountInfo() {
        if (this.periodicTimer != null) {
            this.periodicTimer.refresh();
        }
    }
    
    private void stopAccountInfoTimer() {
        if (this.periodicTimer != null) {
            this.periodicTimer.cancel();
        }
    }
    
    public final void addAccountInfoListener(AccountInfoListener observer) {
        if (this.periodicTimer != null) {
            this.periodicTimer.addListener(observer);
        }
    }
    
    public final void removeAccountInfoListener(AccountInfoListener observer) {
        if (this.periodicTimer != null) {
            this.periodicTimer.removeListener(observer);
        }
    }

    /**
     * Each call replaces the stored controller with a new one and starts its local fetch, so
     * getMediaBackupTask returns the latest one.
     */
    public final SmsBackupController startMediaBackup(final String deviceId, final BackupObserver callback) {
        mediaBackupTask = new SmsBackupController(deviceId, callback, getBackendApi());
        mediaBackupTask.startLocalFetch();
        return mediaBackupTask;
    }
    
    public final SmsBackupController getMediaBackupTask() {
        return mediaBackupTask;
    }

    /**
     * && binds tighter than ||. The result is true when the SMS controller exists and is running,
     * or when the buffer exists and holds at least one message. The buffer exists only after
     * getContactBackupState has been called.
     */
    public final boolean isBackupInProgress() {
        return mediaBackupTask != null && mediaBackupTask.isRunning() 
            || pendingBackupQueue != null && pendingBackupQueue.getMessages().size() > 0;
    }

    /**
     * Like startMediaBackup, each call replaces the previous session before starting its fetch.
     */
    public final ContactBackupSession startMessageBackup(final String deviceId, final JournalCallback callback) {
        messageBackupTask = new ContactBackupSession(getApplicationContext(), deviceId, callback, getBackendApi());
        messageBackupTask.startFetch();
        return messageBackupTask;
    }
    
    public final ContactBackupSession getMessageBackupTask() {
        return messageBackupTask;
    }
    
    public final boolean isMessageBackupRunning() {
        return messageBackupTask != null && messageBackupTask.isRunning();
    }

    /**
     * 5 * 1000 is 5000 ms, and 6 * 60 * 60 * 1000 is 21,600,000 ms, which still fits in an int.
     */
    private static final int FIVE_SECONDS = 5 * 1000;
    private static final int SIX_HOURS = 6 * 60 * 60 * 1000;

    public final void scheduleVersionCheck() {
        this.mainHandler.postDelayed(delayedSyncTask, FIVE_SECONDS);
    }
    
    /**
     * Removing pending callbacks before posting keeps at most one cloud configuration check
     * queued, however often this is called.
     */
    private void scheduleCloudConfigCheck() {
        this.mainHandler.removeCallbacks(periodicSyncTask);
        this.mainHandler.postDelayed(periodicSyncTask, SIX_HOURS);
    }

    /**
     * A download is requested when no attempt time is stored (-1) or more than SIX_HOURS have
     * passed. For example, a last attempt 7 hours ago gives 25,200,000 > 21,600,000. The attempt
     * time is saved before the request, so a failed download still waits six hours. While the
     * feature is on, the check is queued again after each call.
     */
    public final void checkCloudConfiguration() {
        if (getResources().getBoolean(R.bool.BOOL_CLOUD_CONFIGURATION_ENABLED)) {
            // Check if SIX_HOURS has passed from the last attempt.
            long now = new Date().getTime();
            long lastAttempt = ClientPreferences.getCloudConfigDownloadAttemptTime();
            if (lastAttempt == -1 || now - lastAttempt > SIX_HOURS) {
                // Millis since 1.1.1970
                ClientPreferences.setCloudConfigDownloadAttemptTime(now);
                SyncApplication app = (SyncApplication) SyncApplication.appContext;
                LoginRequestManager api = app.getBackendApi();
                new CloudConfigDownloader(api, new CloudConfigDownloadListener(this)).requestConfig();
            }
            this.scheduleCloudConfigCheck();
        }
    }

    public static void configureAnalytics() {
        AnalyticsWrapper.configureTracking();
    }

    public static long getPartialUploadChunkSize() {
        return partialUploadChunkSize;
    }
    
    public static Locale getResourceLocale() {
        return new Locale(appContext.getString(R.string.RESOURCE_LANGUAGE));
    }
    
    public static SelectionManager getSharedCache() {
        return sharedCache;
    }
    
    private String sessionValue = null;
    public final String getSessionValue() {
        return this.sessionValue;
    }
    public final void setSessionValue(String s) {
        this.sessionValue = s;
    }
    
    /**
     * Created lazily by getContactBackupState and never reset here, so later calls return the same
     * buffer.
     */
    private SmsMessageBuffer pendingBackupQueue;
    public final SmsMessageBuffer getContactBackupState() {
        if (pendingBackupQueue == null) {
            pendingBackupQueue = new SmsMessageBuffer();
        }
        return pendingBackupQueue;
    }
    
    public final CastControl getChromecastManager() {
        return this.chromecastManager;
    }
    
    /**
     * Created when the instance is constructed, before onCreate, so userLogin can call it without
     * a null check.
     */
    private final CastControl chromecastManager = new ChromecastManager();

    /**
     * Built in onCreate from the request manager. Both setReadOnlyMonitoring and
     * showReadOnlyMigrationNotice use it and would fail before then.
     */
    private BackendCheckScheduler readOnlyMonitor;

    /**
     * A login is started only when none is ongoing, and its result goes to ReloginCallback.
     */
    public final void reloginIfNeeded() {
        if (this.backendClient.isLoginOngoing() == false) {
            this.getBackendApi().login(new ReloginCallback(this));
        }
    }
    
    /**
     * Cancels the notification by the same ID that showReadOnlyMigrationNotice uses to post it.
     */
    public static void cancelReadOnlyMigrationNotification(final Context context) {
        final NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notManager.cancel(834762);
    }

    /**
     * The notice is shown once until setReadOnlyMonitoring(false) re-arms readOnlyNoticePending.
     * In every case, monitoring is then cancelled, the read-only state is stored, and a logout is
     * posted through a Handler on the calling thread's looper.
     */
    public final void showReadOnlyMigrationNotice() {
        Logger.d("SyncApplication", "Read only state for migration");
        if (readOnlyNoticePending) {
            NotificationPresenter.update(getApplicationContext());
            Logger.d("SyncApplication", "Show service notification");
            readOnlyNoticePending = false;
            final String message = getString(R.string.ALERT_READ_ONLY_MIGRATION_TITLE_ANDROID) + ": " + getString(R.string.ALERT_READ_ONLY_MIGRATION_MESSAGE);
            if (message != null && !message.isEmpty()) {
                // With the update button enabled, an ongoing notification is built with two
                // actions: a tap opens MainActivity and the button opens StartupActivity with the
                // migration action. Otherwise a plain targeted notification to MainActivity is
                // shown.
                if (appContext.getResources().getBoolean(R.bool.BOOL_ANDROID_READ_ONLY_MIGRATION_UPDATE_BUTTON)) {
                    final Context context = getApplicationContext();
                    Logger.d("SyncApplication", "Show migration action notification");
                    android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context).setAutoCancel(false).setOngoing(true)
                            .setSmallIcon(R.drawable.ic_notification).setContentTitle(getString(R.string.PRODUCT_NAME_LONG))
                            .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message)).setContentText(message);
                    
                    // MainActivity display
                    final Intent showMainActivty = new Intent(context, MainActivity.class);
                    // The timestamp makes each action string unique, so the intent does not match
                    // one from an earlier PendingIntent with the same request code 0.
                    showMainActivty.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
                    showMainActivty.setFlags(showMainActivty.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    builder = builder.setContentIntent(PendingIntent.getActivity(context, 0, showMainActivty, 0));
                    
                    // Update button
                    final String updateLabel = getString(R.string.NOTIFICATION_READ_ONLY_MIGRATION_UPDATE_BUTTON);
                    final Intent migrationAction = new Intent(context, StartupActivity.class);
                    migrationAction.setFlags(migrationAction.getFlags() | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    migrationAction.setAction("com.telteno.sync.StartActivity.migration.url");
                    builder = builder.addAction(0, updateLabel, PendingIntent.getActivity(context, 0, migrationAction, 0));
                    final NotificationManager notManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    notManager.notify(834762, builder.build());
                } else {
                    Logger.d("SyncApplication", "Show without action");
                    Context context = this.getApplicationContext();
                    NotificationFactory.showTargetedNotification(context, context.getString(R.string.PRODUCT_NAME_LONG), message, MainActivity.class);
                }
            }
        }
        // Stop triggering.
        this.readOnlyMonitor.cancel();
        ClientPreferences.setEnteredReadOnly(true);
        new Handler().post(new LogoutRunnable(this));
    }
    
    /**
     * Disabling re-arms the one-time notice and cancels polling. Enabling schedules a check only
     * when write access is not full and no check is already pending. Enabling while fully writable
     * also cancels polling.
     */
    public final void setReadOnlyMonitoring(boolean enable) {
        if (!enable) {
            readOnlyNoticePending = true;
        }
        
        if (enable && !WriteAccessManager.isFullyWritable()) {
            if (!this.readOnlyMonitor.hasPendingCheck()) {
                Logger.d("SyncApplication", "Poll for Read only -mode change.");
                this.readOnlyMonitor.scheduleCheck();
            }
        }
        else {
            Logger.d("SyncApplication", "Stop polling for Read only -mode change.");
            this.readOnlyMonitor.cancel();
        }
    }
    
	/**
	 * Clears the contacts auto-upload preference and turns off automatic contact sync on the
	 * backup account, if there is one. Syncability set by configureContactSync is left unchanged.
	 */
	public final void disableContactsBackup() {
		ClientPreferences.setAutoUploadFileType(ContentType.CONTACTS, false);
		Account syncAccount = BackupSyncAccount.getAccount(this.getApplicationContext());
		if (syncAccount != null) {
			if (ContentResolver.getSyncAutomatically(syncAccount, ContactsContract.AUTHORITY)) {
				ContentResolver.setSyncAutomatically(syncAccount, ContactsContract.AUTHORITY, false);
			}
		}
	}
    
    public static void disableSmsBackup() {
        ClientPreferences.setAutoUploadFileType(ContentType.SMS, false);
    }

    /**
     * Only a Success result clears versionPending. Other results leave it set, so the next
     * startLoggedInServices sends the version again.
     */
    @Override
    public final void onComplete(MetadataUpdateResult result) {
        Logger.d("SyncApplication", "Synchronization time updated, status: " + result);
        if (result == MetadataUpdateResult.Success) {
            if (this.versionPending == true) {
                Logger.d("SyncApplication", "app version sent successfully");
                this.versionPending = false;
            }
        }
    }
    
    /**
     * Every broadcast sent through this Application, including the account and metadata intents
     * above, reaches only receivers that hold the package name plus ".PERMISSION".
     */
    @Override
    public void sendBroadcast(Intent intent) {
        super.sendBroadcast(intent, getPackageName() + ".PERMISSION");
    }
    
    /**
     * The foreground test compares the hash of the resumed activity recorded by the tracker with
     * the requester's hashCode. It asserts that the tracker was created in onCreate.
     */
    public static boolean isActivityInForeground(FragmentActivity requester) {
        Assert.assertNotNull(activityTracker);

        boolean foreground = activityTracker.getResumedActivityHash() == requester.hashCode(); 
        if (Logger.isDebugEnabled()) {
            Logger.d("SyncApplication", requester.getClass().getSimpleName() + " at foreground: " + foreground);
        }
        
        return foreground;
    }
    
    /**
     * Fails unless called on the main thread.
     */
    public static void checkThread() {
        Assert.assertTrue(Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Drops the pending starring states, so items show their stored starred flag.
     */
    public static void clearStarredStates() {
        ((SyncApplication) appContext).starredStates.clear();
    }

    /**
     * In-app purchase transactions count as configured only when both the transaction URL and the
     * client ID resources are non-empty.
     */
    public static boolean isIapTransactionConfigured() {
        return appContext.getString(R.string.URL_IAP_TRANSACTION).length() > 0
            && appContext.getString(R.string.IAP_TRANSACTION_CLIENT_ID).length() > 0;
    }
}
