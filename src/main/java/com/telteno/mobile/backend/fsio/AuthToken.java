/*
 * Holds the token returned by a successful login: "ttl" and "token" go to StatusInfo, and the user
 * uuid, read-only flag and two download tokens are kept as immutable fields.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.StatusInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthToken extends StatusInfo
{
    private final String uuid;
    private final boolean readOnly;
    private final String downloadToken;
    private final String restrictedDownloadToken;

    public AuthToken(JSONObject json) throws JSONException
    {
        // Every key read here is mandatory, and a missing or wrongly typed one throws
        // JSONException, so a token is never half built.
        super(json.getInt("ttl"), json.getString("token"));

        this.uuid = json.getString("u_uuid");
        this.readOnly = json.getBoolean("read_only");
        this.downloadToken = json.getString("download_token");
        this.restrictedDownloadToken = json.getString("restricted_download_token");
    }

    public final String getUuid()
    {
        return uuid;
    }

    public final boolean getReadOnly()
    {
        return readOnly;
    }

    public final String getDownloadToken()
    {
        return downloadToken;
    }

    public final String getRestrictedDownloadToken()
    {
        return restrictedDownloadToken;
    }
}
