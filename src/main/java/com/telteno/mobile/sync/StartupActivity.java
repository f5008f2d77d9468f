/*
 * Routes each app launch to the next screen and then finishes itself. onCreate and onNewIntent
 * either open the migration web page, when the resource flag is set and the intent carries the
 * migration action, or call proceedStartup. proceedStartup sets up an installation id and
 * analytics, then picks one target: cloud configuration download, tracking opt-in, EULA,
 * onboarding, the setup wizard, an own-device check, settings, the main screen, a version check or
 * the identity provider query. Progress is kept in static flags, so every instance in the process
 * shares it and it outlives each finished activity. The own-device check runs through a
 * DeviceDownloader fragment whose onResult clears those flags and calls proceedStartup again.
 */
package com.telteno.mobile.sync;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.telteno.mobile.errors.ApplicationSyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.sync.cloudconfiguration.CloudConfigurationDownloadActivity;
import com.telteno.mobile.sync.login.IdPQueryActivity;
import com.telteno.mobile.sync.onboarding.OnboardingActivity;
import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DeviceDownloader;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.ResultCallback;
import com.telteno.mobile.sync.versioncheck.VersionCheckActivity;

import java.util.UUID;

/**
 * Startup activity.
 * 
 */
public class StartupActivity extends FragmentActivity implements ResultCallback {

    /**
     * Log tag.
     */
    private static final String TAG = StartupActivity.class.getSimpleName();
    
    Context context;
    
    /**
     * A flag which signals whether the app open event has been tracked.
     */
    private static boolean analyticsStarted = false;
    
    /**
     * URL scheme path.
     */
    private static Uri urlScheme = null;
    
    /**
     * Set when this run created the installation id, and kept through the cloud configuration
     * hand-off until the FIRST_USE event is tracked, so that event is sent once.
     */
    private static boolean firstUse = false;

    /**
     * A flag which signals that own device check must be done before other startup processing.
     */
    private static boolean ownDeviceCheckPending = false;
    
    /**
     * A flag which signals that own device download is started.
     */
    private static boolean ownDeviceDownloadStarted = false;
    
    /**
     * Saved information about if cloud configuration has already been requested.
     */
    private static boolean cloudConfigRequested = false;
    
    /**
     * Posted 5000 ms after the identity provider query is launched when the intent says the
     * version check did not complete; it stays queued on the main looper even though this activity
     * finishes right after.
     */
    private final Runnable versionCheckRunnable = new StartupVersionCheckRunnable(this);

    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);
    	
    	Logger.logDebug(TAG, "onCreate");
        context = this;
        // Restores the link saved by onSaveInstanceState, since the static field alone is lost
        // when the process is killed.
        if (savedInstanceState != null && savedInstanceState.getString("StartupActivity.urlscheme") != null) {
            urlScheme = Uri.parse(savedInstanceState.getString("StartupActivity.urlscheme"));
        }
    	
        // In case that migration notification is forced open migration page if "Update" notification button was clicked.
        if (getResources().getBoolean(R.bool.BOOL_ANDROID_READ_ONLY_MIGRATION_UPDATE_BUTTON)) {
            Intent intent = getIntent();
            // On the migration action the page is opened and the activity finishes without any
            // startup processing; every other intent continues normally.
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.telteno.sync.StartActivity.migration.url")) {
                openMigrationPage();
                finish();
            } else {
                proceedStartup();
            }
        } else {
            proceedStartup();
        }
    }

    /**
     * If no app can handle the page URL, the failure is only logged and the caller carries on.
     */
    private void openMigrationPage() {
        Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.URL_ANDROID_READ_ONLY_MIGRATION_PAGE)));
        try {
            Logger.logDebug(TAG, "Open client download url");
            startActivity(newIntent);
        } catch (ActivityNotFoundException ex) {
            Logger.logError(TAG, "activity to open url was not found");
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.logDebug(TAG, "onNewIntent");
        
        // In case that migration notification is forced open migration page if "Update" notification button was clicked.
        if (getResources().getBoolean(R.bool.BOOL_ANDROID_READ_ONLY_MIGRATION_UPDATE_BUTTON)) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("com.telteno.sync.StartActivity.migration.url")) {
                // Unlike onCreate, the activity is not finished after opening the page here.
                openMigrationPage();
            } else {
                // proceedStartup reads link data and extras from getIntent(), so the new intent
                // must replace the old one first.
                setIntent(intent);
                proceedStartup();
            }
        } else {
            setIntent(intent);
            proceedStartup();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // urlScheme is static; saving it lets onCreate restore it in a recreated process.
        if (urlScheme != null) {
            outState.putString("StartupActivity.urlscheme", urlScheme.toString());
        }
        super.onSaveInstanceState(outState);
    }

    private void proceedStartup() {
        Logger.logDebug(TAG, "proceedStartup");
        // A missing installation id marks the first run; a random UUID is stored and firstUse is
        // raised.
        if (ClientPreferences.getInstallationId() == null) {
            String id = UUID.randomUUID().toString();
            ClientPreferences.setInstallationId(id);
            firstUse = true;
        }
        // New link data replaces urlScheme, but an intent without data keeps whatever link an
        // earlier run stored.
        if (this.getIntent().getData() != null) {
            urlScheme = this.getIntent().getData();
        }
        Logger.logDebug(TAG, "wrapper init");
        // Any exception from analytics setup is logged and swallowed, so startup continues without
        // tracking.
        try
        {
            AnalyticsWrapper.initialize(getApplicationContext());
            AnalyticsWrapper.trackOmnitureEvent(ClientPreferences.getLoginEmail());
            AnalyticsWrapper.initOmniture(getApplicationContext());
            SyncApplication.configureAnalytics();
            Logger.logDebug(TAG, "Analytics initialized successfully.");
        }
        catch (Exception ex)
        {
            Logger.logDebug(TAG, "Analytics initialization failed: " + ex.getLocalizedMessage());
        }
        
        // Cloud configuration is fetched first when enabled and either not yet requested in this
        // process or the stored attempt time is -1; this activity then finishes, and
        // cloudConfigRequested stops the next pass from requesting it again unless the attempt
        // time is still -1.
        if (getResources().getBoolean(R.bool.BOOL_CLOUD_CONFIGURATION_ENABLED)
                && (cloudConfigRequested == false || ClientPreferences.getCloudConfigDownloadAttemptTime() == -1))
        {
            // download cloud configuration before proceeding
            Intent newIntent = new Intent(StartupActivity.this, CloudConfigurationDownloadActivity.class);

            newIntent.putExtra("com.telteno.sync.extra.cloudconfigurationdownload.start", true);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newIntent);
            finishWithoutAnimation();

            cloudConfigRequested = true;
        }
        else
        {
            // Starred states are cleared only when the intent does not carry the version check
            // completion extra.
            if (!getIntent().hasExtra("com.telteno.sync.extra.versioncheck.complete"))
            {
                getApplication();
                SyncApplication.clearStarredStates();
            }
        				
			if (firstUse) {
			    AnalyticsWrapper.trackEvent(AnalyticsEvent.FIRST_USE);
			    firstUse = false;
			}
			
			// If tracking is available for user, show opt-in question first.
            if (getResources().getBoolean(R.bool.BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER))
            {
                // Until the opt-in preference is true, VersionCheckActivity opens with the opt-in
                // extra and startup stops here, so none of the later screens are reached.
                Context appContext = SyncApplication.getAppContext();
                if (!appContext.getSharedPreferences(ClientPreferences.getPrefsFileName(appContext),
                        Context.MODE_PRIVATE).getBoolean("tracking.optin.acceptance", false)) {
                    if (getResources().getBoolean(R.bool.BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER)) {
                        Intent newIntent = new Intent(StartupActivity.this, VersionCheckActivity.class);
                        newIntent.putExtra("com.telteno.sync.tracking.opt.in", true);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(newIntent);
                    }
                    finishWithoutAnimation();
                    return;
                }
            }
            
			// analyticsStarted makes trackAppOpened fire once; it is cleared again when startup
			// reaches the logged-in main path, so the launch after that is tracked anew.
			if (!analyticsStarted) {
			    AnalyticsWrapper.trackAppOpened();
			    analyticsStarted = true;
			}
			
			if (ClientPreferences.isEulaAccepted() == false)
			{
			    // Without network nothing is started here, isNetworkAvailable shows the connection
			    // error instead, and the activity still finishes below.
			    if (isNetworkAvailable())
			    {
			        Intent newIntent = new Intent(StartupActivity.this, EulaActivity.class);
			        newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(newIntent);
			    }
			}
			else if (!ClientPreferences.getPrefs().getBoolean("onboarding.complete", false) && SyncApplication.hasOnboardingPages())
			{
			    // Onboarding runs once the EULA is accepted, until its completion preference is
			    // set, and only if the app has onboarding pages.
			    Intent oboardingIntent = new Intent(StartupActivity.this, OnboardingActivity.class);
			    oboardingIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    startActivity(oboardingIntent);
			}
			else if (ClientPreferences.getOneIdToken(this).length() != 0 && ClientPreferences.getUuid().length() != 0)
			{
			    // An incomplete device setup sends the user to the wizard and drops any pending
			    // own-device check.
			    if (!ClientPreferences.isDeviceReadyForUpload()) {
			        if (isNetworkAvailable()) {
			            ownDeviceCheckPending = false;
			            Logger.logDebug(TAG, "Some user settings not yet defined, show wizard");
			            startTargetActivity(AutoBackupWizardActivity.class);
			        }
			    } else {
			        // The check reuses the fragment tagged deviceDownloader if one exists,
			        // ownDeviceDownloadStarted keeps repeated passes from starting a second
			        // request, and the return skips finishWithoutAnimation so this activity stays
			        // alive for onResult.
			        if (ownDeviceCheckPending) {
			            FragmentManager fm = getSupportFragmentManager();
			            DeviceDownloader deviceDownloader = (DeviceDownloader) fm.findFragmentByTag("deviceDownloader");
			            if (deviceDownloader == null) {
			                SyncApplication application = (SyncApplication) SyncApplication.getAppContext();
			                deviceDownloader = new DeviceDownloader(application.getBackendApi(), this);
			                fm.beginTransaction().add(deviceDownloader, "deviceDownloader").commit();
			            }
			            if (!ownDeviceDownloadStarted) {
			                ownDeviceDownloadStarted = true;
			                deviceDownloader.setPath(ClientPreferences.getDeviceId());
			                deviceDownloader.startRequest();
			            }
			            return;
			        }
		            
                    analyticsStarted = false;
                    // A backupsettings link is consumed by clearing urlScheme, so it opens
                    // settings only once.
                    if (urlScheme != null && "backupsettings".equalsIgnoreCase(urlScheme.getHost())) {
                        urlScheme = null;
                        // If not logged in, just show main screen.
                        if (ClientPreferences.getOneIdToken(this).length() > 0) {
                            SettingsPreferenceActivity.start(this, null);
                            Logger.logDebug(TAG, "Opening autobackup settings due to url scheme.");
                        }
                    } else {
                        // When this activity is not the task root and startupFlag is set,
                        // MainActivity starts directly with the intent's extras, skipping the
                        // daily version check in startTargetActivity.
                        if (!isTaskRoot() && SyncApplication.startupFlag) {
                            Logger.logDebug(TAG, "StartupActivity is not root so resume the task.");
                            Intent settingsIntent = new Intent(StartupActivity.this, MainActivity.class);
                            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            settingsIntent.putExtras(getIntent()); // pass extras to the newly created MainActivity
                            startActivity(settingsIntent);
                        } else {
                            Logger.logDebug(TAG, "Starting MainActivity.");
                            startTargetActivity(MainActivity.class);
                        }
                    }
			    }
			}
			else
			{
			    if (isNetworkAvailable())
			    {
			        //User is not logged in, own device check is required.
			        ownDeviceCheckPending = true;
			        // Without the completion extra a version check starts first; with it the
			        // identity provider query opens, and a false value also schedules
			        // versionCheckRunnable.
			        if (!getIntent().hasExtra("com.telteno.sync.extra.versioncheck.complete"))
			        {
			            Logger.logDebug(TAG, "Start immediate version check");
			            Intent newIntent = new Intent(StartupActivity.this, VersionCheckActivity.class);
			            newIntent.putExtra("com.telteno.sync.extra.versioncheck.start", true);
			            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            startActivity(newIntent);
			        }
			        else
			        {
			            Intent newIntent = new Intent(StartupActivity.this, IdPQueryActivity.class);
			            newIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		                startActivity(newIntent);
			            if (!getIntent().getBooleanExtra("com.telteno.sync.extra.versioncheck.complete", true))
                        {
                            Handler handler = new Handler();
			                handler.postDelayed(versionCheckRunnable, 5000);
                        }
			        }

			    }
			}
			// Every branch that does not return above ends here, finishing without an exit
			// animation.
			finishWithoutAnimation();
        }
    }

    /**
     * Opens activityClass, but when the last version check is older than 86400000 ms (24 hours) it
     * first routes through VersionCheckActivity: to start a check if the intent lacks the
     * completion extra, or with the upgrade extra if that extra is false. For example, a check 25
     * hours old with the extra set to true still opens activityClass and passes on the intent's
     * extras.
     */
    private void startTargetActivity(Class activityClass) {
        long currentTime = System.currentTimeMillis();
        long ageOfCheck = currentTime - ClientPreferences.getVersionLatestChecked();
        if (ageOfCheck > 86400000L) {
            if (!getIntent().hasExtra("com.telteno.sync.extra.versioncheck.complete"))
            {
                Logger.logDebug(TAG, "Version check interval reached, start immediate version check");
                Intent newIntent = new Intent(StartupActivity.this, VersionCheckActivity.class);
                newIntent.putExtra("com.telteno.sync.extra.versioncheck.start", true);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(newIntent);
            }
            else
            {
                if (!getIntent().getBooleanExtra("com.telteno.sync.extra.versioncheck.complete", true))
                {
                    Intent newIntent = new Intent(StartupActivity.this, VersionCheckActivity.class);
                    newIntent.putExtra("com.telteno.sync.extra.versioncheck.upgrade", true);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(newIntent);
                }
                else
                {
                    Intent newIntent = new Intent(StartupActivity.this, activityClass);
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    newIntent.putExtras(getIntent()); // pass extras to the newly created main activity
                    startActivity(newIntent);
                }
            }
        } else {
            Intent newIntent = new Intent(StartupActivity.this, activityClass);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            newIntent.putExtras(getIntent()); // pass extras to the newly created main activity
            startActivity(newIntent);
        }
    }

    /**
     * Returns false when there is no active network, or when the Wi-Fi-only preference is on and
     * the active network is not Wi-Fi, such as mobile data; either case also shows a connection
     * error screen built with the login-failed error class.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean valid = true;
        
        if (activeNetwork == null) {
            valid = false; // no network connectivity at all
            SyncException exception = new SyncException("No network connection.", SyncErrorType.NO_NETWORK);
            ApplicationSyncError error = new ApplicationSyncError(ApplicationSyncError.buildApplicationErrorIntent(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, exception));
            ConnectionLostActivity.showErrorForBroadcast(error, this);
        } else if (ClientPreferences.isWifiOnly() && !(activeNetwork != null && ConnectivityManager.TYPE_WIFI == activeNetwork.getType())) {
            valid = false; // no WiFi connectivity
            SyncException exception = new SyncException("No WiFi connection.", SyncErrorType.NO_WIFI);
            ApplicationSyncError error = new ApplicationSyncError(ApplicationSyncError.buildApplicationErrorIntent(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, exception));
            ConnectionLostActivity.showErrorForBroadcast(error, this);
        }
        return valid;
    }

    /**
     * A null result unregisters the device; either way both check flags are cleared and the
     * fragment is removed before proceedStartup runs again, which then takes the normal logged-in
     * path. commitAllowingStateLoss lets the removal go through even after state was saved.
     */
    @Override
    public final void onResult(DeviceFolder result) {
        Logger.logDebug(TAG, "Own device check succeed");
        if (result == null) {
            ClientPreferences.unregisterDevice(true);
        }
        ownDeviceDownloadStarted = false;
        ownDeviceCheckPending = false;
        
        FragmentManager fm = getSupportFragmentManager();
        DeviceDownloader deviceDownloader = (DeviceDownloader) fm.findFragmentByTag("deviceDownloader");
        if (deviceDownloader != null) {
            fm.beginTransaction().remove(deviceDownloader).commitAllowingStateLoss();
        }
        
        // Continue startup processing.
        proceedStartup();
    }
    
    /**
     * Finish activity without finishing animation.
     */
    private void finishWithoutAnimation()
    {
        // Zero animation resources suppress the exit transition for the finish that follows.
        overridePendingTransition(0, 0);
        finish();
    }
    
    /**
     * Reset boolean marking cloud configuration to be requested.
     */
    public static void resetCloudConfigRequested()
    {
        cloudConfigRequested = false;
    }
}
