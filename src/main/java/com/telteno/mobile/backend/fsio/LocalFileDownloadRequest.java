/*
 * Downloads the resource at a full URL into a local file with progress reporting. It reuses
 * TextBodyRequest, so the path string becomes the whole URL. The file stream serves as both the
 * progress listener and the output stream, and getDownloadedBytes reports how many bytes it has
 * written.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.sync.util.ProgressAwareFileOutputStream;
import com.telteno.mobile.sync.util.ProgressListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;

public final class LocalFileDownloadRequest extends TextBodyRequest {

    private final ProgressAwareFileOutputStream fileStream;

    public LocalFileDownloadRequest(String _path, File _out, ProgressListener listener) throws FileNotFoundException {
        super(_path);
        try {
            // Any throwable here is rethrown unwrapped through sneakyThrow.
            fileStream = new ProgressAwareFileOutputStream(_out, listener);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public final long getDownloadedBytes() {
        return fileStream.getBytesWritten();
    }

    @Override
    protected final com.telteno.mobile.backend.net.ProgressListener getProgressListener() {
        return fileStream;
    }

    @Override
    public final OutputStream getRequestBody() {
        return fileStream;
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Cancels the file stream after the base cancellation.
        fileStream.cancel();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
