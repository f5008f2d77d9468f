/*
 * Uploads a local file or document URI in chunks through the LoginRequestManager and reports the
 * final request to the caller's callback. start checks the source and, with dedup on, first hashes
 * the file in the background. proceedUpload then sends either an UploadStatusRequest, to learn how
 * many bytes the backend holds, or an upload command for the next chunk. onRequestDone advances
 * the count and loops back into proceedUpload until the file is done, or maps a failure to a code
 * and either retries after growing delays or gives up. Progress events restart a stall timer, and
 * ProceedUploadRunnable and StallRunnable reach this instance through its package fields.
 */
package com.telteno.mobile.backend.fsio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.DocumentsContract;

import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.errors.SyncErrorCode;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.backup.BackupService;
import com.telteno.mobile.sync.filetransfer.HashCallback;
import com.telteno.mobile.sync.filetransfer.HashComputeTask;
import com.telteno.mobile.sync.offline.OfflineState;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.TimeoutTimer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;

import junit.framework.Assert;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.HttpHostConnectException;

/**
 * Upload operations implemented as a RequestCallback.
 */
public final class FsioUploader implements RequestCallback, TransferListener, HashCallback {

    /**
     * Package-visible so that StallRunnable can cancel a stalled request through it.
     */
    final LoginRequestManager dispatcher;
    private final RequestCallback callback; // gets called when the backend completed the upload
    private final Handler timeoutHandler;
    /**
     * Holds the running stall timer, or null; StallRunnable clears it when the timer fires.
     */
    TimeoutTimer timer;
    /**
     * If no progress arrives within 30 seconds of the last event, the active request is cancelled
     * and retried.
     */
    private long timeoutMillis = 30000L;
    /**
     * Offset of the next chunk. It is set from the backend's reply to a status request, and
     * otherwise raised by chunkSize after each successful chunk.
     */
    private long bytesUploaded;
    private Uri uri; // file name and path for file to be uploaded
    private long totalSize; // file size
    private long chunkLimit; // nominal size of chunk to be uploaded
    private long chunkSize; // actual size of current chunk
    private UploadCommand currentRequest;
    private String uploadId;
    private String remotePath; // backend upload location and file name
    /**
     * False while a dedup check is still to be made, in which case the first command carries the
     * hash and no data. It becomes true for document URIs, once any bytes have been uploaded, or
     * after a dedup check succeeds.
     */
    private boolean restart = true;
    /**
     * The request currently in flight. It is cleared whenever a request completes, and both cancel
     * and StallRunnable use it.
     */
    BackendRequest activeRequest;
    // following is used for restarting upload
    private Date modifiedDate;
    private TransferListener progressListener;
    /**
     * Compared by identity in onRequestDone to tell a status reply apart from an upload reply.
     */
    private UploadStatusRequest partialRequest;
    private final HashMap extraParams;
    private long uploadedSize;
    private String localHash;
    private String serverHash;
    private HashComputeTask fileTask;
    // following are used for retries
    boolean checkStatus;
    /**
     * Counts the retries of the current chunk and is reset after each successful chunk.
     */
    private int retryCount;
    /**
     * One-shot flag read by retry: when it is set, the next attempt is delayed and the flag is
     * cleared.
     */
    boolean backoff;
    private final Handler retryHandler;
    private final Runnable retryTask;

    /**
     * A chunk size of 0 falls back to 0x100000 bytes (1 MiB). Both Handlers bind to the
     * constructing thread's Looper, so this must run on a thread with a Looper, and the retry and
     * stall tasks run on that thread.
     */
    private FsioUploader(
            LoginRequestManager dispatcher,
            RequestCallback callback,
            HashMap params,
            long chunk,
            boolean dedup) {

        this.restart = !dedup;
        this.extraParams = params;
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.bytesUploaded = 0;
        this.chunkLimit = chunk;
        if (this.chunkLimit == 0) {
            this.chunkLimit = 0x100000;
        }
        this.activeRequest = null;
        this.localHash = null;
        this.checkStatus = false;
        this.progressListener = null;
        this.retryCount = 0;
        this.backoff = false;
        retryHandler = new Handler();
        retryTask = new ProceedUploadRunnable(this);
        timeoutHandler = new Handler();
        timeoutMillis = 30000;
    }

    /**
     * Creates a new uploader with the given request callback.
     */
    public FsioUploader(LoginRequestManager dispatcher,
            RequestCallback callback,
            HashMap hashes) {
        // Takes the chunk size from the application settings and the dedup switch from a boolean
        // resource.
        this(dispatcher,
                callback,
                hashes,
                SyncApplication.getPartialUploadChunkSize(),
                SyncApplication.getAppContext().getResources().getBoolean(R.bool.BOOL_DEDUP_ENABLED));
    }

    /**
     * Starts uploading the given local file into the given backend path and file name.
     */
    public final void start(String path, Uri src, long totalSize, String id, Date dates, TransferListener progress) throws IOException {

        // Only one upload per instance can run at a time; currentRequest is cleared once the whole
        // file is done, cancelled or given up.
        Assert.assertNull(currentRequest);

        this.remotePath = path;
        this.uri = src;
        this.uploadId = id;
        this.modifiedDate = dates;
        this.localHash = null;
        this.totalSize = totalSize;
        this.progressListener = progress;
        // An id given here means an earlier upload is being resumed, so the first step asks the
        // backend how far that upload got.
        this.checkStatus = (this.uploadId != null);

        // Document URIs exist from KitKat on. Their size is read from the provider, and a size of
        // 0 or less counts as a missing document. A missing source makes start throw
        // FileNotFoundException to its caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Context context = SyncApplication.getAppContext();
            Uri uri = this.uri;
            long size = 0;
            if (DocumentsContract.isDocumentUri(context, this.uri)) {
                size = DocumentUploadCommand.getDocumentSize(uri);
                if (size <= 0) {
                    FileNotFoundException cause = new FileNotFoundException("Document: " + uri);
                    Logger.logError("FsioUploader", "File not found: " + cause);
                    throw FsioUploader.<RuntimeException>sneakyThrow(cause);
                }
                // A document URI has no file path to hash, so no dedup check is made for it.
                this.restart = true;
            } else {
                File local = new File(uri.getPath());
                checkFileExists(local);
            }
        } else {
            File local = new File(uri.getPath());
            checkFileExists(local);
        }

        // Because localHash was just cleared, the hash is computed only when dedup is on and no
        // hash task exists yet. In that case the upload continues from onHashesComputed instead of
        // from here.
        if ((this.fileTask == null) && (this.restart == false) && (this.localHash == null)) {
            File local = new File(uri.getPath());
            this.fileTask = new HashComputeTask(this, new File[] { local });
            this.fileTask.executeCompat();
        } else {
            this.proceedUpload();
        }
    }


    @Override
    public final void onHashesComputed(String[] hashes) {
        this.localHash = hashes[0];
        this.proceedUpload();
    }

    /**
     * Throws the checked FileNotFoundException unchanged through sneakyThrow, so it reaches the
     * caller of start.
     */
    private static void checkFileExists(File local) {
        if (!local.exists()) {
            FileNotFoundException cause = new FileNotFoundException("File: " + local.getAbsolutePath());
            Logger.logError("FsioUploader", "File not found: " + cause);
            throw FsioUploader.<RuntimeException>sneakyThrow(cause);
        }
    }

    public final String getUploadId() {
        return this.uploadId;
    }

    /**
     * Stops the hash task, any pending delayed retry and the request in flight. It then clears the
     * chunk offset and currentRequest, so start can be called again without failing its assertion.
     */
    public final void cancel() {

        if (this.fileTask != null) {
            this.fileTask.cancel(true);
            this.fileTask = null;
        }

        if (this.retryHandler != null && this.retryTask != null) {
            this.retryHandler.removeCallbacks(this.retryTask);
        }

        if (this.activeRequest != null) {
            this.dispatcher.cancelRequest(this.activeRequest);
            this.activeRequest = null;
        }

        // No part to upload relevant any longer
        this.bytesUploaded = 0L;
        this.currentRequest = null;
    }


    /**
     * Sends the next step of the upload. It is called from start, after hashing, after each
     * successful reply and on retries.
     */
    final void proceedUpload() {

        String owner;
        String remoteName;
        String[] split;

        Logger.logDebug("FsioUploader", "proceedUpload: upload id:" + uploadId + ", check upload status:" + checkStatus);

        // A status check can't be made without an upload id, so the upload starts again from byte
        // 0.
        if (checkStatus && (uploadId == null)) {
            Logger.logWarn("FsioUploader", "check instructed, but id is null, bytes uploaded: " + bytesUploaded + ", uri: " + remotePath);
            this.bytesUploaded = 0;
            checkStatus = false;
        }


        /* Upload in progress already:
         * Check with backend whether this is true.
        	* NO to OK: re-upload
	      	* YES to OK: new chunk */

        if ( checkStatus && (uploadId != null)) {
            partialRequest = new UploadStatusRequest(this.uploadId);
            this.activeRequest = partialRequest;
            this.dispatcher.sendRequest(partialRequest, this);

		/* Upload not started yet:
            * Have to check the hash of file to be uploaded in case the backend
		      has dedup support
	          * NO to OK: chunking not supported?
	          * YES to OK: new chunk */

        } else {
            // Once a nonzero file size has been fully counted, nothing is sent; a zero-length file
            // still gets one request.
            if ((this.bytesUploaded >= this.totalSize) && (this.totalSize != 0)) {
            } else {
                long start = this.bytesUploaded;
                // Once any bytes are on the backend, no more dedup checks are made.
                if (start > 0) {
                    restart = true;
                }
                long end;
                if (restart == false) {
                    // no chunking for restarts
                    this.chunkSize = 0;
                    end = start;
                } else {
                    // With totalSize 2,500,000 and chunkLimit 1,048,576, the chunks cover bytes 0
                    // to 1,048,575, then 1,048,576 to 2,097,151, then a last chunk of 402,848
                    // bytes ending at 2,499,999. A zero-length file gives chunkSize 0, and the max
                    // call keeps end at 0.
                    this.chunkSize = (start + this.chunkLimit) <= this.totalSize ? this.chunkLimit : this.totalSize - start;
                    end = Math.max((start + this.chunkSize) - 1, 0);
                }
                Logger.logDebug("FsioUploader", "chunk size: " + this.chunkSize + " start pos: " + start + " end pos: " + end);
                Logger.logDebug("FsioUploader", "Uploading from Uri: " + uri);
                remoteName = remotePath;
                owner = "me";
                // For a collaboration path such as /x/a/b, the split element x becomes the owner
                // and the remaining segments rebuild the name /a/b. Other paths keep the owner me
                // and the full path.
                if (FileUtils.isCollabPath(remotePath) == true) {
                    split = remotePath.split("/");
                    owner = split[1];
                    remoteName = "";
                    for (int t = 2 ; t < split.length ; t++) {
                        remoteName = remoteName + "/" + split[t];
                    }
                }
                Logger.logDebug("FsioUploader", "Do dedup check: " + !restart);
                // Document URIs are sent with their modified date through DocumentUploadCommand,
                // and plain files go through FileUploadCommand. The last argument marks the
                // command as a dedup check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                        && DocumentsContract.isDocumentUri(SyncApplication.getAppContext(), uri)) {
                    try {
                        this.currentRequest = new DocumentUploadCommand(uploadId, remoteName, uri,
                                modifiedDate, totalSize, start, end, localHash,
                                extraParams, this, owner, restart == false);

                        this.activeRequest = currentRequest;
                        this.dispatcher.sendRequest(currentRequest, this);
                    } catch (IOException ex) {
                        Logger.logError("FsioUploader", "access failure: " + ex);
                    }

                } else {
                    try {
                        File cacheFile = new File(uri.getPath());
                        this.currentRequest = new FileUploadCommand(uploadId, remoteName, cacheFile,
                                totalSize, start, end, localHash, extraParams, this, owner, restart == false);

                        this.activeRequest = currentRequest;
                        this.dispatcher.sendRequest(currentRequest, this);
                    } catch (IOException ex) {
                        Logger.logError("FsioUploader", "access failure: " + ex);
                    }
                }
            }
        }
    }

    /**
     * Reports the failed request to the caller and clears currentRequest, so start can be called
     * again.
     */
    private void giveUp(BackendRequest request) {
        Logger.logError("FsioUploader", "giving up on upload" );
        cancelTimer();
        this.callback.onRequestDone(request);
        currentRequest = null;
    }

    /**
     * While offline or without full write access, a pause broadcast is sent and nothing is
     * scheduled. Otherwise up to seven retries are made. With backoff set, the delay is 2 to the
     * power of the new retry count in seconds, so 2, 4, 8 and so on up to 128. Without backoff the
     * upload proceeds at once. The eighth failure gives up.
     */
    final void retry(BackendRequest request) {
        Logger.logDebug("FsioUploader", "retry count: " + retryCount);
        if (OfflineState.isOffline() || !WriteAccessManager.isFullyWritable()) {
            // we're offline or not authorized to sync, so just notify syncmanager
            Intent i = new Intent(SyncApplication.PAUSE_PAUSEABLES);
            SyncApplication.getAppContext().sendBroadcast(i);
        } else if (retryCount <= 6) {
            retryCount++;
            if (backoff == true) {
                int timeout = (int)Math.pow(2, retryCount);
                Logger.logDebug("FsioUploader", retryCount + ". retry after: " + timeout + "s");
                retryHandler.postDelayed(retryTask, timeout * 1000);
                backoff = false;
            } else {
                proceedUpload();
            }
        } else {
            giveUp(request);
        }
    }

    /**
     * Returns whether the failed step should be retried. Codes that are retried also set
     * checkStatus and backoff, so the next attempt waits and then asks the backend how many bytes
     * arrived. Codes 1000 to 1003 are the local codes that onRequestDone assigns to exception
     * types. Any code not listed, 0 included, is retried.
     */
    private boolean handleErrorCode(int code) {

        boolean tryToProceed = false;

        switch (code) {
            case 153:
            	/* Retry */
                checkStatus = true;
                backoff = true;
                tryToProceed = true;
                break;
            case 1000: // client protocol
            case 1003: // file not found
                break;
            case 1001: // ssl issues
                /* backoff */
                checkStatus = true;
                backoff = true;
                tryToProceed = true;
                break;
            case 1002: // socket timeout
                /* backoff */
                checkStatus = true;
                backoff = true;
                tryToProceed = true;
                break;
            case 108:
            case 109:
            case 138:
            case 140:
                /* Unrecoverable errors. Stop retrying */
                Logger.logError("FsioUploader", "unrecoverable error");
                break;
            case 149:
                /* Retry */
                checkStatus = true;
                backoff = true;
                tryToProceed = true;
                break;
            // These codes end the upload and drop the upload id, so getUploadId returns null
            // afterwards. A 404 without an error body is mapped to 115.
            case 2000:
            case 115:
                uploadId = null;
                break;
            // Ends the upload and marks the backup quota as exceeded.
            case 125:
                BackupService.setQuotaExceeded(true);
                break;
            case 110:
            case 117:
            case 118:
            case 133:
            case 135:
            case 141:
            case 148:
                /* Unrecoverable errors. Stop retrying */
                break;
            default:
			/* For any other error just retry */
                checkStatus = true;
                backoff = true;
                tryToProceed = true;
                break;
        }

        return tryToProceed;
    }

    /**
     * Handles the replies to both upload commands and status requests. The stall timer is stopped
     * and activeRequest cleared before any branch runs.
     */
    @Override
    public final void onRequestDone(BackendRequest request) {

        boolean tryToProceed = false;

        // the upload request and the dedup check has completed
        Assert.assertNotNull(request);
        cancelTimer();
        this.activeRequest = null;

        if (request.isSuccessful()) {


            // While dedup is still pending, a successful upload command sets restart from its
            // dedup flag, so the step after a dedup check sends real data.
            if (restart == false) {
                if (request instanceof UploadCommand) {
                    restart = ((UploadCommand)request).isDedupCheck();
                }
            }
            // A status reply resumes from the byte count the backend reports and turns off the
            // status check.
            if (request == this.partialRequest) {

                this.bytesUploaded = partialRequest.getBytesUploaded();
                partialRequest = null;
                checkStatus = false;
                Logger.logDebug("FsioUploader", "bytes already uploaded: " + bytesUploaded);
                tryToProceed = true;

            } else if (request == this.currentRequest) {

                // Reset for error handling when proceeding with subsequent
                // upload chunks
                // otherwise stale retry count could lead to delete and restart
                retryCount = 0;
                uploadedSize = currentRequest.getVersionId();
                serverHash = currentRequest.getSha256();
                boolean reference = currentRequest.isDuplicate();
                // The upload id is taken from the reply to the first real chunk, not from a dedup
                // check.
                if ((this.uploadId == null) && (!currentRequest.isDedupCheck())) {
                    this.uploadId = currentRequest.getUploadId();
                }

                // will have chunk size as 0, if 0 data sent. So no change.
                this.bytesUploaded += this.chunkSize;

                // The hashes are compared only when the backend reports a duplicate and both
                // hashes are known; a mismatch is logged.
                if (serverHash != null && localHash != null && reference) {
                    if (!serverHash.contentEquals(localHash)) {
                        Logger.logError("FsioUploader", "SHA256 check of uploaded content failed :" + serverHash + " != " + localHash);
                    }
                }

                // The caller is told exactly once: when all bytes are counted, or straight away
                // when the backend reports a duplicate and no more data is needed.
                if ((this.bytesUploaded >= this.totalSize) || reference) {
                    // callback has to be done here, otherwise subsequent retries
                    // cause duplicate callback
                    this.callback.onRequestDone(currentRequest);
                    currentRequest = null;
                } else {
                    tryToProceed = true;
                }
            } else {
                // A reply that is neither the status request nor the current chunk still leads on
                // to the next step.
                tryToProceed = true;
            }
            if (tryToProceed == true) {
                this.proceedUpload();
            }
        } else { // request not successful


            IOException io = request.getFailure();
            // Backend errors carry their own code in the command's error response, and that code
            // decides whether to retry.
            if (io instanceof FsioException) {

                FsioException fea = (FsioException)io;

                ErrorResponse error = ((FsioCommand)request).getError();
                SyncErrorCode fsioErrorCode = FsioException.mapToErrorCode(fea);
                int fsioError = error.getCode();


                Logger.logError("FsioUploader", "FsioBackendException. Request failed. Error code: " + fsioErrorCode.ordinal() + " Description: " + error.getMessage() + " FSIO error code: " + fsioError);

                tryToProceed = handleErrorCode(fsioError);

            } else if (!(io instanceof HttpHostConnectException)) {
                // a failed host connection is not retried

                ErrorResponse error = ((FsioCommand)request).getError();
                String message = io.getMessage();
                int fsioErrorCode = 0;
                if (error != null) {
                    fsioErrorCode = error.getCode();
                } else {

                    // Without an error body, the HTTP status picks the code when the exception has
                    // a message: 404 gives 115, 408 gives 153 and 409 gives 149, while anything
                    // else stays 0.
                    if (message != null) {
                        int statusCode = request.getStatusCode();
                        if (statusCode == 404) {
                            fsioErrorCode = 115;
                        } else if (statusCode == 408) {
                            fsioErrorCode = 153;

                        } else if (statusCode == 409) {
                            fsioErrorCode = 149;
                        }
                    }
                }

                // The exception type then overrides that code, so a SocketTimeoutException with
                // status 408 ends up as 1002 and is still retried. Types not listed here keep the
                // code taken from the status.
                if (io instanceof SocketTimeoutException) {
                    fsioErrorCode = 1002;
                } else if (io instanceof SSLPeerUnverifiedException) {
                    fsioErrorCode = 1001;
                } else if (io instanceof SSLException) {
				/* Commence upload again to prevent failure */
                    fsioErrorCode = 1001;
                } else if (io instanceof ClientProtocolException) {
                    fsioErrorCode = 1000;
                } else if (io instanceof FileNotFoundException) {
                    fsioErrorCode = 1003;
                } else {
                    Logger.logError("FsioUploader", "unsupported exception type: " + io);
                }

                Logger.logDebug("FsioUploader", "IOException. Request failed. Description: " + message + " FSIO error code: " + fsioErrorCode);


                tryToProceed = handleErrorCode(fsioErrorCode);
            }

            if (tryToProceed) {
                Logger.logDebug("FsioUploader", "try to proceed: " + tryToProceed);
                retry(request);
            } else {
                giveUp(request);
            }
        }
    }

    /**
     * Treated as the start of a transfer: the stall timer starts, and the event is passed on to
     * the listener given to start, which must not be null.
     */
    @Override
    public final void onComplete() {
        Logger.logInfo("FsioUploader", "onFileUploadStarting");
        startTimer(this.timeoutMillis);

        this.progressListener.onComplete();
    }

    /**
     * Every progress report restarts the 30-second window, so only a gap with no reports counts as
     * a stall.
     */
    @Override
    public final void onProgress(long read, long total) {
        // Cancel and restart timeout timer
        cancelTimer();
        startTimer(this.timeoutMillis);
        this.progressListener.onProgress(read, total);
    }

    private void cancelTimer() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * When the timer fires, StallRunnable runs on the timeout Handler's thread.
     */
    private void startTimer(long timeout) {
        this.timer = new TimeoutTimer(this.timeoutHandler, new StallRunnable(this), false);
        Assert.assertNotNull(this.timer);
        this.timer.start(timeout);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
