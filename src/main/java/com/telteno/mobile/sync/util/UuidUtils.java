/*
 * Returns a random UUID in its lowercase canonical string form.
 */
package com.telteno.mobile.sync.util;

import java.util.UUID;

public abstract class UuidUtils {
    public static String randomUuid() {
        return UUID.randomUUID().toString().toLowerCase();
    }
}
