/*
 * Holds one process-wide flag recording whether streaming is active, reached through a lazily
 * created singleton. Every read and write of the flag is logged at debug level.
 */
package com.telteno.mobile.sync.fullscreen;

import com.telteno.mobile.sync.util.Logger;

public final class StreamingState {

    private static final String tag = StreamingState.class.getSimpleName();

    private static StreamingState instance = null;

    private StreamingState() {

    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static StreamingState getInstance() {

        if(null == instance) {
            instance = new StreamingState();
        }

        Logger.logDebug(tag, "Singleton instance: " + instance.hashCode());

        return instance;
    }

    /**
     * Volatile so a value set on one thread is seen by reads on others without locking.
     */
    private volatile boolean streaming = false;

    public final boolean isStreaming() {

        Logger.logDebug(tag, "is streaming: " + streaming);

        return streaming;
    }

    public final void setStreaming(final boolean hasBeganStreaming) {

        Logger.logDebug(tag, "set streaming status, was: " + this.streaming + ", is now: " + hasBeganStreaming);
        this.streaming = hasBeganStreaming;
    }
}
