/*
 * Queues one batch copy operation per source key, each copying that file into a directory of a
 * collaboration. The destination is the requested directory plus the last segment of the source
 * key. The conflict policy becomes a field of each JSON body. Every operation is tagged with its
 * source key so results can be matched back after the batch runs.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopyFileQueue extends BatchQueue {
    private static final String logTag = CopyFileQueue.class.getSimpleName();

    private final ConflictResolution conflictResolution;

    public CopyFileQueue(String currentCollaborationId, String requestedDirName, List keys, ConflictResolution conflictResolution) {
        this.conflictResolution = conflictResolution;

        HashMap headers = new HashMap();
        // One map instance is shared by all operations of this queue.
        headers.put("content-length", Integer.toString(0));

        for (Iterator it = keys.iterator(); it.hasNext();) {
            String requestedFileName = ((String)it.next());
            // The directory is joined without a separator: source "/me/photos/a.jpg" with
            // directory "/backup/" gives "/backup/a.jpg", so the directory must end in a slash. A
            // key without a slash keeps its whole name, since lastIndexOf returns -1 and substring
            // starts at 0.
            String contactDirFileName = requestedDirName + requestedFileName.substring(requestedFileName.lastIndexOf("/")+1);
            BatchOperation operation;
            try {
                // Uri.encode keeps slashes but escapes the colon, so id 42 yields the path segment
                // collab%3A42.
                String url = "/v2/content/" + Uri.encode("collab:" + currentCollaborationId, "/") + '/' + Uri.encode(contactDirFileName, "/");
                List sourceKeys = new ArrayList<String>();
                sourceKeys.add(requestedFileName);

                JSONObject jsonFile = new JSONObject();
                JSONArray keyArray = new JSONArray(sourceKeys);
                // A null policy writes no conflict_resolution field.
                if (this.conflictResolution == ConflictResolution.OVERWRITE) {
                    jsonFile.put("conflict_resolution", "overwrite");
                } else if (this.conflictResolution == ConflictResolution.UNIQUE_NAME) {
                    jsonFile.put("conflict_resolution", "unique_name");
                }

                jsonFile.put("operation", "copy_files");
                jsonFile.put("source_keys", keyArray);

                String body = jsonFile.toString();
                operation = new BatchOperation(body, headers, "POST", null, url);
                // The source key is kept so callers can tell which file a response belongs to.
                operation.setUserData(requestedFileName);
                this.pending.add(operation);
            } catch (JSONException e) {
                Logger.logError(logTag, "Copy file operation encoding failed.");
                // Assert.fail throws, so the constructor stops at the first encoding failure.
                Assert.fail("Copy file operation encoding failed.");
            }           
        }
        Logger.logDebug(logTag, "Destination folder param: " + requestedDirName);
    }
}
