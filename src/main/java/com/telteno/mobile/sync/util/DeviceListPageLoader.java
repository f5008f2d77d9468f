/*
 * Collects device list pages from DeviceListRequest commands and sends the next request from
 * onRequestDone until the collected count reaches the reported total. All paging state (offset,
 * devices, currentRequest) changes only inside the completion handler, and cancel aborts the
 * outstanding request through the request manager. The devices list keeps growing across pages, so
 * it holds every page received so far.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.fsio.DeviceListRequest;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;

import java.util.ArrayList;
import java.util.List;

public final class DeviceListPageLoader implements RequestCallback {

    private LoginRequestManager requestManager;
    private int offset;      //position of previously downloaded device list
    private boolean cancelled;  //paging has been cancelled
    private DeviceListObserver observer;
    private DeviceListRequest currentRequest;
    private List devices = new ArrayList(); //device list that contains the actual device data

    /**
     * A second call only logs. The first call cancels the outstanding request but leaves
     * currentRequest set.
     */
    public final void cancel() {
        if (cancelled) {
            Logger.logDebug("DeviceListDownloader", "Cancel already called.");
        } else {
            cancelled = true;
            if (currentRequest != null) {
                requestManager.cancelRequest(currentRequest);
            }
            DeviceListObserver obs = observer;
        }
    }

    @Override
    public final void onRequestDone(BackendRequest requestfinished) {
        Logger.logDebug("DeviceListDownloader", "requestDone");
        DeviceListRequest request = (DeviceListRequest)requestfinished;
        // Failure is checked before the page is read; the command is then cast to FsioCommand to
        // get its ErrorResponse, and error code 115 takes a branch separate from other failures.
        if (requestfinished.hasFailure()) {
            FsioCommand res = (FsioCommand)requestfinished;
            ErrorResponse error = res.getError();      // we get the error here
            if (error != null && 115 == error.getCode()) {
                DeviceListObserver obs = observer;
                List deviceLst = devices;
            } else {
                DeviceListObserver obs = observer;
                List deviceLst = devices;
                requestfinished.getFailure();
            }
        } else {
            // A null page appends nothing and stops the paging, because no further request is
            // sent.
            List page = request.getDevices();
            if (page != null) {
                devices.addAll(page);//cumulative list that can be sent after all completed
                // Example: with pages of 50 and a total of 120, the next requests use offsets 50
                // and 100; after the third page 120 is not below 120, so paging ends.
                if ((devices.size() < request.getTotal())) {
                    offset = devices.size();
                    currentRequest = new DeviceListRequest(offset);
                    requestManager.sendRequest(currentRequest, this);//requesting the next page until the whole list is loaded
                } else {
                    DeviceListObserver obs = observer;
                    List deviceLst = devices;
                }
            }
        }
    }
}
