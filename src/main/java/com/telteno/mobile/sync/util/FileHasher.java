/*
 * Computes hex digests. Strings are hashed over their UTF-8 bytes, and files are streamed through
 * a MessageDigest in 64 KiB chunks; both end in toHex. String hashing throws when the algorithm or
 * encoding is missing, while file hashing logs a warning and returns null.
 */
package com.telteno.mobile.sync.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * MD5 and SHA-256 digests as lowercase hex strings.
 */
public abstract class FileHasher {

    public static String md5OfString(String text) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // MD5 and UTF-8 exist on every Java platform, so this branch is turned into an
            // unchecked exception rather than a null result.
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the MD5 of the file's content, or null when it cannot be read
     */
    public static String md5OfPath(String path) {
        return digestOf(new File(path), "MD5");
    }

    /**
     * @return the SHA-256 of the file's content, or null when it cannot be read
     */
    public static String sha256OfFile(File file) {
        return digestOf(file, "SHA-256");
    }

    private static String digestOf(File file, String algorithm) {
        InputStream in = null;
        try {
            final MessageDigest digest = MessageDigest.getInstance(algorithm);
            in = new FileInputStream(file);
            final byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            return toHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            Logger.logWarn("FileHasher", "hashing " + file + " failed: " + e);
            return null;
        } finally {
            // Runs on success and failure alike; in is still null when the algorithm lookup or the
            // file open failed, which closeQuietly accepts.
            IoUtils.closeQuietly(in);
        }
    }

    private static String toHex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff maps the signed byte to 0..255, so byte -1 prints as ff; an MD5 of
            // 16 bytes gives 32 characters.
            sb.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return sb.toString();
    }
}
