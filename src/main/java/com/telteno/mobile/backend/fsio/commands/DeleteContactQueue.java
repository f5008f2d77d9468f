/*
 * Queues one DELETE operation per contact snapshot, addressed by the snapshot's checksum path and
 * carrying a soft_delete query parameter. The headers map and the query parameters are shared by
 * all operations. Each operation is tagged with its snapshot for matching results.
 */
package com.telteno.mobile.backend.fsio.commands;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.backup.contacts.BackupSnapshot;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class DeleteContactQueue extends BatchQueue {
    private static final String logTag = DeleteContactQueue.class.getSimpleName();
    private final boolean softDelete;

    public DeleteContactQueue(List deleteItems) {
        // Set to true in the only constructor, so every delete is sent as a soft delete.
        this.softDelete = true;
        HashMap headers = new HashMap();
        headers.put("content-length", Integer.toString(0));
        List params = new ArrayList(1);
        params.add(new BasicNameValuePair("soft_delete", FsioCommand.boolToString(this.softDelete)));

        for (Iterator it = deleteItems.iterator(); it.hasNext(); ) {
            BackupSnapshot requestedItem = ((BackupSnapshot) it.next());
            BatchOperation operation;

            try {
                String checksum = requestedItem.getChecksum();
                // A checksum that is null or not under /me/contacts/ makes assertTrue throw
                // AssertionFailedError, which the JSONException handler does not catch, so
                // construction stops there.
                Assert.assertTrue(checksum != null && checksum.startsWith("/me/contacts/"));
                // The checksum already starts with a slash, so no separator is added:
                // /me/contacts/abc gives /v2/content/me/contacts/abc, with the soft_delete
                // parameter appended by buildQueryUrl.
                String url = buildQueryUrl("/v2/content" + Uri.encode(checksum, "/"), params);
                // The null body is left out of the operation JSON by putOpt.
                operation = new BatchOperation(null, headers, "DELETE", "delete contact", url);
                operation.setUserData(requestedItem);
                this.pending.add(operation);
            } catch (JSONException e) {
                Logger.logError(logTag, "contact encoding failed: " + e);
                // Assert.fail throws, so the constructor stops at the first encoding failure.
                Assert.fail("contact encoding failed.");
            }
        }
    }
}
