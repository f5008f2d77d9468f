package com.telteno.mobile.sync.util;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.telteno.mobile.backend.fsio.devices.DeviceByIdCommand;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;

/**
 * Retained fragment that fetches one device by its id and hands it to the callback; null when the
 * device could not be fetched. A result that arrives while no activity is attached is kept and
 * delivered to the next activity.
 */
public final class DeviceDownloader extends Fragment implements RequestCallback {
    private final LoginRequestManager requestManager;
    private ResultCallback callback;
    private DownloadCallback holder;
    private DeviceByIdCommand request;
    private String path;

    public DeviceDownloader(final LoginRequestManager requestManager, final ResultCallback callback) {
        this.requestManager = requestManager;
        this.callback = callback;
        // Retained, so the fragment and its pending request survive recreation of the activity.
        setRetainInstance(true);
    }

    /**
     * Sets the id of the device to fetch.
     */
    public final void setPath(final String path) {
        this.path = path;
    }

    /**
     * Call setPath first; the command is built from the current path.
     */
    public final void startRequest() {
        request = new DeviceByIdCommand(path);
        requestManager.sendRequest(request, this);
    }

    @Override
    public final void onRequestDone(final BackendRequest backendReq) {
        // Cleared first so onDestroy does not cancel a request that has already finished.
        request = null;
        Logger.logDebug("DeviceDownloader", "device request done, success: " + backendReq.isSuccessful());
        callback.onResult(((DeviceByIdCommand) backendReq).getDevice());
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // An activity that is not a ResultCallback leaves results going to the holder.
        if (activity instanceof ResultCallback) {
            callback = (ResultCallback) activity;
            // Only a completed result is delivered; the holder is dropped either way, as the new
            // activity now gets results directly.
            if (holder != null && holder.getState() == DownloadState.COMPLETED) {
                callback.onResult(holder.getResult());
            }
            holder = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // While no activity is attached, results go to the holder instead of the previous
        // callback.
        holder = new DownloadCallback(this, (byte) 0);
        callback = holder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (request != null) {
            requestManager.cancelRequest(request);
        }
    }
}
