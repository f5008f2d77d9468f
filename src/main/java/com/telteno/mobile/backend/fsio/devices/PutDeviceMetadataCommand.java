/*
 * Updates one device's metadata with a PUT on the content service's me/devices/<id> path, with the
 * id URL-encoded. The body {"metadata": ...} is encoded once in the constructor and returned on
 * every send. The URL is the credentials' service value followed by v2/component/path/endpoint.
 */
package com.telteno.mobile.backend.fsio.devices;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.sync.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class PutDeviceMetadataCommand extends FsioV2Request {

    private static final String TAG = PutDeviceMetadataCommand.class.getSimpleName();

    private final String body;

    public PutDeviceMetadataCommand(String deviceId, DeviceFolderMetadata metadata) {

        super(HttpMethod.PUT, ServiceType.CONTENT, "content", "me",
                "devices/" + Uri.encode(deviceId));

        JSONObject root = new JSONObject();
        JSONObject metadataJson = metadata.toJson();

        try {
            root.put("metadata", metadataJson);

        } catch (JSONException ex) {
            // A failure is only logged, so the body may then lack the metadata key.
            Logger.logError(TAG, "encode failed: " + Logger.stackTraceOf(ex));
        }
        body = root.toString();
    }

    @Override
    protected final String getRequestBody(Credentials creds) {

        return body;
    }

    @Override
    protected final String getBaseUrl(Credentials creds) {
		return creds.getParam(service.getCode())
		        + "v2" + '/' + component + '/' + path + '/'
		        + endpoint;
    }
}
