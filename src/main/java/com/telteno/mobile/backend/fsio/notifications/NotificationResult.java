package com.telteno.mobile.backend.fsio.notifications;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed notification response. It holds either an error or a list of entries, never both.
 */
public final class NotificationResult {

    private final ErrorInfo error;
    private final List entries = new ArrayList();
/**
 * Class constructor.
 * @param resultJson : JSON Object containing most recent notification messages
received from server.
 * @throws JSONException
 */
    public NotificationResult(JSONObject resultJson) throws JSONException {
        // When an "error" object is present, contexts are ignored entirely and entries stays
        // empty. A missing error_code reads as 0 and a missing error_message as "".
        JSONObject errorJson = resultJson.optJSONObject("error");
        if (errorJson != null) {
            int errorCode = errorJson.optInt("error_code");
            String errorMessage = errorJson.optString("error_message");
            error = new ErrorInfo(errorCode, errorMessage);
        } else {
            error = null;
            // A missing "contexts" array or a missing "notifications" array is skipped. A context
            // or notification lacking its required string fields throws JSONException.
            JSONArray contexts = resultJson.optJSONArray("contexts");
            if (contexts != null) {
                final int contextCount = contexts.length();
                for (int i = 0; i < contextCount; ++i) {
                    JSONObject context = contexts.getJSONObject(i);
                    String contextValue = context.getString("context");
                    JSONArray notification = context.optJSONArray("notifications");
                    if (notification != null) {
                        int notificationCount = notification.length();
                        for (int j = 0; j < notificationCount; j++) {
                            JSONObject type = notification.getJSONObject(j);
                            String contentType = type.getString("content_type");
                            String stateId = type.getString("state_id");
                            entries.add(new NotificationEntry(contentType, stateId, contextValue));
                        }
                    }
                }
            }
        }
    }//end of NotificationResult method
/**
 * Returns the error reported by the server, or null if there is none.
 * @return errorInfo : ErrorInfo object.
 */
    public final ErrorInfo getError() {
        return error;
    }
/**
 * Returns entries List.
 * @return List: parsed notification entries.
 */
    public final List getEntries() {
        // Returns the live internal list, so callers can modify it.
        return entries;
    }
}
