package com.telteno.mobile.sync.cast.casting;

import com.telteno.mobile.backend.fsio.TicketRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;

import static com.telteno.mobile.sync.util.Logger.logError;

/**
 * Fetch content viewing authorization token.
 */
public class CastTokenFetcher implements RequestCallback {
    private static final String tag = CastTokenFetcher.class.getSimpleName();

    /**
     * The backend API is taken from the application at construction time.
     */
    private final LoginRequestManager requestQueue = ((SyncApplication) SyncApplication.getAppContext()).getBackendApi();
    private TicketRequest tokenRequest;
    private boolean cancelled = false;

    private AuthTokenListener callback;

    /**
     * Fetches authorization token for media URL, usually used for casting.
     *
     * @param media    whose token is fetched
     * @param listener to receive token fetch status
     */
    public final void fetchToken(ContentMedia media, AuthTokenListener listener) {
        // Clears the cancelled flag so a reused fetcher delivers again.
        cancelled = false;
        callback = listener;

        // fetch derived token for the media path
        tokenRequest = new TicketRequest(media.path);
        requestQueue.sendRequest(tokenRequest, this);
    }

    /**
     * Cancels token fetching.
     */
    public final void cancel() {
        // Cancels at most once; later calls only keep the flag set.
        if (!cancelled && tokenRequest != null) {
            requestQueue.cancelRequest(tokenRequest);
            tokenRequest = null;
        }
        cancelled = true;
    }

    /** {@inheritDoc} */
    @Override
    public final void onRequestDone(BackendRequest request) {
        /* If the receiving may be unwanted, receiving may have been cancelled
         * after passing backend processing phases, but before it was passed to
         * UI thread. */
        if (!cancelled && callback != null) {
            // On failure the listener still gets a call, with null.
            if (request.isSuccessful()) {
                final String derivedToken = ((TicketRequest) request).getToken();
                callback.onTokenReceived(derivedToken);
            } else {
                logError(tag, "Derived token fetch failed.");

                callback.onTokenReceived(null);
            }
        }
    }
}
