/*
 * Fills the app's main database from journal entries shaped like a journal page, then checks two
 * ways of reading a folder back from the cache. CacheWindow lists a folder's files in the chosen
 * sort order once its listener reports a refresh. SyncDatabase.getRowIdsPage returns a folder's
 * row ids either all at once or as one page inside a larger array. store and item are
 * package-visible, so SelectionManagerTest builds its data the same way.
 */
package com.telteno.mobile.sync.cache;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.sync.StandIn;
import com.telteno.mobile.sync.SyncApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheWindowTest {

    /**
     * The key under which the Web device's files live; every folder and file key in these tests
     * begins with it.
     */
    static final String WEB = "/me/files/devices/Web";

    /** Stores the Web device, the folder and the named files in it as a journal page would. */
    static SQLiteDatabase store(String folder, List<String> names) throws Exception {
        List<JournalEntry> entries = new ArrayList<JournalEntry>();
        // The first entry creates the device with data folder devices/Web, ahead of the folder and
        // files under its path. Entry ids run 1 for the device, 2 for the folder, then 3 upward
        // for the files.
        entries.add(new JournalEntry(new JSONObject().put("journal_id", 1).put("operation", "create").put("type", "device")
                .put("key", "/me/devices/web").put("related_device", new JSONObject().put("key", "/me/devices/web")
                        .put("name", "Web").put("type", "cloud").put("data_folder", "devices/Web").put("metadata", new JSONObject()))));
        entries.add(new JournalEntry(item(2, "folder", folder)));
        for (String name : names) {
            // entries.size() + 1 numbers the files on from 3, so three names get the ids 3, 4 and
            // 5.
            entries.add(new JournalEntry(item(entries.size() + 1, "file.document", folder + "/" + name)));
        }
        // Uses the application's main database, which is also the one the classes under test are
        // given.
        SQLiteDatabase db = ((SyncApplication) RuntimeEnvironment.getApplication()).getMainDatabase();
        SyncDatabase.insertEntries(entries, db, new HashSet<Long>(), new HashSet<String>(), new HashSet<String>(),
                new HashSet<String>());
        return db;
    }

    /** A journal entry creating the folder or file at key. */
    static JSONObject item(long id, String type, String key) throws Exception {
        // Only the type "folder" goes under related_folder. Every other type, such as
        // file.document, goes under related_file with category "file". The name is the part of the
        // key after the last slash, e.g. "b.txt" for the Docs folder's b.txt.
        String category = type.equals("folder") ? "folder" : "file";
        // The seconds digit of the creation date is id % 10, so ids 3 and 13 would share a date.
        return new JSONObject().put("journal_id", id).put("operation", "create").put("type", type)
                .put("key", key).put("related_" + category, new JSONObject().put("key", key)
                        .put("name", key.substring(key.lastIndexOf('/') + 1)).put("object_category", category)
                        .put("object_type", type).put("server_created_date", "2015-03-04T05:06:0" + (id % 10) + "Z"));
    }

    @Test
    public void folderIsListedFromTheCacheInTheChosenOrder() throws Exception {
        SQLiteDatabase db = store(WEB + "/Docs", List.of("b.txt", "c.txt", "a.txt"));
        ContentMedia folder = SyncDatabase.findByParentAndName(WEB + "/Docs", db);
        CacheWindow window = new CacheWindow(db);
        // The sort order is set before showFolder, so the first fill already sorts by file name
        // ascending: names stored as b, c, a come back as a, b, c.
        window.setSortOrder(SortOrder.FILE_NAME_ASC);
        final int[] refreshed = {0};
        // The listener counts refreshes, and the test reads the window only after waiting for at
        // least one.
        window.setListener(() -> refreshed[0]++);

        window.showFolder(folder);
        StandIn.await(() -> refreshed[0] > 0);

        assertEquals(3, window.getCount());
        assertEquals("a.txt", window.getMediaAt(0).displayName);
        assertEquals("c.txt", window.getMediaAt(2).displayName);
        // past the end: the empty item
        assertEquals("", window.getMediaAt(3).displayName);
    }

    @Test
    public void aPageOfRowIdsFillsTheSlotsOfThoseRows() throws Exception {
        List<String> names = new ArrayList<String>();
        // This makes 1001 names, f0000.txt to f1000.txt. The four-digit padding makes name order
        // match number order.
        for (int i = 0; i < 1001; i++) {
            names.add(String.format("f%04d.txt", i));
        }
        SQLiteDatabase db = store(WEB + "/Many", names);
        FileQuery query = new FileQuery(QueryType.FILE_ROW_ID, Collections.emptyList());
        query.setFolderPath(WEB + "/Many");
        query.setSortOrder(SortOrder.FILE_NAME_ASC);
        // A limit of -1 returns every row id of the folder, 1001 here.
        long[] all = SyncDatabase.getRowIdsPage(db, query, 0, -1);
        assertEquals(1001, all.length);

        // A collapsed section reads its first 14 rows while the window position is further down.
        long[] page = SyncDatabase.getRowIdsPage(db, query, 1001, 14);
        // The page starts at the first file in name order, and slot 13 holds the fourteenth,
        // f0013.txt. Slot 14 stays zero, so only 14 slots are filled although the array is longer.
        assertEquals(SyncDatabase.findByParentAndName(WEB + "/Many/f0000.txt", db).getLastSyncTime(), page[0]);
        assertEquals(SyncDatabase.findByParentAndName(WEB + "/Many/f0013.txt", db).getLastSyncTime(), page[13]);
        assertEquals(0, page[14]);
    }
}
