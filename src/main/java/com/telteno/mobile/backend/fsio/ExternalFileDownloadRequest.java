/*
 * Downloads one media item over HTTP straight into a local file, resuming a partial file with a
 * Range header. The constructor wraps the target file in a ProgressAwareFileOutputStream tied to
 * the tracker. That one stream is handed to the base UrlRequest both as its progress listener and
 * as the output stream from getRequestBody. openConnection2 opens the item's parentPath URL,
 * setEncodingHeader chooses between resume and restart from the file's current length, and
 * onCancelled cancels the stream after the base cancellation.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.UrlRequest;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.ProgressAwareFileOutputStream;
import com.telteno.mobile.sync.util.ProgressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ExternalFileDownloadRequest extends UrlRequest {
    private final File file;
    private final ContentMedia media;
    private final ProgressListener tracker;
    private final ProgressAwareFileOutputStream fileStream;

    public ExternalFileDownloadRequest(File _file, ContentMedia _media, ProgressListener _tracker) {
        super();
        try {
            file = _file;
            media = _media;
            tracker = _tracker;
            // Any throwable from building the stream is rethrown unwrapped by sneakyThrow, so a
            // checked exception escapes even though the constructor declares none.
            fileStream = new ProgressAwareFileOutputStream(file, tracker);
            Logger.logDebug("ExternalFileDownloadRequest", "ctor");
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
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
    protected final HttpURLConnection openConnection2(Credentials session) {
        try {
            Logger.logDebug("ExternalFileDownloadRequest", "createHttpRequest");
            // The cast expects an http or https URL; a malformed URL or an I/O error is rethrown
            // unchanged through sneakyThrow.
            return (HttpURLConnection) new URL(media.parentPath).openConnection();
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    protected final void setEncodingHeader(Credentials session, HttpURLConnection conn) {
        Logger.logDebug("ExternalFileDownloadRequest", "addHttpRequestHeaders");
        if (file.exists()) {
            // Example: 4000 bytes on disk of a 10000-byte item sends Range: bytes=4000-, asking
            // for the bytes from offset 4000 on. No header is added when the file does not exist,
            // so the whole item is requested.
            if (file.length() < media.size) {
                String range = "bytes=" + file.length() + "-";
                conn.addRequestProperty("Range", range);
                Logger.logDebug(
                        "ExternalFileDownloadRequest",
                        String.format("Resume downloading %s from range %s", media.title, range)
                );
            } else {
                // A file at least as long as media.size is treated as stale and truncated so the
                // download starts over.
                Logger.logDebug(
                        "ExternalFileDownloadRequest",
                        String.format(
                                "Overwriting previous download (%d downloaded out of %d)",
                                file.length(), media.size
                        )
                );
                // A failed truncation is only logged, and the download still goes ahead.
                try {
                    // Opening a FileOutputStream without append truncates the file to zero length,
                    // and closing it at once leaves the file empty.
                    new FileOutputStream(file).close();
                } catch (IOException e) {
                    Logger.logDebug("ExternalFileDownloadRequest", "Failed to truncate temp download file.");
                }
            }
        }
    }

    /**
     * No parameters are sent and parseResponse below does nothing, so this request's only output
     * is what reaches fileStream.
     */
    @Override
    protected final List buildParams(Credentials session) {
        return new ArrayList();
    }

    @Override
    protected final void parseResponse(HttpURLConnection conn) {
    }

    @Override
    protected final void onCancelled() {
        super.onCancelled();
        // Runs after the base cancellation so that the file stream is stopped as well.
        fileStream.cancel();
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
