/*
 * Destination for Logger output; priority carries an android.util.Log level.
 */
package com.telteno.ups;

public interface LogSink {
    void log(int priority, String tag, String message);
}
