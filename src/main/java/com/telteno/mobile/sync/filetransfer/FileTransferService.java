/*
 * Android service that runs file uploads and downloads through two TaskQueues, driven by intent
 * actions to start, cancel, pause and resume transfers. Each queue reports back through the
 * TaskQueueCallback methods, which resume added tasks, start the current task with the backend API
 * and pause cancelled tasks. Progress lives in two static ProgressTrackers that other classes
 * read. Paused tasks sit in a static list shared by all service instances in the process until a
 * resume, cancel or clearPausedTasks empties it. When a queue is empty, the next enqueue replaces
 * it with a fresh queue, resets its tracker and shows a notification.
 */
package com.telteno.mobile.sync.filetransfer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.DocumentsContract;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.contentops.DownloadUrlRetriever;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.TaskQueue;
import com.telteno.mobile.sync.util.TaskQueueCallback;

import java.util.ArrayList;
import java.util.List;

public class FileTransferService extends Service implements TransferListener, TaskQueueCallback {

    private static final String TAG = "FileTransferService";
    
    public static final String ACTION_RESUME =
            FileTransferService.class.getName() + "_RESUME";

    public static final String ACTION_UPLOAD =
            FileTransferService.class.getName() + "_UPLOAD";

    public static final String ACTION_DOWNLOAD =
            FileTransferService.class.getName() + "_DOWNLOAD";

    public static final String ACTION_OPEN_WITH =
        FileTransferService.class.getName() + "_OPEN_WITH";

    public static final String ACTION_CANCEL_DOWNLOAD =
            FileTransferService.class.getName() + "_CANCEL_DOWNLOAD";

    public static final String ACTION_CANCEL_UPLOAD =
            FileTransferService.class.getName() + "_CANCEL_UPLOAD";

    public static final String ACTION_PAUSE_UPLOAD =
                FileTransferService.class.getName() + "_PAUSE_UPLOAD";

    /**
     * Names the local folder for downloads and the remote folder for uploads.
     */
    public static final String EXTRA_TARGET_FOLDER =
            FileTransferService.class.getName() + "_TARGET_FOLDER";

    /**
     * Read as a boolean extra from the intent, not matched as an action.
     */
    public static final String ACTION_MEDIA_SCAN = FileTransferService.class.getName() + "_MEDIA_SCAN";

    private static final ProgressTracker uploadQueue = new ProgressTracker();

    private static final ProgressTracker downloadQueue = new ProgressTracker();
    
    // Upload and download tasks that were paused, kept here to be resumed later.
    protected static final ArrayList pausedTasks = new ArrayList();

    /**
     * startDownload replaces this queue whenever it is empty, so tasks reach the current queue
     * through setTaskQueue.
     */
    protected TaskQueue downloadManager = new TaskQueue(this);
    
    protected TaskQueue uploadManager = new TaskQueue(this);

    /**
     * Pauses the given task with the backend session.
     * 
     * @param task
     */
    public void startTask(FileTransfer task) {
        // Cancelled tasks arrive here through onCancelled; the task is paused with the
        // application's backend API, and null is ignored.
        if (task != null) {
            task.pause(((SyncApplication) this.getApplication()).getBackendApi());
        }
    }
    
    public static ProgressTracker getUploadQueue() {
        return uploadQueue;
    }

    public static ProgressTracker getDownloadQueue() {
        return downloadQueue;
    }

    @Override
    public void onCreate() {
        Logger.logDebug(TAG, "onCreate.");
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // A null intent, which Android delivers when it restarts a START_STICKY service, does
        // nothing.
        if (intent != null) {
            Uri contentUri = intent.getData();
            String targetFolder = intent.getStringExtra(EXTRA_TARGET_FOLDER);
            boolean scanMedia = intent.getBooleanExtra(ACTION_MEDIA_SCAN, false);
            String action = intent.getAction();
            if (ACTION_RESUME.equals(action))  {
                Logger.logDebug(TAG, "doResume.");
                // The paused list is copied and cleared before restarting. Tasks paused again
                // during the restart then land in the emptied list, not in the one being iterated.
                ArrayList<FileTransfer> oldTasks = new ArrayList<FileTransfer>();
                oldTasks.addAll(pausedTasks);
                pausedTasks.clear();
                for (FileTransfer task: oldTasks) {
                    // Anything that is not an upload task is taken as a download; FileUploadTask
                    // also matches its subclasses.
                    if (task instanceof FileUploadTask) {
                        startUpload((FileUploadTask) task);
                    } else {
                        startDownload((FileDownloadTask) task);
                    }
                }
            } else if (ACTION_DOWNLOAD.equals(action)
                    || ACTION_OPEN_WITH.equals(action)) {
                ContentMedia media = (ContentMedia) intent.getExtras().get(ContentMedia.class.getName());
                if (targetFolder == null) {
                    // Downloads without a target folder go to the app's cache directory.
                    targetFolder = getCacheDir().getAbsolutePath();
                }
                // External media needs its download URL retrieved first.
                if (ActivityHelper.isAvailableOffline(media)) {
                    DownloadUrlRetriever retriever =
                            new DownloadUrlRetriever(new MediaTransferStarter(this, contentUri, targetFolder, scanMedia));
                    retriever.retrieve(media);
                } else {
                    startDownload(new FileDownloadTask(media, contentUri, targetFolder, false, scanMedia));
                }
            } else if (ACTION_UPLOAD.equals(action)) {
                FileTransfer task = null;    
                // isDocumentUri exists only from API level 19, so the version check comes first.
                // Document URIs get a DocumentUploadTask, other URIs a plain FileUploadTask.
                if (Build.VERSION.SDK_INT  >= 19 && DocumentsContract.isDocumentUri(this, contentUri)) {
                    task = new DocumentUploadTask(contentUri, targetFolder);
                } else {
                    task = new FileUploadTask(contentUri, targetFolder);
                }
                startUpload(task);
            } else if (ACTION_CANCEL_DOWNLOAD.equals(action)) {
                downloadManager.cancelAll();
                // Paused downloads are dropped too, so a later resume does not restart them.
                removeTasksOfType(FileDownloadTask.class);
                downloadQueue.setCancelled();
            } else if (ACTION_CANCEL_UPLOAD.equals(action)) {
                uploadManager.cancelAll();
                // isInstance matches subclasses, so paused backup and document uploads are dropped
                // as well.
                removeTasksOfType(FileUploadTask.class);
                uploadQueue.setCancelled();                
            } else if (ACTION_PAUSE_UPLOAD.equals(action)) {
                Logger.logDebug(TAG, "doPause.");
                if (uploadManager != null) {
                    FileTransfer currentTask = (FileTransfer) uploadManager.getCurrent();
                    // Keep the currently running task so that it is resumed later; cancelling it
                    // makes the next queued task current, which is kept and cancelled in turn.
                    while (currentTask != null) {
                        currentTask.onRestart();
                        pausedTasks.add(currentTask);
                        uploadManager.cancel(currentTask);
                        currentTask = (FileTransfer) uploadManager.getCurrent();
                    }
                    // Tasks still waiting behind the current one are kept for resume before the
                    // queue is emptied.
                    if (!uploadManager.isEmpty()) {
                        pausedTasks.addAll(uploadManager.getPendingTasks());
                    }
                    uploadManager.cancelAll();
                    uploadManager.clear();
                }
                uploadQueue.setPaused();
            }
        }
        // START_STICKY asks Android to recreate the service if the system kills it.
        return START_STICKY;
    }
    
    protected boolean startUpload(FileTransfer task) {
        // An empty queue starts a new batch: a new queue, a reset tracker and the notification
        // again. The tracker total is the queue size after enqueue.
        if(uploadManager.size() == 0) {
            NotificationFactory.showUploadNotification(this);
            uploadManager = new TaskQueue(this);
            uploadQueue.reset();
        }
        task.setTaskQueue(uploadManager);
        task.setListener(this);
        boolean added = uploadManager.enqueue(task);
        int total = uploadManager.size();
        uploadQueue.setTotal(SyncState.UPLOADING_FILES, total);
        return added;
    }
    
    protected final boolean startDownload(FileDownloadTask task) {
        boolean added;
        if(downloadManager.size() == 0) {
            NotificationFactory.showDownloadNotification(this);
            downloadManager = new TaskQueue(this);
            downloadQueue.reset();
        }
        task.setTaskQueue(downloadManager);
        task.setListener(this);
        added = downloadManager.enqueue(task);
        int total = downloadManager.size();
        downloadQueue.setTotal(SyncState.DOWNLOADING_FILES, total);
        return added;
    }

    @Override
    public void onDestroy() {
        Logger.logDebug(TAG, "onDestroy.");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final Context getContext() {
        return this;
    }

    /**
     * Tasks are resumed as soon as the queue reports them added.
     */
    @Override
    public final void onAdded(Object task) {
        ((FileTransfer) task).resume();
    }

    /**
     * The current task starts with the application's backend API as its request manager and this
     * service as its context.
     */
    @Override
    public final void onStarted(Object task) {
        ((FileTransfer) task).start(((SyncApplication) getApplication()).getBackendApi(), this);
    }

    /**
     * Cancelled tasks are paused through startTask rather than discarded.
     */
    @Override
    public void onCancelled(Object task) {
        startTask((FileTransfer) task);
    }

    @Override
    public void onProgress(FileTransfer task, long bytesDone, long total) {
        // NOP
    }

    @Override
    public void onTransferFinished(FileTransfer task) {
        // A failed download cancels all queued downloads; a failed upload leaves them.
        if (task instanceof FileDownloadTask) {
            downloadManager.cancelAll();
        }
    }

    @Override
    public void onTransferInterrupted(FileTransfer task) {
        // Interrupted transfers join the paused list so ACTION_RESUME restarts them.
        pausedTasks.add(task);
        
    }

    @Override
    public void onTransferRemoved(FileTransfer task) {
        // NOP
    }

    @Override
    public void onStorageUpdate(long bytes) {
        // NOP
    }
    
    /**
     * Clear all paused tasks.
     */
    public static void clearPausedTasks() {
        pausedTasks.clear();
    }
    
    /**
     * Matches are collected first and removed afterwards; removing while iterating the list would
     * throw ConcurrentModificationException. removeAll uses equals, so any task equal to a match
     * is removed too.
     */
    private static void removeTasksOfType(Class type) {
        List removables = new ArrayList();
        for (FileTransfer task : (ArrayList<FileTransfer>) pausedTasks) {
            if (type.isInstance(task)) {
                removables.add(task);
            }
        }
        pausedTasks.removeAll(removables);
    }

    /**
     * Always false, so BackupCompletionListener takes its branch that advances the queue itself
     * instead of only reporting progress.
     */
    @Override
    public boolean isActive() {
        // NOP
        return false;
    }

    /**
     * Check whether there are paused tasks.
     *
     * @return {@code true} if there are paused tasks
     */
    public static boolean hasPausedTasks() {
        return !pausedTasks.isEmpty();
    }
}
