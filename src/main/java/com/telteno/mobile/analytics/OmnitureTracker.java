package com.telteno.mobile.analytics;

import android.content.Context;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.ups.Ups;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Sends events through the measurement session, optionally tagged with a tracking ID from Ups.
 * Tracking IDs stay off until both the account and the context are set and a non-empty OneID token
 * is found.
 */
public final class OmnitureTracker extends AnalyticsTracker {

    private Context context = null;
    private String reportSuite = "";
    private String trackingAccount = null;
    private Boolean trackingEnabled = false;

    /**
     * Sets reportsuite ID value
     *
     * @param id The report suite ID
     */
    public final void setReportSuite(final String id) {
        reportSuite = id;
    }

    /**
     * Sets the base URL of the tracking ID service
     *
     * @param account Base URL of the tracking ID service
     */
    public final void setTrackingAccount(final String account) {
        trackingAccount = account;

        // Either setter may be called first; configure() only acts once both values are present,
        // so calling both in any order initializes Ups.
        configure();
    }

    /**
     * Sets apps's current context
     *
     * @param applicationContext Apps's current context
     */
    public final void setContext(final Context applicationContext) {
        context = applicationContext;

        configure();
    }

    /**
     * Configures the tracking ID service once the account and the context are set
     */
    private void configure() {
        final String ONE_ID_TOKEN;

        // Does nothing while the account is null or empty or the context is null; trackingEnabled
        // then keeps its earlier value.
        if (trackingAccount != null && !trackingAccount.isEmpty() && context != null) {
            com.telteno.ups.Logger.setSink(Logger.getLogger());
            Ups.initialize(context);
            Ups.setBaseUrl(trackingAccount);
            Ups.useCookieAuth = true;

            ONE_ID_TOKEN = ClientPreferences.getOneIdToken(context);

            // Ups is started even with a null or empty token, but tracking IDs are only requested
            // when the token is non-empty.
            Ups.start(ONE_ID_TOKEN);
            trackingEnabled = (ONE_ID_TOKEN != null && !ONE_ID_TOKEN.isEmpty());
        }
    }

    /**
     * Checks if tracking is enabled for the given event.
     * @param event The analytics event that needs to be checked.
     * @return True if tracking is enabled for the given event.
     */
    @Override
    public final boolean isEnabledFor(final AnalyticsEvent event) {
        // FIRST_USE is checked even when tracking is not enabled.
        return ((event == AnalyticsEvent.FIRST_USE) || AnalyticsWrapper.isTrackingEnabled())
                && UsageTrackingHelper.isTrackedForConfigVersion(
                        event, getProtocolVersion());
    }

    /**
     * track tracks events on Omniture
     * @param event Event type to track
     * @param parameaters Any event specific parameters
     * @param page The page url the event will be tracked on
     * @param om Omniture api object reference
     */
    @Override
    public final void track(final AnalyticsEvent event, final Object parameaters,
            final String page, final com.a.a.a.e om) {
        final Hashtable<String, Object> trackData;
        final HashMap<String, Object> data = UsageTrackingHelper.buildTrackingData(
                getProtocolVersion(), om, event, parameaters, page, reportSuite);
        final String trackingId;

        // The common data table is mutated in place and context data is merged over it, so context
        // keys win on collisions.
        trackData = (Hashtable<String, Object>) data.get("commondata");
        if (data.get("contextdata") instanceof Hashtable) {
            trackData.putAll((Map<String, Object>) data.get("contextdata"));
        }
        trackData.put("can.codeversion", om.getCodeVersion());

        // The three younited-usage protocol versions never carry a tracking ID, even when tracking
        // is enabled.
        if (trackingEnabled &&
                !getProtocolVersion().equalsIgnoreCase("younited-usage-v1") &&
                !getProtocolVersion().equalsIgnoreCase("younited-usage-v2") &&
                !getProtocolVersion().equalsIgnoreCase("younited-usage-v3")) {
            try {
                // Blocks the calling thread until the Ups analytics ID future completes. On
                // interruption or failure the event is still sent, just without a tracking ID.
                trackingId = Ups.getAnalyticsIdFuture().get();

                if (trackingId != null && !trackingId.isEmpty()) {
                    trackData.put("can.trackingid", trackingId);
                    UsageTrackingHelper.appendEventCode(96, trackingId, om);
                }
            } catch (InterruptedException | ExecutionException e) { }
        }

        // Sent after the optional tracking ID is added, so the ID and event code 96 go out with
        // this event.
        om.track(trackData);

        Logger.logDebug("DefaultOmnitureTracker", "Younited Omniture analytics event " +
                event.name() + " sent with context data: " + trackData.toString());
    }
}
