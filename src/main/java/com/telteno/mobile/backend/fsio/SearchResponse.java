/*
 * Parses one page of a file search result. It builds a map from file key to server modified date
 * and keeps the next anchor, the last-page flag and the first non-empty modified date seen. The
 * count reported by the server is only compared with the number of parsed items, and a mismatch is
 * logged rather than treated as an error.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.sync.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SearchResponse
{
    private final String nextAnchor;
    private final Map<String, String> items;
    private String lastModifiedDate;
    private final boolean lastPage;

    public SearchResponse(JSONObject json) throws JSONException
    {
        // "count", "next_anchor" and "last_page" are mandatory and throw JSONException when
        // absent, while a missing "items" array is treated as an empty page.
        final int length = json.getInt("count");

        nextAnchor = json.getString("next_anchor");
        lastPage = json.getBoolean("last_page");
        items = new HashMap<>();

        int nextIndex = 0;
        final JSONArray itemsArray = json.optJSONArray("items");

        if (itemsArray != null) {
            nextIndex = parseItems(itemsArray);
        }

        // For example, count 3 with only 2 items logs "nextIndex: 2, length: 3" and still keeps
        // the 2 items.
        if (nextIndex != length) {
            Logger.logWarn("FsioSearchResponse", "nextIndex: " + nextIndex + ", length: " + length);
        }
    }

    public final String getNextAnchor()
    {
        return nextAnchor;
    }

    public final Map<String, String> getItems()
    {
        return items;
    }

    public final String getLastModifiedDate()
    {
        return lastModifiedDate;
    }

    public final boolean isLastPage()
    {
        return lastPage;
    }

    private int parseItems(final JSONArray itemsArray) throws JSONException {

        final int length = itemsArray.length();
        int index = 0;

        for (int i = 0; i < length; ++i, ++index) {
            final JSONObject item = itemsArray.getJSONObject(i);
            final String key = item.getString("key");
            final String modified = item.optString("server_modified_date");

            items.put(key, modified);

            // Only the first non-empty date in array order is kept; with the descending sort that
            // FileSearchCommand requests, that is the newest one. A repeated key overwrites its
            // earlier date in the map but not lastModifiedDate.
            if ((lastModifiedDate == null) && (modified.length() > 0)) {
                lastModifiedDate = modified;
                Logger.logDebug("FsioSearchResponse", "search: file last mod time " + lastModifiedDate);
            }
        }
        return index;
    }

}
