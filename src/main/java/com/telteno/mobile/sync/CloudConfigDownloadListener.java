/*
 * Handles the outcome of a cloud configuration download. The result name is always logged, but
 * only a FileFound result with JSON is stored in preferences, after which the cached configuration
 * is cleared and analytics is configured again.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.sync.cloudconfiguration.CloudConfigListener;
import com.telteno.mobile.sync.cloudconfiguration.CloudConfigResult;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CloudConfiguration;
import com.telteno.mobile.sync.util.Logger;

import org.json.JSONObject;

final class CloudConfigDownloadListener implements CloudConfigListener {
    final SyncApplication application;

    CloudConfigDownloadListener(SyncApplication application) {
        this.application = application;
    }

    @Override
    public final void onConfigResult(CloudConfigResult result, JSONObject jsonObject) {
        Logger.logDebug("SyncApplication", "Cloud configuration periodic download complete with result: " + result.name());
        // Any other result, or a null object, leaves the stored configuration untouched.
        if (result == CloudConfigResult.FileFound && jsonObject != null) {
            ClientPreferences.setCloudConfiguration(jsonObject);
            CloudConfiguration.clearCache();
            SyncApplication.configureAnalytics();
        }
    }
}
