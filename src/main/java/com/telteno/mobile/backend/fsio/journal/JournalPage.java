/*
 * Parses one page of journal results: the total, an optional journal_max, the entries in the order
 * the items array lists them, and the largest journal id among them.
 */
package com.telteno.mobile.backend.fsio.journal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JournalPage {
    private final int total;
    private final Long journalMax;
    private final List entries;
    /**
     * Stays -1 when items is empty; for ids 5, 9 and 7 it ends at 9.
     */
    private Long latestJournalId = (long) -1;
    
    public JournalPage(final JSONObject json) throws JSONException {
        total = json.getInt("total");
        if(json.has("journal_max")) {
            journalMax = json.getLong("journal_max");
        } else {
            // journal_max is optional, so getJournalMax returns null when the response lacks it.
            journalMax = null;
        }
        final int count = json.getInt("count");
        // count only sizes the list. The loop reads however many items there are, and a negative
        // count makes the ArrayList constructor throw.
        entries = new ArrayList(count);

        final JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            final JSONObject jsonItem = items.getJSONObject(i);
            JournalEntry entry = new JournalEntry(jsonItem); 
            entries.add(entry);
            // Get largest id from current page.
            this.latestJournalId = Math.max(this.latestJournalId, entry.journalId);
            
        }
    }
    
    public final List getEntries() {
        return entries;
    }
    
    public final int getTotal() {
        return total;
    }
    
    public final Long getJournalMax() {
        return journalMax;
    }
    
    public final Long getLatestJournalId() {
        return latestJournalId;
    }
    
}
