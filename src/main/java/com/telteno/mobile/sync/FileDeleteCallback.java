/*
 * Completion handler for deleting one file in DeleteService. It records the outcome in analytics,
 * sorts failures into the service's failedIds map by status code, and marks the database row on
 * success. For success and failure alike, it then removes the path from pendingIds, clears the
 * current operation and calls deleteNextFile, so files are deleted one after another.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

final class FileDeleteCallback implements RequestCallback {

    private final DeleteService service;
    private final ContentType file;
    private final String path;

    FileDeleteCallback(final DeleteService deleteServ, final ContentType fileType, final String pathString) {
        this.service = deleteServ;
        this.file = fileType;
        this.path = pathString;
    }

    @Override
    public final void onRequestDone(final BackendRequest req) {
        if (req.hasFailure()) {
            AnalyticsWrapper.queueDeletion(this.file, false);
            final boolean isCollabFile = FileUtils.isCollabSubpath(this.path);
            Logger.logWarn("DeleteService", "File deletion failed: " + this.path + " code: "
                    + req.getStatusCode());
            // A 404 means the file is already absent in the cloud, so it is only logged and is not
            // recorded as failed.
            if (404 == req.getStatusCode()) {
                Logger.logWarn("DeleteService",
                        "Tried deleting file that doesn't exist in cloud: " + this.path);
            } else if (403 == req.getStatusCode() && isCollabFile) {
                this.service.failedIds.put(this.path,
                        DeleteFailureReason.COLLABORATION_FILE_DELETE_NOT_ALLOWED);
            } else {
                this.service.failedIds.put(this.path, DeleteFailureReason.OTHER);
            }

        } else {
            // After a successful delete, the file row moves to marked state 2, so it is not sent
            // again and is refreshed.
            SyncDatabase.setMarkedForDeletion(new String[] { this.path },
                    ((SyncApplication) this.service.getApplication()).getMainDatabase(), 2);
            AnalyticsWrapper.queueDeletion(this.file, true);
            Logger.logDebug("DeleteService", "File deleted: " + this.path);
        }
        // This runs after both branches and before deleteNextFile, so the next file starts with no
        // pending entry for this path and no current operation.
        this.service.pendingIds.remove(this.path);
        this.service.currentOperation = null;
        this.service.deleteNextFile();
    }
}
