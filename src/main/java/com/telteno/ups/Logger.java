/*
 * Static entry point that forwards messages to a replaceable LogSink, which discards them unless
 * setSink is called.
 */
package com.telteno.ups;

import android.util.Log;

final public class Logger {
    private static LogSink sink = new NoOpLogSink();

    public static void setSink(LogSink sink) {
        Logger.sink = sink;
    }

    public static void info(String tag, String message) {
        // info logs at DEBUG, not INFO.
        sink.log(Log.DEBUG, tag, message);
    }

    public static void error(String tag, String message) {
        sink.log(Log.ERROR, tag, message);
    }
}
