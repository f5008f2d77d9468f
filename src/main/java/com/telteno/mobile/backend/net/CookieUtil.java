/*
 * Offers two static helpers: one takes the first capturing group of a regex match and cuts it at
 * the first semicolon, and the other removes every cookie from the WebView CookieManager after
 * making sure a CookieSyncManager instance exists.
 */
package com.telteno.mobile.backend.net;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telteno.mobile.sync.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CookieUtil {

    /**
     * The regex needs at least one capturing group. No match returns null. A group of "abc;path=/"
     * returns "abc". Because the check is pos > 0, a group that starts with a semicolon, such as
     * ";x", is returned whole.
     */
    public static String findFirstGroup(final String input, final String regex) {
        final Pattern p = Pattern.compile(regex);
        final Matcher m = p.matcher(input);
        final String content;
        if (m.find()) {
            content = m.group(1);
            final int pos = content.indexOf(";");
            if (pos > 0) {
                return content.substring(0, pos);
            }
        } else {
            content = null;
        }
        return content;
    }

    /**
     * Removes all cookies.
     */
    @SuppressWarnings("deprecation")
    public static void clearCookies(final Context context) {
        Logger.logDebug("CookieUtil", "clearCookies");

        try {
            // throws if no instance has been created yet
            CookieSyncManager.getInstance();
        } catch (IllegalStateException ise) {
            // Creates the missing instance so that the later getInstance call succeeds.
            CookieSyncManager.createInstance(context);
            CookieSyncManager.getInstance();
        } finally {
            // Runs in finally, so the cookies are removed both when the sync manager already
            // existed and when it had to be created.
            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
        }
    }
}
