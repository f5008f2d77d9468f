/*
 * Plain unit tests of MediaCacheEntry for one media id "m" in a TemporaryFolder. The first test
 * fixes how findBest picks among entries added by spec and version. The second writes files named
 * by ThumbnailCache2.buildCacheKey and checks getFile, findOriginal and findBest against them.
 */
package com.telteno.mobile.sync.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telteno.mobile.backend.fsio.ThumbnailSpec;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MediaCacheEntryTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static ThumbnailSpec spec(int width, int height) {
        return new ThumbnailSpec("jpg", width, height, null);
    }

    @Test
    public void bestSizeIsTheEntryOfTheVersionWhoseShorterSideIsNearest() {
        File dir = folder.getRoot();
        MediaCacheEntry entry = new MediaCacheEntry("m", dir);
        entry.addEntry(spec(250, 250), 2, 0);
        entry.addEntry(spec(100, 200), 1, 0);
        entry.addEntry(spec(400, 300), 1, 0);

        // For 280 and version 1 the shorter sides are 100 and 300. 300 is nearer (20 away against
        // 180), so the 400x300 file wins; the 250x250 entry belongs to version 2 and is not
        // considered.
        assertEquals(new File(dir, "m_1_400x300"), entry.findBest(280, 1));
        // For 90 the shorter side 100 is 10 away, against 210 for 300.
        assertEquals(new File(dir, "m_1_100x200"), entry.findBest(90, 1));
        // No entry carries version 3, so there is no candidate at all.
        assertNull(entry.findBest(280, 3));
    }

    @Test
    public void aFileWrittenEarlierIsFoundUnderItsKeyButAnEmptyOneIsNot() throws IOException {
        File dir = folder.getRoot();
        MediaCacheEntry entry = new MediaCacheEntry("m", dir);
        File written = new File(dir, ThumbnailCache2.buildCacheKey("m", 5, 120, 90));
        FileOutputStream out = new FileOutputStream(written);
        out.write(new byte[] {1, 2, 3});
        out.close();
        new File(dir, ThumbnailCache2.buildCacheKey("m", 5, 60, 45)).createNewFile();

        assertEquals(written, entry.getFile(spec(120, 90), 5));
        assertNull(entry.getFile(spec(60, 45), 5));
        // The original has no entry until one is added, and one whose file is gone is dropped.
        entry.addEntry(null, 5, 0);
        assertNull(entry.findOriginal(5));
        assertEquals(written, entry.findBest(100, 5));
    }
}
