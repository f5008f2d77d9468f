/*
 * Builds an immutable user record from a SCIM user JSON object. The constructor reads the required
 * id and the optional userName, then an optional extension object holding operator id, account
 * category and token validity times. Missing optional parts are logged and stored as null, or as 0
 * for the times. The getters only return the stored values.
 */
package com.telteno.mobile.backend.oneid;

import com.telteno.mobile.sync.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class OneIdUser {
	private static final String LOG_TAG = OneIdUser.class.getSimpleName();
	private final String operatorId;
	private final String oneIdId;
	private final String accountCategory;
	
	private final String userName;
	
	private final long validFrom;
	private final long validTo;
	public OneIdUser(final JSONObject json) throws JSONException {
		// First we store the id
		Logger.logVerbose(LOG_TAG, "parsing id..");
		// getString throws JSONException when id is absent, so a response without an id fails the
		// whole parse, unlike userName below.
		final String id = json.getString("id");
		
		// Then we try to store the username
		String usernameTemp=null;
		try {
			Logger.logVerbose(LOG_TAG, "parsing username..");
			usernameTemp = json.getString("userName");
		}
		catch (JSONException e) {
			Logger.logError(LOG_TAG, "No userName provided in OneID Users -response.");
		}
		final String username = usernameTemp;
		Logger.logVerbose(LOG_TAG, "username parsed");
		
		// These defaults are kept when the extension object is missing: null strings, and 0 for
		// both validity times.
		String accountCategory = null, operatorId = null;
		long from = 0, to = 0;
		final JSONObject fscExtension = json.optJSONObject("urn:telteno:scim:schemas:extension:oneid:1.0");
		if (fscExtension == null) {
			Logger.logError(LOG_TAG, "fscExtension is NULL");
		}
		else {
			Logger.logVerbose(LOG_TAG, "fscExtension, operator");
			final JSONObject operator = fscExtension.optJSONObject("operator");
			if (operator == null) {
				Logger.logError(LOG_TAG, "operator id missing");
				operatorId = null;
			}
			else {
				// optString yields an empty string for a missing id, so an empty id and a missing
				// id both end up as null.
				operatorId = operator.optString("id");	
				if ("".equals(operatorId)) {
					Logger.logError(LOG_TAG, "operator id is empty or missing");
					operatorId = null;
				}
			}
			
			Logger.logVerbose(LOG_TAG, "fscExtension, account category");
			accountCategory = fscExtension.optString("accountCategory");
			if ("".equals(accountCategory)) {
				Logger.logVerbose(LOG_TAG, "account category is empty or missing");
				accountCategory = null;
			}
			
			Logger.logVerbose(LOG_TAG, "fscExtension, tokenInfo..");
			// Unlike the optional fields, tokenInfo and its two longs are required once the
			// extension exists, and any absence throws out of the constructor.
			final JSONObject tokenInfo = fscExtension.getJSONObject("tokenInfo");
			Logger.logVerbose(LOG_TAG, "fscExtension, validFrom..");
			from = tokenInfo.getLong("validFrom");
			Logger.logVerbose(LOG_TAG, "fscExtension, validTo..");
			to = tokenInfo.getLong("validTo");
			
			Logger.logVerbose(LOG_TAG, "fscExtension, ok");
		}
		this.operatorId = operatorId;
		
		this.accountCategory = accountCategory;
		// An empty id is stored as null, so callers test getOneIdId for null rather than for
		// emptiness.
		if (id.length()==0) {
			Logger.logError(LOG_TAG, "ONEID-ID is EMPTY!");
			this.oneIdId = null;
			
		}
		else {
			Logger.logVerbose(LOG_TAG, "oneid id is something");
			this.oneIdId = id;
			
		}
		this.userName = username;
		
		// Validity start and end:
		validFrom = from;
		validTo = to;
	}
	
	public final String getOneIdId() {
		return this.oneIdId;
	}
	
	public final long getValidTo() {
		return this.validTo;
	}
	
	public final String getUserName() {
		return userName;
	}
	
	public final String getOperatorId() {
		return this.operatorId;
	}
	
	public final String getAccountCategory() {
		return this.accountCategory;
	}
	
}
