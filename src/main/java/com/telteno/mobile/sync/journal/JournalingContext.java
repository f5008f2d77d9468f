/*
 * Describes one journaling scope, either the user's own data or a single collaboration. It routes
 * the scope's stored sync values (journal revision, search timestamp, initial-sync maximum) to
 * client preferences for the own scope, or to the sync database for a collaboration. A static list
 * of collaboration contexts, rebuilt from the database, is shared with the batch handlers.
 * fetchJournalChanges and fetchMetadataChanges each send one batch request built from contexts and
 * report through those handlers' callbacks. Journal version and total count are in-memory fields
 * filled by ChangesBatchHandler, and identity rests entirely on the key.
 */
package com.telteno.mobile.sync.journal;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.journal.JournalItemType;
import com.telteno.mobile.backend.fsio.journal.JournalBatchBuilder;
import com.telteno.mobile.backend.fsio.journal.JournalBatchRequest;
import com.telteno.mobile.backend.fsio.contentops.ModifiedMetadataSearchProvider;
import com.telteno.mobile.backend.fsio.contentops.FolderCheckRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

public final class JournalingContext {

    /**
     * Maps each ContextType to the list of journal item types it supports; it is filled once in
     * the static block below.
     */
    private static final Map contextsByType = new HashMap();
    private final ContextType type;
    private final String id;

    static {
        // The own scope covers files, folders, devices, lists and collaborations; a collaboration
        // scope covers files, folders and its participants.
        List items = new ArrayList();
        items.add(JournalItemType.FILE);
        items.add(JournalItemType.FOLDER);
        items.add(JournalItemType.DEVICE);
        items.add(JournalItemType.LIST);
        items.add(JournalItemType.COLLABORATION);
        contextsByType.put(ContextType.ME, items);

        items = new ArrayList();
        items.add(JournalItemType.FILE);
        items.add(JournalItemType.FOLDER);
        items.add(JournalItemType.COLLABORATION_PARTICIPANT);
        contextsByType.put(ContextType.COLLABORATION, items);
    }

    /**
     * Returns the list held in the map itself, not a copy, so changing it affects every context of
     * the same type.
     */
    public List getSupportedItemTypes() {
        return (List) contextsByType.get(type);
    }

    public JournalingContext(ContextType type, String id) {
        this.type = type;
        this.id = id;
    }

    public ContextType getType() {
        return type;
    }

    /**
     * The own scope reads the revision from client preferences. A collaboration reads the
     * createdAt value of its stored record and falls back to the own revision when no record
     * matches the id. The default label shares the ME branch, so any other type behaves like the
     * own scope.
     */
    public Long getServerVersion() {
        Long serverVersion = null;
        switch (type) {
            default:
            case ME:
                serverVersion = ClientPreferences.getLastJournalRevision();
                break;
            case COLLABORATION:
                ContentMedia col = SyncDatabase.findCollaborationById(
                        getDatabase(), id);
                if (col != null) {
                    serverVersion = col.getCreatedAt();
                } else {
                    // Unknown collaboration: fall back to the own revision.
                    serverVersion = ClientPreferences.getLastJournalRevision();
                }
                break;
        }
        return serverVersion;
    }

    /**
     * Writes go to preferences for the own scope or to the collaboration's database entry keyed by
     * id; as in the getter, any other type takes the ME path.
     */
    public void setServerVersion(final long version) {
        switch (type) {
            default:
            case ME:
                ClientPreferences.setLastJournalRevision(version);
                break;
            case COLLABORATION:
                SyncDatabase.setLastJournalRevision(getDatabase(), id,
                        version);
                break;
        }
    }

    /**
     * For a collaboration the timestamp is the record's note text, normalised to ISO form where a
     * fallback parser is needed.
     */
    public String getServerTimestamp() {
        String serverTimestamp = null;
        switch (type) {
            default:
            case ME:
                serverTimestamp = ClientPreferences.getLastSearchTimestamp();
                break;
            case COLLABORATION:
                ContentMedia col = SyncDatabase.findCollaborationById(
                        getDatabase(), id);
                if (col != null) {
                    serverTimestamp = col.getNoteText();
                    if (serverTimestamp != null) {
                        Date date = null;
                        // A string that parses as ISO is returned exactly as stored, because the
                        // parsed result is not kept; only the fallback parsers below produce a
                        // reformatted value.
                        try {
                            DateUtils.parseIsoDate(serverTimestamp);
                        } catch (ParseException e) {
                            // Fallback order after ISO: the HTTP date format, then the English
                            // day-month-year pattern with zone, then the dash-separated pattern
                            // with milliseconds.
                            try {
                                date = DateUtils
                                        .parseHttpDate(serverTimestamp);
                            } catch (ParseException ee) {
                                try {
                                    SimpleDateFormat formatter_rfc = new SimpleDateFormat(
                                            "EEE, d MMM yyyy HH:mm:ss z",
                                            Locale.ENGLISH);
                                    date = formatter_rfc.parse(serverTimestamp);
                                } catch (ParseException ef) {
                                    try {
                                        SimpleDateFormat formatter_old = new SimpleDateFormat(
                                                "yyyy-MM-dd HH:mm:ss.SSS",
                                                Locale.ENGLISH);
                                        date = formatter_old
                                                .parse(serverTimestamp);
                                    } catch (ParseException eg) {
                                        // When every format fails, the value is dropped and null
                                        // is returned, so callers must handle a missing timestamp.
                                        Logger.logError("JournalingContext",
                                                "unparseable timestamp: "
                                                        + serverTimestamp);
                                        serverTimestamp = null;
                                    }
                                }
                            }
                            // Any fallback that succeeds is rewritten in ISO form through
                            // DateUtils.
                            if (date != null) {
                                serverTimestamp = DateUtils.formatIso(date);
                            }
                        }
                    }
                } else {
                    // Unknown collaboration: fall back to the own timestamp.
                    serverTimestamp = ClientPreferences.getLastSearchTimestamp();
                }
                break;
        }
        return serverTimestamp;
    }

    public void setServerTimestamp(final String timestamp) {
        switch (type) {
            default:
            case ME:
                ClientPreferences.setLastSearchTimestamp(timestamp);
                break;
            case COLLABORATION:
                SyncDatabase.setLastSuccessfulSearchTimestamp(getDatabase(),
                        id, timestamp);
                break;
        }
    }

    /**
     * In-memory journal position set from batch replies; it starts at zero and, unlike the server
     * version, is not persisted.
     */
    private long journalVersion;

    public long getJournalVersion() {
        return journalVersion;
    }

    public void setJournalVersion(final long ver) {
        journalVersion = ver;
    }

    /**
     * The own scope reads the initial-sync journal maximum from preferences. A collaboration reads
     * its record's updatedAt value, or the own maximum when the record is missing.
     */
    public Long getServerSize() {
        Long serverSize = null;
        switch (type) {
            default:
            case ME:
                serverSize = ClientPreferences.getInitialSyncJournalMax();
                break;
            case COLLABORATION:
                ContentMedia col = SyncDatabase.findCollaborationById(
                        getDatabase(), id);
                if (col != null) {
                    serverSize = col.getUpdatedAt();
                } else {
                    // Unknown collaboration: fall back to the own value.
                    serverSize = ClientPreferences.getInitialSyncJournalMax();
                }
                break;
        }
        return serverSize;
    }

    /**
     * Stores the initial-sync maximum through the persistence that matches the scope, with any
     * other type again treated as ME.
     */
    public void setServerSize(final long size) {
        switch (type) {
            default:
            case ME:
                ClientPreferences.setInitialSyncJournalMax(size);
                break;
            case COLLABORATION:
                SyncDatabase.setMaxInitialSyncJournalRevision(getDatabase(),
                        id, size);
                break;
        }
    }

    /**
     * Item total taken from the last journal page that raised this context's version;
     * ChangesBatchHandler sums it across changed contexts.
     */
    private long totalCount;

    public void setTotalCount(long total) {
        this.totalCount = total;
    }

    public long getTotalCount() {
        return totalCount;
    }

    /**
     * Builds a fresh list on each call. It holds a new own-scope context, whose in-memory version
     * and count start at zero, followed by the shared collaboration context objects themselves.
     */
    private static List getAllContexts() {
        List allContexts = new ArrayList();
        allContexts.add(new JournalingContext(ContextType.ME, null));
        allContexts.addAll(collaborationContexts);
        return allContexts;
    }

    /**
     * This list is package-visible and mutable. It is rebuilt by loadCollaborationContexts, and
     * ChangesBatchHandler reads the versions stored on these objects.
     */
    static List collaborationContexts = new ArrayList();

    /**
     * Only collaboration contexts go into this request; the own scope is not included.
     */
    public static void fetchJournalChanges(ChangesListener changesListener) {
        // With a listener present, an empty list or more than 100 collaborations is answered at
        // once with an empty result and a zero total, and no request is sent.
        if ((collaborationContexts.size() == 0
                || collaborationContexts.size() > 100)
                && changesListener != null) {
            Logger.logWarn("JournalingContext",
                    "Getting journal changes for 0"
                            + " or more than 100 collaborations"
                            + " is not currently supported."
                            + " Operation cancelled.");
            changesListener.onChangesReceived(new ArrayList(), 0);
            return;
        }

        JournalBatchBuilder bb = new JournalBatchBuilder(collaborationContexts);
        JournalBatchRequest reqMy2D;
        try {
            reqMy2D = new JournalBatchRequest(bb);
            SyncApplication sa = (SyncApplication) SyncApplication
                    .getAppContext();
            sa.getBackendApi().sendRequest(reqMy2D,
                    new ChangesBatchHandler(changesListener));

        } catch (JSONException e) {
            changesListener.onChangesReceived(new ArrayList(), 0);
        }
    }

    /**
     * Matches by key across the own context and all collaborations, for example "me" or "collab:"
     * followed by the id; returns null when nothing matches.
     */
    public static JournalingContext findContextById(final String ctxKey) {
        JournalingContext findme = null;
        List all = getAllContexts();
        Iterator it = all.iterator();
        while (it.hasNext()) {
            JournalingContext jc = (JournalingContext) it.next();
            if (jc.getKey().equals(ctxKey)) {
                findme = jc;
                break;
            }
        }
        return findme;
    }

    /**
     * Unlike fetchJournalChanges, this includes the own scope, so the limit of 100 counts it too
     * and at most 99 collaborations pass.
     */
    public static void fetchMetadataChanges(MetadataListener metaListener) {
        List ctxList = getAllContexts();
        if (ctxList.size() > 100 && metaListener != null) {
            Logger.logWarn(
                    "JournalingContext",
                    "Getting metadata changes for more than "
                            + "100 contexts is not currently supported. "
                            + "Operation cancelled.");
            metaListener.onMetadataReceived(new ArrayList());
            return;
        }

        ModifiedMetadataSearchProvider cb = new ModifiedMetadataSearchProvider(
                ctxList);
        final FolderCheckRequest rqst = new FolderCheckRequest(cb);
        SyncApplication sa = (SyncApplication) SyncApplication.getAppContext();
        sa.getBackendApi().sendRequest(rqst, new MetadataBatchHandler(metaListener));
    }

    /**
     * The key is "me" for the own scope, whatever its id, and "collab:" plus the id for a
     * collaboration, so an id of x1 gives collab:x1.
     */
    public String getKey() {
        String key = null;
        switch (type) {
            case ME:
                key = "me";
                break;
            case COLLABORATION:
                key = "collab:" + id;
                break;
            default:
                break;
        }
        return key;
    }

    /**
     * Two contexts are equal when their keys match, so a newly built context with the same type
     * and id equals one in the shared list.
     */
    @Override
    public boolean equals(final Object o) {
        boolean same = false;
        if (o != null) {
            if (o == this) {
                same = true;
            } else if (o instanceof JournalingContext) {
                JournalingContext other = (JournalingContext) o;
                same = getKey().equals(other.getKey());
            }
        }
        return same;
    }

    /**
     * Hashes the key so that hashing agrees with equals.
     */
    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    /**
     * Clearing first drops every existing collaboration context, along with its in-memory journal
     * version and total. Each stored collaboration then gets a new context whose id is the
     * record's path.
     */
    public static void loadCollaborationContexts() {
        collaborationContexts.clear();
        List cols = SyncDatabase.getCollaborations(getDatabase());
        Iterator it = cols.iterator();
        while (it.hasNext()) {
            ContentMedia cm = (ContentMedia) it.next();
            JournalingContext jc = new JournalingContext(
                    ContextType.COLLABORATION, cm.path);

            collaborationContexts.add(jc);
        }
    }

    /**
     * All database access in this class goes through the application's main database.
     */
    private static SQLiteDatabase getDatabase() {
        SyncApplication sa = (SyncApplication) SyncApplication.getAppContext();
        return sa.getMainDatabase();
    }

}
