/*
 * Checks that ContactBackupSession keeps an error reported before a later observer is attached and
 * then hands that error on. The first observer hears the error at once. After setObserver, the
 * second observer receives the very same exception object, and the first observer still holds
 * exactly one error.
 */
package com.telteno.mobile.sync.backup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.telteno.mobile.sync.backup.JournalCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactBackupSessionTest {

    /** An observer that keeps the errors it hears. */
    private static JournalCallback observer(final List<Exception> errors) {
        return new JournalCallback() {
            @Override
            public void onRange(int oldTotal, int total) {
            }

            @Override
            public void onError(Exception e) {
                errors.add(e);
            }

            @Override
            public void onCount(int fetchedCount) {
            }
        };
    }

    @Test
    public void aRestoreFailureReachesAnObserverThatAttachesLater() {
        List<Exception> first = new ArrayList<Exception>();
        ContactBackupSession session = new ContactBackupSession(RuntimeEnvironment.getApplication(), "+358401234567", observer(first), null);
        Exception failure = new Exception("Could not add a contact");
        session.onError(failure);

        List<Exception> later = new ArrayList<Exception>();
        // Attaching the new observer is what passes on the stored failure, since onError is not
        // called again.
        session.setObserver(observer(later));
        assertEquals(1, first.size());
        assertSame(failure, later.get(0));
    }
}
