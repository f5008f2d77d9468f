/*
 * Checks whether the app is in the foreground by asking the ActivityManager for the running
 * processes and looking for one with foreground importance whose name equals the package name.
 */
package com.telteno.mobile.sync.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public abstract class ForegroundChecker {

    /**
     * True when this app's process runs with foreground importance.
     */
    public static boolean isAppInForeground(Context context) {
        final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is taken as not in the foreground.
        if (processes == null) {
            return false;
        }
        final String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
