/*
 * Turns one JSON listing entry into a CollaborationInfo when its key is a collaboration path, and
 * returns null otherwise so callers can skip other entries.
 */
package com.telteno.mobile.backend.fsio.collaboration;

import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.sync.util.FileUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CollaborationParser {
    public static CollaborationInfo parseCollaboration(JSONObject jsonFile) throws JSONException {
        CollaborationInfo info = null;
        // getString throws JSONException when the entry has no key, unlike the optional fields
        // below.
        String checksum = jsonFile.getString("key");
        if (FileUtils.isCollaborationPath(checksum)) {
            String id = FileUtils.getCollaborationId(checksum);
            String name = jsonFile.optString("name");
            String description = jsonFile.optString("description");
            // optString gives an empty string for a missing date, which is passed on to DateUtils;
            // a missing quota becomes 0.
            Date serverCreatedDate = DateUtils.parseDateOrEpoch(jsonFile.optString("server_created_date"));
            Date serverModifiedDate = DateUtils.parseDateOrEpoch(jsonFile.optString("server_modified_date"));
            long quota = jsonFile.optLong("quota");

            info = new CollaborationInfo(description, id, name,
                    quota, serverCreatedDate, serverModifiedDate);
        }

        return info;
    }
}
