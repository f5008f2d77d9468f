/*
 * Plain IOException subtype that carries only a message and no error type.
 */
package com.telteno.mobile.sync;

import java.io.IOException;

public final class SyncFailureException extends IOException {
    public SyncFailureException(String message) {
        super(message);
    }
}
