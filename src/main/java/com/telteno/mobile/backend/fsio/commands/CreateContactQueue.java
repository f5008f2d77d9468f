/*
 * Turns contact snapshots into batch operations that create contacts: one POST to the contacts
 * collection per snapshot, with update_if_exists set so that an existing contact is updated. Each
 * operation is tagged with its snapshot so results can be matched back.
 */
package com.telteno.mobile.backend.fsio.commands;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.backup.contacts.BackupSnapshot;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateContactQueue extends BatchQueue {
    private final boolean updateIfExists;

    /**
     * Leaves the queue empty with update_if_exists false; since the class is final, only code in
     * this package can call it.
     */
    protected CreateContactQueue() {
        this.updateIfExists = false;
    }

    public CreateContactQueue(List createItems) throws JSONException {
        this.updateIfExists = true;
        Iterator it = createItems.iterator();

        while (it.hasNext()) {
            BackupSnapshot requestedItem = ((BackupSnapshot) it.next());
            JSONObject jsonItem = ContactJsonMapper.toJson(requestedItem);
            jsonItem.put("update_if_exists", this.updateIfExists);
            String body = jsonItem.toString();
            // A new map is made for each operation because each body has its own length.
            HashMap headers = new HashMap();
            // Length counts UTF-8 encoded bytes, so non-ASCII text gives a value matching
            // the encoded size.
            headers.put("content-length", Integer.toString(body.getBytes(StandardCharsets.UTF_8).length));
            BatchOperation operation = new BatchOperation(body, headers, "POST", "ca", "/v2/content/me/contacts");
            // The snapshot is kept so that each response can be traced back to its contact.
            operation.setUserData(requestedItem);
            this.pending.add(operation);
        }
    }
}
