/*
 * Checks SelectionManager against entries read from the cache. A file that is also a list item
 * counts once in getSelectedMedia but twice in getAllSelectedMedia, and a file deleted from the
 * cache drops out of the results. Selection changes send CHANGED_ACTION broadcasts, and
 * clearSelections empties the selection. The data comes from CacheWindowTest.store plus a second
 * journal entry that adds a list relation to a.txt.
 */
package com.telteno.mobile.sync.cache;

import static com.telteno.mobile.sync.cache.CacheWindowTest.WEB;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.journal.JournalEntry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectionManagerTest {

    /**
     * Collects the path of each media object, so results can be compared as sets whatever their
     * order.
     */
    private static Set<String> paths(Set<?> media) {
        Set<String> paths = new HashSet<String>();
        for (Object m : media) {
            paths.add(((ContentMedia) m).path);
        }
        return paths;
    }

    @Test
    public void selectedItemsAreReadBackFromTheCacheOncePerFile() throws Exception {
        SQLiteDatabase db = CacheWindowTest.store(WEB + "/Sel", List.of("a.txt", "b.txt"));
        // a.txt is also item 42 of a list
        JSONObject a = CacheWindowTest.item(9, "file.document", WEB + "/Sel/a.txt");
        // The extra entry for a.txt carries list L1 with an item key ending in 42 and rank 1,
        // which is what lets findByListItemId(42L) and getLists find it.
        a.getJSONObject("related_file").put("list_relations", new JSONArray().put(new JSONObject().put("key", "/me/lists/L1")
                .put("item_keys", new JSONArray().put("/me/lists/L1/items/42")).put("ranks", new JSONArray().put(1))));
        SyncDatabase.insertEntries(List.of(new JournalEntry(a)), db, new HashSet<Long>(), new HashSet<String>(),
                new HashSet<String>(), new HashSet<String>());
        ContentMedia file = SyncDatabase.findByParentAndName(WEB + "/Sel/a.txt", db);
        ContentMedia listItem = SyncDatabase.findByListItemId(42L, db);
        ContentMedia other = SyncDatabase.findByParentAndName(WEB + "/Sel/b.txt", db);
        ContentMedia list = SyncDatabase.getLists(db).get(0);

        SelectionManager selection = new SelectionManager();
        selection.setSelected(file, true);
        selection.setSelected(listItem, true);
        selection.setSelected(other, true);
        selection.setSelected(list, true);
        // Selecting null is accepted but not counted: the four real entries give a count of 4.
        selection.setSelected(null, true);
        assertEquals(4, selection.getSelectedCount());
        assertTrue(selection.isSelected(listItem) && selection.isSelected(list));
        // the file and its list item are one file, unless all selected entries are asked for
        assertEquals(3, selection.getSelectedMedia(db).size());
        assertEquals(4, selection.getAllSelectedMedia(db).size());

        // an item gone from the cache is left out
        SyncDatabase.deleteFile(other.path, db);
        // Deselecting the list item leaves the file and the list, since b.txt has been deleted
        // from the cache.
        selection.setSelected(listItem, false);
        assertEquals(Set.of(file.path, list.path), paths(selection.getSelectedMedia(db)));
        // Six setSelected calls send five broadcasts, so one of those calls sends none.
        assertEquals(5, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> SelectionManager.CHANGED_ACTION.equals(i.getAction())).count());

        selection.clearSelections();
        assertEquals(0, selection.getSelectedMedia(db).size());
    }
}
