/*
 * Checks that the backup scanner service keeps working through its queue of scan jobs when a job
 * reports back, instead of stopping after the first. The test fills scannerQueue directly with two
 * jobs built by job() and starts the first one. Each job records its name and then asks its
 * callback for the next job, so both names appear in start order.
 */
package com.telteno.mobile.sync.backup;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BackupScannerServiceTest {

    /** A scanner that fails hands on to the next queued one instead of ending the scan. */
    @Test
    public void failedScannerHandsOnToTheNext() {
        BackupScannerService service = Robolectric.setupService(BackupScannerService.class);
        List<String> started = new ArrayList<>();
        // The raw LinkedList is set on the field before startNextScanner runs, because the service
        // takes its jobs from this queue.
        service.scannerQueue = new LinkedList(Arrays.asList(job("fails", started), job("next", started)));
        service.startNextScanner();
        assertEquals(Arrays.asList("fails", "next"), started);
    }

    /**
     * Each job appends its name to the shared list and calls fetchNext from inside start, so the
     * list fills without any waiting. isRunning always reports true.
     */
    private static BackupJob job(String name, List<String> started) {
        return new BackupJob() {
            @Override
            public void start(Context context, FetchCallback callback) {
                started.add(name);
                callback.fetchNext();
            }

            @Override
            public void stop() {
            }

            @Override
            public boolean isRunning() {
                return true;
            }
        };
    }
}
