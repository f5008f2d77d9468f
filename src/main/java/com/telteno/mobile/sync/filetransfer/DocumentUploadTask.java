/*
 * Uploads one document picked through the Android document provider framework. The constructor
 * reads the document's display name, MIME type, last-modified time and size from the content
 * resolver. start builds the remote target path and hands the content URI to an FsioUploader. A
 * collaboration path marks the task as a collaboration upload. If the user also lacks full
 * participant access, the task becomes a journaled upload with an extra request header.
 * DocumentUploadListener interprets the result and UploadProgressListener feeds the tracker.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.OpenableColumns;

import com.telteno.mobile.backend.fsio.FsioUploader;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.CollaborationUtils;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import junit.framework.Assert;

/**
 * Uploads a single file.
 * 
 */
public class DocumentUploadTask extends FileUploadTask {

    private static final String TAG = DocumentUploadTask.class.getSimpleName();

    /**
     * Set by start for collaboration paths; DocumentUploadListener uses it to pick the
     * collaboration error source.
     */
    boolean isCollaboration;

    /**
     * Set when the current user lacks full participant access; it adds the journal header and
     * makes DocumentUploadListener pause on code 110.
     */
    boolean useJournal;

    private String fileName;

    private String mimeType;

    private String lastModified;

    /**
     * Expected size in bytes, or -1 when the provider reports none; listeners fall back to it when
     * the uploader gives no total.
     */
    long fileSize;

    public DocumentUploadTask(Uri contentUri, String remotePath) {
        super(contentUri, remotePath);
        Context context = SyncApplication.getAppContext();
        // Assert.assertTrue throws an assertion error here for any URI that is not a document URI,
        // before any query is made.
        Assert.assertTrue("Uri not pointing to a document.", 
                DocumentsContract.isDocumentUri(context, uri));
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            // With a null cursor or no row, fileName, mimeType and lastModified stay null and
            // fileSize stays 0.
            if (cursor != null && cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                mimeType = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                lastModified = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED));
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                String size = null;
                if (!cursor.isNull(sizeIndex)) {
                    size = cursor.getString(sizeIndex);
                } else {
                    size = "-1";
                }
                // Long.parseLong throws NumberFormatException if the provider's size text is not a
                // plain number.
                fileSize = Long.parseLong(size);
                Logger.logDebug(TAG, "File details: " + fileName + " " + mimeType + " (" + fileSize + ") " + lastModified);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
    @Override
    public final String getFileName() {
        return fileName;
    }

    /**
     * Upload the document the content URI points to.
     */
    @Override
    public final void start(LoginRequestManager requestManager, Context context) {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (FileUtils.isCollabPath(remotePath)) {
            isCollaboration = true;
            String[] dirs = remotePath.split("/");
            // Splitting on "/" gives an empty first element for a path that begins with a slash,
            // so dirs[1] is then the first directory name.
            String collabId = FileUtils.getCollabId(dirs[1]);
            String currentUserId = requestManager.getSession().getCredentials().getUserId();
            boolean hasFullAcl = CollaborationUtils.hasFullParticipantAcl(collabId, currentUserId);
            useJournal = !hasFullAcl;
            if (useJournal) {
                headers.put("x-journal-id", "0");
            }
        }
        try {
            FsioUploader uploader = new FsioUploader(requestManager, 
                    new DocumentUploadListener(this, requestManager),
                    headers);
            String fileName = getFileName();
            StringBuilder targetPath = new StringBuilder();
            // A slash is added before and after remotePath where missing, then the file name is
            // appended; e.g. "docs" and "a.txt" give "/docs/a.txt". A null or empty remotePath
            // uses "/devices/Web/".
            if (remotePath != null && remotePath.length() > 0) {
                if (!remotePath.startsWith("/")) {
                    targetPath.append("/");
                }
                targetPath.append(remotePath);
                if (!remotePath.endsWith("/")) {
                    targetPath.append("/");
                }
            } else {
                String device = "/devices/Web";
                targetPath.append(device);
                if (!device.endsWith("/")) {
                    targetPath.append("/");
                }
            }
            targetPath.append(fileName);
            Date modDate = null;
            // The provider's last-modified value is milliseconds as text; without it the uploader
            // gets a null date.
            if (lastModified != null) {
                modDate = new Date(Long.parseLong(lastModified));
            } else {
                Logger.logDebug(TAG, "unknown modified date");
            }
            getState().setCurrentFile(getStatus(), fileName, 0.0f);
            uploader.start(targetPath.toString(), 
                    uri, 
                    fileSize, 
                    uploadId, 
                    modDate, 
                    new UploadProgressListener(this));
            this.uploader = uploader;
        } catch (IOException e) {
            getState().addName(getStatus(), ErrorMessages.getErrorMessage(listener.getContext(), e));
            getState().setFailed();
            taskQueue.cancelAll();
        }
    }

}
