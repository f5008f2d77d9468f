package com.telteno.mobile.sync.metadata;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("deprecation")
public class MetadataWorker implements MetadataFetchListener {

    protected static final String TAG = MetadataWorker.class.getSimpleName();

    /** Tells if there is work running. */
    private boolean running = false;

    /** Database to process the metadata to. */
    private final SQLiteDatabase database;

    private final LoginRequestManager session;

    private final MetadataQueryRunner queryRunner;

    private final MetadataInvalidator cacheFiller;

    private FileMetadataUpdater currentFetch;

    final MetadataWorkerCallback callback;

    private final Handler handler = new Handler();

    /**
     * Keys queued for a priority metadata fetch. The start is postponed while new keys keep arriving.
     */
    final Set priorityKeys = new HashSet();
    Set pendingPriority = new HashSet();

    /** Update requests that arrived while a journal or metadata update was running. */
    boolean pendingUpdate;
    boolean journalUpdatePending;

    public MetadataWorker(final SQLiteDatabase database, final LoginRequestManager session, final MetadataWorkerCallback callback) {
        this.database = database;
        this.callback = callback;
        this.session = session;

        this.queryRunner = new MetadataQueryRunner(this.database, this);
        this.cacheFiller = new MetadataInvalidator(this.database, new CacheReadyListener(this));
    }

    /**
     * Starts metadata worker to work with items that are missing metadata.
     */
    public final void start() {
        // Starting is refused while invalidation runs. CacheReadyListener calls start() again once
        // it finishes.
        if (this.cacheFiller.isRunning()) {
            Logger.logDebug(TAG, "Could not start. Updating cache.");
        } else if (this.running || !ClientPreferences.isInitialSyncCompleted()) {
            Logger.logDebug(TAG, "Could not start. is already running: " + this.running + ", is initial sync done: " + ClientPreferences.isInitialSyncCompleted());
        } else {
            this.running = true;
            fetchPending();
        }
    }

    /**
     * Queues a key for a priority metadata fetch. Ignored in offline mode.
     */
    public final void prioritize(final String key) {
        if (OfflineState.isOffline()) {
            Logger.logDebug(TAG, "Were in offline mode, ignore priorizeWork call.");
            return;
        }

        // Keys arriving within 100 ms of each other are merged into one batch. Each call removes
        // the pending runnable and posts a new one.
        final int delay = 100;
        this.priorityKeys.add(key);
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(new PriorityStartRunnable(this), delay);
    }

    /** Stops the current fetch if any is running. */
    public final void stop() {
        Logger.logDebug(TAG, "stop");

        if (this.queryRunner != null) {
            this.queryRunner.cancel();
        }

        if (this.currentFetch != null) {
            this.currentFetch.cancel();
            this.currentFetch = null;
        }

        this.running = false;
    }

    /**
     * Marks that an update was requested while the metadata worker was running.
     */
    public final void setPendingUpdate() {
        this.pendingUpdate = true;
    }

    /**
     * Marks that a journal update was requested while another one was running.
     */
    public final void setJournalUpdatePending() {
        this.journalUpdatePending = true;
    }

    /**
     * Tells if this worker is currently processing either a local-read or cloud-fetch event.
     */
    public final boolean isStopped() {
        return !this.running;
    }

    final void fetchPending() {
        // Priority keys are handled before the database query for missing metadata. After each
        // batch, onReady brings control back here.
        if (this.pendingPriority.isEmpty()) {
            if ((this.database != null) && this.database.isOpen()) {
                this.queryRunner.start();
            } else {
                Logger.logError(TAG, "Could not read missing metadata, database was closed.");
                new IllegalAccessException("Could not read missing metadata, database was closed.");
                this.callback.onError(0);
            }
        } else {
            Logger.logDebug(TAG, "Fetching priorized metadata count: " + this.pendingPriority.size());
            // The set is copied before clear(), because the updater keeps and changes its own set.
            fetchMetadata(new HashSet(this.pendingPriority));
            this.pendingPriority.clear();
        }
    }

    /**
     * Called with the keys of files missing metadata; an empty set means the metadata is up to date.
     */
    @Override
    public final void onFetched(final Set fileIds) {
        if (fileIds.isEmpty()) {
            Logger.logDebug(TAG, "metadata updated");
            // stop() clears running before the callback, so the callback may call start() again.
            stop();
            this.callback.onMetadataUpdated();
        } else {
            fetchMetadata(fileIds);
        }
    }

    private void fetchMetadata(final Set aFileIds) {
        this.currentFetch = new FileMetadataUpdater(new MetadataDownloadCallback(this), this.session, this.database);
        this.currentFetch.start(aFileIds);
    }

    /**
     * Sets item metadata missing.
     * 
     * @param items
     *            Keys of items for which to mark metadata missing.
     */
    public final void invalidate(final Set items) {
        if (items == null || items.isEmpty()) {
            Logger.logDebug(TAG, "Key list was empty - metadata worker not stopped");
        } else {
            // The worker is stopped first so that a fetch in progress does not race with the state
            // reset. The reset then restarts it through CacheReadyListener.
            stop();
            this.cacheFiller.invalidate(items);
        }
    }
}
