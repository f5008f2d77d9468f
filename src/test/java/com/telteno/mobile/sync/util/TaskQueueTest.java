/*
 * Exercises TaskQueue with a callback that records started and cancelled tasks, idling the main
 * looper so that queued work can run. Tasks start one at a time in enqueue order, and an equal
 * task already queued is refused. Failing the current task lets the next one start.
 */
package com.telteno.mobile.sync.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {

    private final List<Object> started = new ArrayList<Object>();
    private final List<Object> cancelled = new ArrayList<Object>();

    private final TaskQueue queue = new TaskQueue(new TaskQueueCallback() {
        @Override
        public void onStarted(Object task) {
            started.add(task);
        }

        @Override
        public void onCancelled(Object task) {
            cancelled.add(task);
        }

        @Override
        public void onAdded(Object task) {
        }
    });

    /**
     * Runs every pending main-looper message; the checks on started come only after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tasksRunOneAtATimeInOrderAndDuplicatesAreRefused() {
        assertTrue(queue.enqueue("a"));
        assertTrue(queue.enqueue("b"));
        assertFalse(queue.enqueue("a"));
        assertFalse(queue.enqueue("b"));
        idle();
        assertEquals(Arrays.asList("a"), started);
        // size counts the started task as well: a is running and b waits, which gives 2.
        assertEquals(2, queue.size());

        // Completing a task that is not the current one changes nothing.
        assertFalse(queue.complete("b"));
        assertTrue(queue.fail("a"));
        idle();
        assertEquals(Arrays.asList("a", "b"), started);
        assertFalse(queue.complete("b"));
        assertEquals(0, queue.size());
    }

    @Test
    public void cancellingTheTaskAboutToStartKeepsItFromStartingAndStartsTheNext() {
        queue.enqueue("a");
        queue.enqueue("b");
        // a is cancelled before the looper runs, so onCancelled receives it and b becomes the
        // first and only task started.
        queue.cancel("a");
        idle();
        assertEquals(Arrays.asList("a"), cancelled);
        assertEquals(Arrays.asList("b"), started);
    }
}
