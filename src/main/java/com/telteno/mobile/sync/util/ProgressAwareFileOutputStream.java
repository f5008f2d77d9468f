/*
 * Writes to a file while counting bytes, and reports the count at most about every 300 ms to a
 * ProgressListener2 that the backend supplies through onComplete. Until that callback arrives,
 * writes are counted but not reported. Progress that the backend reports through onProgress is
 * passed on to the listener given at construction. cancel() makes the next write throw
 * InterruptedIOException, after that chunk has already been written.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.backend.net.ProgressListener2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.Timestamp;
import java.util.Date;

import junit.framework.Assert;

/**
 * A helper class to rely on backend's progress callback even though we are writing to a FileOutputStream.
 *
 */
public final class ProgressAwareFileOutputStream extends FileOutputStream implements com.telteno.mobile.backend.net.ProgressListener {
    private final ProgressListener progressListener;
    private long bytesWritten;
    private long lastReportTime = 0;
    private ProgressListener2 progressCallback;
    private boolean cancelled = false;

    public ProgressAwareFileOutputStream(final File file, final ProgressListener listener) throws FileNotFoundException {
        super(file);
        progressListener = listener;
        bytesWritten = 0;
    }

    @Override
    public final void write(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
        // Any IOException from the underlying write is logged and rethrown as
        // NoSpaceLeftException, whatever its cause.
        try {
            super.write(buffer, byteOffset, byteCount);
        } catch (final IOException e1) {
            Logger.logError("ProgressAwareFileOutputStream", "write failed: " + e1);
            throw new NoSpaceLeftException();
        }

        if (cancelled) {
            Logger.logDebug("ProgressAwareFileOutputStream", "write() CANCELLED at " + bytesWritten);

            final InterruptedIOException e = new InterruptedIOException();
            // bytesTransferred is an int, so counts above Integer.MAX_VALUE are clamped; the
            // cancelled chunk is not counted.
            e.bytesTransferred = (int) (bytesWritten > Integer.MAX_VALUE ? Integer.MAX_VALUE : bytesWritten);
            throw e;
        }

        bytesWritten += byteCount;

        final Timestamp timeStamp = new Timestamp(new Date().getTime());
        final long thisTime = timeStamp.getTime();

        // The callback doesn't inform about the total size
        final long total = -1;

        // Call with 300ms interval
        if (thisTime - lastReportTime > 300 && progressCallback != null) {
            // The total is -1 because the size is unknown here; lastReportTime starts at 0, so the
            // first write after a callback is set reports.
            progressCallback.onProgress(bytesWritten, total);
            lastReportTime = thisTime;
        }
    }

    public final long getBytesWritten() {
        return bytesWritten;
    }

    /** cancels on-going write operation */
    public final void cancel() {
        cancelled = true;
    }

    @Override
    public final void onStart() {
        // do nothing here
    }

    @Override
    public final void onComplete(final ProgressListener2 callback) {
        // A null callback fails the JUnit assertion.
        Assert.assertNotNull(callback);
        progressCallback = callback;
    }

    @Override
    public final void onProgress(final long progressBytes, final long totalBytes) {
        progressListener.onProgress(progressBytes, totalBytes);
    }
}
