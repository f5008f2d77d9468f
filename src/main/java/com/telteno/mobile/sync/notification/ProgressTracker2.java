/*
 * Counters and status for one ProgressTracker owner. getTotal sums initial, completed and skipped
 * counts, getSpeed reports 0 until a speed is set, and getCompletionFraction divides completed
 * items by that total.
 */
package com.telteno.mobile.sync.notification;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Item counts, message and speed value tracked for a {@link ProgressTracker}.
 * @see ProgressTracker
 */

public final class ProgressTracker2 {

    final ProgressTracker owner;

    protected String message;

    protected int initialCount;
    protected int completedCount;
    protected int skippedCount;

    protected final Set items;
    protected float speed; // negative until set

    public ProgressTracker2(ProgressTracker owner, int initial_count) {
        this.owner = owner;

        message = "";
        speed = -1;

        items = new LinkedHashSet();
        initialCount = initial_count;
    }

    /**
     * Example: initial 8, completed 2, skipped 0 gives a total of 10.
     */
    public final int getTotal() {
        return initialCount + completedCount + skippedCount;
    }

    public final float getSpeed() {
        // Clamps the -1 sentinel and any other negative value to 0.
        return Math.max(0, speed);
    }

    public final float getCompletionFraction() {
        // With 2 of 10 completed this gives 0.2; with every count at zero, float 0/0 yields NaN.
        return (float) completedCount / (float) getTotal();
    }
}
