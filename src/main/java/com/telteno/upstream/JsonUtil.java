/*
 * Static JSON helpers: a recursive merge of one object into another, a structural equality check
 * for nested objects and arrays, and a SHA-256 hex digest of two joined strings.
 */
package com.telteno.upstream;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.telteno.ups.Logger;

final class JsonUtil {

	/**
	 * Keys missing from the target are always added. For keys present in both, nested objects
	 * merge recursively and other values are replaced only when overrideValue is set. Returns true
	 * if anything was written. For example, merging {a:1,b:{c:2}} into {b:{}} adds a and b.c and
	 * returns true. If the target holds a non-object under a nested key, getJSONObject throws
	 * JSONException.
	 */
	public static boolean merge(JSONObject from, JSONObject to, boolean overrideValue) throws JSONException {
		boolean changed = false;
		Iterator<?> keys = from.keys();
		while(keys.hasNext()) {
			String key = (String)keys.next();
			Object obj = from.get(key);

			if(!to.has(key)) {
				// Just put the keys which differ to dst
				to.put(key, obj);
				changed = true;
			}
			else if(obj instanceof JSONObject) {
				// JSON Recurse
				changed |= JsonUtil.merge(
						(JSONObject)obj, to.getJSONObject(key), overrideValue);
			}
			else if(overrideValue) {
				// Override the value
				to.put(key, obj);
				changed = true;
			}
		}

		return changed;
	}

	/**
	 * Two nulls are equal and one null is not. Values of different classes or different string
	 * lengths differ. Objects compare key by key from lhs, arrays element by element, and all
	 * other values use equals.
	 */
	public static boolean jsonEquals(Object lhs, Object rhs) throws JSONException {
		if(lhs == null || rhs == null) {
			// Check if both are nulls
			return lhs == rhs;
		}

		// JSONs output is in random order, compare lengths instead
		if(!lhs.getClass().equals(rhs.getClass()) ||
				lhs.toString().length() != rhs.toString().length()) {
			// Must be same type.
			return false;
		}

		// Compare JSONObjects separately
		if(lhs instanceof JSONObject) {
			final JSONObject jsonLhs = (JSONObject)lhs;
			final JSONObject jsonRhs = (JSONObject)rhs;

			Iterator<?> keys = jsonLhs.keys();
			while(keys.hasNext()) {
				String key = (String)keys.next();
				if(!jsonRhs.has(key)) {
					return false;
				}
				else if(!jsonEquals(jsonLhs.get(key), jsonRhs.get(key))) {
					return false;
				}
			}
			// JSONObject.equals() compares references, the contents matched above
			return true;
		}
		else if(lhs instanceof JSONArray) {
			final JSONArray jsonLhs = (JSONArray)lhs;
			final JSONArray jsonRhs = (JSONArray)rhs;
			if(jsonLhs.length() != jsonRhs.length()) {
				return false;
			}

			for(int i = 0; i < jsonLhs.length(); i++) {
				if(!jsonEquals(jsonLhs.get(i), jsonRhs.get(i))) {
					return false;
				}
			}
			// JSONArray.equals() compares references, the contents matched above
			return true;
		}

		return lhs.equals(rhs);
	}

	/**
	 * Joins the two strings, hashes their bytes in the platform default charset and returns 64
	 * lowercase hex characters. A null argument is joined as the text null. If SHA-256 is
	 * unavailable, it logs the error and returns an empty string.
	 */
	public static String sha256(String payload1, String payload2) {
		String input = payload1 + payload2;
		String payloadSha256 = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			digest.update(input.getBytes());
			byte digested_bytes[] = digest.digest();

			StringBuilder sb = new StringBuilder();
			for (byte b : digested_bytes) {
				// Masking with 0xff stops negative bytes from sign-extending, so each byte gives
				// exactly two hex digits.
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			payloadSha256 = sb.toString();
		} catch (NoSuchAlgorithmException e) {
			Logger.error("Upstream.Util", e.toString());
			Logger.error("Upstream.Util", Log.getStackTraceString(e));

		}
		return payloadSha256;
	}

}
