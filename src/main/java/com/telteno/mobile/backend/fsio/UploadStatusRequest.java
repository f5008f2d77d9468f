/*
 * Asks the data service, with a GET on upload_partial/ plus the URL-encoded upload id, how many
 * bytes of that upload it holds.
 */
package com.telteno.mobile.backend.fsio;

import android.net.Uri;

import com.telteno.mobile.backend.net.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

public final class UploadStatusRequest extends FsioV2Request {

    private final String uploadId;
    private long bytesUploaded;

    public UploadStatusRequest(String id) {
        super(HttpMethod.GET, ServiceType.DATA, "data", "", "upload_partial/" + Uri.encode(id));
        this.uploadId = id;
        // Stays -1 until a success body is parsed.
        this.bytesUploaded = -1L;
    }

    public final long getBytesUploaded() {
        return this.bytesUploaded;
    }


    @Override
    protected final void parseSuccessBody(JSONObject body) throws JSONException {
            // A body without a bytes field throws JSONException.
            this.bytesUploaded = body.getLong("bytes");
        }
}
