package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.ProgressListener2;
import com.telteno.mobile.backend.net.ProgressListener;
import com.telteno.mobile.sync.util.Logger;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import junit.framework.Assert;

/**
 * Abstract class for reporting the progress of reading data from an input
 * stream.
 *
 * This input stream supports limiting the stream length, so that data after the
 * specified length is not read but appears as end of stream.
 * <p>
 * This stream also supports skipping an initial offset, so it can be used to read
 * segments of a file during ranged operations.
 */
public abstract class ProgressInputStream extends FilterInputStream implements ProgressListener {


    /**
     * Can be -1 or any other value; read() trims every read so no more than totalLength bytes are
     * returned.
     */
    private final long totalLength; // user expected length of stream
    private long bytesRead; // how many bytes to be read are correct according to total length
    private final long reportThreshold;

    private ProgressListener2 progressListener; // receives the progress updates
    private final TransferListener callback;  // receives the start and progress events
    private static final String TAG = ProgressInputStream.class.getSimpleName();

    private long lastReportedBytes = 0L;
    private long lastReportTime = 0L;
    private final long offset;



    /**
     * Creates a new {@code ProgressInputStream}.
     */
    public ProgressInputStream(InputStream in, long skipLen, long finite, TransferListener callback) throws IOException {
        super(in);

        this.callback = callback;
        this.bytesRead = 0;
        this.totalLength = finite;
        // Reports about every 1%. Example: 5,000,000 bytes gives a threshold of 50,000. A length
        // under 100 gives 0, so every read reports.
        this.reportThreshold = totalLength / 100;      //this checks if update for progress should be called.
        this.offset = skipLen;

        // If skip was given skip the bytes on IO stream
        if (this.offset > 0) {
            try {
                // The skip must be exact; a short skip would make the segment start at the wrong
                // position, so it is an error.
                long actualSkippedSize = skip(this.offset);

                if (actualSkippedSize != this.offset) {
                    Logger.logError(TAG, "skip failed: " + actualSkippedSize + " != " + this.offset);
                    throw new IOException("skip failed");
                }
            } catch (IOException e) {
                Logger.logError(TAG, e.getMessage());
                throw e;
            }
        }
    }

    /**
     * Limits the inputstream to specified length and reports the progress to the progress listener.
    */
    @Override
    public int read(byte[] buf, int offset, int length) {

        // Caps the read at the bytes left in the segment. Example: total 100, read 90, length 32
        // asks for 10.
        long remaining = totalLength - (bytesRead + length);

        if (totalLength < 0) {
            remaining = length;
        } else if (remaining <= 0) {

            remaining = totalLength - bytesRead; // 0 bytes to read. total bytes to read as per get length.
        } else {


            remaining = Math.min(remaining, length);
        }
        Assert.assertTrue(totalLength < 0 || remaining <= totalLength);

        int count;
        try {
            // When the limit is reached this returns -1, so the stream looks finished even if data
            // follows.
            count = remaining > 0 ? super.read(buf, offset, (int)remaining) : -1;
        } catch (IOException e) {
            // Checked IO errors are rethrown unchecked, because this override declares no
            // IOException.
            throw ProgressInputStream.<RuntimeException>sneakyThrow(e);
        }
        // count < 0 means end of stream
        if (count < 0) {
            // It is ok call read() again, when having reached the end of the file
            Logger.logVerbose(TAG, "eos: " + this.bytesRead);
        } else {
            this.bytesRead += count;
        }

        // If cancelled, Throw an Interrupted exception with the number of bytes transferred so far
        if (isCancelled()) {
            Logger.logDebug(TAG, "read() CANCELLED at " + this.bytesRead);
            InterruptedIOException ie = new InterruptedIOException();
            // Clamped because bytesTransferred is an int while the count is a long.
            ie.bytesTransferred = (int)(this.bytesRead <= Integer.MAX_VALUE ? this.bytesRead : Integer.MAX_VALUE);
            throw ProgressInputStream.<RuntimeException>sneakyThrow(ie);
        }

        // progress checker
        if (this.progressListener != null) {
            long currentTime = System.currentTimeMillis();
            long timeFromLastReport = currentTime - this.lastReportTime;
            // A zero or negative elapsed time, such as a backward clock jump, also forces a
            // report.
            if ((timeFromLastReport >= 1000) || //If 1sec delay in progress get an update
                    (timeFromLastReport <= 0) || //time reset if below 0
                    (this.bytesRead - this.lastReportedBytes > this.reportThreshold)) //If 1% change in progress get an update
            {
                this.lastReportTime = currentTime;
                this.lastReportedBytes = this.bytesRead;
                // Progress is reported as an absolute file position, including the skipped offset.
                long reportedPos = this.offset + this.bytesRead;

                this.progressListener.onProgress(reportedPos, 0);
            }
        }

        return count;
    }

    /**
     * Sets the listener that receives the progress updates.
     */
    @Override
    public final void onComplete(ProgressListener2 listener) {
        Assert.assertNotNull(listener);
        this.progressListener = listener;
    }

    /**
     * Forwards the start event to the assigned callback.
     */
    @Override
    public final void onStart() {
        // The start of reading is forwarded as the callback's onComplete.
        this.callback.onComplete();
    }

    /**
     * Used to fire onProgress with the assigned callback
     */
    @Override
    public final void onProgress(long read, long total) {
        this.callback.onProgress(read, total);
    }

    /**
     * Can be used to get bytes that are read or passed to request for delivery
     */
    public final long getBytesRead() {
        return this.bytesRead;
    }

    @Override
    public int available() throws IOException {
        return super.available();
    }

    public abstract boolean isCancelled();

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
