/*
 * Tests CacheJanitor.computeEviction on a TemporaryFolder of equal files with set modification
 * times, with free space faked through ShadowStatFs. Below a 10% free margin the oldest file goes
 * first and the budget falls to CacheJanitor.consumeLimit. Above the margin nothing is deleted and
 * the margin in bytes comes back.
 */
package com.telteno.mobile.sync.thumbnail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class CacheJanitorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Writes 5000 zero bytes, so each file frees the same amount and only the modification time
     * decides the order of deletion.
     */
    private File file(String name, long modified) throws IOException {
        File f = folder.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[5000]);
        out.close();
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void belowTheFreeMarginTheOldestFilesAreDeletedUntilEnoughIsFreed() throws IOException {
        // The files are created out of age order, so the result cannot come from creation order or
        // from the names.
        File newest = file("c", 3000000L);
        File oldest = file("a", 1000000L);
        File middle = file("b", 2000000L);
        // 100 blocks of 4096 bytes with 9 available: 9% free, 4096 bytes short of the 10% margin.
        ShadowStatFs.registerStats(folder.getRoot(), 100, 9, 9);

        long budget = CacheJanitor.computeEviction(folder.getRoot());

        assertFalse(oldest.exists());
        assertTrue(middle.exists());
        assertTrue(newest.exists());
        // The margin minus what was freed is below the 1 MB floor.
        assertEquals(CacheJanitor.consumeLimit, budget);
    }

    @Test
    public void aboveTheFreeMarginNothingIsDeletedAndTheMarginIsTheNextBudget() throws IOException {
        File only = file("a", 1000000L);
        // Half of 10000 blocks free; the 10% margin is 1000 blocks.
        ShadowStatFs.registerStats(folder.getRoot(), 10000, 5000, 5000);

        // 1000 blocks of 4096 bytes each give 4096000 bytes.
        assertEquals(4096000L, CacheJanitor.computeEviction(folder.getRoot()));
        assertTrue(only.exists());
    }
}
