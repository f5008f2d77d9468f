/*
 * Uploads one local file to a remote folder through FsioUploader. start builds the target path,
 * sets extra headers for collaboration paths, and wires UploadCompletionListener for the result
 * and UploadProgressListener2 for progress. The upload id is read back from the uploader when the
 * task is interrupted or restarted, and is passed to the next start so the server can continue
 * that upload. pause cancels both the base request and the uploader.
 */
package com.telteno.mobile.sync.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioUploader;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.CollaborationUtils;
import com.telteno.mobile.sync.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

public class FileUploadTask extends FileTransfer
{
    /**
     * Null until an uploader reports an id; it is cleared again after a successful upload.
     */
    protected String uploadId;
    
    protected FsioUploader uploader;
    
    protected long knownSize = -1L;

    /**
     * Set for collaboration paths; the completion listener uses it to choose the collaboration
     * error source.
     */
    boolean resumable;

    /**
     * True when the user lacks a full participant ACL on the collaboration; it adds the journal
     * header and changes how error codes are handled on completion.
     */
    boolean journalReset;

    public FileUploadTask(Uri uri, String remotePath)
    {
        super(uri, remotePath);
    }

    public final String getUploadId() {
        return uploadId;
    }
    
    public final void setUploadId(String id) {
        this.uploadId = id;
    }

    @Override
    public void start(LoginRequestManager connection,
            Context context)
    {
        HashMap<String, String> headers = new HashMap<String, String>();
        if (FileUtils.isCollabPath(remotePath)) {
            resumable = true;
            // With a leading slash, the first element of the split is empty, so nodes[1] is the
            // first folder: "/c123/docs" gives "", "c123", "docs".
            String[] nodes = remotePath.split("/");
            journalReset = !CollaborationUtils.hasFullParticipantAcl(
                    FileUtils.getCollabId(nodes[1]),
                    connection.getSession().getCredentials().getUserId());
            if (journalReset) {
                headers.put("x-journal-id", "0");
            }
        }
        try {
            File file = new File(uri.getPath());
            RequestCallback callback =
                new UploadCompletionListener(this, file, connection);
            final FsioUploader uploader =
                new FsioUploader(connection, callback, headers);
            String name = file.getName();
            StringBuilder pathBuilder = new StringBuilder();
            // remotePath is never null after the constructor, so an empty path sends the file to
            // "/devices/Web/" plus the file name.
            if (remotePath == null || remotePath.length() <= 0) {
                pathBuilder.append("/devices/Web");
                if (!"/devices/Web".endsWith("/")) {
                    pathBuilder.append("/");
                }
            } else {
                // Slashes are added only where missing: "docs" and "a.jpg" give "/docs/a.jpg", and
                // "/docs/" gives the same result.
                if (!remotePath.startsWith("/")) {
                    pathBuilder.append("/");
                }
                pathBuilder.append(remotePath);
                if (!remotePath.endsWith("/")) {
                    pathBuilder.append("/");
                }
            }
            String path = pathBuilder.append(name).toString();
            Date lastModified = new Date(file.lastModified());
            // Resets the displayed progress to zero for this file before any bytes are sent.
            getState().setCurrentFile(getStatus(), getFileName(), 0.0F);
            // uploadId is null on a first attempt and holds an earlier id when resuming an
            // interrupted upload.
            uploader.start(path, Uri.fromFile(file), file.length(), uploadId,
                    lastModified, new UploadProgressListener2(this, file));
            // Stored only after start returns, so pause and progress calls before then see the
            // previous uploader or null.
            this.uploader = uploader;
        } catch (IOException e) {
            getState().addName(getStatus(),
                    ErrorMessages.getErrorMessage(listener.getContext(), e));
            getState().setFailed();
            taskQueue.cancelAll();
        }
    }

    @Override
    public final void pause(LoginRequestManager manager)
    {
        super.pause(manager);
        if (uploader != null) {
            uploader.cancel();
        }
    }

    /**
     * Captures the uploader's current id on interruption so that a later start can resume the
     * upload.
     */
    @Override
    protected final void onProgress(long progress, long total)
    {
        super.onProgress(progress, total);
        if (uploader != null) {
            uploadId = uploader.getUploadId();
        }
    }

    /**
     * Two tasks are equal when they have the same class, URI and remote path.
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean result = true;
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                result = false;
            } else {
                FileUploadTask task = (FileUploadTask) obj;
                if (!uri.equals(task.uri) || (remotePath == null ? task.remotePath != null
                        : !remotePath.equals(task.remotePath))) {
                    result = false;
                }
            }
        }
        return result;
    }

    @Override
    protected ProgressTracker getState()
    {
        return FileTransferService.getUploadQueue();
    }

    @Override
    protected SyncState getStatus()
    {
        return SyncState.UPLOADING_FILES;
    }

    @Override
    public final void onRestart()
    {
        super.onRestart();
        if (uploader != null) {
            uploadId = uploader.getUploadId();
        }
    }
}
