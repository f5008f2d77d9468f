package com.telteno.mobile.sync.util;

import java.io.IOException;

/**
 * Thrown when writing to a file fails, e.g. because there's not enough space left
 *
 */
public final class NoSpaceLeftException extends IOException {
    /**
     * Gives a fixed message whatever the cause.
     */
    @Override
    public final String getMessage() {
        return "NoSpaceLeft";
    }
}
