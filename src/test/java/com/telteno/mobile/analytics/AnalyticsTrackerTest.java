/*
 * Checks that AnalyticsTracker.create gives null when its first argument names no known protocol
 * and when it is null, with the other arguments held the same.
 */
package com.telteno.mobile.analytics;

import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    @Test
    public void anUnknownOrMissingProtocolGivesNoTracker() {
        assertNull(AnalyticsTracker.create("unknown-usage-v9", "suite", "server", null, "brand", null, null));
        assertNull(AnalyticsTracker.create(null, "suite", "server", null, "brand", null, null));
    }
}
