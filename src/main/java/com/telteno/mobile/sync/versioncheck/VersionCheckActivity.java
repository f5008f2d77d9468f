/*
 * Shows one of several dialogs or starts a version check, chosen in onResume by which extra the
 * current intent carries: logout, client upgrade, store failure, check start or tracking opt-in.
 * These are tested in that order, so at most one runs per resume. The upgrade and retry dialogs
 * send the user to the app store through startActivityForResult, and onActivityResult sets
 * storeFailed so that the next onResume offers a retry. A start extra builds a VersionChecker with
 * this activity as its listener, which reports back through onVersionCheckComplete; that method
 * hands the boolean status to StartupActivity and finishes. Each handled extra is removed from the
 * intent so a later resume does not repeat it.
 */
package com.telteno.mobile.sync.versioncheck;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.LogoutHelper;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartupActivity;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

/**
 * Version check activity to show dialog and redirect user to application store.
 */
public class VersionCheckActivity extends FragmentActivity implements VersionCheckListener {

    /** Activity TAG used in logs **/
    private static final String TAG = "VersionCheckActivity";
    
    /**
     * Request code used for both store launches; onActivityResult acts only when this code comes
     * back.
     */
    private static final int ACTVITY_RESULT_DOWNLOAD_APPLICATION = 313;

    /**
     * Set by onActivityResult when the store activity returns without RESULT_OK; the next onResume
     * then shows the retry dialog even without a fail extra.
     */
    private boolean storeFailed = false;
    
    /**
     * On create method to construct screen layout.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        // USE DUMMY XML LAYOUT TO PREVENT EMPTY ACTIVITY
        setContentView(R.layout.idpquery);
    }
    
    /**
     * New intent defined method to set intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so the following onResume reads the new extras; without it,
        // getIntent would keep returning the intent the activity was first created with.
        setIntent(intent);
    }

    /**
     * On resume function to display version check dialog.
     *
     */
    @Override
    protected void onResume() {
        super.onResume();
        
        Intent intent = getIntent();
        // The branches are exclusive and checked in priority order, so a logout extra hides any
        // upgrade, fail or start extra on the same intent.
        if(intent.hasExtra("com.telteno.sync.extra.versioncheck.logout")) {
            // Logout user
            LogoutHelper.logout(this);
            // Removing the extra from the same intent object that getIntent returns keeps the next
            // onResume from logging out again.
            intent.removeExtra("com.telteno.sync.extra.versioncheck.logout");
        }
        else if (intent.hasExtra("com.telteno.sync.extra.versioncheck.upgrade")){
            // Show client upgrade dialog
            String dialog_title = getResources().getString(R.string.ERROR_DISALLOWED_CLIENT_VERSION_TITLE);
            String dialog_message = getResources().getString(R.string.ERROR_DISALLOWED_CLIENT_VERSION_MESSAGE);
            String button_text = getResources().getString(R.string.ERROR_DISALLOWED_CLIENT_VERSION_BUTTON_WP8);

            // Only the neutral button of this one-button dialog leads to the store; any other
            // result finishes the activity.
            SyncDialog.showOneButtonDialog(this,
                    String.valueOf(System.currentTimeMillis()),
                    dialog_title, dialog_message, button_text,
                new SyncDialogListener() {
                    public final void onSyncResult(int value) {
                        
                        if (value == DialogInterface.BUTTON_NEUTRAL) {
                            String packagename = getApplicationContext().getPackageName();
                            Intent store_intent = new Intent(Intent.ACTION_VIEW);
                            try {
                                // PRIORITY 1; Open application store
                                store_intent.setData(Uri.parse("market://details?id=" + packagename));
                                startActivityForResult(store_intent, ACTVITY_RESULT_DOWNLOAD_APPLICATION);
                            }
                            catch (ActivityNotFoundException e) {
                                // PRIORITY 2; Open in browser
                                try {
                                    Logger.logDebug(TAG, "Store app not installed, use browser instead");
                                    // The fallback reuses the same ACTION_VIEW intent with new
                                    // data: the URL_ANDROID_STORE string resource with the package
                                    // name appended.
                                    store_intent.setData(Uri.parse(getResources().getString(R.string.URL_ANDROID_STORE) + packagename));
                                    startActivityForResult(store_intent, ACTVITY_RESULT_DOWNLOAD_APPLICATION);
                                }
                                catch (ActivityNotFoundException f) {
                                    // FAIL; Nothing we can do
                                    Logger.logDebug(TAG, "Could not open store");
                                }
                            }
                        }
                        else {
                            finish();
                        }
                    }
            });

            // Removed right after the dialog is shown, so returning from the store does not show
            // the upgrade dialog again; a failed store visit instead reaches the fail branch
            // through storeFailed.
            intent.removeExtra("com.telteno.sync.extra.versioncheck.upgrade");
        }
        else if(intent.hasExtra("com.telteno.sync.extra.versioncheck.fail") || storeFailed) {
            // Show version check failed
            storeFailed = false;
            // storeFailed was cleared just above, so this retry dialog appears once per failed
            // store return unless a fail extra arrives again.
            String dialog_title = getResources().getString(R.string.PURCHASE_CANNOT_CONTACT_STORE_TITLE_ANDROID);
            String dialog_message = getResources().getString(R.string.PURCHASE_CANNOT_CONTACT_STORE_DESCRIPTION);
            String button_text_retry = getResources().getString(R.string.ACTION_RETRY_TITLE);
            String button_text_cancel = getResources().getString(R.string.CANCEL_ITEM_TITLE);

            SyncDialog.showTwoButtonDialog(this,
                    String.valueOf(System.currentTimeMillis()),
                    dialog_title, dialog_message,
                    button_text_retry, button_text_cancel,
                    new SyncDialogListener() {
                        public final void onSyncResult(int value) {

                            // Retry repeats the same store-then-browser launch as the upgrade
                            // dialog; cancel or any other result finishes the activity.
                            if (value == DialogInterface.BUTTON_POSITIVE) {
                                String packagename = getApplicationContext().getPackageName();
                                Intent store_intent = new Intent(Intent.ACTION_VIEW);
                                try {
                                    // PRIORITY 1; Open application store
                                    store_intent.setData(Uri.parse("market://details?id=" + packagename));
                                    startActivityForResult(store_intent, ACTVITY_RESULT_DOWNLOAD_APPLICATION);
                                }
                                catch (ActivityNotFoundException e) {
                                    // PRIORITY 2; Open in browser
                                    try {
                                        Logger.logDebug(TAG, "Store app not installed, use browser instead");
                                        store_intent.setData(Uri.parse(getResources().getString(R.string.URL_ANDROID_STORE) + packagename));
                                        startActivityForResult(store_intent, ACTVITY_RESULT_DOWNLOAD_APPLICATION);
                                    }
                                    catch (ActivityNotFoundException f) {
                                        // FAIL; Nothing we can do
                                        Logger.logDebug(TAG, "Could not open store");
                                    }
                                }
                            }
                            else {
                                finish();
                            }
                        }
                    });

            // Once this extra is removed, only storeFailed can bring this dialog back.
            intent.removeExtra("com.telteno.sync.extra.versioncheck.fail");
        }
        else {
            // When neither the start extra nor the tracking extra is present, this resume does
            // nothing, for example after every extra has already been consumed.
            if(intent.hasExtra("com.telteno.sync.extra.versioncheck.start")) {
                VersionCheckListener listener = this;
                // Because this activity is passed as the listener, VersionChecker does not launch
                // its own upgrade intent and the result arrives in onVersionCheckComplete.
                VersionChecker version_checker = new VersionChecker(((SyncApplication)SyncApplication.getAppContext()).getBackendApi(), listener, getString(R.string.OPERATOR_ID));
                // The version compared against the server policy is the one stored in
                // ClientPreferences.
                version_checker.checkVersion(ClientPreferences.getAppVersion(getApplicationContext()));
                intent.removeExtra("com.telteno.sync.extra.versioncheck.start");
            } else if (intent.hasExtra("com.telteno.sync.tracking.opt.in")) {
                SyncDialog.showTwoButtonDialog(
                    this,
                    String.valueOf(System.currentTimeMillis()),
                    getString(R.string.APP_TRACKING_TITLE_ANDROID),
                    getString(R.string.APP_TRACKING_DESCRIPTION),
                    getString(R.string.YES),
                    getString(R.string.NO),
                    new SyncDialogListener() {
                        @Override
                        public void onSyncResult(int id) {
                            // Only the positive button turns tracking on; a negative answer or any
                            // other dialog result turns it off.
                            if (id == DialogInterface.BUTTON_POSITIVE) {
                                ClientPreferences.setTrackingActive(true);
                            } else {
                                ClientPreferences.setTrackingActive(false);
                            }
                            // Records that the question was answered, whichever choice was made.
                            ClientPreferences.markTrackingOptIn();

                            Intent loginIntent = new Intent(VersionCheckActivity.this, StartupActivity.class);
                            // CLEAR_TOP removes any activities above an existing StartupActivity
                            // in the task; this activity finishes itself right after.
                            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            VersionCheckActivity.this.startActivity(loginIntent);
                            VersionCheckActivity.this.finish();
                        }

                    });

            }
        }
    }

    /**
     * Activity result callback method
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the store request code is handled, and any other request code is ignored.
        switch (requestCode) {
            case ACTVITY_RESULT_DOWNLOAD_APPLICATION:
                // Handled Application store download result, show version check dialog again if required
                if(resultCode != RESULT_OK) {
                    // Any result other than RESULT_OK marks the visit as failed, and the retry
                    // dialog then comes from the next onResume.
                    this.storeFailed = true;
                }
                else {
                    // A successful store visit ends this activity.
                    this.finish();
                }
                break;
        }
    }    
      
    /**
     * Create version check Intent to launch activity
     * @param context
     * @return Intent to launch VersionCheckActivity
     */
    public static Intent createIntent(Context context) {
        // NEW_TASK is needed because VersionChecker starts this activity from the application
        // context rather than from an activity; OR-ing with getFlags keeps any flags already set.
        Intent intent = new Intent(context, VersionCheckActivity.class);

        // Forward intent handling as new
        intent.setFlags(intent.getFlags()
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        return intent;
    } 
    

    /**
     * Finish specific actions for version check activity. Launch StartupActivity with status.
     * @param status Version check status
     */
    @Override
    public final void onVersionCheckComplete(boolean status) {
        Logger.logDebug(TAG, "VersionCheckComplete: " + status);

        Intent startActivity = new Intent(this, StartupActivity.class);
        // StartupActivity receives the status under this extra: true when the check passed or
        // could not be completed, and false for a deprecated or blocked version.
        startActivity.putExtra("com.telteno.sync.extra.versioncheck.complete", status);
        // CLEAR_TOP reuses an existing StartupActivity in the task and clears the activities above
        // it, after which this activity finishes.
        startActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startActivity);
        finish();
    }
}
