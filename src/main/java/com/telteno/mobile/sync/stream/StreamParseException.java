package com.telteno.mobile.sync.stream;

import java.io.IOException;

/**
 * Exception for cases where playable information parsing from the json content fails.
 */
public final class StreamParseException extends IOException {
    /**
     * Creates a new StreamParseException with the given message.
     */
    public StreamParseException(String str) {
        // Being an IOException, this is a checked exception that callers must catch or declare.
        super(str);
    }
}
