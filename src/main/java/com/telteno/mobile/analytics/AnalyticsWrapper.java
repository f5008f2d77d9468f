package com.telteno.mobile.analytics;

import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.NetworkAccessPolicy;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CloudConfiguration;
import com.telteno.mobile.sync.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AnalyticsWrapper {
	
	/**
	 * Different trackers that tags can be sent to
	 */
	private static Map trackers = new HashMap();
    
	/**
	 * This is shared state: the last login or crash message is attached to every tracked event
	 * until it is replaced.
	 */
	static String lastErrorMessage = null;
    
    private static QuotaUsageState quotaUsageState;
    
    private static Context context = null;

    protected final static String PACKAGE_PREFIX = SyncError.class.getPackage().getName() + ".";

    protected static final String ERROR_MESSAGE_EXTRA = PACKAGE_PREFIX + "ERROR_MESSAGE";
    
    /**
     * These queues are plain ArrayLists with no synchronisation, so queue and flush calls must
     * come from threads that are coordinated with each other.
     */
    private final static List pendingUploads = new ArrayList();

	private final static List failedUploads = new ArrayList();
	
	private final static List automaticUploads = new ArrayList();
	
	private final static List failedAutomaticUploads = new ArrayList();

	private final static List pendingDownloads = new ArrayList();
	
	private final static List failedDownloads = new ArrayList();
	
	private final static List pendingDeletes = new ArrayList();
	
	private final static List failedDeletes = new ArrayList();
	
	/**
	 * Suppresses repeat login-success events until ACCOUNT_LOGOUT is seen.
	 */
	private static boolean loggedIn = false;

	// Omniture specific
    private static com.a.a.a.e sMeasurement = null;

    /**
     * Passes user specific credentials to the Omniture tracker
     * @param credentials user specific credentials for events
     */
    public static void trackOmnitureEvent(String credentials) {
		if (trackers.get("Omniture") != null) {
			if(trackers.get("Omniture") instanceof OmnitureAnalyticsTracker) {
				((OmnitureAnalyticsTracker) trackers.get("Omniture")).setCredentials(credentials);
			}
		}
    }
    
    /**
     * Checks if analytics tracking is currently enabled in this application instance.
     * 
     * @return true if tracking is enabled, otherwise false.
     */
    protected static boolean isTrackingEnabled() {
    	
    	boolean trackingEnabled = false;
    	
    	if ((ClientPreferences.isTrackingActive())) {
    		trackingEnabled = true;
    	}
    	
    	return trackingEnabled;
    }

    /**
     * Checks if tracking can to be exposed in the client device settings.
     */
    protected static boolean isTrackingAvailableForUser() {
        // Throws a NullPointerException if called before initialize has set the context.
        return context.getResources().getBoolean(R.bool.BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER);
    }

    /**
     * Checks if analytics tracking can be done currently. This depends on WiFi settings.
     * If WiFi only on setting is determined as on and no WiFi connection is available, tracking 
     * cannot be done.
     * 
     * @return true if tracking can be done, otherwise false.
     */
    private static boolean isTrackingAllowed() {
    	boolean isAllowed = false;

    	// Any network access policy other than ALLOW blocks all tracking and makes the flush
    	// methods discard their queues.
    	if (SyncApplication.getNetworkAccessPolicy() == NetworkAccessPolicy.ALLOW) {
			isAllowed = true;
		}
    	
    	if (!isAllowed) {
            Logger.logDebug("AnalyticsWrapper", 
                    "Tracking disabled because of WiFi only setting on and user in 3G.");
		}
    	
    	return isAllowed;
    }
    
    
    /***
     * Sets the default uncaught exception handler
     */
    public static void initialize(Context c) {
        // The previous handler is wrapped, so crashes still reach it after being tracked. A later
        // initialize keeps the reporter already set, so a crash is tracked once.
        final UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(exceptionHandler instanceof CrashReporter ? exceptionHandler : new CrashReporter(exceptionHandler));
        AnalyticsWrapper.quotaUsageState = QuotaUsageState.QUOTA_USAGE_STATE_NORMAL;
        context = c;
    }
    
    /**
     * Initialize all Trackers with tagging configuration
     */
    public static void configureTracking() {
        String omnitureConfiguration;
        String omnitureRsid;
        String omnitureTrackingServer;
        // initOmniture must run first, otherwise no tracker is configured at all, including
        // F-Stats and DataPipeline.
        if(sMeasurement == null) {
            Logger.logDebug("AnalyticsWrapper", "sMeasurement is null when calling setOmnitureTrackingConfiguration.");
            return;
        }
        String cloudCategory =  ClientPreferences.getAccountCategory();

        // A null Omniture flag from the cloud configuration still allows the resource-based
        // fallback, while an explicit false leaves any existing Omniture tracker untouched.
        if(CloudConfiguration.isOmnitureEnabled(cloudCategory) == null || CloudConfiguration.isOmnitureEnabled(cloudCategory) == true) {
            if(CloudConfiguration.isOmnitureEnabled(cloudCategory) != null && CloudConfiguration.isOmnitureEnabled(cloudCategory)
                    && CloudConfiguration.isOmnitureConfigurationAvailable(cloudCategory)) {

                // The previous tracker is passed to create, which may let it be reused or
                // replaced.
                trackers.put("Omniture", AnalyticsTracker.create(CloudConfiguration.getOmnitureTaggingConfiguration(cloudCategory), CloudConfiguration.getOmnitureAccount(cloudCategory), CloudConfiguration.getOmnitureUrl(cloudCategory), (AnalyticsTracker) trackers.get("Omniture"), context.getString(R.string.BRAND_NAME), CloudConfiguration.getOmnitureUserProfileServiceUrl(cloudCategory),context));
                sMeasurement.a(CloudConfiguration.getOmnitureAccount(cloudCategory), CloudConfiguration.getOmnitureUrl(cloudCategory));
            } else if (context.getResources().getBoolean(R.bool.BOOL_TRACKING_ENABLED)) {
                // Otherwise use the tracking settings from the resources
                omnitureConfiguration = context.getResources().getString(R.string.TRACKING_CONFIGURATION);
                omnitureRsid = context.getResources().getString(R.string.TRACKING_RSID);
                omnitureTrackingServer = context.getResources().getString(R.string.TRACKING_SERVER);
                trackers.put("Omniture", AnalyticsTracker.create(omnitureConfiguration, omnitureRsid, omnitureTrackingServer, (AnalyticsTracker) trackers.get("Omniture"), context.getString(R.string.BRAND_NAME), null, context));
                sMeasurement.a(omnitureRsid, omnitureTrackingServer);
            } else {
              trackers.remove("Omniture");
            }
        }
        
        // For F-Stats and DataPipeline, both a true flag and an available configuration are
        // needed; otherwise the tracker is removed.
        if(CloudConfiguration.isTelteNoStatsEnabled(cloudCategory) != null && CloudConfiguration.isTelteNoStatsEnabled(cloudCategory)
        	&& CloudConfiguration.isTelteNoStatsConfigurationAvailable(cloudCategory)) {
        	TelteNoStatsTracker statsTracker = (TelteNoStatsTracker) trackers.get("F-Stats");
        	if(statsTracker == null) {
        		statsTracker = new TelteNoStatsTracker();
        		trackers.put("F-Stats", statsTracker);
        	}
        	// init runs on every configuration pass, so a reused tracker picks up new settings.
        	statsTracker.init(CloudConfiguration.getTelteNoStatsTaggingConfiguration(cloudCategory), CloudConfiguration.getTelteNoStatsUrl(cloudCategory), context.getString(R.string.BRAND_NAME), CloudConfiguration.getTelteNoStatsUserProfileServiceUrl(cloudCategory), context);
        } else {
        	trackers.remove("F-Stats");
        }
        
        if(CloudConfiguration.isDataPipelineEnabled(cloudCategory) != null && CloudConfiguration.isDataPipelineEnabled(cloudCategory) 
        	&& CloudConfiguration.isDataPipelineConfigurationAvailable(cloudCategory)) {
        	DataPipelineTracker pipeline =  (DataPipelineTracker) trackers.get("DataPipeline");
        	if(pipeline == null) {
        		pipeline = new DataPipelineTracker();
        		trackers.put("DataPipeline", pipeline);
        	}
        	pipeline.initialize(CloudConfiguration.getDataPipelineTaggingConfiguration(cloudCategory), CloudConfiguration.getDataPipelineUrl(cloudCategory),
                    CloudConfiguration.getDataPipelineUserProfileServiceUrl(cloudCategory), CloudConfiguration.getDataPipelineBatchSize(cloudCategory), context);
        } else {
        	trackers.remove("DataPipeline");
        }
        
    }

    /**
     * Init omniture tracking
     */
	public static void initOmniture(Context c) {
        sMeasurement = com.a.a.a.e.a(c);
        com.a.a.a.e.m();
        // Reads the context field, not the argument, so initialize must already have run.
        sMeasurement.a(context.getResources().getBoolean(R.bool.BOOL_OMNITURE_OFFLINE_TRACKING_ENABLED));
        sMeasurement.b(context.getResources().getBoolean(R.bool.BOOL_TRACKING_SSL_ON));
    }
    
    /**
     * Add tracking event without payload
     * @param event one of AnalyticsEvent
     */
	public static void trackEvent(AnalyticsEvent event) {
		sendEvent(event, null);
	}

	/**
	 * Add new tracking event tracking if tracking enabled
	 * 
	 * @param payload event payload, due different types use Object, must be converted before sending
	 * @param event one of AnalyticsEvent
	 */
	public static void sendEvent(AnalyticsEvent event, Object payload) {
		// The login and logout flags are only updated when tracking is allowed, so a login seen
		// while tracking is blocked is not recorded.
		if (isTrackingAllowed()) {
	    	// login success will be sent only once per app runtime
	    	if (event == AnalyticsEvent.EVENT_LOGIN_SUCCESS) {
	    		if (loggedIn) {
	    			return;
	    		}
	    		loggedIn = true;
	    	}
	    	// clear loggedIn flag at logout
	    	if (event == AnalyticsEvent.ACCOUNT_LOGOUT) {
	    		loggedIn = false;
	    	}
		    try {
		    	// If sMeasurement is null, the exception is caught below and the event is only
		    	// logged as failed.
		    	sMeasurement.k();
		    	for (Iterator i = trackers.values().iterator(); i.hasNext(); ) {
		    		Tracker t = (Tracker) i.next();
		    		if (t != null && t.isEnabledFor(event)) {
		    			// The queue list itself is passed as the payload and is cleared right
		    			// after sendEvent returns, so trackers must not keep a reference to it.
		    			t.track(event, payload, lastErrorMessage, sMeasurement);
		    		}
		    	}
		    	Logger.logDebug("AnalyticsWrapper", "Analytics sending succeeded for event " + event.name());
		    } catch(Exception e) {
		    	Logger.logDebug("AnalyticsWrapper", "Analytics sending failed: " + e.getLocalizedMessage());
		    }
		}
	}

    /**
     * Queue single/multiple delete event while running in main thread and flush when thread changes to service queue.
     * @param type
     * @param pending
     */
    public static void queueDeletion(ContentType type, boolean pending) {
    	if (pending) {
    		pendingDeletes.add(type);
    	} else {
    		failedDeletes.add(type);
    	}
    }
    
    /**
     * Send all delete event's to backend within one event
     */
    public static void flushDeletions() {
    	if (isTrackingAllowed()) {
    		// Only one list is sent per call; failed items wait until the pending list is empty on
    		// a later flush.
    		if (pendingDeletes.size() > 0) {
    			sendEvent(AnalyticsEvent.DELETE_MULTIPLE_FILES, pendingDeletes);
    			pendingDeletes.clear();
    		} else if (failedDeletes.size() > 0) {
    			sendEvent(AnalyticsEvent.DELETE_FAILED_MULTIPLE_FILES, failedDeletes);
    			failedDeletes.clear();
    		}
    	} else {
			// Queued items are dropped rather than held while tracking is not allowed.
			pendingDeletes.clear();
			failedDeletes.clear();
    	}
    }
    
    /**
     * Queue single/multiple download event while running in main thread and flush when thread changes to service queue.
     * 
     * @param type type of content in the file
     * @param pending whether download was pending or failed
     */
    public static void queueDownload(ContentType type, boolean pending) {
    	if (pending) {
    		pendingDownloads.add(type);
    	} else {
    		failedDownloads.add(type);
    	}
    }
    
    /**
     * Send all download event's to backend within one event
     */
    public static void flushDownloads() {
    	if (isTrackingAllowed()) {
    		// Same rule as deletions: pending items go first, and failed items are sent on a later
    		// call.
    		if (pendingDownloads.size() > 0) {
        		sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_MULTIPLE_FILES, pendingDownloads);
        		pendingDownloads.clear();
    			
    		} else if (failedDownloads.size() > 0) {
    			sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_MULTIPLE_FILES, failedDownloads);
    			failedDownloads.clear();
    		}
    	} else {
			pendingDownloads.clear();
			failedDownloads.clear();
    	}
    }
    
    /**
     * Queue single/multiple upload event while for manual upload while running in main thread and flush when thread changes to service queue.
     * @param type type of content in the file
     * @param pending whether upload was pending or failed
     * @param automatic whether upload is automatic or manual
     */
    public static void queueUpload(ContentType type, boolean pending, boolean automatic) {
    	// Automatic and manual uploads are kept in separate lists so they are reported as
    	// different events.
    	if (automatic) {
    		if (pending) {
    			automaticUploads.add(type);
    		} else {
    			failedAutomaticUploads.add(type);
    		}
    		
    	} else {
	    	if (pending) {
	    		pendingUploads.add(type);
	    	} else {
	    		failedUploads.add(type);
	    	}
    	}
    }
    
    /**
     * Send all manual upload event's to backend within one event
     */
    public static void flushUploads() {
    	if (isTrackingAllowed()) {
    		// Pending items go first, and failed items are sent on a later flush.
    		if (pendingUploads.size() > 0) {
        		sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_MULTIPLE_FILES, pendingUploads);
        		pendingUploads.clear();
    		} else if (failedUploads.size() > 0) {
    			sendEvent(AnalyticsEvent.UPLOAD_FAILED_MULTIPLE_FILES, failedUploads);
    			failedUploads.clear();
    		}
    	} else {
    		pendingUploads.clear();
    		failedUploads.clear();
    	}
    }
    
    /**
     * Send all automatic upload event's via to backend within one event
     */
    public static void flushAutomaticUploads() {
    	if (isTrackingAllowed()) {
	    	// Pending items go first, and failed items are sent on a later flush.
	    	if (automaticUploads.size() > 0) {
	    		sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES, automaticUploads);
	    		automaticUploads.clear();
	    	} else if (failedAutomaticUploads.size() > 0) {
	    		sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES, failedAutomaticUploads);
	    		failedAutomaticUploads.clear();
	    	}
    	} else {
    		automaticUploads.clear();
    		failedAutomaticUploads.clear();
    	}
    }

    /**
     * Based on quota usage track if 80 or 100% usage event
     */
	public static void onQuotaUsage(int usagePercentage) {
		if (isTrackingAllowed()) {
			// Each threshold fires once until usage drops below 80. For example, 85 sends the 80
			// event, 90 sends nothing, 100 sends the 100 event, and 70 resets the state. A jump
			// straight from 100 to 85 sends nothing, because this branch falls through to the 80
			// check only after the state is FULL.
			if (quotaUsageState != QuotaUsageState.QUOTA_USAGE_STATE_NORMAL && usagePercentage < 80) {
				quotaUsageState = QuotaUsageState.QUOTA_USAGE_STATE_NORMAL;
			} else if (quotaUsageState != QuotaUsageState.QUOTA_USAGE_STATE_FULL && usagePercentage >= 100) {
				sendEvent(AnalyticsEvent.ACCOUNT_USAGE_100, null);
				quotaUsageState = QuotaUsageState.QUOTA_USAGE_STATE_FULL;
			} else if (quotaUsageState != QuotaUsageState.QUOTA_USAGE_STATE_80 && usagePercentage >= 80) {
				sendEvent(AnalyticsEvent.ACCOUNT_USAGE_80, null);
				quotaUsageState = QuotaUsageState.QUOTA_USAGE_STATE_80;
			}
		}
	}
	
	/**
	 * Add new track event tracking if tracking enabled for played media item
	 */
	public static void trackMediaPlayed(ContentType type) {
		if (isTrackingAllowed()) {
			// A null type throws here, unlike in trackMediaPlayFailed.
			switch(type) {
			case MEDIA_AUDIO:
				sendEvent(AnalyticsEvent.PLAY_MUSIC, null);
				break;
			case MEDIA_VIDEO:
				sendEvent(AnalyticsEvent.PLAY_VIDEO, null);
				break;
			default:
				// Missing case, happens if user is playing something which cannot be identified as music or video
				Logger.logDebug("AnalyticsWrapper", "File played unidentified as music or video. Filetype: " + type);
				break;
			}
		}
	}
	
	/**
	 * Add new track event tracking if tracking enabled for failed media item
	 */
	public static void trackMediaPlayFailed(ContentType type) {
		if (isTrackingAllowed()) {
			if (type != null) {
				switch(type) {
				case MEDIA_AUDIO:
					sendEvent(AnalyticsEvent.PLAY_MUSIC_FAILED, null);
					break;
				case MEDIA_VIDEO:
					sendEvent(AnalyticsEvent.PLAY_VIDEO_FAILED, null);
					break;
				default:
					// Missing case, happens if user is trying something which cannot be identified as music or video
					Logger.logDebug("AnalyticsWrapper", "File failed to play unidentified as music or video. Filetype: " + type);
					break;
				}
			} else {
				//Missing case, happens if user is trying something which cannot be identified as music or video because filetype is null
				Logger.logDebug("AnalyticsWrapper", "File failed to play unidentified as music or video. Filetype is null. ");
			}
		}
	}

	/**
	 * Add application open tracking
	 */
	public static void trackAppOpened() {
		sendEvent(AnalyticsEvent.APP_OPENED, null);
	}
	
    /**
     * Add tracking for opening one of the purchase views
     */
	public static void trackPurchase(String purchaseSource) {
		sendEvent(AnalyticsEvent.PURCHASE_DONE, purchaseSource);
	}
	
	/**
	 * Extract error message from intent and track login failed
	 */
	public static void onLoginFailed(Intent errorIntent) {
		// Kept for later events too, and may be null if the intent has no message.
		lastErrorMessage = errorIntent.getStringExtra(ERROR_MESSAGE_EXTRA);
		Logger.logError("AnalyticsWrapper", "Login failed: " + lastErrorMessage);
		trackEvent(AnalyticsEvent.EVENT_LOGIN_FAILED);
	}
		     
}
