package com.telteno.mobile.backend.fsio;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A static helper only; it holds no state.
 */
public abstract class HmacSha256 {
	/**
	 * Returns the HMAC-SHA256 hash of given input param.
	 *
	 * @throws NoSuchAlgorithmException
	 */
	public static byte[] hmacSha256(byte[] initKey, byte[] enc)
			throws NoSuchAlgorithmException {
		// The algorithm name comes from the installed JCA provider; if no provider has it,
		// NoSuchAlgorithmException is thrown.
		Mac sha256 = Mac.getInstance("HMAC-SHA256");
		SecretKeySpec k = null;
		k = new SecretKeySpec(initKey, "HMAC-SHA256");
		// Init the MAC Cipher
		try {sha256.init(k);}
		catch (InvalidKeyException ex){throw new NoSuchAlgorithmException();}
		sha256.update(enc);
		return sha256.doFinal();
	}
}
