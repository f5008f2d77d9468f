package com.telteno.mobile.sync.journal;

import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.net.HttpURLConnection;
import java.util.List;

import junit.framework.Assert;

/**
 * Implements journal retrieval work flow and handling.
 */
public final class JournalUpdater implements JournalProgressListener {
    /** Class name used in logger. */
    private static final String CLASS_NAME = "JournalUpdater";

    /** Instance of the current journal retriever. */
    private JournalDownloadControl retriever;
    /** Reference to a valid backend facade. */
    private final LoginRequestManager backend;
    /** Current app context. */
    private final Context context;
    /** Reference to the database. **/
    private final SQLiteDatabase database;
    /** A handler instance for scheduling retries. */
    private final Handler handler = new Handler();
    /** Last notified progress. */
    private String progressText = "";
    /** The number of successive failures. */
    private int failureCount;

    /**
     * Constructs a new journal updater referencing to a given log in backend.
     *
     * @param requestManager
     *            Reference to a valid log in backend.
     * @param dbContext
     *            Current app context
     * @param db Database
     */
    public JournalUpdater(final LoginRequestManager requestManager,
                          final Context dbContext, final SQLiteDatabase db) {
        // Fails fast on a missing backend; the context and database are stored without a check.
        Assert.assertNotNull(requestManager);
        backend = requestManager;
        context = dbContext;
        database = db;
    }

    /**
     * Starts an initial journal download or changes update for a journal up to
     * current revision.
     */
    public void update() {
        // A null list is passed through to JournalDownloader, which then picks its own contexts.
        update(null);
    }

    /**
     * Starts an initial journal download or changes update for a journal up to
     * current revision.
     *
     * @param journalingContexts
     *            A list of the journaling contexts which will be updated.
     */
    public void update(final List journalingContexts) {
        Logger.logCaller(CLASS_NAME);
        // Only one retriever runs at a time; reset() clears this field when a download ends, fails
        // or is cancelled.
        if (retriever == null) {
            // Until the initial sync has completed, the requested contexts are ignored and a full
            // initial download runs instead.
            if (!ClientPreferences.isInitialSyncCompleted()) {
                Logger.logDebug(CLASS_NAME,
                        "update: start initial journal download");
                retriever = new InitialJournalDownloader(this, backend,
                        database);
            } else {
                Logger.logDebug(CLASS_NAME, "update: start journal download");
                retriever = new JournalDownloader(journalingContexts, this,
                        backend, database);

            }
            retriever.start();
            return;
        }
        // A retriever still exists, so this call only flags pending work with the sync manager and
        // schedules a retry. A running metadata worker means the metadata update is what is busy.
        if (!SyncApplication.getSyncManager().isStopped()) {
            Logger.logDebug(CLASS_NAME,
                    "Metadata update already ongoing. Set pending update.");
            SyncApplication.getSyncManager().setPendingUpdate();
        } else {
            Logger.logDebug(CLASS_NAME,
                    "Journal update ongoing. Set pending update.");
            SyncApplication.getSyncManager().setJournalUpdatePending();
            SyncApplication.getSyncManager().setPendingUpdate();
        }
        // Scheduling a retry after 5 sec.
        handler.removeCallbacksAndMessages(null);
        // The retry calls update() again with the same contexts; clearing the handler first keeps
        // at most one retry queued, so repeated calls never stack up.
        handler.postDelayed(new JournalUpdateTask(this, journalingContexts),
                5000);
    }

    /**
     * Cancels the journal update operation currently in progress.
     */
    public void cancel() {
        Logger.logDebug(CLASS_NAME, "cancel");
        if (retriever != null) {
            retriever.cancel();
        }
        // Cancel passes true, so a queued retry is dropped as well; the completion callbacks pass
        // false and leave it in place.
        reset(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDone(final boolean isInitialSync,
            final boolean somethingUpdated) {
        Logger.logDebug(CLASS_NAME, "journalDownloadFinished: is initial sync: "
                + isInitialSync + ", something updated: " + somethingUpdated);
        // A finished download clears the successive-failure count, whether or not anything
        // changed.
        failureCount = 0;
        final Intent broadcastIntent = new Intent(getBroadcastAction());
        // The completion code tells receivers the outcome: 8 for an initial sync with changes, 1
        // for an update with changes, 2 for no changes.
        if (somethingUpdated) {
            if (isInitialSync) {
                broadcastIntent.putExtra(
                        "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                        8);
            } else {
                broadcastIntent.putExtra(
                        "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                        1);
            }

            // The broadcasts are sticky, so a receiver that registers later still gets the last
            // outcome.
            context.sendStickyBroadcast(broadcastIntent);
            reset(false);
        } else {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    2);
            context.sendStickyBroadcast(broadcastIntent);
            reset(false);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCountProgress(final int httpErrorCode, final int fsioErrorCode) {
        Logger.logError(CLASS_NAME, "journalDownloadingFailed: http error "
                + httpErrorCode + ", fsio: " + fsioErrorCode);
        final Intent broadcastIntent = new Intent(getBroadcastAction());
        // Each failure adds to the count; only onDone, a progress report above zero bytes or
        // resetFailureCount() sets it back to zero.
        failureCount++;
        if (httpErrorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    3);
        } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST
                && fsioErrorCode == 144) {

            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    9);
            Logger.logError(CLASS_NAME,
                    "journalDownloadingFailed: "
                            + "clearing the sync status, "
                            + "mJournalRetriever : " + retriever);
            ClientPreferences.resetSyncState();

        } else if (httpErrorCode == HttpURLConnection.HTTP_BAD_REQUEST) {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    6);
        } else {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    4);
        }
        // The raw HTTP code is attached for every failure kind, not only for the unauthorized
        // case.
        broadcastIntent.putExtra(
                "com.telteno.mobile.sync.journalupdater.FILELIST_HTTP_ERROR",
                httpErrorCode);
        context.sendStickyBroadcast(broadcastIntent);
        reset(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onError(final Exception e) {
        Logger.logDebug(CLASS_NAME, "journalDownloadingInterrupted: "
                + e.getLocalizedMessage());
        final Intent broadcastIntent = new Intent(getBroadcastAction());
        failureCount++;
        // SQLException and IllegalStateException get their own codes; any other exception shares
        // code 4 with the generic HTTP failures.
        if (e instanceof SQLException) {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    10);
        } else if (e instanceof IllegalStateException) {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    11);
        } else {
            broadcastIntent.putExtra(
                    "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                    4);
        }
        context.sendStickyBroadcast(broadcastIntent);
        reset(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onByteProgress(final long byteCount, final long maxBytes) {
        Logger.logDebug(CLASS_NAME, "journalDownloadingProgressing: "
                + byteCount + " / " + maxBytes);
        // A report of zero bytes does not count as progress and keeps the failure count.
        if (byteCount > 0) {
            failureCount = 0;
        }
        final Intent broadcastIntent = new Intent(getBroadcastAction());
        broadcastIntent.putExtra(
                "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_COMPLETION_CODE",
                7);
        broadcastIntent.putExtra(
                "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_DOWNLOADED",
                byteCount);
        broadcastIntent.putExtra(
                "com.telteno.mobile.sync.journalupdater.FILELIST_ACTION_TOTAL",
                maxBytes);
        // Progress does not call reset(), so the retriever stays active until a completion
        // callback arrives.
        progressText = byteCount + "/" + maxBytes;
        context.sendStickyBroadcast(broadcastIntent);
    }

    /**
     * Deletes the current journal retriever instance.
     *
     * @param resetDelayedUpdates
     *            Remove delayed journal updates.
     */
    private void reset(final boolean resetDelayedUpdates) {
        // Dropping the retriever lets the next update() start a new download.
        retriever = null;
        if (resetDelayedUpdates) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * This methods returns the failure count as no. of retries.
     *
     * @return the failure count
     */
    public int getFailureCount() {
        return failureCount;
    }

    /**
     * Resets the failure count.
     */
    public void resetFailureCount() {
        failureCount = 0;
    }

    /**
     * Returns an intent action for progress broadcasts.
     *
     * @return Intent action for progress broadcasts.
     */
    private String getBroadcastAction() {
        // The action is prefixed with the package name, for example
        // "com.example.JOURNAL_PROGRESS_BROADCAST".
        return context.getPackageName() + ".JOURNAL_PROGRESS_BROADCAST";
    }
}
