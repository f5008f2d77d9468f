/*
 * Builds a batch queue holding one POST operation per device folder, each sent to that folder's v2
 * content URL with fields=key. Every operation shares one JSON body {"operation": opcode} and one
 * header map. Each operation stores its folder key as user data so results can be matched back to
 * their device. An encoding failure is logged and then fails through Assert.fail.
 */
package com.telteno.mobile.backend.fsio.devices;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFolderBatchRequest extends BatchQueue {

	private static final String TAG = DeviceFolderBatchRequest.class.getSimpleName();

	public DeviceFolderBatchRequest(List deviceList, DeviceOperation opcode) {

		this(deviceList, opcode.toString());
	}

	private DeviceFolderBatchRequest(List deviceList, String opcode) {

		final List params = new ArrayList();
		params.add(new BasicNameValuePair("fields", "key"));

		try {
			JSONObject body = new JSONObject();
			body.put("operation", opcode);
			final String encoded = body.toString();

			HashMap headers = new HashMap(1);
			// The length is a count of chars, e.g. {"operation":"resynchronize_data"} gives 34.
			headers.put("content-length", Integer.toString(encoded.length()));

			Iterator iter = deviceList.iterator();

			while (iter.hasNext()) {

				DeviceFolder df = (DeviceFolder) iter.next();

				String encodedKey = df.getKey();
				// Uri.encode leaves "/" unescaped so the key's path separators survive while other
				// reserved characters, such as spaces, are percent-encoded.
				String filesOpUrl = buildQueryUrl("/v2/content" + Uri.encode(encodedKey, "/"),
				        params);

				BatchOperation op = new BatchOperation(encoded, headers, "POST", "dop", filesOpUrl);
				op.setUserData(encodedKey);

				pending.add(op);
			}

		} catch (JSONException ex) {
			Logger.logError(TAG, "request encoding failed: " + ex);
			Assert.fail("request encoding failed.");
		}
	}
}
