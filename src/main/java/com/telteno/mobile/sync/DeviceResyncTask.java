/*
 * At most once per five minutes, asks the backend to resynchronize the data of every cloud device
 * folder known to SyncDatabase. refresh scans the device map, collects folders whose isCloud is
 * true and sends them as one DeviceBatchJobsCommand with RESYNCHRONIZE_DATA. If none qualify, it
 * records success at once. Like AccountInfoSync, it shares currentRequest, pendingRunnable and the
 * handler from SyncTask, and a DeviceResyncRunnable retries refresh once the interval has elapsed.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.devices.DeviceBatchJobsCommand;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderBatchRequest;
import com.telteno.mobile.backend.fsio.devices.DeviceOperation;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class DeviceResyncTask extends SyncTask implements RequestCallback {

    static final String TAG = DeviceResyncTask.class.getSimpleName();

    private final long refreshIntervalMillis;
    private long lastRefreshMillis;
    private long lastSuccessMillis;

    public DeviceResyncTask(LoginRequestManager requestManager) {
        super(requestManager);

        // 300000 ms is five minutes, used both for the due check and as the retry delay.
        refreshIntervalMillis = 300000L;
    }

    public final void refresh() {
        if (currentRequest == null) {
            long now = System.currentTimeMillis();
            if (isRefreshDue(now, lastRefreshMillis, lastSuccessMillis, refreshIntervalMillis)) {
                Map devices = SyncDatabase.getDevicesByDataFolder();

                // Stays null when no device is a cloud device, which later selects the branch that
                // sends nothing.
                List listCloudDevice = null;
                Iterator iterator = devices.entrySet().iterator();
                while (iterator.hasNext()) {
                    DeviceFolder df = (DeviceFolder) ((Map.Entry) iterator.next()).getValue();
                    // A null value in the device map fails this JUnit assertion and throws
                    // AssertionFailedError.
                    Assert.assertNotNull(df);
                    if (df.isCloud()) {
                        if (listCloudDevice == null) {
                            listCloudDevice = new ArrayList();
                        }
                        listCloudDevice.add(df);
                    }
                }

                // Recorded before sending, so after a failed request the next send still waits
                // until this time plus the interval.
                lastRefreshMillis = now;
                Logger.logDebug(TAG, "all devices: " + devices.size() + ", es: " +
                                          (listCloudDevice != null ? listCloudDevice.size() : 0) + ", now: " + now);

                if (listCloudDevice != null) {
                    DeviceFolderBatchRequest deviceBatch = new DeviceFolderBatchRequest(listCloudDevice, DeviceOperation.RESYNCHRONIZE_DATA);
                    currentRequest = new DeviceBatchJobsCommand(deviceBatch);
                    requestManager.sendRequest(currentRequest, this);
                } else {
                    Logger.logDebug(TAG, "no devices to update");
                    // With nothing to send, counting the scan as a success pushes the next scan a
                    // full interval out.
                    lastSuccessMillis = now;
                }
            } else if (pendingRunnable == null) {
                pendingRunnable = new DeviceResyncRunnable(this, now);
                handler.postDelayed(pendingRunnable, refreshIntervalMillis);
            }
        } else {
            Logger.logDebug(TAG, "trigger, nothing to do, already in progress");
        }
    }

    @Override
    public final void onRequestDone(BackendRequest request) {
        if (request != null && request == currentRequest) {
            if (request.isSuccessful()) {
                lastSuccessMillis = System.currentTimeMillis();
                Logger.logDebug(TAG, "success, now: " + lastSuccessMillis);
            } else {
                Logger.logWarn(TAG, "failure, now: " + System.currentTimeMillis());
            }
            // Cleared for both outcomes; a failure is only logged and sets no earlier retry.
            currentRequest = null;
        }
    }
}
