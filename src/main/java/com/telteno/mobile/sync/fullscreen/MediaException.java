package com.telteno.mobile.sync.fullscreen;

/**
 * Exception for errors that occur while handling media.
 */
public final class MediaException extends Exception {

    /**
     * Constructs a media exception.
     *
     * @param message exception message
     */
    public MediaException(String message) {
        // Holds only a message, with no cause.
        super(message);
    }
}
