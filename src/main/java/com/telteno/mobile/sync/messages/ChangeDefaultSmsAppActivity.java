/*
 * Activity that changes the system default SMS app through the platform's change-default dialog
 * and can later hand the role back. With action "actDefault" it saves the current default package
 * in ClientPreferences and asks for this app to become the default. With "restore" it asks for the
 * saved package instead. The dialog's result code becomes this activity's result, and the activity
 * then finishes. Static helpers check whether this app holds the role and, when restoring, show an
 * error dialog if no earlier app was saved or it is no longer installed.
 */
package com.telteno.mobile.sync.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Activity handling the default SMS application change procedure for KitKat and later.
 * @see android.provider.Telephony.Sms
 */
public class ChangeDefaultSmsAppActivity extends FragmentActivity {

    private static final String logTag = ChangeDefaultSmsAppActivity.class.getSimpleName();

    /**
     * Package of the system default SMS app as read in onCreate; it is null when no default is
     * set.
     */
    private String defaultSmsPackage = null;
    private String ownPackage = null;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Telephony.Sms default-package APIs only exist from KitKat on, so older devices
        // finish at once without setting a result.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Logger.logDebug(logTag, "Ignoring activity creation as API level is " + Build.VERSION.SDK_INT);
            finish();
            return;
        }

        // The request is sent only on first creation. A recreated activity does not send it again
        // and waits for onActivityResult.
        if (savedInstanceState == null) {
            String action = getIntent().getAction();

            // A missing action is treated as a programming error through a JUnit assertion.
            if (FileUtils.isEmpty(action)) {
                Assert.fail("No ACTION -parameter provided.");
                return;
            }

            Context context = getApplicationContext();

            defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);
            ownPackage = context.getPackageName();

            if (action.equals("actDefault")) {
                // Store the previous value.
                if (ownPackage.equals(defaultSmsPackage)) {
                    // If this app is already the default, there is nothing to save or request, and
                    // RESULT_OK lets the caller continue as if the change had succeeded.
                    Logger.logDebug(logTag, "Already is the default SMS app.");
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    // The current package is saved before the change is requested, so
                    // restoreDefaultSmsApp can later find it.
                    ClientPreferences.setDefaultSmsApp(defaultSmsPackage);
                    // Reads the preference back to confirm it matches; a null previous default
                    // passes, since there is nothing to compare.
                    Assert.assertTrue("Failed to save current default SMS app package name.",
                                      defaultSmsPackage == null ||
                                      (!FileUtils.isEmpty(ClientPreferences.getDefaultSmsApp()) &&
                                       defaultSmsPackage.equals(ClientPreferences.getDefaultSmsApp())));
                    requestDefaultSmsApp(ownPackage);
                }
            } else if (action.equals("restore")) {
                // restoreDefaultSmsApp starts this action only after checking that the saved
                // package is non-empty and still installed.
                requestDefaultSmsApp(ClientPreferences.getDefaultSmsApp());
            }
        }
    }

    /**
     * Opens the system change-default dialog for the given package with request code 47790, which
     * onActivityResult uses to recognise the reply.
     */
    private void requestDefaultSmsApp(final String applicationPackage) {
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, applicationPackage);
        startActivityForResult(intent, 47790, new Bundle());
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // The dialog's result code is forwarded unchanged, so the caller can see whether the user
        // accepted the change.
        if (47790 == requestCode) {
            setResult(resultCode);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Compares this app's package name with the system default; a null default gives false.
     */
    public static boolean isDefaultSmsApp() {
        Context context = SyncApplication.getAppContext();
        String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(context);

        return context.getPackageName().equals(defaultSmsPackage);
    }

    /**
     * Does nothing unless an activity is given and this app currently holds the default SMS role.
     */
    static public void restoreDefaultSmsApp (FragmentActivity activity) {
        if (activity == null ||
            !isDefaultSmsApp()) {
            return;
        }

        String previousDefaultSmsApp = ClientPreferences.getDefaultSmsApp();
        if (FileUtils.isEmpty(previousDefaultSmsApp)) {
            // No previous default SMS app was stored.
            showNoSmsAppDialog(activity);
        } else {
            // Let's check that the previous default SMS app is still installed.
            if (isPackageInstalled(previousDefaultSmsApp)) {
                // Starts this activity with action "restore", which requests the saved package in
                // onCreate. Because startActivity is used, the outcome is not reported back to the
                // caller.
                Intent intent = new Intent(activity, ChangeDefaultSmsAppActivity.class);
                intent.setAction("restore");
                activity.startActivity(intent);
            } else {
                Logger.logDebug(logTag, "Previous default messaging application does not exist anymore.");
                showNoSmsAppDialog(activity);
            }
        }
    }

    /**
     * Returns true when PackageManager finds the package. A NameNotFoundException is logged and
     * the method returns false.
     */
    static public boolean isPackageInstalled (String packageName) {
        boolean result = false;

        PackageManager packageManager = SyncApplication.getAppContext().getPackageManager();

        try {
            PackageInfo packageInfo =
                    packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);

            Logger.logDebug(logTag, "Default SMS app: " + packageInfo.packageName);

            if (packageInfo != null)
                result = true;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logDebug(logTag, e.getMessage());
        }

        return result;
    }

    /**
     * Opens a detailed error dialog whose label is formatted with the product name; a null
     * activity is ignored.
     */
    static private void showNoSmsAppDialog (FragmentActivity activity) {
        if (activity == null)
            return;

        activity.startActivity(DialogActivity.createDetailedErrorIntent(activity,
                                                activity.getString(R.string.ERROR_MESSAGES_NO_SMS_APP_TITLE_ANDROID),
                                                String.format(activity.getString(R.string.ERROR_MESSAGES_NO_SMS_APP_LABEL),
                                                              activity.getString(R.string.PRODUCT_NAME)),
                                                null));
    }
}
