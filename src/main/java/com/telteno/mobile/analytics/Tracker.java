/*
 * Common type that AnalyticsTracker.create returns, hiding which concrete tracker handles events.
 */
package com.telteno.mobile.analytics;

public interface Tracker {
    public boolean isEnabledFor(AnalyticsEvent event);
    public void track(AnalyticsEvent event, Object data, String source, com.a.a.a.e listener);
}
