/*
 * Uploads content identified by an Android content Uri. The constructor opens the Uri through the
 * app's ContentResolver and wraps it in a DocumentContentStream over the start offset and byte
 * count that UploadCommand computed. The static getDocumentSize looks up the size the documents
 * provider reports and falls back to 0.
 */
package com.telteno.mobile.backend.fsio;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;

public class DocumentUploadCommand extends UploadCommand
{
    private static final String TAG = DocumentUploadCommand.class.getSimpleName();

    private final ProgressInputStream stream;
    private final Uri uri;

    public DocumentUploadCommand(String uploadId, String remotePath, Uri uri, Date modified, long totalLength,
        long start, long end, String digest, HashMap<String, String> extraHeaders,
        TransferListener src, final String contextKey, boolean dedupCheck) throws IOException
    {
        super(uploadId, remotePath, modified, totalLength, start, end, digest, extraHeaders, src, contextKey, dedupCheck);

        this.uri = uri;
        // uri must be assigned first because openContentStream reads it; start, contentLength and
        // source are already set by the super constructor. Unlike file uploads, the stream is
        // opened even for dedup checks.
        this.stream = openContentStream();
    }

    @Override
    protected final ProgressInputStream getStream()
    {
        return stream;
    }

    private ProgressInputStream openContentStream()
    {
        try {
            InputStream in = SyncApplication.getAppContext().getContentResolver().openInputStream(uri);
            return new DocumentContentStream(this, in, start, contentLength, source);
        }
        catch (FileNotFoundException e) {
            Logger.logError(TAG, "File not found at document input stream creation: " + e.getMessage());
        }
        catch (IOException e) {
            Logger.logError(TAG, "IOException at document input stream creation: " + e.getMessage());
        }

        // A failed open is only logged, so getStream then returns null.
        return null;
    }

    public static long getDocumentSize(Uri uri)
    {
        Context context = SyncApplication.getAppContext();
        long size;
        String sizeString = null;

        // Reads OpenableColumns.SIZE from the first row of the provider's query. A null cursor, an
        // empty result, a null size value, or a Uri that is not a document all yield "0" and so a
        // size of 0.
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int colSizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    sizeString = cursor.isNull(colSizeIndex) ? "0" : cursor.getString(colSizeIndex);
                } else {
                    sizeString = "0";
                }
            }
            finally {
                // The cursor is closed in finally, so it is released even if reading the column
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        else {
            Logger.logDebug(TAG, "Selected Uri not pointing to a document.");
            sizeString = "0";
        }

        size = Long.parseLong(sizeString);
        return size;
    }
}
