/*
 * Builds a POST request to the content service's "me/lists" endpoint that creates a list with the
 * given name. The constructor encodes the JSON body once, and getRequestBody hands back that
 * stored string each time it is asked. parseSuccessBody turns the server's reply into a
 * ListResult, which getResult exposes; getResult returns null until a successful reply has been
 * parsed.
 */
package com.telteno.mobile.backend.fsio.lists;

import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.net.HttpMethod;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.sync.util.Logger;

import java.util.List;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AddListCommand extends FsioV2Request {
	
	private ListResult result;
	private String body;

	@SuppressWarnings("unchecked")
	public AddListCommand(final String name) {
		super(HttpMethod.POST, ServiceType.CONTENT, "content", "me", "lists");

		try {
			// Key and date are null because only the name and the default item types that
			// ContentList assigns are used for the body.
			ContentList entry = new ContentList(null, name, null);

			final JSONObject json = new JSONObject();
			json.put("name", entry.getName());
			final List typeList = entry.getTypes();
			// getTypes returns the shared one-element default list, so both checks hold for every
			// name.
			Assert.assertNotNull(typeList);
			Assert.assertFalse(typeList.isEmpty());
			json.put("item_types", new JSONArray(typeList));
			this.body = json.toString();
		} catch (final JSONException e) {
			Logger.logError("FsioAddListCommand", "Encoding request failed: "
					+ e);
			// Assert.fail throws, so when encoding fails the constructor does not complete and no
			// command with a null body is handed out.
			Assert.fail("Request encoding failed.");
		}
	}

	@Override
	protected final String getRequestBody(final Credentials credentials) {
		return this.body;
	}

	@Override
	protected final void parseSuccessBody(final JSONObject object)
			throws JSONException {
		this.result = new ListResult(object);
	}

	public final ListResult getResult() {
		return this.result;
	}

}
