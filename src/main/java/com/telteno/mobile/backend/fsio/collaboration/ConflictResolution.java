/*
 * Lists how a copy treats a name clash at the destination; CopyFileQueue maps each value to its
 * request string.
 */
package com.telteno.mobile.backend.fsio.collaboration;

public enum ConflictResolution {
    OVERWRITE,
    UNIQUE_NAME;

    private ConflictResolution() {
    }
}
