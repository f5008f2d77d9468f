/*
 * Forwards the app's analytics events to the Ups and Telemetry data pipeline. initialize must run
 * before track, because it stores the app name and the Android context that track reads, and it
 * configures both libraries. isEnabledFor decides whether an event is sent. track builds a data
 * map through UsageTrackingHelper, sets the shared "commondata" payload, and adds content category
 * names when the item data is a list. It then picks a Telemetry call by event kind, passing the
 * same "contextdata" Hashtable that it has just changed in place.
 */
package com.telteno.mobile.analytics;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;
import com.telteno.ups.Ups;
import com.telteno.upstream.ClientConfig;
import com.telteno.upstream.ErrorEvent;
import com.telteno.upstream.ErrorType;
import com.telteno.upstream.OperationState;
import com.telteno.upstream.Telemetry;
import com.telteno.upstream.VersionedPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Sends analytics data to data pipeline.
 *
 */
public final class DataPipelineTracker implements Tracker {

	/**
	 * Stays null until initialize stores it; track calls getString on it for the brand name.
	 */
	private Context context;
	/**
	 * Set by initialize and handed to UsageTrackingHelper for the per-config-version check and for
	 * building tracking data.
	 */
	private String appName = "";

	/**
	 * Order of steps: Ups gets the context before its base URL and cookie-auth settings, and
	 * Telemetry is initialized before its user, log level and client config are set. Ups is
	 * started with the stored OneID token only after both libraries are configured, and a final
	 * flush sends anything queued during setup.
	 */
	public final void initialize(String appName, String username, String baseUrl, Integer logLevel, Context context) {
		this.appName = appName;
		this.context = context;
		com.telteno.ups.Logger.setSink(Logger.getLogger());
		Ups.initialize(this.context);
		Ups.setBaseUrl(baseUrl);
		Ups.useCookieAuth = true;
		Ups.grantProductImprovementConsent();
		Telemetry.init(this.context);
		Telemetry.setUserId(username);
		Telemetry.setLogLevel(logLevel);
		Telemetry.configure(new ClientConfig("younited",
			            ClientPreferences.getOneIdOperatorAffiliate(),
			            SyncApplication.getResourceLocale().getLanguage()));
		String oneidToken = ClientPreferences.getOneIdToken(this.context);
		Ups.start(oneidToken);
		Telemetry.flush();
	}

	@Override
	public final boolean isEnabledFor(AnalyticsEvent kind) {
		// FIRST_USE skips the global tracking switch, but every kind still needs the
		// config-version check. For example, with tracking disabled, FIRST_USE returns the
		// helper's answer while LOGIN_PAGE_DISPLAYED returns false without calling the helper.
		return kind == AnalyticsEvent.FIRST_USE || AnalyticsWrapper.isTrackingEnabled()
				? UsageTrackingHelper.isTrackedForConfigVersion(kind, appName)
				: false;
	}

	@SuppressWarnings({"unchecked", "unused"})
	@Override
	public final void track(AnalyticsEvent kind, Object itemData, String errorDesc, com.a.a.a.e paramsHint) {

		// The result holds the keys "commondata" (the payload below) and "contextdata" (the
		// Hashtable that the switch sends).
		final HashMap<String, Object> contextDataEventMap =
				UsageTrackingHelper.buildTrackingData(appName, paramsHint, kind, itemData, errorDesc, context.getString(R.string.BRAND_NAME));

		try {
			// The common data is cast unchecked to a String map and labelled "v1.0". On a
			// JSONException only a debug line is logged and tracking goes on.
			Telemetry.setPayload(new VersionedPayload("v1.0", (Map<String, String>) contextDataEventMap.get("commondata")));
		} catch (JSONException e) {
			Logger.logDebug("DataPipelineTracker", "JSONException when creating app data. Invalid context data.");
		}
		// The cases below read the keys "can.useroperation", "can.pathing" and "can.quotanagging"
		// from this table.
		final Hashtable dataPipelineContext = (Hashtable) contextDataEventMap.get("contextdata");
		// content: list of the content type names of the item data
		if (dataPipelineContext != null
				&& !dataPipelineContext.isEmpty()
				&& itemData != null && itemData instanceof List) {
			// Example: a list holding MEDIA_IMAGE, a ContentMedia of type FILE_PDF and a String
			// gives ["picture", "document"]; elements of any other class are skipped.
			List<String> fileTypes = new ArrayList<String>();
			for (Object obj : (List) itemData) {
				if (obj instanceof ContentType) {
					fileTypes.add(contentTypeName((ContentType) obj));
				} else if (obj instanceof ContentMedia) {
					fileTypes.add(contentTypeName(((ContentMedia) obj).type));
				}
			}
			// Overwrites any "content" entry the helper put in the table; the play cases below
			// overwrite it again with a single string.
			dataPipelineContext.put("content", fileTypes);
		}

		// There is no default branch, so a kind not listed here sends only the payload set above.
		switch (kind) {
			case FIRST_USE:
				// The campaign referrer from preferences is recorded as the "first use" property.
				Telemetry.setProperty("first use", ClientPreferences.getCampaignReferrer());
				break;

			// The login flow maps onto one operation. Showing the page begins it as STARTED,
			// success or failure begins it as COMPLETED or FAILED, and logout ends it as
			// COMPLETED.
			case LOGIN_PAGE_DISPLAYED:
				Telemetry.beginOperation(OperationState.STARTED);
				break;
			case EVENT_LOGIN_SUCCESS:
				Telemetry.beginOperation(OperationState.COMPLETED);
				break;
			case EVENT_LOGIN_FAILED:
				Telemetry.beginOperation(OperationState.FAILED);
				break;
			case ACCOUNT_LOGOUT:
				Telemetry.endOperation(OperationState.COMPLETED);
				break;

			case APP_OPENED:
				Telemetry.pause();
				break;
			case APP_CLOSED_BY_USER:
				Telemetry.resume();
				break;
			// A crash is sent as a CRASH error carrying the caller's errorDesc text.
			case APP_CLOSED_BY_CHRASH:
				try {
					Telemetry.sendError(new ErrorEvent(ErrorType.CRASH, errorDesc));
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking close event. Invalid upstream context data.");
				}
				break;

			// Every file action, favorite and device case shares one call, whose event name comes
			// from "can.useroperation".
			case TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES: // upload
			case AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES:
			case TRANSFER_UPLOAD_MULTIPLE_FILES:
			case UPLOAD_FAILED_MULTIPLE_FILES:
			case TRANSFER_DOWNLOAD_MULTIPLE_FILES: // download
			case DOWNLOAD_FAILED_MULTIPLE_FILES:
			case DELETE_MULTIPLE_FILES: // delete
			case DELETE_FAILED_MULTIPLE_FILES:
			case ADD_FAVORITE: // favorite
			case ADD_FAVORITE_FAILED:
			case REMOVE_FAVORITE:
			case REMOVE_FAVORITE_FAILED:
			case ADD_DEVICE: // add device
				try {
					Telemetry.track((String) dataPipelineContext.get("can.useroperation"), dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking application action event. Invalid upstream context data.");
				}
				break;

			case SHARE_EMAIL_START: // share
			case SHARE_FACEBOOK_START:
			case SHARE_LINK_START:
			case SHARE_TWITTER_START:
				try {
					// Removes every "share " from the pathing value to name the operation. For
					// example, "share link" becomes "link".
					Telemetry.trackOperation(OperationState.STARTED, ((String) dataPipelineContext.get("can.pathing")).replace("share ",""), dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking share event. Invalid upstream context data.");
				}
				break;
			case SHARE_EMAIL_FAILED_START: // share failed
			case SHARE_FACEBOOK_FAILED_START:
			case SHARE_LINK_FAILED_START:
			case SHARE_TWITTER_FAILED_START:
				try {
					// This branch matches the share start cases, but records the operation as
					// FAILED.
					Telemetry.trackOperation(OperationState.FAILED, ((String) dataPipelineContext.get("can.pathing")).replace("share ",""), dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking share event. Invalid upstream context data.");
				}
				break;

			case PLAY_MUSIC: // play music
			case PLAY_MUSIC_FAILED:
				// Audio and video playback share the event name "play" and differ only in this
				// content value.
				dataPipelineContext.put("content", contentTypeName(ContentType.MEDIA_AUDIO));
				try {
					Telemetry.track("play", dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking play event. Invalid upstream context data.");
				}
				break;
			case PLAY_VIDEO: // play video
			case PLAY_VIDEO_FAILED:
				dataPipelineContext.put("content", contentTypeName(ContentType.MEDIA_VIDEO));
				try {
					Telemetry.track("play", dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking play event. Invalid upstream context data.");
				}
				break;

			case ACCOUNT_BUY_MORE: // buy more space
				try {
					// The same literal is passed as both arguments of the click.
					Telemetry.trackClick("buy more space", "buy more space", dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking view buy more space event. Invalid upstream context data.");
				}
				break;
			case ACCOUNT_USAGE_80: // storage usage nagging
			case ACCOUNT_USAGE_100:
				try {
					// The view name comes from "can.quotanagging", so the 80% and 100% cases
					// differ only through the data the helper built.
					Telemetry.trackView((String) dataPipelineContext.get("can.quotanagging"), dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking quota usage nagging view event. Invalid upstream context data.");
				}
				break;

			case PURCHASE_DONE: // purchase
				// Here itemData must be a String, because a value of any other type makes this
				// cast throw ClassCastException.
				Telemetry.trackCompleted((String) itemData);
				break;

			case VIEW_GROUP_SPACES_ROOT: // view
			case VIEW_GROUP_SPACE:
			case ACCOUNT_MY_ACCOUNT:
			case VIEW_BACKUP_SETTINGS:
			case VIEW_TIPS:
			case VIEW_HOME:
			case VIEW_HOME_PICTURES:
			case VIEW_HOME_VIDEOS:
			case VIEW_HOME_MUSIC:
			case VIEW_HOME_DOCUMENTS:
			case VIEW_HOME_MESSAGES:
			case VIEW_HOME_CONTACTS:
			case VIEW_HOME_OTHER:
			case VIEW_COLLECTIONS_ROOT:
			case VIEW_COLLECTION:
			case VIEW_COLLECTIONS_FAVORITES:
			case VIEW_COLLECTIONS_OFFLINE_FILES:
			case VIEW_COLLECTIONS_SHARED_FILES:
			case VIEW_SOURCES_ROOT:
			case VIEW_SOURCE_DEVICE:
			case VIEW_SOURCE_SUPERCLOUD:
			case VIEW_SYNC_FOLDER:
			case VIEW_SETTINGS:
			case ACCOUNT_HELP:
				try {
					// The view name is the pathing value with each "view " removed. For example,
					// "view settings" becomes "settings".
					Telemetry.trackView(((String) dataPipelineContext.get("can.pathing")).replace("view ",""), dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking view event. Invalid upstream context data.");
				}
				break;

			case SAVE_BACKUP_SETTINGS: // configure backup
				try {
					// The backup settings save uses a fixed event name rather than one read from
					// the context table.
					Telemetry.track("configure backup", dataPipelineContext);
				} catch (JSONException e) {
					Logger.logDebug("DataPipelineTracker", "JSONException when tracking save settings event. Invalid upstream context data.");
				}
				break;
		}
	}

	/**
	 * Maps a content type onto the coarse category names sent as "content". Every FILE_* type
	 * listed here becomes "document", and any unlisted type returns "other".
	 */
	private static String contentTypeName(ContentType type) {
		switch (type) {
			case MEDIA_AUDIO:
				return "audio";
			case MEDIA_VIDEO:
				return "video";
			case MEDIA_IMAGE:
				return "picture";
			case FILE_DOCUMENT:
			case FILE_EXCEL:
			case FILE_PDF:
			case FILE_POWERPOINT:
			case FILE_PRESENTATION:
			case FILE_SPREADSHEET:
			case FILE_WORD:
			case FILE_EMAIL:
				return "document";
			case SMS:
				return "message";
			case CONTACTS:
				return "contact";
			case FSIO_LIST:
				return "collection";
			case FOLDER:
				return "folder";
		}
		return "other";
	}

}
