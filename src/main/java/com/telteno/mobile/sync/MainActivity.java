/*
 * Hosts the main browsing screen: a side drawer of sections, a grouped grid fragment swapped in by
 * FragmentNavigator, a status bar view that slides with scrolling, and the action bar menu. Launch
 * and notification intents pass through handleIntent, which turns their extras into dialogs or
 * other activities. The broadcast actions registered in onCreate go to MainActivityReceiver, and
 * handleJournalProgress reacts to journal progress intents. Every open method ends in
 * showGroupedGrid, which resets the bars, closes the action menu, shows the fragment and logs an
 * analytics view, while navigateUp walks the content hierarchy back toward home. Several static
 * fields (action menu state, bar offsets, last intent action, restore flag) are shared by all
 * instances.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.FolderType;
import com.telteno.mobile.backend.login.LoginManager;
import com.telteno.mobile.backend.login.ValidityListener;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.access.WriteAccessKey;
import com.telteno.mobile.sync.actionbar.ActionBarAction;
import com.telteno.mobile.sync.actionbar.ActionBarHelper;
import com.telteno.mobile.sync.alerts.NetworkErrorAlert;
import com.telteno.mobile.sync.cache.SelectionManager;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.cast.CastDeviceType;
import com.telteno.mobile.sync.cast.CastFragment;
import com.telteno.mobile.sync.cast.CastHost;
import com.telteno.mobile.sync.cast.casting.ChromecastManager;
import com.telteno.mobile.sync.contacts.ContactsFragment;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;
import com.telteno.mobile.sync.externalsources.ExternalOpenListener;
import com.telteno.mobile.sync.externalsources.OpenWithDownloader;
import com.telteno.mobile.sync.groupedgrid.GroupViewType;
import com.telteno.mobile.sync.groupedgrid.GroupedGridFragment;
import com.telteno.mobile.sync.messages.ChangeDefaultSmsAppActivity;
import com.telteno.mobile.sync.messages.MessagesFragment;
import com.telteno.mobile.sync.nag.InactivityAlarmScheduler;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.mobile.sync.sidedrawer.SideDrawerAdapter;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DisplayUtils;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.IndeterminateProgressBar;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import junit.framework.Assert;

/**
 * Callbacks from the implemented interfaces arrive in onValidity, onAccountInfoUpdated,
 * onCastUnavailable, getCastMedia, getMenu and the open-with methods onCompleted, onFailed and
 * onProgress.
 */
public class MainActivity extends
        ActionBarActivity
    implements
        ValidityListener,
        CastHost, 
        AccountInfoListener,
        ExternalOpenListener {

    /**
     * Static, so it outlives the instance; onCreate sets it true when a saved state bundle was
     * passed, and onResume then skips restoring the default SMS app.
     */
    private static boolean restoredFromState;
    /**
     * Action of the last intent handleIntent processed; because it is static, a new instance still
     * ignores an intent whose non-null action matches it.
     */
    private static String lastAction;

    /**
     * Used as the log tag and as the prefix of the extra key and fragment tag below, so
     * EXTRA_BACKUP_MESSAGE_TITLE becomes "MainActivity.extra.backup.message.title".
     */
    static final String logTag = MainActivity.class.getSimpleName();
    public static final String EXTRA_BACKUP_MESSAGE_TITLE =
            logTag + ".extra.backup.message.title";
    public static final String CAST_FRAGMENT_TAG = logTag + ".cf";
    /**
     * Root media for the devices listing; showGroupedGrid matches it with equals to log the
     * sources-root view, and updateSidebar compares paths against it.
     */
    public static final ContentMedia DEVICES_ROOT_MEDIA =
            new ContentMedia("/me/files/devices",
                    null, null, null, null, null, null, null, null, null, null, 0L, 0L);
    /**
     * Root media for the group spaces view; openMedia tests it with ==, so only this exact
     * instance opens the collaborations root, while an equal copy falls through to the
     * collaboration and folder checks.
     */
    public static final ContentMedia COLLABORATIONS_ROOT_MEDIA =
            new ContentMedia("/collaborations", null, null, null, null, null, null, null, null, 
                    null, null, 0L, 0L);
    
    DrawerLayout drawerLayout;
    ExpandableListView drawerList;
    private android.support.v4.app.ActionBarDrawerToggle drawerToggle;

    /**
     * Swaps fragments into the main container and saves its own state; it is built in onCreate
     * from the saved bundle.
     */
    FragmentNavigator navigator;
    /**
     * Holds the file ids of content files that have been updated.
     */
    final Set<Long> queuedFileIds = new HashSet<Long>();
    /**
     * Start of the 5-second throttle window in queueFileUpdates: the next notifier runs no earlier
     * than this time plus 5000 ms.
     */
    long lastQueueTime;
    /**
     * Set in onPause and cleared in onResume; while it is true queueFileUpdates only collects ids
     * and refreshMainFragment does nothing.
     */
    boolean paused;
    SideDrawerAdapter sidebarAdapter;
    /**
     * Position of the selected group in the sidebar.
     */
    int selectedGroup = 0;
    
    /**
     * Index of the top item in the file selection.
     */
    private int selection = 0;
    /**
     * Open-with download progress dialog; created on the first onProgress call and dismissed and
     * nulled by dismissOpenWithDialog and onStop.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Marker flag to indicate if backup start should be avoided.
     */
    private boolean skipBackup = false;
    StatusCloudView statusCloudView;
    private SearchBarView searchBar;
    private PathViewControl pathControl;
    private IndeterminateProgressBar progressBar;
    private MainActivityReceiver mainReceiver = null;
    /**
     * Shared SelectionManager from SyncApplication; onBackPressed clears its selections before
     * navigating.
     */
    private final SelectionManager actionBarHelper =
            SyncApplication.getSharedCache();
    /**
     * Created while the activity is constructed on the main thread, so its callbacks run on the UI
     * thread; queueFileUpdates clears everything queued on it before posting a new notifier.
     */
    private final Handler handler = new Handler();
    /**
     * Media picked in another activity and delivered through onActivityResult; the next onResume
     * opens it and clears the field.
     */
    private ContentMedia pendingMedia;
    /**
     * Static, so every instance and the static accessors see one action menu state; only
     * setActionMenuOpen writes it.
     */
    private static boolean actionMenuOpen = false;
    /**
     * Vertical offset of the status bar, kept between minus the bar height and 0 by moveBars; 0
     * shows the bar fully, minus the height pushes it down by its whole height.
     */
    private static float barOffset = 0;
    /**
     * Sum of scroll deltas since the last snap; its sign helps decide whether a release shows or
     * hides the bar.
     */
    private static float barScrollTotal = 0;
    /**
     * Scroll position seen at the previous touch event, used to turn the fragment's scroll
     * progress into per-event deltas.
     */
    private float lastTouchY;
    /**
     * While true moveBars leaves the bar alone; lockBars sets it and the next ACTION_UP clears it.
     */
    private boolean barsLocked;
    /**
     * Set by a move or scroll event and cleared on ACTION_UP, so only a gesture that actually
     * dragged snaps the bar with an animation on release.
     */
    private boolean searchFlag = false;
    /**
     * Headless cast fragment, found or added by tag in onResume when the Chromecast feature is on
     * and Play Services are available; otherwise it stays null.
     */
    private CastFragment castFragment;
    
    /**
     * Null until onCreateOptionsMenu keeps the menu, so users such as refreshActionMenu must check
     * it first.
     */
    Menu optionsMenu = null;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // pick it up.
        int theme = R.style.ACTIONBAR_MAIN_THEME;
        setTheme(theme);

        super.onCreate(savedInstanceState);
        Logger.logDebug(logTag, "onCreate");

        // Records whether this launch restores saved state; onResume reads it later.
        restoredFromState = savedInstanceState != null;

        // The main screen may run only with all four in place: an accepted EULA, a non-empty
        // token, a non-empty UUID and a device ready for upload.
        boolean neededAreValid = ClientPreferences.isEulaAccepted()
                && ClientPreferences.getOneIdToken(this).length() != 0
                && ClientPreferences.getUuid().length() != 0
                && ClientPreferences.isDeviceReadyForUpload();

        if (!neededAreValid) {
            Logger.logError(logTag, "Tried to start MainActivity"
                    + " before all needed preferences were set.");

            // Even when finishing early, a fresh launch still handles its intent so the extras it
            // carries take effect; a restored launch does not replay them.
            if (!restoredFromState) {
                handleIntent(getIntent());
            }
            finish();
        } else {
            // Registered only in this branch, which is why onDestroy unregisters it only when it
            // is non-null.
            mainReceiver = new MainActivityReceiver(this, (byte) 0);
            // Actions the receiver listens for, including the journal progress broadcast prefixed
            // with the package name, cache and selection changes, and the action menu open and
            // close requests sent by openActionMenu and onNavigateUp.
            IntentFilter mainReceiverFilter = new IntentFilter(
                    "com.telteno.mobile.sync.METADATA_UPDATE_PROGRESS");
            mainReceiverFilter.addAction("com.telteno.mobile.sync.METADATA_UPDATE_ERROR");
            mainReceiverFilter.addAction("com.telteno.mobile.sync.ACCOUNT_CHANGE_NOTIFICATION");
            mainReceiverFilter.addAction("com.telteno.mobile.sync.ERROR_BROADCAST");
            mainReceiverFilter.addAction("sync.broadcast.servicestate.backup");
            mainReceiverFilter.addAction("com.telteno.mobile.sync.offline.OfflineState.OFFLINE_STATE_CHANGED");
            mainReceiverFilter.addAction("sync.action.cache.changed");
            mainReceiverFilter.addAction("com.telteno.sync.ActionMenu.close");
            mainReceiverFilter.addAction("com.telteno.sync.ActionMenu.open");
            mainReceiverFilter.addAction(WriteAccessManager.WRITE_ACCESS_ACTION);
            mainReceiverFilter.addAction(getPackageName()
                    + ".JOURNAL_PROGRESS_BROADCAST");
            mainReceiverFilter.addAction(SelectionManager.CHANGED_ACTION);

            registerReceiver(mainReceiver, mainReceiverFilter);

            setContentView(R.layout.main);
            setTitle(getResources().getString(R.string.HOME));

            // The navigator is built from the saved bundle so a restored activity gets its
            // fragment state back; a SyncFailureException finishes the activity.
            try {
                navigator = new FragmentNavigator(savedInstanceState, this);
            } catch (SyncFailureException sfe) {
                Logger.logError(logTag, sfe.getLocalizedMessage());
                finish();
            }

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerList = (ExpandableListView) findViewById(R.id.left_drawer);
            drawerList.setScrollingCacheEnabled(false);
            drawerList.setGroupIndicator(null);
            sidebarAdapter = new SideDrawerAdapter(this);
            drawerList.setAdapter(sidebarAdapter);
            drawerList
                .setOnGroupClickListener(new DrawerGroupClickListener(this, (byte) 0));
            drawerList
                .setOnChildClickListener(new DrawerChildClickListener(this));

            // The toggle listens to the drawer; onPostCreate and onConfigurationChanged forward to
            // it so its indicator stays in step with the drawer.
            drawerToggle = new MainDrawerToggle(this, this, drawerLayout);
            drawerLayout.setDrawerListener(drawerToggle);

            ViewGroup.LayoutParams lp = drawerList.getLayoutParams();

            // Drawer width is the shorter screen side minus one button plus padding, capped at 320
            // density-independent pixels. For example a 720 by 1280 display with 112 px of button
            // and padding gives 608; at density 2.0 the cap is 640, so 608 is used.
            Display display = getWindowManager().getDefaultDisplay();
            int width = Math.min(display.getHeight(), display.getWidth());
            Resources res = getResources();
            int actionBarMenuWidth =
                    res.getDimensionPixelSize(R.dimen.BUTTON_SIZE)
                    + res.getDimensionPixelSize(R.dimen.PADDING_DIM);

            width -= actionBarMenuWidth;
            float maxWidth = 320 * res.getDisplayMetrics().density;
            lp.width = width > maxWidth ? (int) maxWidth : width;

            drawerList.setLayoutParams(lp);
            drawerLayout.setFocusableInTouchMode(false);

            // An empty formatted device name means no device folder is known, so the helper's
            // logout path runs with false.
            if (ClientPreferences.getFormattedDeviceName().length() == 0) {
                DeviceFolderHelper.logoutOnMissingDeviceFolder(this, false);
            }

            // Restores the top grid index that onSaveInstanceState stored under the same key.
            if (savedInstanceState != null) {
                this.selection = savedInstanceState.getInt("MainActivity.selection");
            }

            SyncApplication syncApp = (SyncApplication) getApplication();
            // Each creation with valid preferences requests an update of the local data store.
            syncApp.getLocalDataStore().update();

            // Picks the sidebar section: the sync section when the current grid shows the Web
            // device folder, otherwise the devices section.
            boolean isWeb = false;
            String path = getCurrentPath();
            if (path != null
                    && path.equals("/me/files/devices/Web")) {
                isWeb = true;
            }

            int selection = isWeb ? R.string.SIDEBAR_SYNC_TITLE :
                R.string.SIDEBAR_DEVICES_TITLE;

            showSidebarSection(selection);
            // The adapter gives -1 for an unknown id; that value then lands in selectedGroup as
            // well, and no group is expanded.
            int group = sidebarAdapter.indexOfId(selection);
            if (group >= 0) {
                drawerList.expandGroup(group);
            }
            selectedGroup = group;

            statusCloudView = (StatusCloudView) findViewById(R.id.status_cloud_view_grid);
            statusCloudView.attach(this);
            searchBar = (SearchBarView) findViewById(R.id.view_search_bar);
            searchBar.setListener(new SearchFilterListener(this));
            pathControl =
                    (PathViewControl) findViewById(R.id.mainViewPathControl);
            progressBar = (IndeterminateProgressBar) findViewById(R.id.main_progress);

            // The title background alpha is changed only from Honeycomb on and only when the
            // configured percentage is not "100"; DisplayUtils.percentToByte turns the percentage
            // string into the value passed to setAlpha.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                String alphaPercentage =
                        getResources().getString(
                                R.string.CONFIG_BAR_ALPHA_PERCENTAGE);
                if (!"100".equals(alphaPercentage)) {
                    findViewById(R.id.mainTitleLayout)
                            .getBackground()
                            .setAlpha(
                                    DisplayUtils.percentToByte(
                                        getResources().getString(
                                            R.string.CONFIG_BAR_ALPHA_PERCENTAGE)
                                    )
                            );
                }
            }

            // Restored instances skip this so a recreated activity does not act on its launch
            // intent a second time.
            if (savedInstanceState == null) {
                handleIntent(getIntent());
            }
        }

        ((SyncApplication) getApplication()).addAccountInfoListener(this);

        // Runs in both branches, also after finish(), so the settings extra opens the settings
        // screen even when preferences are missing.
        if (getIntent().hasExtra(
                "com.telteno.sync.MainActivity.extra.settings")) {
            SettingsPreferenceActivity.start(this,
                    Integer.valueOf(1));
        }
        AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_HOME);
        InactivityAlarmScheduler.scheduleNext();
    }

    /**
     * Null or unchanged search strings are ignored. A new string first pops any current search
     * results, then shows new results without a back stack entry; an empty one shows none.
     */
    public final void search(final String searchString) {
        // getSearchString is null unless a grouped grid is shown, so then any non-null string
        // counts as a change.
        if (searchString != null && !searchString.equals(getSearchString())) {
            closeSearchResults();
            if (searchString.length() > 0) {
                Bundle searchArgs = new Bundle();
                searchArgs.putString("extra_search_string", searchString);
                showGroupedGrid(GroupViewType.SEARCH_RESULTS, searchArgs, false);
            }
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Clears selections and asks, by broadcast, for the action menu to close; the receiver
        // registered in onCreate listens for this action, and returning true marks the up
        // navigation as handled.
        SyncApplication.getSharedCache().clearSelections();
        Intent requestActionMenuClose =
                new Intent("com.telteno.sync.ActionMenu.close");
        SyncApplication.getAppContext().sendBroadcast(
                requestActionMenuClose);

        return true;
    }
    
    /**
     * Adds padding to the view's top.
     * 
     * @param container
     * @param topMargin
     */
    public static void setTopPadding(final View container, final int topMargin) {
        // Only the top padding is replaced; left, right and bottom keep their values, and a null
        // container is ignored.
        if (container != null) {
            container.setPadding(container.getPaddingLeft(),
                    0 + topMargin,
                    container.getPaddingRight(),
                    container.getPaddingBottom());
        }
    }

    public final void closeSearchResults() {
        // isSearchActive reports the grid's busy flag; when it is set, one back stack entry is
        // popped.
        if (isSearchActive()) {
            Logger.logDebug(logTag, "closeSearchResultsFragment");
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so later getIntent calls see it rather than the launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        final String action = intent.getAction();
        // Skips an intent whose non-null action equals the last one handled; intents without an
        // action are always processed and reset lastAction to null.
        if (action != null && lastAction != null && action.equals(lastAction)) {
            return;
        }

        lastAction = intent.getAction();
        // A restart finishes without a transition and starts StartupActivity, but the remaining
        // extras of the same intent are still checked below.
        if (intent.getBooleanExtra(
                "com.telteno.sync.MainActivity.extra.restart",
                false)) {
            Logger.logDebug(logTag, "Restarting the MainActivity...");
            finish();
            overridePendingTransition(0, 0);
            Intent i = new Intent(this, StartupActivity.class);
            startActivity(i);
        }
        
        // The expired-subscription extra shows the same dialog as onValidity, and any result from
        // that dialog logs out.
        if (intent.getBooleanExtra(
                "com.telteno.sync.MainActivity.extra.expired",
                false)) {
            Logger.logVerbose(logTag, "Validity check told there is no"
                    + " valid subscription, so logout.");
            SyncDialog.showMessageWithReceiver(this, 
                    "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
                    getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION),
                    new SyncDialog.SyncDialogListener() {
                        @Override
                        public void onSyncResult(final int resultCode) {
                            SyncApplication syncApp = (SyncApplication) SyncApplication
                                    .getAppContext();
                            syncApp.getLoginManager().logout();
                        }
                    }
                    );
        }
        
        if (intent
                .hasExtra("com.telteno.sync.MainActivity.extra.settings")) {
            SettingsPreferenceActivity.start(this,
                    Integer.valueOf(1));
        }
        // Each status extra holds the ordinal of a SyncState, turned back into a constant through
        // values(). For downloads, DOWNLOADING_FILES offers a cancel dialog, COMPLETED lists the
        // public Downloads folder, and FAILED shows the message only if one was sent.
        if (intent
                .hasExtra("com.telteno.sync.MainActivity.extra.download")) {
            Bundle extras = intent.getExtras();
            if (extras
                    .containsKey("com.telteno.sync.MainActivity.extra.download.status")) {
                int index = extras.getInt(
                        "com.telteno.sync.MainActivity.extra.download.status", 0);
                SyncState state = SyncState.values()[index];
                switch (state) {
                case DOWNLOADING_FILES:
                    Intent cancelDownloadDialogIntent = DialogActivity
                            .createCancelDownloadIntent(this);
                    this.startActivity(cancelDownloadDialogIntent);
                    break;

                case COMPLETED:
                    // The public Downloads directory under external storage, built from the
                    // storage root, a separator and Environment.DIRECTORY_DOWNLOADS.
                    File downloadDir = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + Environment.DIRECTORY_DOWNLOADS);
                    Intent downloadedFilesIntent = DialogActivity
                            .createDownloadedFilesIntent(this,
                                    downloadDir,
                                    getString(R.string.DOWNLOADED_FILES_TITLE));
                    this.startActivity(downloadedFilesIntent);
                    break;

                case FAILED:
                    String downloadMessage = extras
                            .getString("com.telteno.sync.MainActivity.extra.download.message");
                    if (downloadMessage != null) {
                        Intent errorDialogIntent = DialogActivity
                                .createErrorIntent(this, downloadMessage);
                        startActivity(errorDialogIntent);
                    }
                    break;

                default:
                    break;
                }
            }
        }

        // Upload status: a running upload offers cancelling and a failure shows its message if
        // present; other states are ignored.
        if (intent
                .hasExtra("com.telteno.sync.MainActivity.extra.upload")) {
            Bundle extras = intent.getExtras();
            if (extras
                    .containsKey("com.telteno.sync.MainActivity.extra.upload.status")) {
                int index = extras.getInt(
                        "com.telteno.sync.MainActivity.extra.upload.status", 0);
                SyncState state = SyncState.values()[index];

                switch (state) {
                case UPLOADING_FILES:
                    Intent cancelUploadDialogIntent = DialogActivity
                            .createCancelUploadIntent(this);
                    this.startActivity(cancelUploadDialogIntent);
                    break;

                case FAILED:
                    String uploadMessage = extras
                            .getString(
                                    "com.telteno.sync.MainActivity.extra.upload.message");
                    if (uploadMessage != null) {
                        Intent errorDialogIntent = DialogActivity
                                .createErrorIntent(this, uploadMessage);
                        startActivity(errorDialogIntent);
                    }
                    break;

                default:
                    break;
                }
            }
        }

        // Backup status: COMPLETED shows the results message and FAILED the detailed error with
        // the title extra; both need a message extra to show anything.
        if (intent
                .hasExtra("com.telteno.sync.MainActivity.extra.backup")) {
            Bundle extras = intent.getExtras();
            if (extras
                    .containsKey("com.telteno.sync.MainActivity.extra.backup.status")) {

                int index = extras.getInt(
                        "com.telteno.sync.MainActivity.extra.backup.status", 0);
                SyncState state = SyncState.values()[index];

                switch (state) {
                case COMPLETED:
                    String backupMessage =
                            extras.getString("com.telteno.sync.MainActivity.extra.backup.message");
                    if (backupMessage != null) {
                        Intent resultsDialogIntent =
                                DialogActivity.createBackupResultsIntent(this, backupMessage);
                        startActivity(resultsDialogIntent);
                    }
                    break;
                case FAILED:
                    // With read-only migration enabled, a user who has entered read-only mode and
                    // has no token gets no backup failure dialog.
                    if (getResources().getBoolean(R.bool.BOOL_READ_ONLY_MIGRATION_ENABLED)) {
                        if (ClientPreferences.hasEnteredReadOnly()) {
                            if (ClientPreferences.getOneIdToken(this).length() == 0) {
                                break;
                            }
                        }
                    }
                    backupMessage =
                    extras.getString("com.telteno.sync.MainActivity.extra.backup.message");
                    if (backupMessage != null) {
                        Intent resultsDialogIntent =
                                DialogActivity.createDetailedErrorIntent(
                                        this,
                                        extras.getString(EXTRA_BACKUP_MESSAGE_TITLE),
                                        backupMessage, null);
                        startActivity(resultsDialogIntent);
                    }
                    break;
                default:
                    break;
                }
            }
        }
        // Scan status reacts only to FAILED, and only when a message came with it.
        if (intent
                .hasExtra("com.telteno.sync.MainActivity.extra.scan")) {
            Bundle extras = intent.getExtras();
            if (extras
                    .containsKey("com.telteno.sync.MainActivity.extra.scan.status")) {
                int index = extras.getInt(
                        "com.telteno.sync.MainActivity.extra.scan.status", 0);
                SyncState state = SyncState.values()[index];

                switch (state) {
                case FAILED:
                    String scanMessage =
                            extras.getString("com.telteno.sync.MainActivity.extra.scan.message");
                    if (scanMessage != null) {
                        Intent errorDialogIntent = DialogActivity
                                .createErrorIntent(this, scanMessage);
                        startActivity(errorDialogIntent);
                    }
                    break;

                default:
                    break;
                }
            }
        }
        // Offline status reacts only to DOWNLOADING_FILES, offering to cancel the offline
        // download.
        if (intent
                .hasExtra("com.telteno.MainActivity.extra.offline")) {
            Bundle extras = intent.getExtras();
            if (extras
                    .containsKey("com.telteno.sync.MainActivity.extra.offline.status")) {
                int index = extras.getInt(
                        "com.telteno.sync.MainActivity.extra.offline.status", 0);
                SyncState state = SyncState.values()[index];

                switch (state) {
                case DOWNLOADING_FILES:
                    Intent cancelOfflineDialogIntent = DialogActivity
                            .createCancelOfflineIntent(this);
                    this.startActivity(cancelOfflineDialogIntent);
                    break;

                default:
                    break;
                }
            }
        }
        // Copies whichever of the message, server date and expiration date extras are present into
        // the nag dialog intent; absent ones are simply left out.
        if (intent
                .hasExtra("com.telteno.MainActivity.extra.subscription")) {
            Intent nagDialogIntent = DialogActivity
                    .createSubscriptionNagIntent(this);
            Bundle nagExtras = intent.getExtras();
            if (nagExtras.containsKey(SubscriptionNagDialogFragment.messageArg)) {
                nagDialogIntent.putExtra(SubscriptionNagDialogFragment.messageArg,
                        nagExtras.getString(SubscriptionNagDialogFragment.messageArg));
            }
            if (nagExtras.containsKey(SubscriptionNagDialogFragment.serverDateArg)) {
                nagDialogIntent.putExtra(SubscriptionNagDialogFragment.serverDateArg,
                        nagExtras.getLong(SubscriptionNagDialogFragment.serverDateArg));
            }
            if (nagExtras.containsKey(SubscriptionNagDialogFragment.expirationDateArg)) {
                nagDialogIntent.putExtra(SubscriptionNagDialogFragment.expirationDateArg,
                        nagExtras.getLong(SubscriptionNagDialogFragment.expirationDateArg));
            }
            startActivity(nagDialogIntent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        Logger.logDebug(logTag, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.logDebug(logTag, "onResume");
        paused = false;

        // Ids queued while paused are replayed: they are copied into an array and passed to
        // queueFileUpdates, which re-adds them to the set and, now that paused is false, schedules
        // the notifier.
        if (queuedFileIds.size() > 0) {
            long[] ids = new long[queuedFileIds.size()];

            Iterator<Long> iter = queuedFileIds.iterator();
            int i = 0;
            // The array length comes from the same set, so the iterator yields exactly that many
            // elements.
            while (i < ids.length) {
                ids[i] = iter.next();
                i++;
            }

            queueFileUpdates(ids);
        }

        OfflineState.sendOfflineUpdate(this);

        // Uploads left pending by UploadActivity are handed back to it: one URI uses ACTION_SEND,
        // more use ACTION_SEND_MULTIPLE, so three URIs go as a multiple send. The pending list is
        // cleared first so a later resume does not send them again, and this activity finishes.
        List<Uri> uris = UploadActivity.getPendingUris();
        if (!uris.isEmpty()) {
            Toast.makeText(this, R.string.FILE_TRANSFER_UPLOADING_LABEL,
                    Toast.LENGTH_SHORT).show();
            Intent uploadIntent = new Intent(this, UploadActivity.class);
            uploadIntent
                    .setAction(uris.size() == 1 ? Intent.ACTION_SEND
                            : Intent.ACTION_SEND_MULTIPLE);
            ArrayList<Uri> uriList = new ArrayList<Uri>();
            uriList.addAll(uris);
            uploadIntent.putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM, uriList);
            UploadActivity.clearPendingUris();
            startActivity(uploadIntent);
            finish();
        }
        
        Logger.logVerbose(logTag, "We have to do a subscription validity test.");
        LoginManager login = 
                ((SyncApplication) SyncApplication.getAppContext()).getLoginManager();
        // While a login runs no account refresh starts; otherwise refreshAccountInfo runs, and
        // onAccountInfoUpdated hands the new stats to the validity check.
        if (login.isLoginOngoing()) {
            Logger.logWarn(logTag, "Login in progress,"
                    + " no need for parallel check, postpone this");
        } else {
            ((SyncApplication) getApplication())
                    .refreshAccountInfo();
        }

        statusCloudView.refresh();
        resetBars();

        // Media chosen in onActivityResult is opened here as a folder, a group space or a list,
        // checked in that order; any other kind is dropped, and the field is cleared either way.
        if (pendingMedia != null) {
            if (pendingMedia.isFolder()) {
                openFolder(pendingMedia);
            } else if (pendingMedia.isCollaboration()) {
                openCollaborationItems(pendingMedia);
            } else if (pendingMedia.isFsioList()) {
                openCollectionItems(pendingMedia);
            }
            pendingMedia = null;
        }

        // The default SMS app is restored only on KitKat or later, without the test menu, and not
        // after a restore from saved state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !((SyncApplication) SyncApplication.getAppContext()).isTestMenuEnabled()
                && !restoredFromState) {
            ChangeDefaultSmsAppActivity.restoreDefaultSmsApp(this);
        }

        // After recreation the fragment found by tag is reused and only its visibility updated;
        // otherwise a new one is added.
        if (getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON)
                && ChromecastManager.isPlayServicesAvailable(this)) {
            android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
            castFragment = (CastFragment) fm.findFragmentByTag(CAST_FRAGMENT_TAG);
            if (castFragment == null) {
                castFragment = new CastFragment();
                fm.beginTransaction().add(castFragment, CAST_FRAGMENT_TAG).commit();
            } else {
                castFragment.updateCastVisibility();
            }
        }

        // The first visit shows the help overlay and marks tips as shown; later visits, with
        // Chromecast on, show the Chromecast intro while the tips counter is below 2, marking it
        // again each time.
        if (!ClientPreferences.isHelpOverlayPresented()) {
            startActivity(new Intent(this, HelpOverlayActivity.class));
            ClientPreferences.setHelpOverlayPresented(true);
            AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_TIPS);
            ClientPreferences.markFeatureTipsShown();
        } else {
            if (getResources().getBoolean(
                    R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
                if (ClientPreferences.getFeatureTipsShown() < 2) {
                    startActivity(DialogActivity.createNotificationIntent(
                            this,
                            getResources().getString(R.string.NEW_IN_THIS_VERSION_TITLE),
                            getResources().getString(R.string.CHROMECAST_INTRO_TEXT),
                            getResources().getString(R.string.GOT_IT_OPTION),
                            null,
                                    R.drawable.mr_ic_media_route_on_1_holo_dark));
                    ClientPreferences.markFeatureTipsShown();
                }
            }
        }
    }

    @Override
    protected void onPostCreate(final Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the drawer indicator in line with the drawer state restored during creation.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forwards configuration changes so the toggle can update its indicator.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The startup flag stays true from onStart until onDestroy clears it.
        SyncApplication.startupFlag = true;
        syncOnStart();
        
        // Until the initial sync is complete, each start requests a local data store update.
        if (!ClientPreferences.isInitialSyncCompleted()) {
            SyncApplication application = (SyncApplication) getApplication();
            application.getLocalDataStore().update();
        }
    }

    /**
     * Starts the UEB service, then a backup unless skipBackup is set or the initial sync is
     * incomplete. skipBackup works once: the else branch resets it, so when onActivityResult sets
     * it and calls this for request 2, that pass skips the backup and clears the flag.
     */
    private void syncOnStart() {
        SyncApplication application = (SyncApplication) getApplication();
        application.startUebService();
        
        if (!skipBackup && ClientPreferences.isInitialSyncCompleted()) {
            application.startBackup();
        } else {
            Logger.logDebug(logTag, "Skipping backup.");
            skipBackup = false;
        }
        
        if (getResources().getBoolean(R.bool.BOOL_CHROMECAST_FEATURE_ON)) {
            CastDeviceType castDeviceType = CastDeviceType.CHROMECAST;
            application.getChromecastManager().setDiscoveryEnabled(true);
        }
    }

    @Override
    protected void onStop() {
        // Journal and open-with dialogs and the progress dialog are closed before the activity
        // stops, so none stays tied to a stopped window.
        SyncDialog.hideDialog(this, "com.telteno.sync.Dialog.journal");
        SyncDialog.dismissDialog(this,
                "com.telteno.sync.Dialog.journal_error");
        SyncDialog.dismissDialog(this,
                "MainActivityOpenWithError");
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The cache directory is cleared on every destroy.
        ActivityHelper.clearCacheDir(this);
        SyncApplication.startupFlag = false;
        // Null when onCreate finished early without registering the receiver.
        if (mainReceiver != null) {
            unregisterReceiver(mainReceiver);
            mainReceiver = null;
        }
        SyncApplication application = (SyncApplication) getApplication();
        application.removeAccountInfoListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(final Bundle bundle) {
        navigator.saveState(bundle);

        // Saves the first visible position of a grid, otherwise the last stored selection;
        // onCreate reads it back under the same key.
        MainFragment mainFragment = getMainFragment();
        if (mainFragment instanceof GroupedGridFragment) {
            this.selection =
                    ((GroupedGridFragment) mainFragment).getFirstVisiblePosition();
        }
        bundle.putInt("MainActivity.selection", this.selection);

        super.onSaveInstanceState(bundle);
    }

    /**
     * Reconfigures the action bar.
     */
    public final void refreshActionMenu() {
        // Before the options menu exists nothing is configured; onPrepareOptionsMenu configures it
        // once created.
        if (optionsMenu != null) {
            ActionBarAction.configure(optionsMenu, this);
        }
    }
    
    @Override
    public void onBackPressed() {
        Logger.logDebug(logTag, "onBackPressed");
        // Selections are cleared before navigating, so going back always leaves selection mode.
        actionBarHelper.clearSelections();
        navigateUp();
    }
    
    /**
     * Navigates back in the currently shown hierarchy.
     */
    public final void navigateUp() {
        MainFragment mainFragment = getMainFragment();
        SQLiteDatabase database = ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();

        // Priority order: close an open drawer, else close the action menu, else step up inside a
        // grid, else leave messages or contacts for home, else default back handling.
        resetBars();
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (actionMenuOpen) {
            setActionMenuOpen(false);
        } else if (mainFragment instanceof GroupedGridFragment) {
            // The parent view starts scrolled to the top.
            this.selection = 0;
            String path = getCurrentPath();
            boolean collectionItems = false;
            if (getMainFragment() instanceof GroupedGridFragment) {
                collectionItems =
                        ((GroupedGridFragment) getMainFragment()).isCollectionItems();
            }
            // A collection's items go back to the collections root.
            if (collectionItems) {
                openCollectionsRoot();
            } else if (isDeviceFolderView()) {
                ContentMedia media = getCurrentMedia();
                if (media != null) {
                    String collabPath = media.getApiPath();
                    if (FileUtils.isCollabRoot(collabPath)) {
                        openCollaborationsRoot();
                    } else {
                        String folderRoot = SyncDatabase.resolveRootKey(collabPath, database);
                        SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
                        if (FileUtils.isCollabPath(folderRoot)) {
                            Logger.logWarn(logTag, "navigateUp, collaboration branch");
                            String root = FileUtils.getCollabRoot(folderRoot);
                            ContentMedia parentMedia =
                                    SyncDatabase.findCollaborationById(application.getMainDatabase(), root);
                            openCollaborationItems(parentMedia);
                        } else {
                            if (FileUtils.isCollabRoot(folderRoot)) {
                                openCollaborationsRoot();
                            } else {
                                ContentMedia parentMedia =
                                        SyncDatabase.findByParentAndName(folderRoot, application.getMainDatabase());
                                if (parentMedia != null) {
                                    openFolder(parentMedia);
                                } else {
                                    openHome();
                                }
                            }
                        }
                    }
                } else {
                    Logger.logWarn(logTag, "Undefined condition");
                }
            } else if (path != null) {
                if (getMainFragment().isBusy()) {
                    searchBar.clearField();
                }
                String rootKey = SyncDatabase.resolveRootKey(path, database);
                SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
                ContentMedia parentMedia = null;
                if (rootKey != null && !rootKey.isEmpty()) {
                    parentMedia = SyncDatabase.findByParentAndName(rootKey, application.getMainDatabase());
                }
                if (parentMedia != null
                        && !path.equals("/me/files/devices/Web")) {
                    String currPath = getCurrentMedia().getApiPath();
                    // True when the shown folder is exactly what the path control displays, i.e.
                    // the root of the device being browsed.
                    final boolean presentingDeviceRoot = currPath.equals(pathControl.getCurrentPath());

                    // For a backup point shown at its root, outside the Web device path and with a
                    // parent that is not a Web device folder, the parent becomes the entry at
                    // "/me/files/devices/" plus the folder id of the device found by its backup
                    // path.
                    if (!ClientPreferences.isWebDevicePath(path)
                            && getCurrentMedia().isBackupPoint() && presentingDeviceRoot
                            && !parentMedia.isWebDeviceFolder()) {
                        // we are presenting the device root => go high-level
                        String deviceFolderPath = "/me/files/devices/"
                                + SyncDatabase.queryDeviceByDataFolder(getCurrentMedia().backupPath,
                                        ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase())
                                .getFolderId();
                        parentMedia =
                                SyncDatabase.findByParentAndName(deviceFolderPath,
                                        ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase());
                    }
                    openFolder(parentMedia);
                } else {
                    openHome();
                }
            } else {
                // Without a path, default back handling runs when the back stack has entries or
                // the grid is home; otherwise the user is taken home first.
                if (getMainFragment().isBusy()) {
                    searchBar.clearField();
                }
                if (getSupportFragmentManager().getBackStackEntryCount() > 0
                        || ((GroupedGridFragment) mainFragment).isHome()) {
                    super.onBackPressed();
                } else {
                    openHome();
                }
            }
        } else if (mainFragment instanceof MessagesFragment
                || mainFragment instanceof ContactsFragment) {
            openHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Content of the current grid, or null for any other fragment or none.
     */
    public final ContentMedia getCurrentMedia() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).getContentMedia();
        } else {
            return null;
        }
    }

    private String getCurrentPath() {
        ContentMedia fsContent = getCurrentMedia();

        // Uses the media's path field, not getApiPath.
        return fsContent != null ? fsContent.path : null;
    }

    /**
     * Getter for drawer visibility.
     * 
     * @return boolean indicating if the drawer is open
     */
    public final boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    /**
     * True only for a grouped grid that shows home.
     */
    public final boolean isAtTopLevel() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).isHome();
        } else {
            return false;
        }
    }

    /**
     * Reports the grid's collaborations-root flag; false for other fragments.
     */
    public final boolean isGroupSpacesView() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).isCollaborationsRoot();
        } else {
            return false;
        }
    }

    /**
     * Reports the grid's collaboration-items flag, i.e. a group space's contents; false for other
     * fragments.
     */
    public final boolean isDeviceFolderView() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).isCollaborationItems();
        } else {
            return false;
        }
    }

    /**
     * Reports the grid's busy flag, which closeSearchResults and reloadGroupedGrid treat as search
     * results being shown.
     */
    public final boolean isSearchActive() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).isBusy();
        } else {
            return false;
        }
    }

    /**
     * Reports the grid's collections-root flag; false for other fragments.
     */
    public final boolean isSidebarItemView() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return ((GroupedGridFragment) getMainFragment()).isCollectionsRoot();
        } else {
            return false;
        }
    }

    /**
     * Static so it can be shown for any activity; it first removes any journal error, preparing
     * spinner and journal dialog so only the new error remains, and acknowledging it resets the
     * failure count and retries the local data store update.
     */
    public static void showJournalNetworkError(final Activity context, final String st) {
        Logger.logDebug(logTag, "showJournalNetworkErrorDialog: " + st);
        SyncDialog.dismissDialog(context, "com.telteno.sync.Dialog.journal_error");
        SyncDialog.closeDialog(context, "com.telteno.sync.Dialog.journal.preparing");
        SyncDialog.dismissDialog(context, "com.telteno.sync.Dialog.journal");
        SyncDialog.showMessageWithReceiver(
                context, "com.telteno.sync.Dialog.journal_error",
                st, new SyncDialog.SyncDialogListener() {
                    @Override
                    public void onSyncResult(final int resultCode) {
                        SyncApplication application = (SyncApplication) SyncApplication
                                .getAppContext();
                        application.getLocalDataStore().resetFailureCount();
                        application.getLocalDataStore().update();
                    }
                });
    }

    /**
     * Handles a journal progress broadcast.
     * 
     * @param intent
     *            carrying the completion code of the journal request
     */
    void handleJournalProgress(final Intent intent) {
        // The junit assertion throws AssertionFailedError on a null intent instead of returning.
        Assert.assertNotNull("Null journal progress intent.", intent);
        // A missing code reads as 0, which matches no case, so it goes to the default branch where
        // showFileListErrorDialog only logs it.
        int status = intent.getIntExtra(
                "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE", 0);
        switch (status) {
        // Code 8, logged as initial sync completed, sets the INITIAL_SYNC_IN_PROGRESS write access
        // key to true, starts sync, migrates the device id, logs out if the device is gone, shows
        // home and registers backup observers, then falls into code 1.
        case 8:
            Logger.logDebug(logTag, "Received broadcast: STATUS_INITIAL_SYNC_COMPLETED");
            WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, true);
            SyncApplication.getSyncManager().start();
            // Migration runs before the missing check so a device found through its data folder
            // has its id stored and is not treated as missing.
            migrateDeviceFolder();
            if (isDeviceMissing()) {
                DeviceFolderHelper.logoutOnMissingDeviceFolder(this, false);
            }
            openHome();
            Logger.logDebug(logTag, "Initial sync ready, register backup observers now");
            ((SyncApplication) SyncApplication.getAppContext()).registerBackupObservers();
            // falls through: the initial sync also finishes the journal update
        case 1:
            // Code 1, journal done with update, closes the journal dialogs and progress, refreshes
            // the bar, drops the journal listener and restarts sync, status polling and backup.
            SyncApplication.markJournalDone();
            SyncDialog.closeDialog(this, "com.telteno.sync.Dialog.journal.preparing");
            SyncDialog.hideDialog(this, "com.telteno.sync.Dialog.journal");
            if (statusCloudView != null) {
                statusCloudView.hideSyncProgress();
            }
            updateSyncBar();
            Logger.logDebug(logTag, "Received broadcast: STATUS_JOURNAL_DONE_UPDATE");
            ((SyncApplication) getApplication()).setJournalListener(null);
            SyncApplication.getSyncManager().start();
            ((SyncApplication) getApplication()).refreshStatusPoller();
            ((SyncApplication) getApplication()).startBackup();
            break;
        case 2:
            // Code 2 does the same restarts as code 1 but leaves dialogs and the status bar
            // untouched.
            Logger.logDebug(logTag, "Received broadcast: STATUS_JOURNAL_DONE_NO_UPDATE");
            ((SyncApplication) getApplication()).setJournalListener(null);
            SyncApplication.getSyncManager().start();
            ((SyncApplication) getApplication()).refreshStatusPoller();
            ((SyncApplication) getApplication()).startBackup();
            break;
        case 4:
            Logger.logDebug(logTag, "Received broadcast: STATUS_FAILURE_NETWORK");
            // Code 4 only closes the journal dialogs, without showing an error.
            SyncDialog.closeDialog(this, "com.telteno.sync.Dialog.journal.preparing");
            SyncDialog.hideDialog(this, "com.telteno.sync.Dialog.journal");
            break;
        case 7:
            Logger.logDebug(logTag, "Received broadcast: STATUS_JOURNAL_PROGRESS");
            // Progress is shown only until the initial sync is complete.
            if (!ClientPreferences.isInitialSyncCompleted()) {
                SyncDialog.dismissDialog(this, "com.telteno.sync.Dialog.journal_error");
                WriteAccessManager.setWriteAccess(WriteAccessKey.INITIAL_SYNC_IN_PROGRESS, false);
                long downloaded = intent.getLongExtra(
                        "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_DOWNLOADED", 0L);
                long total = intent.getLongExtra(
                        "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_TOTAL", 0L);
                // Without a total the preparing spinner shows and the switch is left; with one,
                // the spinner closes and the cloud view shows the counts, e.g. 250 downloaded of
                // 1000.
                if (total <= 0L) {
                    SyncDialog.showSpinner(this, "com.telteno.sync.Dialog.journal.preparing",
                            getString(R.string.LOADING_CONTENT));
                    if (statusCloudView != null) {
                        StatusCloudView.resetSyncDialog();
                    }
                    break;
                }
                SyncDialog.closeDialog(this, "com.telteno.sync.Dialog.journal.preparing");
                if (statusCloudView != null) {
                    statusCloudView.updateProgress(downloaded, total);
                }
            }
            break;
        case 11:
            Logger.logDebug(logTag, "Received broadcast: STATUS_DEVICE_REMOVED_ERROR");
            // Code 11 calls the logout helper with true, unlike the false passed elsewhere in this
            // class.
            DeviceFolderHelper.logoutOnMissingDeviceFolder(this, true);
            break;
        default:
            Logger.logDebug(logTag, "Journal request failed for MainActivity, code:" + status);
            // Any other code goes to showFileListErrorDialog together with the HTTP error, 0 when
            // the extra is absent.
            int httpError = intent.getIntExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_HTTP_ERROR", 0);
            showFileListErrorDialog(status, httpError);
            break;
        }
    }

    /**
     * Looks up the device folder by the data folder when the stored device
     * id does not match a cached device.
     */
    private static void migrateDeviceFolder() {
        String deviceName = ClientPreferences.getFormattedDeviceName();
        // Without a device name there is nothing to migrate; a stored id that still matches a
        // cached device also ends the migration early.
        if (deviceName.length() <= 0) {
            Logger.logDebug("DeviceAPIMigrationHandler", "No name for device found.");
            return;
        }
        SQLiteDatabase database = ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase();
        String deviceId = ClientPreferences.getDeviceId();
        if (deviceId.length() > 0 && SyncDatabase.queryDeviceById(deviceId, database) != null) {
            Logger.logDebug("DeviceAPIMigrationHandler", "Device found. No need to migrate.");
            return;
        }
        Logger.logDebug("DeviceAPIMigrationHandler", "Starting migration for device: " + deviceName);
        String dataFolder = ClientPreferences.getDeviceDataFolder();
        Logger.logDebug("DeviceAPIMigrationHandler", "DataFolder: " + dataFolder);
        // The leading slash is removed before the lookup, so "/Phone" is looked up as "Phone".
        if (dataFolder.startsWith("/")) {
            dataFolder = dataFolder.substring(1);
        }
        DeviceFolder device = SyncDatabase.queryDeviceByDataFolder(dataFolder, database);
        if (device != null) {
            Logger.logDebug("DeviceAPIMigrationHandler", "Device migration succeeded.");
            // The found device's id and name replace the stored ones, so a following
            // isDeviceMissing check finds it.
            ClientPreferences.setDeviceId(device.getFolderId());
            ClientPreferences.setDeviceName(device.getName());
        } else {
            Logger.logWarn("DeviceAPIMigrationHandler", "No device found for folder: " + dataFolder);
        }
    }

    /**
     * Checks whether the stored device is missing from the cache.
     * 
     * @return true if there is no device id or no cached device for it
     */
    private static boolean isDeviceMissing() {
        String deviceId = ClientPreferences.getDeviceId();
        Logger.logDebug("DeviceDeletion", "Checking device existance for ID: " + deviceId);
        // An empty stored id counts as missing without any database query.
        if (deviceId.length() == 0) {
            Logger.logDebug("DeviceDeletion", "Device ID not found");
            return true;
        }
        if (SyncDatabase.queryDeviceById(deviceId,
                ((SyncApplication) SyncApplication.getAppContext()).getMainDatabase()) == null) {
            Logger.logDebug("DeviceDeletion", "Device not found in cache.");
            return true;
        }
        return false;
    }

    private void showFileListErrorDialog(final int reqStatus, final int httpError) {
        Logger.logDebug(logTag, "showFileListErrorDialog, reqStatus: " + reqStatus
                + ", http error: " + httpError);
        // Statuses 1 to 3 show nothing, 4 shows the network alert, 5 and 6 go through
        // showJournalNetworkError (6 with the HTTP code appended, e.g. "(503)"), 9 offers a
        // restart that rebuilds cache and database, and 10 broadcasts an out-of-disk-space client
        // error.
        switch (reqStatus) {
        case 1:
        case 2:
        case 3:
            break;
        case 4:
            new NetworkErrorAlert().show(this);
            break;
        case 5:
            showJournalNetworkError(this, getString(R.string.STORAGE_FAILED));
            break;
        case 6:
            showJournalNetworkError(this,
                    getString(R.string.ERROR_FATAL_FAILURE_AT_SYNC) + " (" + httpError + ")");
            break;
        case 9:
            SyncDialog.showMessageWithReceiver(this, "com.telteno.sync.Dialog.journal_error",
                    getString(R.string.ERROR_SERVER_AND_CLIENT_OUT_OF_SYNC),
                    new SyncRestartListener());
            break;
        case 10:
            SyncError.broadcast(SyncErrorClass.ERROR_CLASS_CLIENT_SIDE_ERROR,
                    new SyncException("Cache write error, not enough memory",
                            SyncErrorType.OUT_OF_DISK_SPACE));
            break;
        default:
            Logger.logDebug(logTag, "unhandled reqStatus: " + reqStatus);
            break;
        }
    }

    /**
     * Shows the folder navigation view filtered by the given device.
     * 
     * @param device
     *            to filter by
     */
    void setGridFilteredByDevice(final DeviceFolder device) {
        // Opens the folder navigation view with the device in extra_device and a back stack entry;
        // showGroupedGrid reads that extra for its analytics event.
        if (device != null) {
            Bundle args = new Bundle();
            args.putSerializable("extra_device", device);
            showGroupedGrid(GroupViewType.FOLDER_NAVIGATION_VIEW, args, true);
        } else {
            Logger.logWarn(logTag, "setGridFilteredByDevice: device was null");
        }
    }

    /**
     * Shows a grouped grid without adding it to the back stack.
     */
    void replaceGroupedGrid(final GroupViewType group, final Bundle params) {
        showGroupedGrid(group, params, false);
    }

    /**
     * Refreshes the main fragment unless the activity is paused.
     */
    void refreshMainFragment() {
        // While paused the refresh is skipped; updates queued in the meantime are replayed by
        // onResume through queueFileUpdates.
        if (!paused) {
            MainFragment fragment = getMainFragment();
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * Null when no fragment sits in the main container; callers test the type with instanceof,
     * which is false for null.
     */
    public final MainFragment getMainFragment() {
        return (MainFragment) getSupportFragmentManager().findFragmentById(
                R.id.fragmentLayoutMain);
    }

    final void updateSyncBar() {
        if (statusCloudView != null) {
            statusCloudView.update(((SyncApplication) getApplication())
                    .getBackendApi());
            statusCloudView.refresh();
        }
    }

    /**
     * Collects updated ids; a null array stands for all files and is queued as -1. When not paused
     * the notifier is posted after the rest of a 5-second window from lastQueueTime: last queued
     * at 10000 ms and now 12000 ms gives 3000 ms, and 0 once the window has passed. Earlier
     * pending notifiers are removed so only one runs.
     */
    void queueFileUpdates(final long[] ids) {
        if (ids != null) {
            for (long id : ids) {
                queuedFileIds.add(id);
            }
        } else {
            queuedFileIds.add(-1L);
        }

        if (!paused) {
            final long updateDelay = Math.max(
                    lastQueueTime + 5000L
                            - System.currentTimeMillis(), 0);

            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new FragmentNotifier(this), updateDelay);
        }
    }

    public final void setSelection(final int selection) {
        this.selection = selection;
    }

    @Override
    public final void onValidity(final boolean valid) {
        // A valid subscription clears the check-needed flag; an invalid one shows the expiry
        // dialog, whose result, whatever it is, logs out.
        if (valid) {
            ClientPreferences.setValidityCheckNeeded(false);
        } else {
            Logger.logVerbose(logTag, "Subscription validity check told"
                    + " there is no valid subscription, we have to logout.");
            SyncDialog.showMessageWithReceiver(this, 
                    "com.telteno.mobile.sync.MainActivity.SUBCHECKDIALOG",
                    getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION),
                    new SyncDialog.SyncDialogListener() {
                        @Override
                        public void onSyncResult(final int resultCode) {
                            SyncApplication syncApp = (SyncApplication) SyncApplication
                                    .getAppContext();
                            syncApp.getLoginManager().logout();
                        }
                    }
                    );
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity sets skipBackup, so the next syncOnStart does not start a
        // backup.
        skipBackup = true;
        // Request code 2: with no device name the logout helper runs; otherwise sync restarts at
        // once, consuming skipBackup so no backup starts, and the local store updates.
        if (requestCode == 2) {
            if (ClientPreferences.getFormattedDeviceName().length() == 0) {
                DeviceFolderHelper.logoutOnMissingDeviceFolder(MainActivity.this,
                        false);
            } else {
                syncOnStart();
                SyncApplication application = (SyncApplication) getApplication();
                application.getLocalDataStore().update();
            }
        }
        // Result code 3 carries a picked item: the action menu closes, selections clear and the
        // item waits in pendingMedia for onResume.
        if (resultCode == 3 && data != null) {
            ContentMedia media = (ContentMedia) data.getExtras().getParcelable(
                    "selectedItem");

            setActionMenuOpen(false);
            SyncApplication.getSharedCache().clearSelections();
            if (media != null) {
                // opened in onResume
                pendingMedia = media;
            }
        }
    }

    /**
     * Starts action menu for given media.
     * 
     * @param media
     *            for which the action menu is opened.
     */
    public final void showItemActions(final ContentMedia media) {
        // Does nothing while the action menu is open; it passes false to
        // ActionBarHelper.showPathView, where showItemActionsMenu passes true.
        if (!actionMenuOpen) {
            ActionBarHelper.showPathView(media, this,
                    false);
        }
    }

    /**
     * Starts action menu for given media.
     * 
     * @param media
     *            for which the action menu is opened
     */
    public final void showItemActionsMenu(final ContentMedia media) {
        if (!actionMenuOpen) {
            ActionBarHelper.showPathView(media, this,
                    true);
        }
    }

    /**
     * Sets action bar text to given title.
     * 
     * @param title
     *            to replace the action bar text
     */
    public final void showActionBarTitle(final String title) {
        if (!actionMenuOpen) {
            // a closed search's view leaves the bar first, so its title goes with the custom view it replaces
            if (!isSearchActive() && optionsMenu != null) {
                optionsMenu.findItem(R.id.action_bar_search).collapseActionView();
            }
            ActionBarHelper.showTitleOrReset(title, this);
        }
        // The drawer indicator is synced even when the action menu is open and the title is left
        // unchanged.
        drawerToggle.syncState();
    }

    /**
     * Shows progress bar.
     */
    public final void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides progress bar.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sets section as selected on sidebar.
     * 
     * @param nameRes
     *            resource id for section title
     */
    public final void showSidebarSection(final int nameRes) {
        // Selects the id, expands its group and records its index; selectedGroup becomes -1 when
        // the id has no group.
        sidebarAdapter.selectById(nameRes);
        int selection = sidebarAdapter.indexOfId(nameRes);
        if (selection >= 0) {
            drawerList.expandGroup(selection);
            selectedGroup = selection;
        } else {
            selectedGroup = -1;
        }
    }

    void showSidebarItem(final String itemName) {
        int nameRes = sidebarAdapter.findIdByTag(itemName);
        // findIdByTag returns 0 when there is no match, so a missing item leaves the selection
        // unchanged.
        if (nameRes != 0) {
            showSidebarSection(nameRes);
        }
    }

    /**
     * Opens given media as next view.
     * 
     * @param content
     *            to be opened
     */
    public final void openMedia(final ContentMedia content) {
        // Identity test: only the shared COLLABORATIONS_ROOT_MEDIA instance opens the group spaces
        // root; other content opens as group space items when it is a collaboration, otherwise as
        // a folder.
        if (content == COLLABORATIONS_ROOT_MEDIA) {
            openCollaborationsRoot();
        } else if (content.isCollaboration()) {
            openCollaborationItems(content);
        } else {
            openFolder(content);
        }
    }

    /**
     * Opens the group spaces root view as the next view.
     */
    public final void openCollaborationsRoot() {
        Bundle args = new Bundle();
        // The root media travels in the arguments so the grid knows what it shows.
        args.putSerializable("extra_contentmedia", COLLABORATIONS_ROOT_MEDIA);
        showGroupedGrid(GroupViewType.COLLABORATIONS_ROOT_VIEW, args, true);
    }

    final void openCollectionsRoot() {
        // No arguments; the grid type alone selects the view.
        showGroupedGrid(GroupViewType.COLLECTIONS_ROOT_VIEW, null, true);
    }

    /**
     * Opens the collaboration items view as the next view.
     * 
     * @param content
     *            corresponding to a group space
     */
    public final void openCollaborationItems(final ContentMedia content) {
        Bundle args = new Bundle();
        args.putSerializable("extra_contentmedia", content);
        showGroupedGrid(GroupViewType.COLLABORATION_ITEMS_VIEW, args, true);
    }

    public final void openCollectionItems(final ContentMedia content) {
        Bundle args = new Bundle();
        args.putSerializable("extra_contentmedia", content);
        showGroupedGrid(GroupViewType.COLLECTION_ITEMS_VIEW, args, true);
    }
    

    /**
     * Opens the folder navigation view as the next view.
     * 
     * @param content
     *            to be opened
     */
    public final void openFolder(final ContentMedia content) {
        Bundle args = new Bundle();
        args.putSerializable("extra_contentmedia", content);
        showGroupedGrid(GroupViewType.FOLDER_NAVIGATION_VIEW, args, true);
    }
    
    public final void openHome() {
        // Keyboard, action menu and bars are reset before home is shown with a back stack entry.
        searchBar.hideKeyboard();
        setActionMenuOpen(false);
        resetBars();
        showGroupedGrid(GroupViewType.HOME, null, true);
    }

    public final void openFileTypeView(final FileTypeFilterOption fileOption) {
        // A null option fails the assertion instead of opening a view without a filter.
        Assert.assertNotNull(fileOption);
        Bundle args = new Bundle();
        args.putSerializable("extra_grid_file_option", fileOption);
        showGroupedGrid(GroupViewType.SINGLE_FILETYPE_VIEW, args, true);
    }

    /**
     * Opens a grouped grid with given arguments.
     * 
     * @param group
     *            to be presented
     * @param params
     *            of the view
     * @param addToStack
     *            to enable back-navigation
     */
    private void showGroupedGrid(final GroupViewType group,
            final Bundle params, final boolean addToStack) {
        // Every view change starts with the bars reset and the action menu closed; the keyboard
        // stays up only for search results so typing can go on.
        resetBars();
        if (!group.equals(GroupViewType.SEARCH_RESULTS)) {
            searchBar.hideKeyboard();
        }
        setActionMenuOpen(false);
        // The grid type is put first, so a params bundle carrying its own extra_grid_type would
        // override it.
        Bundle args = new Bundle();
        args.putSerializable("extra_grid_type", group);
        if (params != null) {
            args.putAll(params);
        }
        try {
            // Analytics run only after the fragment was shown; a SyncFailureException skips them
            // and is only logged.
            navigator.showFragment(GroupedGridFragment.class.getName(), args,
                    addToStack, this);

            switch (group) {
            case HOME:
                AnalyticsWrapper.trackEvent(AnalyticsEvent.VIEW_HOME);
                break;
            case SINGLE_FILETYPE_VIEW:
                // A file type view needs params holding extra_grid_file_option; each known option
                // maps to one view event.
                FileTypeFilterOption option = (FileTypeFilterOption) params
                        .getSerializable("extra_grid_file_option");
                if (option != null) {
                    switch (option) {
                    case FILTER_OPTION_IMAGES:
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_HOME_PICTURES);
                        break;
                    case FILTER_OPTION_VIDEOS:
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_HOME_VIDEOS);
                        break;
                    case FILTER_OPTION_AUDIOS:
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_HOME_MUSIC);
                        break;
                    case FILTER_OPTION_DOCUMENTS:
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_HOME_DOCUMENTS);
                        break;
                    case FILTER_OPTION_OTHER:
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_HOME_OTHER);
                        break;
                    default:
                        Logger.logError(logTag, "Invalid file type.");
                        break;
                    }
                }
                break;
            case FOLDER_NAVIGATION_VIEW:
                ContentMedia media = (ContentMedia) params
                        .getSerializable("extra_contentmedia");
                DeviceFolder device = null;
                if (media != null) {
                    // The devices root logs the sources-root view and leaves the switch before any
                    // device lookup.
                    if (media.equals(DEVICES_ROOT_MEDIA)) {
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_SOURCES_ROOT);
                        break;
                    } else if (media.isDeviceFolder()) {
                        device =
                                SyncDatabase.getDeviceByDataFolder(media.backupPath);
                    }
                }
                if (device == null) {
                    device =
                            (DeviceFolder) params
                                    .getSerializable("extra_device");
                }
                if (device != null) {
                    // Physical devices log a device view; cloud devices log a separate event
                    // carrying the platform name.
                    if (device.getFolderType() == FolderType.physical) {
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_SOURCE_DEVICE);
                    } else if (device.getFolderType() == FolderType.cloud) {
                        AnalyticsWrapper.sendEvent(
                                AnalyticsEvent.VIEW_SOURCE_SUPERCLOUD,
                                device.getPlatform().toString());
                    }
                }
                break;
            case COLLECTIONS_ROOT_VIEW:
                AnalyticsWrapper.trackEvent(
                        AnalyticsEvent.VIEW_COLLECTIONS_ROOT);
                break;
            case COLLECTION_ITEMS_VIEW:
                ContentMedia content = null;
                content = (ContentMedia) params
                        .getSerializable("extra_contentmedia");
                // A list that is not starred logs a plain collection view; starred ones are told
                // apart as favorites, offline or shared, and one that is none of these logs
                // nothing.
                if (!content.isStarred()) {
                    AnalyticsWrapper.trackEvent(
                            AnalyticsEvent.VIEW_COLLECTION);
                } else {
                    if (content.isFavoritesList()) {
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_COLLECTIONS_FAVORITES);
                    } else if (content.isOfflineList()) {
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_COLLECTIONS_OFFLINE_FILES);
                    } else if (content.isSharedList()) {
                        AnalyticsWrapper.trackEvent(
                                AnalyticsEvent.VIEW_COLLECTIONS_SHARED_FILES);
                    }
                }
                break;
            case COLLABORATIONS_ROOT_VIEW:
                AnalyticsWrapper.trackEvent(
                        AnalyticsEvent.VIEW_GROUP_SPACES_ROOT);
                break;
            case COLLABORATION_ITEMS_VIEW:
                AnalyticsWrapper.trackEvent(
                        AnalyticsEvent.VIEW_GROUP_SPACE);
                break;
            default:
                break;
            }

        } catch (SyncFailureException sfe) {
            Logger.logDebug(logTag, "Could not open GroupedGridFragment: "
                    + sfe.getMessage());
        }
    }

    public final void reloadGroupedGrid() {
        // Re-shows the current grid type with its own arguments; a busy grid is popped and
        // replaced without a new back stack entry, otherwise the reload pushes one.
        if (getMainFragment() instanceof GroupedGridFragment) {
            GroupedGridFragment fragment = (GroupedGridFragment) getMainFragment();
            Bundle args = fragment.getArguments();
            GroupViewType type = fragment.getGridType();
            if (fragment.isBusy()) {
                getSupportFragmentManager().popBackStack();
                showGroupedGrid(type, args, false);
            } else {
                showGroupedGrid(type, args, true);
            }
        }
    }

    private static boolean canAnimateBars() {

        AccessibilityManager manager = (AccessibilityManager) ((SyncApplication) SyncApplication.getAppContext())
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Bar movement is off while touch exploration is enabled or when SyncApplication reports
        // that bar hiding is not supported.
        return !manager.isTouchExplorationEnabled()
                && SyncApplication.isBarHidingSupported();
    }

    private void resetBars() {
        Logger.logDebug(logTag, "resetBarsVisibility");

        // Puts the bar fully in view with offset and translation 0, unless bars are locked or
        // cannot be animated, in which case moveBars leaves them.
        barOffset = 0;
        moveBars(false, 0);
    }

    private void moveBars(final boolean animate, final float amount) {
        if (!canAnimateBars()) {
            return;
        }

        if (!barsLocked) {
            float barHeight = statusCloudView.getHeight();
            // The delta is added and the offset clamped to minus the height up to 0, then the bar
            // is moved down by minus the offset. Example: height 100, offset -30 and delta -90
            // give -120, clamped to -100, so the bar moves down 100 px.
            barOffset += amount;
            barScrollTotal += amount;
            barOffset = Math.max(-barHeight, barOffset);
            barOffset = Math.min(0, barOffset);
            statusCloudView.clearAnimation();
            statusCloudView.setTranslationY(-barOffset);

            // On release the bar snaps: shown when the total scroll is not negative or less than
            // half is hidden, else fully hidden. y is then animated to container height minus bar
            // height minus offset, e.g. 1000 - 100 - (-100) = 1000, just below the container, and
            // the total restarts at 0.
            if (animate) {
                if (barScrollTotal >= 0
                        || barOffset > -(barHeight / 2.0f)) {

                    barOffset = 0;
                } else {
                    barOffset = -barHeight;
                }

                statusCloudView
                        .animate()
                        .y(findViewById(R.id.fragmentLayoutMain).getHeight()
                                - barHeight - barOffset);
                barScrollTotal = 0;
            }
        }
    }

    public final void lockBars() {
        // Stays locked until the next ACTION_UP in dispatchTouchEvent.
        barsLocked = true;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Any touch dismisses the keyboard while the search bar is empty.
        if (!searchBar.hasText()) {
            searchBar.dismissKeyboard();
        }

        if (canAnimateBars()) {
            // The negated scroll progress of the main fragment is the position: down records it,
            // each move or scroll shifts the bar by the change and marks a drag, and up snaps with
            // an animation only after a drag, then unlocks the bars.
            float offset = -getMainFragment().getProgress();
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                lastTouchY = offset;
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (searchFlag) {
                    moveBars(true, offset - lastTouchY);
                }
                barsLocked = false;
                searchFlag = false;
            }
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_MOVE
                    || motionEvent.getActionMasked() == MotionEvent.ACTION_SCROLL) {
                moveBars(false, offset - lastTouchY);
                searchFlag = true;
                lastTouchY = offset;
            }
        }
        // The event always continues to normal dispatch, so the views still receive it.
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * Updates sidebar selection based on current grid view.
     */
    public final void updateSidebar() {
        // Chooses the sidebar entry from the grid state in this order: home, collections root,
        // group spaces root, content media, then a file type option.
        MainFragment fragment = getMainFragment();
        if (fragment instanceof GroupedGridFragment) {
            GroupedGridFragment gridFragment = (GroupedGridFragment) fragment;
            ContentMedia media = null;
            FileTypeFilterOption option = null;

            if (gridFragment.isHome()) {
                showSidebarSection(R.string.SIDEBAR_HOME_TITLE);
            } else if (gridFragment.isCollectionsRoot()) {
                sidebarAdapter.selectById(R.string.COLLECTIONS);
            } else if (gridFragment.isCollaborationsRoot()) {
                sidebarAdapter.selectById(
                        R.string.GROUP_SPACES_TITLE_ANDROID);
            } else if ((media = gridFragment.getContentMedia()) != null) {
                if (gridFragment.isCollectionItems()) {
                    sidebarAdapter.selectCollection(media);
                } else if (gridFragment.isCollaborationItems()) {
                    // A group space is selected only when its API path yields a collaboration
                    // root.
                    String collabRoot = FileUtils.getCollabRoot(media.getApiPath());
                    if (collabRoot != null) {
                        sidebarAdapter.selectGroupSpace(media);
                    }
                } else if (gridFragment.isLocalMedia()) {
                    sidebarAdapter.selectById(
                            R.string.SIDEBAR_SYNC_TITLE);
                } else if (media.isDeviceFolder()
                        || media.equals(DEVICES_ROOT_MEDIA)) {
                    // The devices root selects the sources item by its title; a device folder
                    // selects the section whose id is the hash code of the device type name.
                    if (media != null && media.path != null
                            && media.path.equals(DEVICES_ROOT_MEDIA.path)) {
                        showSidebarItem(
                                this.getString(R.string.SIDEBAR_SOURCES_TITLE));
                    } else {
                        try {
                            DeviceFolder device =
                                    SyncDatabase.getDeviceByDataFolder(media.backupPath);
                            showSidebarSection(device.getTypeName().hashCode());
                        } catch (NullPointerException npe) {
                            Logger.logDebug(logTag,
                                    "Device was Web folder or did not exist");
                        }
                    }
                } else {
                    Logger.logDebug(logTag, "Could not update sidebar.");
                }
            } else if ((option = gridFragment.getGridFileOption()) != null) {
                // A file type view selects the item whose tag equals the option's label.
                showSidebarItem(option.getLabel(getApplicationContext()));
            }
        }
    }
    
    @Override
    public final void onAccountInfoUpdated(final TransferStats stats) {
        LoginManager login = 
                ((SyncApplication) SyncApplication.getAppContext()).getLoginManager();
        // Null stats mean the account details could not be fetched, so no validity check runs;
        // otherwise checkValidity gets this activity as its ValidityListener.
        if (stats == null) {
            Logger.logWarn(logTag, "account details could not be fetched, "
                    + "ignore callback");
        } else {
            login.checkValidity(this, stats);
        }
    }

    final void dismissOpenWithDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        OpenWithDownloader openWith =
                    (OpenWithDownloader)
                            getSupportFragmentManager().findFragmentByTag("openWith");
        if (openWith != null) {
            // commitAllowingStateLoss lets the removal go ahead even after the instance state has
            // been saved.
            getSupportFragmentManager().beginTransaction()
                .remove(openWith).commitAllowingStateLoss();
        }
    }
    
    public final OpenWithDownloader getOpenWithDownloader() {
        final android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
        // The downloader is found or added under the "openWith" tag, the same tag
        // dismissOpenWithDialog removes, so callers share one instance.
        OpenWithDownloader fragment = 
                (OpenWithDownloader) fm.findFragmentByTag("openWith");
        if (fragment == null) {
            fragment = new OpenWithDownloader(this, this);
            fm.beginTransaction().add(fragment, "openWith").commit();
        }
        return fragment;
    }

    @Override
    public final void onCompleted(final Intent intent) {
        try {
            // The dialog is dismissed first; when no activity can handle the intent, an error
            // message is shown instead.
            dismissOpenWithDialog();
            this.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            SyncDialog.showMessage(this, "MainActivityOpenWithError", getString(R.string.ERROR_NO_SUITABLE_PICKER));
        }
    }
    
    @Override
    public final void onFailed(final String error) {
        // The error is shown, then the progress dialog and downloader fragment are removed.
        SyncDialog.showMessage(this, "MainActivityOpenWithError", error);
        dismissOpenWithDialog();
    }

    @Override
    public final void onProgress(final String destination,
            final long remaining,
            final long total) {
        // The first call builds an indeterminate dialog with the destination as message and a
        // listener for cancelling.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(
                    new ContextThemeWrapper(this, R.style.DIALOG_THEME));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(true);
            progressDialog.setMax(0);
            progressDialog.setProgress(0);
            progressDialog.setMessage(destination);
            progressDialog.show();
            progressDialog.setOnCancelListener(new MainCancelListener(this));
            progressDialog.setProgressNumberFormat(null);
        }

        // A value of -1 keeps the dialog indeterminate; from 0 up it turns determinate in
        // kilobytes, e.g. total 5,242,880 and remaining 1,048,576 bytes give 1024/5120kB.
        if (-1 < remaining) {
            progressDialog.setIndeterminate(false);
            progressDialog.setProgressNumberFormat("%d/%dkB");
            progressDialog.setMax((int) (total / 1024l));
            progressDialog.setProgress((int) (remaining / 1024L));
        }
    }

    /**
     * Opens the action menu.
     */
    public static void openActionMenu() {
        // Clears selections and broadcasts the open request; the receiver registered in onCreate
        // listens for that action.
        SyncApplication.getSharedCache().clearSelections();
        Intent openActionMenu = new Intent("com.telteno.sync.ActionMenu.open");
        SyncApplication
                .getAppContext().sendBroadcast(openActionMenu);
    }

    @Override
    public final void onCastUnavailable() {
        // Recomputes the action bar items now that casting is unavailable.
        ActionBarAction.configure(optionsMenu, this);
    }
    
    @Override
    public final ContentMedia getCastMedia() {
        return null;
    }
    
    @Override
    public final Menu getMenu() {
        return optionsMenu;
    }
    
    public final void refreshCurrentFragment() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            ((GroupedGridFragment) getMainFragment()).refreshTitle();
        }
    }
    
    public final Bundle getFragmentArguments() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            return (((GroupedGridFragment) getMainFragment()).getArguments());
        } else {
            return null;
        }
    }
    
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
        super.onCreateContextMenu(menu, view, info);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.expand_collapse_menu, menu);
    }
    
    @Override
    public void sendBroadcast(final Intent intent) {
        // Every broadcast sent through this activity goes out via the application context instead
        // of the activity.
        SyncApplication.getAppContext().sendBroadcast(intent);
    }
    
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.bar_actions, menu);

        // The menu is kept only when super accepts it, and all actions start hidden until
        // onPrepareOptionsMenu configures them.
        boolean result = super.onCreateOptionsMenu(menu);
        
        if (result) {
            optionsMenu = menu;
            ActionBarAction.hideAll(optionsMenu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Each preparation syncs the toggle, initialises the cast fragment when one exists and
        // reconfigures the actions.
        drawerToggle.syncState();
        if (castFragment != null)
            castFragment.init();
                
        ActionBarAction.configure(optionsMenu, this);
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Enables or disables the drawer indicator.
     * 
     * @param enable For action menu.
     */
    public final void setDrawerIndicator(final boolean enable) {
        drawerToggle.setDrawerIndicatorEnabled(enable);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        boolean success = false;
        // With the action menu open, the home button closes a visible drawer, or else clears
        // selections and closes the menu; otherwise it toggles the drawer. Other items go to the
        // matching ActionBarAction, and unknown ids return false.
        if (item.getItemId() == android.R.id.home) {
            if (actionMenuOpen) {
                if (drawerLayout.isDrawerVisible(drawerList)) {
                    drawerLayout.closeDrawers();
                } else {
                    SyncApplication.getSharedCache().clearSelections();
                    setActionMenuOpen(false);
                }
            } else {
                drawerToggle.onOptionsItemSelected(item);
            }
            success = true;
        } else {
            ActionBarAction action = ActionBarAction.findById(item.getItemId());
            if (action != null) {
                success = action.perform(this);
            }
        }
        return success;
    }
    
    /**
     * Whether the action menu should be open.
     * 
     * @param opened
     *            the menu is open
     */
    public final void setActionMenuOpen(final boolean opened) {
        // Updates the shared static flag, lets the current fragment update its state and
        // reconfigures the menu.
        actionMenuOpen = opened;
        MainFragment fragment = getMainFragment();
        if (fragment != null) {
            ((MainFragment) fragment).updateState();
        }
        refreshActionMenu();
    }
    
    public static boolean isActionMenuOpen() {
        // Returns the same static flag as isActionMenuShown.
        return actionMenuOpen;
    }
    
    public static boolean isActionMenuShown() {
        return actionMenuOpen;
    }

    public final String getSearchString() {
        if (getMainFragment() instanceof GroupedGridFragment) {
            // Null for anything but a grouped grid.
            return ((GroupedGridFragment) getMainFragment()).getSearchString();
        } else {
            return null;
        }
    }
    
    public final int getGridPosition() {
        MainFragment fragment = getMainFragment();
        // Returns the grid's child count, or 0 when no grouped grid is shown.
        return fragment != null && fragment instanceof GroupedGridFragment
                ? ((GroupedGridFragment) fragment).countChildren()
                : 0;
    }

}
