/*
 * Uploads a byte range of a local File. The client modified date comes from File.lastModified, and
 * the body is a FileContentStream opened in the constructor. Dedup checks get no stream at all.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class FileUploadCommand extends UploadCommand
{
    private static final String TAG = FileUploadCommand.class.getSimpleName();

    private final ProgressInputStream stream;
    private final File file;

    public FileUploadCommand(String uploadId, String remotePath, File file,
        long totalLength, long start, long end, String digest, HashMap<String, String> extraHeaders,
        TransferListener src, final String contextKey, boolean dedupCheck) throws IOException
    {
        // File.lastModified returns 0 for a file that does not exist, which gives a client
        // modified date at the epoch.
        super(uploadId, remotePath, new Date(file.lastModified()), totalLength, start, end, digest, extraHeaders, src, contextKey, dedupCheck);

        this.file = file;
        // file is set before openFileStream, which reads it.
        this.stream = dedupCheck ? null : openFileStream();
    }

    @Override
    protected final ProgressInputStream getStream()
    {
        return stream;
    }

    private ProgressInputStream openFileStream()
    {
        // No stream is opened when there is nothing to send, for example when totalLength is 0 or
        // less. Open failures are logged and also leave the stream null, so getStreamLength then
        // reports 0.
        if (contentLength > 0) {
            try {
                InputStream in = new FileInputStream(file);

                return new FileContentStream(this, in, start, contentLength, source);
            }
            catch (FileNotFoundException e) {
                Logger.logError(TAG, "File not found at file input stream creation: " + e.getMessage());
            }
            catch (IOException e) {
                Logger.logError(TAG, "IOException at file input stream creation: " + e.getMessage());
            }
        }

        return null;
    }
}
