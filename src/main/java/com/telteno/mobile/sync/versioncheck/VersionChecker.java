package com.telteno.mobile.sync.versioncheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ClientVersionPolicy;
import com.telteno.mobile.backend.fsio.ListDataRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.net.HttpURLConnection;
import java.util.List;

/**
 * Class to check if current version is allowed to use or deprecated.
 */
public final class VersionChecker implements RequestCallback {

    /** Listener used when version check is completed with status */
    private VersionCheckListener listener = null;

    /** Backend for sending request */
    private LoginRequestManager backend = null;

    /** Operator used when querying application version information */
    private final String operatorId;

    /** Latest pending request */
    private ListDataRequest pending_request = null;

    /** Current used versio to be checked with server response */
    private String current_version = null;

    /** Context */ 
    private Context context = null;
    
    /**
     * Constructor
     * @param backend LoginRequestManager to be used with version check request
     * @param listener VersionCheckListener Listener for event when version check is completed
     * @param operatorId String operator id used in the version request
     */
    public VersionChecker(LoginRequestManager backend, VersionCheckListener listener, String operatorId) {
        this.backend = backend;
        this.listener = listener;
        this.operatorId = operatorId;
        context = SyncApplication.getAppContext();
    }

    /**
     * Checks if client application usage is ok for user.
     * Allowed versions are checked with file "files/client_versions.json".
     * The current version must not be older than the minimum version and
     * must not be listed as a blocked version.
     * @param version Current client version
     */
    public final void checkVersion(String version) {
        current_version = version;
        if(backend != null) {
            // With a null backend no request is sent and the listener is never called back.
            pending_request = new ListDataRequest(operatorId, "files/client_versions.json");
            backend.sendRequest(pending_request, this);
        }
    }
    
    /**
     * Callback from login manager when request is done. Process response and
     * call completion method.
     * @param request BackendRequest that was executed and can be used to get information
     * of successful execution state. ListDataRequest request holding results of version properties
     */
    @Override
    public void onRequestDone(BackendRequest request) {
        if(request.isSuccessful()) {
            // Verify that users version is not deprecated
            ClientVersionPolicy list = ((ListDataRequest)request).getList();
            String min_version = list.getMinimumVersion();
            try {
                // A comparison error, such as a non-numeric part or a null version, is caught
                // below and falls through to allowing use.
                if(compareVersions(current_version, min_version) >= 0) {
                    // Min version ok and users version is same or newer, check blocks
                    boolean blocked = false;
                    List<String> blocked_items = list.getBlockedVersions();
                    for(String blocked_version: blocked_items) {
                        // A blocked version must equal the current one part by part; "1.2" does
                        // not match "1.2.0", since the part counts differ.
                        if(compareVersions(current_version, blocked_version) == 0) {
                            Logger.logWarn("VersionCheck", "Current version is blocked");
                            blocked = true;
                            break;
                        }
                    }
                    handleResult(!blocked);
                }
                else {
                    Logger.logWarn("VersionCheck", "Current version is deprecated");
                    handleResult(false);
                }
                pending_request = null;
                return;
            }
            catch(Exception e) {
                Logger.logWarn("VersionCheck", "Version compare failed");
            }
        } else {
            // A missing version file (HTTP 404) means no policy is defined, so use is allowed like
            // any other failure.
            if (request.getStatusCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                Logger.logDebug("VersionCheck", "Version file not defined, allow application use");
            }
            else if(request.getFailure() != null) {
                Logger.logWarn("VersionCheck", "Version request failed: " + request.getFailure().getMessage());
            }
            else {
                Logger.logWarn("VersionCheck", "Version request failed");
            }
        }

        // Allow application use when the check could not be completed
        handleResult(true);
        pending_request = null;
    }

    private void handleResult(boolean status) {
        // Handle result via callback
        if (!status) {
            // A failed check resets the last-checked time to 0 and schedules no alarm, so the
            // check is not treated as done.
            ClientPreferences.setVersionLatestChecked(0);//update the last checked time

            if (!((SyncApplication)context).getLoginManager().isLoginNeeded()) {
                // Fire check version intent
                if (listener == null) {
                    Intent startActivity = VersionCheckActivity.createIntent(context);
                    startActivity.putExtra("com.telteno.sync.extra.versioncheck.upgrade", "upgrade");
                    context.startActivity(startActivity);
                }
            }
            else {
                // Any user who is not logged in is sent to the logout path, whether or not a
                // listener is set.
                Intent startActivity = VersionCheckActivity.createIntent(context);
                startActivity.putExtra("com.telteno.sync.extra.versioncheck.logout", "logout");
                context.startActivity(startActivity);
            }
        }
        else {
            ClientPreferences.setVersionLatestChecked(System.currentTimeMillis());
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intentToFire = new Intent(context, VersionCheckAlarmReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 564756, intentToFire, 0);

            // The earlier alarm is cancelled first so that only one daily check is pending; both
            // PendingIntents use the same request code and target.
            alarmMgr.cancel(pendingIntent);
            intentToFire = new Intent(context, VersionCheckAlarmReceiver.class);
            pendingIntent = PendingIntent.getBroadcast(context, 564756, intentToFire, 0);
            // 86400000 ms = 24 h × 60 min × 60 s × 1000 ms; RTC does not wake the device, so the
            // broadcast may arrive late.
            alarmMgr.set(AlarmManager.RTC,
                    System.currentTimeMillis()
                            + 86400000L, pendingIntent);
        
        }
        
        if (listener != null) {
            // When used with listener, all messaging is done with callback
            listener.onVersionCheckComplete(status);
        }
    }

    /**
     * Compare two versions and define version order
     * @param version First version to compare with
     * @param compare_with Second version to compare with
     * @return int Value greater than or equal to zero, if version is later or equal version to compare_with,
     * or negative value if version is older than compare_with
     * @throws Exception
     */
    private static int compareVersions(String version, String compare_with) throws Exception {
        // Versions are dot-separated; equal leading parts are skipped and the first differing part
        // is compared as an integer, for example 1.10 against 1.9 gives 10 − 9 = 1.
        String[] comparisons = version.split("\\.");
        String[] comparisonsExpected = compare_with.split("\\.");
        int i, j;

        // Find first differing version level
        for (i = 0; i < comparisonsExpected.length && i < comparisons.length; ++i) {
            // This is a string comparison, so "01" and "1" count as differing and are then
            // compared numerically as equal, giving 0.
            if (!comparisonsExpected[i].equals(comparisons[i])) {
                break;
            }
        }

        if (i < comparisonsExpected.length && i < comparisons.length) {
            // Differing parts found, compare numerically
            try {
                j = Integer.valueOf(comparisons[i]) - Integer.valueOf(comparisonsExpected[i]);
            }
            catch (NumberFormatException e) {
                throw new Exception();
            }
        }
        else {
            // Compare 1.0.[compare-1] and 1.0.[compare-2] or similar
            j = comparisons.length - comparisonsExpected.length;
        }

        return j;
    }
}
