package com.telteno.mobile.analytics;

import android.content.Context;

/**
 * Ease way to create {@link Tracker}'s without keeping references to concrete
 * tracker implementations.
 * 
 */
public abstract class AnalyticsTracker implements Tracker {

    /**
     * Empty until create assigns it; create may later assign null.
     */
    private String protocolVersion = "";
    private String accountId = "";
    private String deviceId = "";

    
    /**
     * @param protocolVersion The version of analytics the tracking calls
     *        are used with. Creates the right tracker for the protocol.
     * @param accountId Logged in id
     * @param deviceId Device id - can be empty
     * @param tracker We try to re-use the given tracker if it suits the new protocol, 
     *        else we create bran new one.
     * @return Tracker capable of the protocol
     */
    public static Tracker create(String protocolVersion, String accountId, String deviceId,
        AnalyticsTracker tracker, String reportSuite, String trackingAccount, Context context) {
        // Only the four younited-usage protocol names, matched case-insensitively, take the
        // OmnitureTracker branch; a null protocol skips both branches and keeps the given tracker.
        boolean isSimplifiedBuildConstant = protocolVersion != null && (protocolVersion.equalsIgnoreCase("younited-usage-v1") || protocolVersion.equalsIgnoreCase("younited-usage-v2") || protocolVersion.equalsIgnoreCase("younited-usage-v3") || protocolVersion.equalsIgnoreCase("younited-usage-v4"));
        if (isSimplifiedBuildConstant) {
            // Report suite, tracking account and context are set only on a new OmnitureTracker; a
            // reused one keeps its earlier values even if new ones are passed.
            if (tracker == null || !(tracker instanceof OmnitureTracker)) {
                tracker = new OmnitureTracker();
                ((OmnitureTracker) tracker).setReportSuite(reportSuite);
                ((OmnitureTracker) tracker).setTrackingAccount(trackingAccount);
                ((OmnitureTracker) tracker).setContext(context);
            }
        } else if (OmnitureAnalyticsTracker.isBt(protocolVersion)) {
            if (tracker == null || !(tracker instanceof OmnitureAnalyticsTracker)) {
                tracker = new OmnitureAnalyticsTracker();
            }
        }
        // An unsupported protocol leaves the tracker unchanged, so with no tracker given none is
        // returned. Otherwise these fields are always overwritten, so a reused tracker takes the
        // caller's account and device ids even when its class matched.
        if (tracker != null) {
            tracker.protocolVersion = protocolVersion;
            tracker.accountId = accountId;
            tracker.deviceId = deviceId;
        }
        return tracker;
    }
    
    /**
     * Final, so subclasses read the protocol set by create and cannot override it.
     */
    protected final String getProtocolVersion() {
        return this.protocolVersion;
    }

}
