package com.galmetix.tracking.hits;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Queue of packed AppMeasurement hits (the format Hit.parse reads) that a HitDispatcher thread
 * sends in order. With offline tracking the queue is kept in a file, one hit a line, so unsent
 * hits survive a restart and are sent again.
 */
public final class HitQueue {

    /** Posts one hit and answers whether it went through. */
    public interface Sender {
        boolean send(String url, Hashtable params);
    }

    /** Pending hits, oldest first; the dispatcher locks on this list. */
    final List hits = new ArrayList();

    /** Milliseconds the dispatcher waits after each hit. */
    final double dispatchInterval;

    final Sender sender;

    final boolean offlineTrackingEnabled;

    private final File storage;

    private HitDispatcher dispatcher;

    /**
     * @param storage the offline store, or null to keep hits in memory only
     */
    public HitQueue(Sender sender, double dispatchInterval, File storage) {
        this.sender = sender;
        this.dispatchInterval = dispatchInterval;
        this.storage = storage;
        this.offlineTrackingEnabled = storage != null;

        // A missing file only means nothing is stored yet, so loading is skipped and the queue
        // starts empty.
        if (offlineTrackingEnabled && storage.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(storage))) {
                String row;
                while ((row = reader.readLine()) != null) {
                    // Each line of the store becomes one hit. readLine drops the line end, so the
                    // hits come back exactly as they were added.
                    hits.add(row);
                }
            } catch (IOException e) {
                // If reading fails partway, the lines read before the failure stay queued and are
                // still sent.
                android.util.Log.e("HitQueue", "AppMeasurement Error : Cannot read stored hits : " + e.getMessage());
            }
            // This sends the hits left from an earlier run without waiting for the next add.
            dispatch();
        }
    }

    /** Queues a packed hit and starts a dispatcher unless one is running. */
    public void add(String packedHit) {
        synchronized (hits) {
            hits.add(packedHit);
            if (offlineTrackingEnabled) {
                // The store is rewritten while the lock is held, so the file always matches the
                // list at the moment the hit joins it.
                persistHits();
            }
            dispatch();
        }
    }

    private void dispatch() {
        synchronized (hits) {
            // A dispatcher ends once it finds the queue empty, under this same lock.
            if (!hits.isEmpty() && (dispatcher == null || dispatcher.finished)) {
                dispatcher = new HitDispatcher(this);
                dispatcher.start();
            }
        }
    }

    /** Writes the pending hits to the offline store. */
    void persistHits() {
        synchronized (hits) {
            // FileWriter truncates the file, so each call writes the whole pending list again
            // rather than appending to it.
            try (Writer writer = new FileWriter(storage)) {
                for (Object row : hits) {
                    writer.write(row + "\n");
                }
            } catch (IOException e) {
                android.util.Log.e("HitQueue", "AppMeasurement Error : Cannot store hits : " + e.getMessage());
            }
        }
    }
}
