/*
 * Logger's default sink; it drops every message.
 */
package com.telteno.ups;

final class NoOpLogSink implements LogSink {
    @Override
    public void log(int priority, String tag, String message) {

    }
}
