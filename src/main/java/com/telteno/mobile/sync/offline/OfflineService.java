package com.telteno.mobile.sync.offline;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.IBinder;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.filetransfer.FileDownloadTask;
import com.telteno.mobile.sync.filetransfer.FileTransfer;
import com.telteno.mobile.sync.filetransfer.TransferListener;
import com.telteno.mobile.sync.notification.NotificationFactory;
import com.telteno.mobile.sync.notification.ProgressTracker;
import com.telteno.mobile.sync.notification.SyncState;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.TaskQueue;
import com.telteno.mobile.sync.util.TaskQueueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Service that launches the offline download by creating OfflineDownloadTasks for
 * the files marked for offline. If one of the tasks is interrupted, it is saved
 * in a static reference for later use. The service itself gets stopped by calling
 * {@link #stopSelf()}.
 * @see FileDownloadTask
 */
public class OfflineService extends android.app.Service implements TransferListener, TaskQueueCallback
{
    /** OfflineDownloadTask that is interrupted for later use. */
    protected static OfflineDownloadTask interruptedTask;
    
    /** Intent action name for cancel transfers. */
    public static final String CANCEL_ACTION = OfflineService.class.getName() + "_CANCEL";
    
    /** Intent action name for resume tasks from interruption. */
    public static final String RESUME_ACTION = OfflineService.class.getName() + "_RESUME";

    /** Interface to the database to get and set offline status. */
    private SQLiteDatabase database;

    
    /** Progress tracker tracking the download transfer status. */
    private static ProgressTracker progress = new ProgressTracker();

    /**
     * Replaced in several places; tasks hold the queue they were given in enqueueTask, so a swap
     * detaches older tasks from the current queue.
     */
    private TaskQueue taskQueue = new TaskQueue(this);
    
    /** Cache where to find the thumbnails. */
    private ThumbnailCache thumbnailCache;
    
    /** @see TaskQueueCallback */
    @Override
    public final void onCancelled(Object obj)
    {
        // The cast happens before the null check, and the log line dereferences pTask, so a null
        // object throws before reaching the check.
        FileTransfer pTask = (FileTransfer) obj;
        Logger.logDebug(OfflineService.class.getSimpleName(), pTask.getFileName() + " task canceled.");
        
        if(pTask != null)
        {
            // Cancelling a queued transfer pauses it through the backend rather than dropping its
            // state.
            pTask.pause(((SyncApplication) getApplication()).getBackendApi());
        }
    }
    
    /**
     * Callback function when the task is added to the queue. 
     * @param pObj is the task object added to the queue.
     */
    @Override
    public final void onAdded(Object pObj)
    {
        FileTransfer pTask = (FileTransfer) pObj;
        Logger.logDebug(OfflineService.class.getSimpleName(), pTask.getFileName() + " task queued.");
        pTask.resume();
    }
    
    /**
     * Callback function when the task is running
     * @param pObj is the current task object.
     */
    @Override
    public final void onStarted(Object pObj)
    {
        FileTransfer pTask = (FileTransfer) pObj;
        Logger.logDebug(OfflineService.class.getSimpleName(), pTask.getFileName() + " task executing.");
        // The service is passed as the Context, and the transfer reports back to this service as
        // listener.
        pTask.start(((SyncApplication) getApplication()).getBackendApi(), this);
    }
    
    /**
     * Gets the database and the thumbnail cache from the application.
     * @see SyncApplication
     */
    @Override
    public void onCreate()
    {
        database = ((SyncApplication) getApplication()).getMainDatabase();
        thumbnailCache = ((SyncApplication) getApplication()).getCacheManager();
        
        Logger.logDebug("OfflineService", "onCreate");
    }
    
    /** Stops the offline download by using {@link #progress}. */
    @Override
    public void onDestroy()
    {
        Logger.logDebug("OfflineService", "onDestroy.");
        // The tracker is static, so it survives the service; marking it cancelled stops UI
        // progress from showing an active download after destruction.
        progress.setCancelled();
        
        super.onDestroy();
    }
    
    /** 
     * Handles the {@link #CANCEL_ACTION} and {@link #RESUME_ACTION} intents.
     * @param intent Intent used for calling this method by UI for resuming or cancel.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Logger.logDebug("OfflineService", "onStartCommand");
        
        if(intent != null)
        {
            final String action = intent.getAction();
            if(action != null)
            {
                // Cancel everything and clear the offline state of the pending files
                if(CANCEL_ACTION.equals(action))
                {
                    // Only files still pending (level 1) are reset; files already available
                    // offline (level 2) keep their state.
                    for(ContentMedia cm : (Set<ContentMedia>) SyncDatabase.getOfflineFiles(database))
                    {
                        // 1: marked for offline download, 0: not offline
                        if(cm.accessLevel == 1)
                        {
                        	SyncDatabase.setOfflineState(cm.hashKey, 0, database);
                        	// Removes any partial download in the folder named by the hash key.
                        	OfflineFolderRefresher.refreshFolder(cm.hashKey);
                        }
                    }
                    progress.setCancelled();
                    stopWork();
                }
                else if(RESUME_ACTION.equals(action))
                {
                    Logger.logDebug("OfflineService", "startWork");
                    
                    // Without a completed initial sync the offline list is not started, and the
                    // service stops itself.
                    if(ClientPreferences.isInitialSyncCompleted())
                    {
                        OfflineFolderRefresher refresher = new OfflineFolderRefresher();
                        // The refresh runs in a background task; its callback continues the work
                        // on this service.
                        refresher.refresh(new OfflineServiceCallback(this), database);
                    }
                    else
                    {
                        Logger.logDebug("OfflineService", "Initial sync no done. Do not start.");
                        
                        stopWork();
                    }
                }
            }
        }
        
        // Restart the service if killed
        return START_STICKY;
    }
    
    /** Stops work of this service, cancels the queued tasks and clears the interrupted task.
     * Stops this service with {@link #stopSelf}.
     */
    private void stopWork()
    {
        Logger.logDebug("OfflineService", "stopWork");
        taskQueue.cancelAll();
        // A fresh queue is created so later enqueues do not go into the cancelled one.
        taskQueue = new TaskQueue(this);
        // Clearing the static task prevents a later resume from restarting work the user
        // cancelled.
        interruptedTask = null;
        
        Logger.logDebug("OfflineService", "Stopping service.");
        stopSelf();
    }
    
    /**
     * Gets the progressTracker associated with offline downloads.
     * @return progressTracker
     */
    public static ProgressTracker getProgress()
    {
        return progress;
    }
    
    /**
     * Cancels offline tasks for non offline files and adds tasks for files that should
     * be downloaded.
     */
    public final void refreshOfflineTasks()
    {
        // Get list of offline enabled files
        final Set offlineFiles = SyncDatabase.getOfflineFiles(database);

        // Cancel queued tasks for non-offline files
        Logger.logDebug("OfflineService", "cancelTasksForNonOfflineFiles");
        // The running task is added so it can be cancelled too if its file was unmarked.
        List queueCopy = this.taskQueue.getPendingTasks();
        if (this.taskQueue.getCurrent() != null) {
            queueCopy.add(this.taskQueue.getCurrent());
        }

        for(Iterator itQueue = queueCopy.iterator(); itQueue.hasNext(); ) {
            final FileTransfer task = (FileTransfer) itQueue.next();
            // Works only if ContentMedia equality matches the set returned by the database.
            if (!offlineFiles.contains(((OfflineDownloadTask) task).getMedia())) {
                this.taskQueue.cancel(task);
            }
        }

        // Drop the interrupted task of a non-offline file, if there is any task
        if(interruptedTask != null)
        {
            if(!offlineFiles.contains(interruptedTask.getMedia()))
            {
                interruptedTask = null;
            }
        }

        // If we are offline then just stop.
        if(OfflineState.isOffline())
        {
            // Offline means no network downloads; queued work is cancelled.
            stopWork();
        }
        else
        {
            // Get the files marked for offline download (access level 1)
            final Set offlineReqFiles = new HashSet();
            for(Iterator iterOffline = offlineFiles.iterator(); iterOffline.hasNext(); )
            {
                ContentMedia next = (ContentMedia) iterOffline.next();
                if (next.accessLevel == 1) {
                    offlineReqFiles.add(next);
                }
            }

            // Didn't have any files to download and resuming was not hit. Finish.
            if(offlineReqFiles.isEmpty() && interruptedTask == null)
            {
                Logger.logDebug("OfflineService", "No files marked for offline.");
                stopWork();
            }
            else
            {
                Logger.logDebug("OfflineService", "Processing file marked for offline: " + offlineReqFiles.size());
                
                // Update the total if already downloading, otherwise reset the progress.
                if(progress.getState().equals(SyncState.DOWNLOADING_FILES))
                {
                    // Only the total is updated while downloading so the completed count is kept.
                    progress.setTotal(SyncState.DOWNLOADING_FILES, offlineReqFiles.size());
                }
                else
                {
                    progress.reset();
                }            

                NotificationFactory.showOfflineDownloadNotification(this);
                // Pass interrupted task first to downloader
                if(interruptedTask != null)
                {
                    // The interrupted task goes first so the file that was in progress resumes
                    // before new ones.
                    enqueueTask(interruptedTask);
                    interruptedTask = null;
                }

                // Create download tasks for rest of the files
                for(Iterator iterOffline = offlineReqFiles.iterator(); iterOffline.hasNext(); )
                {
                    OfflineDownloadTask offlineDownloadTask;
                    ContentMedia cm = (ContentMedia) iterOffline.next();

                    // Download file to separate folder for each hashkey.
                    final String mediaOffPath = OfflineState.getMediaPath(cm);

                    // Create a folder for file if necessary
                    final File mediaOffFolder = new File(mediaOffPath);
                    // mkdirs returns false when the folder already exists; the result is ignored
                    // because only its existence matters.
                    mediaOffFolder.mkdirs();

                    final File outputFile = new File(mediaOffPath + File.separator + cm.displayName);
                    final File folder = new File(mediaOffPath);

                    // A missing or unreadable version file counts as outdated, which forces a new
                    // download.
                    boolean outDated = OfflineVersionChecker.isOutdated(folder, cm.versionId);

                    if (outputFile.exists() && !outDated) {
                        Logger.logDebug("OfflineService", cm.path + " found in offline folder. Set to offline.");
                        // 2: available offline
                        SyncDatabase.setOfflineState(cm.hashKey, 2, database);
                    } else {
                        offlineDownloadTask = new OfflineDownloadTask(cm, Uri.parse(cm.getDataUrl()), mediaOffPath, this.thumbnailCache);
                        enqueueTask(offlineDownloadTask);
                    }
                }
                // The total is set again to the real number of queued tasks, since files already
                // present were skipped.
                progress.setTotal(SyncState.DOWNLOADING_FILES, taskQueue.size());

                // Everything was already present, so the notification progress is cancelled and
                // the service stops.
                if (taskQueue.size() == 0) {
                    Logger.logDebug("OfflineService", "No need to download offline files. Stop service.");
                    progress.setCancelled();
                    stopWork();
                }
            }
        }
    }

    /**
     * Submit a task to TaskQueue
     * @param pTask is the submitted task
     */
    private boolean enqueueTask(FileDownloadTask pTask) {
        // An empty queue is replaced before each enqueue, so a queue left by a cancel or failure
        // is not reused.
        if (taskQueue.size() == 0) {
            taskQueue = new TaskQueue(this);
        }
        pTask.setTaskQueue(taskQueue);
        pTask.setListener(this);
        return taskQueue.enqueue(pTask);
    }

    /** Returns null. Unused for this service.
     * @see Service#onBind(Intent)
     */
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    // Callbacks from OfflineDownloadTask
    
    /**
     * Called when the download is done. Marks the file offline and saves its version.
     * @param pTask FileTransferInfo whose state change has been notified.
     */
    @Override
    public final void onTransferRemoved(FileTransfer pTask) {
        // The state goes to 2 before the version file is written, so a failed write leaves the
        // file offline with no version and it is downloaded again on the next refresh.
        final ContentMedia cm = ((OfflineDownloadTask) pTask).getMedia();
        // 2: available offline
        SyncDatabase.setOfflineState(cm.hashKey, 2, database);


        final String mediaOffPath = OfflineState.getMediaPath(cm);
        final File file = new File(mediaOffPath, "version");

        // Delete old version file
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream fos = null;
        try  {
            fos = new FileOutputStream(file);
            // Written as decimal text, which isOutdated reads back with Long.valueOf from the
            // first line.
            fos.write(String.valueOf(cm.versionId).getBytes());
        } catch (IOException e) {
            Logger.logError("OfflineFileVersion", "IO failed: " + e);
        } finally {
            IoUtils.closeQuietly(fos);
        }

        Logger.logDebug("OfflineFileVersion", "Saved version: " + cm.versionId);
        Logger.logDebug("OfflineService", cm.path + " successfully set to offline");
    }
    
    /**
     * Called when the task has failed.
     * @param pTask FileTransferInfo whose state change has been notified.
     */
    @Override
    public final void onTransferFinished(FileTransfer pTask) {
        Logger.logDebug(OfflineService.class.getSimpleName(), pTask.getFileName() + " task failed.");
        // Once nothing is left queued, dropping the queue lets the next enqueue start on a fresh queue.
        if (this.taskQueue.size() == 0) {
            this.taskQueue = new TaskQueue(this);
        }
    }
    
    /**
     * Callback from the FileDownloadTask when it is interrupted and wants to
     * stop all tasks in the queue.
     * @param pTask FileTransferInfo whose state change has been notified.
     * @see OfflineDownloadTask
     */
    @Override
    public final void onTransferInterrupted(FileTransfer pTask)
    {
        Logger.logDebug(OfflineService.class.getSimpleName(), pTask.getFileName() + " task interrupted.");
        
        // Kept in the static field so that a later refresh can resume this task first.
        interruptedTask = (OfflineDownloadTask) pTask;
        this.taskQueue.cancelAll();
        this.taskQueue = new TaskQueue(this);
        
        progress.setPaused();
    }
    
    /**
     * Called on progress of the download. Refreshes the offline tasks.
     * @param pTask FileTransferInfo whose state change has been notified.
     * @param transfered Progress transferred so far.
     * @param total Total number of bytes to be transferred.
     */
    @Override
    public final void onProgress(FileTransfer pTask, long transfered, long total)
    {
        // Each progress callback re-checks the offline list, so unmarked files get cancelled
        // during the download.
        refreshOfflineTasks();
    }
    
    /** Updates the download progress without adding any progress. */
    @Override
    public final void onStorageUpdate(long freeSpace) {
        // Zero amounts only trigger a progress refresh so the free-space change is shown.
        progress.addProgress(SyncState.DOWNLOADING_FILES, 0, 0);
    }
    
    /** Always returns false.
     * @see TaskQueueCallback#isActive()
     */
    @Override
    public final boolean isActive() {return false;}

    @Override
    public final Context getContext() {return this;}
}
