package com.telteno.mobile.sync.metadata;

import com.telteno.mobile.backend.fsio.FileSearchCommand;
import com.telteno.mobile.backend.fsio.SearchResponse;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Searches, page by page, the files of one journaling context modified on the server after the
 * context's stored timestamp, and reports their keys. After the last page the stored timestamp
 * moves to the newest modification date found.
 */
public final class MetadataFetcher implements RequestCallback {

    private static final String TAG = "MetadataFetcher";

    private final JournalingContext context;
    private final LoginRequestManager requestManager;
    private final MetadataListener listener;
    private final String modifiedAfter;
    /**
     * A set, so a key found on several pages is reported once.
     */
    private final Set keys = new HashSet();
    /** Newest modification date, taken from the first page as results come newest first. */
    private String newestDate;

    private MetadataFetcher(final JournalingContext context, final LoginRequestManager requestManager,
            final MetadataListener listener) {
        this.context = context;
        this.requestManager = requestManager;
        this.listener = listener;
        this.modifiedAfter = context.getServerTimestamp();
    }

    public static void fetch(final JournalingContext context, final LoginRequestManager requestManager,
            final MetadataListener listener) {
        // A null anchor requests the first page.
        new MetadataFetcher(context, requestManager, listener).requestPage(null);
    }

    private void requestPage(final String anchor) {
        // Every page uses the timestamp read at creation, even if the context's timestamp changes
        // meanwhile.
        requestManager.sendRequest(new FileSearchCommand(context, modifiedAfter, anchor), this);
    }

    @Override
    public final void onRequestDone(final BackendRequest request) {
        if (!request.isSuccessful()) {
            // The stored timestamp stays, so the same changes are searched for again next time.
            Logger.logWarn(TAG, "metadata search failed for " + context.getKey());
            // Keys gathered from earlier pages are still reported on failure.
            listener.onMetadataUpdated(keys);
            return;
        }
        final SearchResponse response = ((FileSearchCommand) request).getResponse();
        keys.addAll(response.getItems().keySet());
        // Only the first page with a date counts; later, older dates are ignored.
        if (newestDate == null) {
            newestDate = response.getLastModifiedDate();
        }
        if (!response.isLastPage()) {
            requestPage(response.getNextAnchor());
            return;
        }
        // With no date on any page the stored timestamp is left as it was.
        if (newestDate != null) {
            context.setServerTimestamp(newestDate);
        }
        Logger.logDebug(TAG, "modified files in " + context.getKey() + ": " + keys.size());
        listener.onMetadataUpdated(keys);
    }
}
