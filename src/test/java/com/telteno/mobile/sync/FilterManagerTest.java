/*
 * Checks the SQL conditions that filters write by running them against a small in-memory SQLite
 * table. select builds a five-row files table, puts the clause's text after WHERE, and returns the
 * kept names sorted. The tests compare those names with expected lists for a CompositeFilter with
 * two file types, and for the single active filter after FilterManager.resetFilters.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telteno.mobile.sync.cache.SqlClause;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilterManagerTest {

    /** Names of the rows of a small files table that the clause keeps. */
    private static List<String> select(SqlClause clause) {
        // Passing null gives an in-memory database, new on each call, so no rows carry over
        // between tests.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (parent TEXT, name TEXT, contentType INTEGER)");
        // There are four files, three in /me/files and d.jpg under Web, plus one row for the Web
        // folder itself.
        db.execSQL("INSERT INTO files VALUES ('/me/files', 'a.jpg', 2), ('/me/files', 'b.mp4', 3),"
                + " ('/me/files', 'c.mp3', 4), ('/me/files/devices', 'Web', 0), ('/me/files/devices/Web', 'd.jpg', 2)");
        StringBuilder where = new StringBuilder();
        // appendClause writes only the condition, so the query on the next line adds the WHERE
        // keyword.
        clause.appendClause(where);
        List<String> names = new ArrayList<String>();
        // ORDER BY name fixes the order, so the result can equal the alphabetical expected lists.
        Cursor cursor = db.rawQuery("SELECT name FROM files WHERE " + where + " ORDER BY name", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return names;
    }

    @Test
    public void chosenFileTypesAreJoinedWithOr() {
        CompositeFilter filter = new CompositeFilter();
        // A new filter counts as disabled until a file type is enabled.
        assertFalse(filter.isEnabled());
        filter.enableFileType(FileTypeFilterOption.FILTER_OPTION_VIDEOS);
        filter.enableFileType(FileTypeFilterOption.FILTER_OPTION_IMAGES);
        // c.mp3 is left out while both a.jpg and b.mp4 are kept, so the two types are joined with
        // OR; d.jpg in a subfolder shows the clause does not limit by parent.
        List<String> expected = new ArrayList<String>();
        expected.add("a.jpg");
        expected.add("b.mp4");
        expected.add("d.jpg");
        assertEquals(expected, select(filter));
    }

    @Test
    public void afterResetOnlyTheWebDeviceFolderIsHidden() {
        FilterManager.resetFilters();
        List active = FilterManager.getActiveFilters();
        // A reset leaves exactly one active filter.
        assertEquals(1, active.size());
        // The Web folder itself is hidden, the files under it are not.
        List<String> expected = new ArrayList<String>();
        expected.add("a.jpg");
        expected.add("b.mp4");
        expected.add("c.mp3");
        expected.add("d.jpg");
        // The raw list's element is cast to SqlClause; of the five rows, only the one named Web
        // drops out.
        assertEquals(expected, select((SqlClause) active.get(0)));
    }
}
