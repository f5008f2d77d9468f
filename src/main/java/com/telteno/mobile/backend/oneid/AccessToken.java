package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.sync.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the access_token string from a token response.
 */
public class AccessToken {

    private static final String TAG = AccessToken.class.getSimpleName();

    private final String accessToken;

    /**
     * Class constructor.
     * @param json : JSONObject. 
     * @throws JSONException
     */
    public AccessToken(final JSONObject json) throws JSONException {
        Logger.logDebug(TAG, "Parsing response JSON...");

        // A missing or non-string access_token throws JSONException.
        this.accessToken = json.getString("access_token");

        Logger.logDebug(TAG, "...parsing OK.");
    }

    /**
     * Returns access token.
     * @return String.
     */
    public final String getAccessToken() {
        return accessToken;
    }
}//end of AccessToken class
