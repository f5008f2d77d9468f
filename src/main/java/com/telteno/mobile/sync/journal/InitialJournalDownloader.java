/*
 * Runs the initial journal download as a paged, callback-driven state machine. start requests the
 * ME context first. PageRequestCallback stores each response and calls applyPage, where a
 * JournalCacheWriter writes the page and PageWriteCallback decides what follows;
 * onCacheUpdateCompleted then asks for the next page or moves on through processNextContext.
 * processNextContext first fetches the context list via ChangesReceiver, then downloads each
 * context in turn, and finally marks initial sync complete and calls onDone. Assertions keep to at
 * most one network request and one cache write in flight, and the fields are package-visible so
 * the callbacks can update them.
 */
package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import junit.framework.Assert;

public final class InitialJournalDownloader implements JournalDownloadControl {
    private static final String TAG = "InitialJournalDownloader";

    protected final LoginRequestManager loginManager;
    protected final SQLiteDatabase database;
    protected final JournalProgressListener listener;

    /**
     * This is non-null while a page is being written. applyPage asserts that it is null, and
     * PageWriteCallback clears it on both success and error.
     */
    JournalCacheWriter cacheWriter;

    /**
     * Holds the single in-flight JournalRequest. requestPage asserts there is none, and
     * PageRequestCallback clears it, so cancel has only this one to stop.
     */
    JournalRequest pendingRequest;
    /**
     * currentPage is the page being written or just written. pendingPage holds at most one page
     * that arrived while currentPage's write was still busy.
     */
    JournalBatch currentPage;
    JournalBatch pendingPage;

    /**
     * Holds the highest journal id received in the current context and is reset to 0 when each
     * context starts.
     */
    long maxId;
    long entryCount = 0;
    long total = 0;
    /**
     * The server date of the first successful response is stamped on every completed context.
     * DateUtils.now() is used if no response supplied one.
     */
    String firstTimestamp;
    boolean cancelled;

    //counter handling fields
    List<JournalingContext> contexts;
    /**
     * This is the index of the next entry in contexts to download.
     */
    private int contextIndex;
    /**
     * lastGt and lastContext hold the previous journalMax and context, and are used only for the
     * increasing-bound assertion below.
     */
    private long lastGt;
    private JournalingContext lastContext;

    public InitialJournalDownloader(
            final JournalProgressListener listener, final LoginRequestManager loginManager, final SQLiteDatabase database) {
        Logger.logDebug(TAG, "construct");
        this.listener = listener;
        this.loginManager = loginManager;
        this.database = database;
    }

    /**
     * journalMax and journalMin are logged as the gt and lt bounds; both may be null, which
     * requests from the start.
     */
    void requestPage(final Long journalMax, final Long journalMin, final JournalingContext context) {
        SyncApplication.checkThread();
        Assert.assertNull(pendingRequest);

        if (Logger.isLoggingEnabled()) {
            Logger.logDebug(TAG, "send next req, initial: true, gt: " + journalMax + ", lt: " + journalMin
                    + ", type: " + context.getType() + ", key: " + context.getKey());
        }

        if (journalMax != null) {
            // On repeat pages of the same ME context, a positive journalMax must exceed the
            // previous one; for example, 40 after 25 passes, while 25 again would fail.
            if (context.getType() == ContextType.ME && context.equals(lastContext) && journalMax > 0) {
                Assert.assertTrue(lastGt < journalMax);
            }
            lastGt = journalMax;
        }
        lastContext = context;
        // The supported item types fill two request parameters. journalMin goes to the callback,
        // which uses it as the bound for later pages, or takes the response's journal max when it
        // is null.
        pendingRequest = new JournalRequest(journalMax, journalMin, true,
                context.getSupportedItemTypes(), context.getSupportedItemTypes(), context.getKey());
        loginManager.sendRequest(pendingRequest, new PageRequestCallback(this, journalMin, context));
    }

    @Override
    public void start() {
        final JournalingContext meContext = new JournalingContext(ContextType.ME, null);
        listener.onByteProgress(entryCount, 0);

        // The saved last journal revision and the ME context's stored server size are the bounds
        // for the first request.
        Long journalMax = ClientPreferences.getLastJournalRevision();
        Long journalMin = meContext.getServerSize();

        Logger.logDebug(TAG, "start, gt: " + journalMax + ", lt: " + journalMin);

        //sanitize values
        if (journalMax == -1 || journalMax == 0) {
            Logger.logDebug(TAG, "cleared lt and gt counters.");
            //clear lt and gt
            journalMax = null;
            journalMin = null;
        }

        requestPage(journalMax, journalMin, meContext);
    }

    /**
     * Starts an asynchronous write; PageWriteCallback reports back later with this same page.
     */
    public void applyPage(final JournalBatch page) {
        Assert.assertNull(cacheWriter);
        final PageWriteCallback cb = new PageWriteCallback(this, page);
        cacheWriter = new JournalCacheWriter(cb, database, page.context);
        cacheWriter.startUpdate(page.entries, page.lastReceived, page.context);
    }

    void onCacheUpdateCompleted(final JournalBatch page) {
        Assert.assertTrue(page.cacheUpdate);
        Logger.logDebug(TAG, "onCacheUpdateCompleted, last received: " + page.lastReceived
                + ", next max: " + page.nextMax + ", empty: " + page.entries.isEmpty() + ", context: "
                + page.context.getKey());

        // A context is finished when the last received id reaches the bound, or when the page is
        // empty. For example, lastReceived 99 with nextMax 100 gives 100 >= 100 and finishes;
        // lastReceived 50 instead requests the range from 50 up to 100.
        if (page.lastReceived + 1 >= page.nextMax || page.entries.isEmpty()) {
            String timestamp = firstTimestamp;
            if (timestamp == null) {
                timestamp = DateUtils.now();
            }
            page.context.setServerTimestamp(timestamp);

            //complete:
            processNextContext();

        } else {
            listener.onByteProgress(entryCount, total);
            requestPage(page.lastReceived, page.nextMax, page.context);
        }
    }

    /**
     * This is called when a context completes, when a non-ME page request fails, and by
     * ChangesReceiver. It does nothing after cancel.
     */
    void processNextContext() {
        if (cancelled) {
            return;
        }
        // contexts stays null until the list is fetched; ChangesReceiver then fills it and calls
        // back in here.
        if (contexts == null) {
            //first need to download the list of contexts
            JournalingContext.loadCollaborationContexts();
            JournalingContext.fetchJournalChanges(new ChangesReceiver(this));
        } else if (contexts.size() > contextIndex) {
            // Progress is reported once, when the first context starts, using the total set by
            // ChangesReceiver.
            if (contextIndex == 0) {
                listener.onByteProgress(entryCount, total);
            }
            final JournalingContext curContext = contexts.get(contextIndex);
            ++contextIndex;
            Long journalMax = curContext.getServerVersion();
            Long journalMin = curContext.getServerSize();
            maxId = 0;
            Logger.logDebug(TAG, "start context " + curContext.getKey() + ", gt: " + journalMax + ", lt: "
                    + journalMin);

            //sanitize values
            if (journalMax == -1 || journalMax == 0) {
                Logger.logDebug(TAG, "cleared lt and gt counters.");
                //clear lt and gt
                journalMax = null;
                journalMin = null;
            }

            //then download each context separately
            requestPage(journalMax, journalMin, curContext);
        } else {
            // Reached only after every listed context has been requested and finished; the
            // completion flag is saved before the listener hears onDone.
            ClientPreferences.markInitialSyncCompleted();
            final boolean hasChanges = (-1L < maxId);
            listener.onDone(true, hasChanges);
        }
    }

    @Override
    public void cancel() {
        // The flag stops processNextContext and both write callbacks. Only the network request is
        // cancelled directly; a running cache write finishes, and its callback then does nothing
        // further.
        cancelled = true;
        if (pendingRequest != null) {
            loginManager.cancelRequest(pendingRequest);
            pendingRequest = null;
        }
    }
}
