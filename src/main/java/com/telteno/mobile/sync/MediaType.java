/*
 * Media kinds, each tied to a fixed integer code that toString returns as text; for example, Audio
 * gives "11".
 */
package com.telteno.mobile.sync;

enum MediaType {
    Video (10),
    Audio (11),
    Image (12),
    File (13);

    final int value;

    private MediaType(int value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return String.valueOf(value);
    }
}
