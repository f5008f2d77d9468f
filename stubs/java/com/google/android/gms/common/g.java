// Stand-in for Play services' availability util (obfuscated g; not served here): looks for the Play services package.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class g {
    /** isGooglePlayServicesAvailable: 0 success, 1 missing, 3 disabled. */
    public static int a(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.google.android.gms", 0);
            // Skips the real version and signature checks, so never 2 or 9.
            return info.enabled ? 0 : 3;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** isUserRecoverableError: missing, update required, disabled, invalid. */
    public static boolean b(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }

    /** getErrorDialog: null when the user cannot mend the error. */
    public static Dialog a(int errorCode, Activity activity) {
        if (!b(errorCode)) {
            return null;
        }
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode).create();
    }
}
