package com.telteno.mobile.sync.cast.casting;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperationResponse;
import com.telteno.mobile.backend.fsio.contentops.MetadataFetchRequest;
import com.telteno.mobile.backend.fsio.contentops.MetadataOperationProvider;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.SyncApplication;

import static com.telteno.mobile.sync.util.Logger.logError;

/**
 * Fetch encoded stream URL.
 */
public final class StreamUrlFetcher implements RequestCallback {
    /**
     * Logs under the listener interface name, not this class.
     */
    private static final String tag = MediaUrlListener.class.getSimpleName();

    private final LoginRequestManager requestQueue = ((SyncApplication) SyncApplication.getAppContext()).getBackendApi();
    private MetadataFetchRequest batchRequest;
    private boolean cancelled = false;

    private MediaUrlListener callback;

    /**
     * Fetches encoded stream URL.
     *
     * @param media    whose stream URL is fetched
     * @param listener to receive URL fetch status
     */
    public final void fetchStreamUrl(ContentMedia media, MediaUrlListener listener) {
        cancelled = false;
        this.callback = listener;

        // fetch encoded stream URL
        final MetadataOperationProvider provider = new MetadataOperationProvider(media.path, true, false);
        batchRequest = new MetadataFetchRequest(provider);
        requestQueue.sendRequest(batchRequest, this);
    }

    /**
     * Cancels stream URL fetching.
     */
    public final void cancel() {
        if (!cancelled && batchRequest != null) {
            requestQueue.cancelRequest(batchRequest);
            batchRequest = null;
        }
        cancelled = true;
    }

    /** {@inheritDoc} */
    @Override
    public final void onRequestDone(BackendRequest request) {
        ContentMedia streamUrl = null;

        // pick and extract data response from batch
        if (batchRequest != null) {
            if (request.isSuccessful()) {
                // Only the first batch operation is read; one media path is requested.
                final BatchOperationResponse opResponse = batchRequest.getOperation(0).getResponse();
                if (opResponse != null && opResponse.isSuccess()) {
                    streamUrl = (ContentMedia) opResponse.getUserData();
                } else {
                    logError(tag, "Stream URL fetch batch operation failed or response was null.");
                }
            } else {
                logError(tag, "Stream URL fetch failed.");
            }

            // Cleared so a later cancel does not cancel a finished request.
            batchRequest = null;
        }

        /* The receiving may be unwanted, receiving may have been cancelled
         * after passing backend processing phases, but before it was passed to
         * UI thread. */
        if (!cancelled && callback != null) {
            callback.onMediaUrlReceived(streamUrl);
        }
    }
}
