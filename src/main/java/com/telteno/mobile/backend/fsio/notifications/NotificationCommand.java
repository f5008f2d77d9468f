/*
 * Builds the JSON body of a notification subscription request once, in the constructor, and sends
 * that same text every time through getRequestBody. The body lists a "me" context built from the
 * log entries whose context is "me", then one "collab:" context per item of the static media list.
 * Each collab context asks for three fixed content types and gives the last state id seen for that
 * context and type. Because the media list is static, setMedia affects every command built
 * afterwards. The server reply is parsed into a NotificationResult that getResult returns, which
 * stays null until parseSuccessBody has run.
 */
package com.telteno.mobile.backend.fsio.notifications;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCommand extends FsioV2Request {

    private static final String TAG = NotificationCommand.class.getSimpleName();

    /**
     * Shared by all instances and read only while a constructor runs; when it is null, only the
     * "me" context is sent.
     */
    private static List media;

    /**
     * Passed in as the retry interval but returned by getTimeoutMs as the request timeout.
     */
    private final int retryInterval;
    private final String body;

    private NotificationResult result;

/**
 * Class constructor.
 * @param deviceId
 * @param retry_interval
 * @param keep_alive_threshold
 * @param notificationLogs
 */
    public NotificationCommand(String deviceId,
            int retry_interval,
            int keep_alive_threshold,
            Collection notificationLogs) throws JSONException {
        super(HttpMethod.POST, ServiceType.NOTIFICATION, "notification", "notifications", "");

        // Any failure while building the JSON, including a failed assertion, is rethrown unchanged
        // through rethrow.
        try {
            // Save for later use
            retryInterval = retry_interval ;

            // Mandatory params
            Assert.assertNotNull(deviceId);

            JSONObject resultJson = new JSONObject();
            resultJson.put("device_id", deviceId);
            resultJson.put("keep_alive_threshold", keep_alive_threshold);

            JSONArray context_list = new JSONArray();
            // The "me" context always comes first in the contexts array, before any collab
            // context.
            context_list.put(meContextJson(notificationLogs));
            if (media != null) {
                for (Iterator it = media.iterator(); it.hasNext(); ) {
                    JSONObject mediaObj = new JSONObject();
                    ContentMedia data = (ContentMedia) it.next();
                    // Each media item's path becomes the context key, so path "/x" gives
                    // "collab:/x"; stateJson matches log entries against this exact string.
                    String collabString = "collab:" + data.path;

                    mediaObj.put("context", collabString);

                    JSONArray includeContentTypes = new JSONArray();
                    JSONArray lastSeenNotification = new JSONArray();
                    includeContentTypes.put("fsio:file");
                    includeContentTypes.put("fsio:metadata");
                    includeContentTypes.put("fsio:collab.participant");
                    // State entries are added in the same order as include_content_types, so each
                    // content type lines up with its own last-seen state.
                    lastSeenNotification.put(stateJson("fsio:file", collabString, notificationLogs));
                    lastSeenNotification.put(stateJson("fsio:metadata", collabString, notificationLogs));
                    lastSeenNotification.put(stateJson("fsio:collab.participant", collabString, notificationLogs));

                    mediaObj.put("include_content_types", includeContentTypes);
                    mediaObj.put("last_seen_notifications", lastSeenNotification);

                    context_list.put(mediaObj);
                }
            }

            resultJson.put("contexts", context_list);
            // The throttling threshold is a fixed value, not taken from any constructor argument.
            resultJson.put("default_throttling_threshold", 10);

            body = resultJson.toString();
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected final String getRequestBody(Credentials creds) {
        return body;
    }

    /** {@inheritDoc} */
    @Override
    public final int getTimeoutMs() {
        return retryInterval;
    }

    /** {@inheritDoc} */
    @Override
    protected final int consumeRetry() {
        // Logs a warning and returns 0 on every call.
        Logger.logWarn(TAG, "retry not used here");
        return 0;
    }

    /**
     * Returns the last state id logged for one collab context and content type. Every entry is
     * scanned, and a later match overwrites an earlier one, so matches "s1" then "s2" give "s2".
     * With no match the state id is an empty string.
     */
    private static JSONObject stateJson(String contentType,
                                        String collabString,
                                        Collection notificationLogs) {
        try {
            JSONObject state = new JSONObject();
            state.put("content_type", contentType);
            String state_id = "";
            for (Iterator i = notificationLogs.iterator(); i.hasNext(); ) {
                NotificationEntry entry = (NotificationEntry) i.next();
                state_id = entry.getContext().equals(collabString)
                        && entry.getContentType().equals(contentType) ? entry.getStateId() : state_id;
            }

            state.put("state_id", state_id);
            return state;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }//end of stateJson method

    /**
     * Collects every log entry whose context is "me", in iteration order, adding its content type
     * and its state id, with a null state id sent as an empty string. Duplicate content types are
     * not merged, and with no "me" entries both arrays are sent empty.
     */
    private static JSONObject meContextJson(Collection notificationLogs) {
        try {
            JSONObject context = new JSONObject();
            context.put("context", "me");

            JSONArray includeTypes = new JSONArray();
            JSONArray lastSeen = new JSONArray();
            for (Iterator i = notificationLogs.iterator(); i.hasNext(); ) {
                NotificationEntry entry = (NotificationEntry) i.next();
                if (entry.getContext().equals("me")) {
                    String contentType = entry.getContentType();
                    includeTypes.put(contentType);
                    JSONObject type = new JSONObject();
                    type.put("content_type", contentType);
                    String state_id = entry.getStateId();
                    type.put("state_id", (state_id == null ? "" : state_id));
                    lastSeen.put(type);
                }
            }

            context.put("include_content_types", includeTypes);
            context.put("last_seen_notifications", lastSeen);

            // The context JSON is built into a string only when logging is enabled.
            if (Logger.isLoggingEnabled()) {
                Logger.logVerbose(TAG, context.toString());
            }

            return context;
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }//end of meContextJson method

    /** {@inheritDoc} */
    @Override
    protected final void parseSuccessBody(JSONObject resultJson) throws JSONException {
        result = new NotificationResult(resultJson);
    }
/**
 * Returns NotificationResult: NotificationResult type.
 * @return NotificationResult
 */
    public final NotificationResult getResult() {
        return result;
    }
/**
 * Sets the shared media list used to build collab contexts.
 * @param data : media list.
 */
    public static void setMedia(List data) {
        // Replaces the shared list for all later commands; passing null drops every collab
        // context.
        media = data;
    }
/**
 * Returns data List.
 * @return list: data List.
 */
    public static List getMedia() {
        return media;
    }

    /**
     * Wrapper to eliminate need for declared exceptions in throws clauses.
     *
     * @param <T> Type of exception to throw.
     * @param ex Exception to throw.
     * @return Never returns a value.
     * @throws T always.
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable ex)
    throws T {
        // The unchecked cast to T lets a checked exception leave a method that does not declare
        // it; the original throwable is thrown as it is, and no value is ever returned.
        throw (T) ex;
    }
}
