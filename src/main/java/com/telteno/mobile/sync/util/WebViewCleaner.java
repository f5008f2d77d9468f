/*
 * Clears saved form data and stored usernames and passwords from the app's WebView database, if an
 * instance is returned.
 */
package com.telteno.mobile.sync.util;

import android.webkit.WebViewDatabase;

import com.telteno.mobile.sync.SyncApplication;

public abstract class WebViewCleaner {
    public static void clearWebViewFormData() {
        final WebViewDatabase db = WebViewDatabase.getInstance(SyncApplication.getAppContext());

        if (db != null) {
            db.clearFormData();
            db.clearUsernamePassword();
        }
    }
}
