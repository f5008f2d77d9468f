/*
 * Downloads the full device list page by page through LoginRequestManager and hands it to a
 * DeviceListObserver. restart clears the collected state and sends the first ListDevicesCommand.
 * Each completion in onRequestDone appends the page, then either requests the next offset or
 * reports the whole list; on failure it reports the pages collected so far. currentRequest tracks
 * the outstanding command, which cancel aborts and isDone reads.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.fsio.devices.ListDevicesCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

public final class DeviceListDownloader implements RequestCallback {
    /**
     * The same list instance goes to the observer on success and on failure, and restart clears
     * it, which also empties any reference the observer kept.
     */
    private final List devices = new ArrayList();
    private int offset;
    private final int pageSize;
    private final LoginRequestManager requestManager;
    private boolean cancelled;
    private ListDevicesCommand currentRequest;
    private DeviceListPageLoader singleDownloader;
    private DeviceListObserver observer;

    /**
     * Starts with cancelled true, so calling cancel before restart only logs. The page size is
     * fixed at 200, and a null manager or observer fails the assertion.
     */
    private DeviceListDownloader(LoginRequestManager requestMgr, DeviceListObserver obs, byte b) {
        offset = 0;
        cancelled = true;
        Assert.assertFalse(requestMgr == null || obs == null);
        requestManager = requestMgr;
        observer = obs;
        pageSize = 200;
    }

    public DeviceListDownloader(LoginRequestManager requestMgr, DeviceListObserver obs) {
        this(requestMgr, obs, (byte) 0);
    }

    /**
     * Clears the collected devices and resets offset. A restart after an earlier load therefore
     * begins at the first page.
     */
    public final void restart() {
        devices.clear();
        offset = 0;
        cancelled = false;
        requestNextPage();
    }

    public final void cancel() {
        if (cancelled) {
            Logger.logDebug("DeviceListDownloader", "Cancel already called.");
        } else {
            cancelled = true;
            if (currentRequest != null) {
                requestManager.cancelRequest(currentRequest);
                currentRequest = null;
            }
            if (singleDownloader != null) {
                singleDownloader.cancel();
            }
            if (observer != null) {
                DeviceListObserver dlObserver = observer;
            }
        }
    }

    /**
     * Sends a new command for the current offset and makes this object its callback, so
     * onRequestDone drives the rest of the paging.
     */
    private void requestNextPage() {
        currentRequest = new ListDevicesCommand(offset, pageSize);
        requestManager.sendRequest(currentRequest, this);
    }

    @Override
    public final void onRequestDone(BackendRequest backendReq) {
        Logger.logDebug("DeviceListDownloader", "requestDone");
        // Cleared first, so isDone reports true once the final page or a failure has been handled.
        currentRequest = null;
        ListDevicesCommand request = (ListDevicesCommand)backendReq;
        if (backendReq.isSuccessful()) {
            List d = request.getResponse().getDevices();
            if (d != null) {
                devices.addAll(d);
            }
            // The next offset is the count collected so far. For example, with a total of 450 the
            // requests use offsets 0, 200 and 400, and after the third page 450 is not below 450,
            // so the observer is notified.
            if ((devices.size() < request.getResponse().getTotal())) {
                offset = devices.size();
                requestNextPage();
            } else if (observer == null) {
                Logger.logWarn("DeviceListDownloader", "observer is null");
            } else {
                DeviceListObserver dlObserver = observer;
                List deviceLst = devices;
                dlObserver.onDevicesLoaded(deviceLst);
            }
        } else if (observer == null) {
            Logger.logWarn("DeviceListDownloader", "observer is null");
        } else {
            DeviceListObserver dlObserver = observer;
            List deviceLst = devices;
            dlObserver.onDevicesLoadFailed(deviceLst, backendReq.getFailure());
        }
    }

    public final void setObserver(DeviceListObserver obs) {
        observer = obs;
    }

    /**
     * Also true before the first restart and after cancel, since both leave currentRequest null.
     */
    public final boolean isDone() {
        return currentRequest == null;
    }
}
