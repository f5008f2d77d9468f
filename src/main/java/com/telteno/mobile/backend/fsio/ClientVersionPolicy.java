/*
 * Reads the version rules for the Android sync client from a server list of per-client entries.
 * The constructor scans the array for the entry whose "client" value is "Sync Android" and keeps
 * that entry's minimum version and blocked version strings, which the two getters then return.
 */
package com.telteno.mobile.backend.fsio;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Immutable
public final class ClientVersionPolicy {

    private String  clientName = "";
    private String  minimumVersion = "";
    private final ArrayList blockedVersions = new ArrayList();

    // Constructs the policy of this client from a list of client policies
    public ClientVersionPolicy(JSONArray input) throws JSONException {
        if(input != null) {
            for(int index = 0; index < input.length(); index ++) {
                JSONObject data = input.getJSONObject(index);
                if(data != null) {
                    // This is assigned for every entry scanned, so after the loop it holds the
                    // last client name read. A missing "client" key throws JSONException.
                    clientName = data.getString("client");
                    if(clientName.equals("Sync Android")) {
                        minimumVersion = data.optString("minimum_version");
                        JSONArray blocks = data.optJSONArray("blocked_versions");
                        if(blocks != null) {
                            for(int i = 0; i < blocks.length(); i++) {
                                blockedVersions.add(blocks.getString(i));
                            }
                        }
                        // Only the first matching entry counts; later entries are never read.
                        break;
                    }
                }
            }
        } else {
            // A null array is reported as a missing server response.
            throw new JSONException("No response");
        }
    }

    public final String getMinimumVersion() {
        return minimumVersion;
    }

    public final ArrayList getBlockedVersions() {
        return blockedVersions;
    }
}
