/*
 * Checks that SmsBackupController keeps a failure reported through onError and gives it to an
 * observer attached afterwards. The later observer receives the same exception object, and the
 * first observer still counts exactly one failure.
 */
package com.telteno.mobile.sync.backup.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmsBackupControllerTest {

    /** An observer that keeps the failures it hears. */
    private static BackupObserver observer(final List<Exception> failures) {
        return new BackupObserver() {
            @Override
            public void onProgress(int restoredCount, int totalCount) {
            }

            @Override
            public void onFailure(Exception ex) {
                failures.add(ex);
            }

            @Override
            public void onRetrieved(int restoredCount) {
            }

            @Override
            public void onCancelled() {
            }
        };
    }

    @Test
    public void aRemoteFailureReachesAnObserverThatAttachesLater() {
        List<Exception> first = new ArrayList<Exception>();
        SmsBackupController controller = new SmsBackupController("+358401234567", observer(first), null);
        Exception failure = new Exception("Journal request failed");
        controller.onError(failure);

        List<Exception> later = new ArrayList<Exception>();
        // setObserver alone delivers the stored failure, since onError is not called a second
        // time.
        controller.setObserver(observer(later));
        assertEquals(1, first.size());
        assertSame(failure, later.get(0));
    }
}
