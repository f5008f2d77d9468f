package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;

import junit.framework.Assert;

/**
 * Downloads media from a URL into a local file and reports progress,
 * completion and errors to a {@link RetrieveListener}.
 * <p>
 * MediaRetriever itself is the {@link RequestCallback} for the outgoing
 * request it makes.
 */
public final class MediaRetriever implements RequestCallback, ProgressListener {

    /**
     * The url of the resource to download.
     */
    private final String url;

    /**
     * File to download to.
     */
    private final File file;

    /**
     * State of the retrieve operation.
     */
    private RetrieveState state;

    /**
     * Listener for retrieve events.
     */
    private final RetrieveListener listener;

    /**
     * The actual request to download the file.
     */
    private LocalFileDownloadRequest download;


    /**
     * Create MediaRetriever for the given URL.
     *
     * @param listener listener for retrieve events
     * @param url      the url to download from
     * @param file     a file to download to
     */
    public MediaRetriever(RetrieveListener listener, String url, File file) {
        this.url = url;
        this.file = file;
        this.listener = listener;
        state = RetrieveState.MEDIA_RETRIEVE_STATE_IDLE;
    }

    /**
     * Start loading the file.
     */
    public final void start() throws FileNotFoundException {
        // One request per retriever at a time; start again only after completion or cancel.
        Assert.assertNull(download);
        state = RetrieveState.MEDIA_RETRIEVE_STATE_ACTIVE;

        // This object gets both progress and completion callbacks.
        download = new LocalFileDownloadRequest(url, file, this);
        ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().sendRequest(download, this);
    }

    /**
     * Cancel loading.
     */
    public final void cancel() {
        if (download != null) {
            Logger.logDebug("MediaRetriever", "Cancel request");
            // The state stays canceled until reset or a later start.
            state = RetrieveState.MEDIA_RETRIEVE_STATE_CANCELED;
            ((SyncApplication) SyncApplication.getAppContext()).getBackendApi().cancelRequest(download);
            download = null;
        } else {
            Logger.logDebug("MediaRetriever", "No request to cancel");
        }
    }

    /**
     * Gets the current state of retrieve operation.
     *
     * @return state
     */
    public final RetrieveState getState() {
        return state;
    }

    /**
     * Reset the MediaRetriever back to initial state.
     */
    public final void reset() {
        this.state = RetrieveState.MEDIA_RETRIEVE_STATE_IDLE;
    }

    @Override
    public final void onProgress(long bytesTransferred, long totalSize) {
        // Unknown total size is not reported.
        if (totalSize > 0) {
            listener.onProgress(bytesTransferred, totalSize);
        }
    }

    @Override
    public final void onRequestDone(BackendRequest request) {

        // A callback for any other request fails this assertion.
        Assert.assertEquals(request, this.download);
        download = null;
        // The state returns to idle also on failure.
        state = RetrieveState.MEDIA_RETRIEVE_STATE_IDLE;

        if (request.isSuccessful()) {

            if (request instanceof LocalFileDownloadRequest) {
                listener.onComplete();
            } else {
                listener.onComplete();
            }

        } else {
            IOException failure = request.getFailure();
            // This message gets its own error code and is not reported as a sync error.
            if (failure != null && "Connection already shutdown".equals(failure.getMessage())) {
                Logger.logDebug("MediaRetriever", "Connection already shutdown, Apache Http client bug 881");
                listener.onError2("HTTPCLIENT-881");
                return;
            }
            // Socket and interrupted errors count as lost connection; all other failures, also
            // null, as transient.
            if (failure != null && (failure instanceof SocketException
                                    || failure instanceof InterruptedIOException)) {
                SyncError.broadcast(SyncErrorClass.ERROR_CLASS_CONNECTION_LOST, failure);
            } else {
                SyncError.broadcast(SyncErrorClass.ERROR_CLASS_TRANSIENT_NETWORK_ERROR, failure);
            }

            if (request instanceof LocalFileDownloadRequest) {
                listener.onError2(ErrorMessages.getErrorMessage(SyncApplication.getAppContext(), failure));
            } else {
                listener.onError2(ErrorMessages.getErrorMessage(SyncApplication.getAppContext(), failure));
            }
        }
    }

}
