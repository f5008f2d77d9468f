package com.telteno.mobile.sync;

import android.net.Uri;

import com.telteno.mobile.sync.util.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * <p>
 * Provides mapping between the error codes presented in the OAuth service
 * responses, to the corresponding messages shown to the user.
 * </p>
 */
public abstract class OAuthRedirectErrorUtil {

	/**
	 * Map contains error key to message mapping.
	 */
	private static final Map errorMap;

	static {

		/*
		 * Construct hash map
		 */
		final Map map = new HashMap(18);

		// Keys are upper case, because lookupError upper-cases its argument before the get.
		map.put("BT40040", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_1));
		map.put("BT500", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40003", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40004", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40005", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40006", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40010", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40030", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40031", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
		map.put("BT40032", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_2));
        map.put("BT40016", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_3));
        // These two codes carry a url, so the dialog can offer a link instead of just OK.
        map.put("BT40015", new OAuthErrorInfo("https://www.operator.example/cloudact15"));
        map.put("BT40017", new OAuthErrorInfo("https://www.operator.example/cloudact17"));
        map.put("BT40018", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
        map.put("BT40019", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
        map.put("BT40020", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
        map.put("BT40021", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));
        map.put("BT40022", new OAuthErrorInfo(R.string.ERROR_OAUTH_LOGIN_5));

		// The map is read-only after class initialisation, so lookups need no locking.
		errorMap = Collections.unmodifiableMap(map);
	}

	/**
	 * Parse error_code (operator reason) from given uri.
	 * @param uri to parse
	 * @return error_code or null, if it does not exist
	 */
	public static String getErrorCode(final String uri) {
		return getQueryParameter(uri, "error_code");
	}

	/**
	 * Parse error from given uri.
	 * @param uri to parse
	 * @return error or null, if it does not exist
	 */
	public static String getError(final String uri) {
		return getQueryParameter(uri, "error");
	}

    /**
	 * Parse error_description from given uri.
	 * @param uri to parse
	 * @return error_description or null, if it does not exist
	 */
	public static String getErrorDescription(final String uri) {
		return getQueryParameter(uri, "error_description");
	}

	// Null safe
	private static String getQueryParameter(final String uri, final String queryKey) {
		// A null uri returns null; a uri without the key also returns null from getQueryParameter.
		if (uri != null) {
			return Uri.parse(uri).getQueryParameter(queryKey);
		}

		return null;
	}

    /**
     * <p>
     * Returns a corresponding error message for given parse error code key.
     * </p>
     * <p>
     * The lookup is case insensitive.
     * </p>
     * <p>
     * If key is unknown, an error message will be logged and
     * a default message will be shown.
     * </p>
     *
     * @param errorKey the http parse key
     * @return error message or default message
     * @throws AssertionError if error parse key is null
     */
    public static OAuthErrorInfo lookupError(final String errorKey) {

        Assert.assertNotNull(errorKey);

        // Upper-casing uses the default locale, so "bt500" matches "BT500".
        final OAuthErrorInfo error = (OAuthErrorInfo) errorMap.get(errorKey.toUpperCase());

        if (error == null) {

            // Previously unknown error,
            // log error and return message and default error button
            final OAuthErrorInfo defaultError = new OAuthErrorInfo(R.string.ERROR_AUTHENTICATION_FAILED);
            Logger.logError("OAuthRedirectErrorUtil",
                    ("unknown error key: " + errorKey + ", using default: " + defaultError.getMessageResId()));
            return defaultError;
        }

        Logger.logDebug("OAuthRedirectErrorUtil",
                ("mapped key " + errorKey + " to resid: " + error.getMessageResId()
                        + " with button text resid: " + error.getButtonResId()));

        return error;
    }

    /**
     * True only when all three are non-null, error is "access_denied", errorBreakout is
     * "fs_permission_denied" and the description is non-empty.
     */
    public static boolean isFsPermissionDenied(String error, String errorBreakout, String errorDescription) {
        if (error != null && errorBreakout != null && errorDescription != null) {
            if (error.equals("access_denied") && errorBreakout.equals("fs_permission_denied")) {
                if (errorDescription.length() > 0)
                {
                    return true;
                }
            }
        }
        return false;
    }

}
