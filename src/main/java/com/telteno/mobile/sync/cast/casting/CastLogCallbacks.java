/*
 * Routes log messages from the cast library's logging callback base class into the app's Logger,
 * mapping each overridden method onto a log level.
 */
package com.telteno.mobile.sync.cast.casting;

import static com.telteno.mobile.sync.util.Logger.logDebug;
import static com.telteno.mobile.sync.util.Logger.logError;
import static com.telteno.mobile.sync.util.Logger.logWarn;

final class CastLogCallbacks extends com.google.sample.castcompanionlibrary.a.b {
    final ChromecastManager manager;

    CastLogCallbacks(ChromecastManager manager) {
        this.manager = manager;
    }

    @Override
    public final void a(String TAG, String message) {
        logError(TAG, message);
    }

    /**
     * The overload with a Throwable logs at warn level, while its message-only counterpart logs at
     * error level; both b overloads log at debug.
     */
    @Override
    public final void a(String TAG, String message, Throwable exception) {
        logWarn(TAG, message, exception);
    }

    @Override
    public final void b(String TAG, String message) {
        logDebug(TAG, message);
    }

    @Override
    public final void b(String TAG, String message, Throwable exception) {
        logDebug(TAG, message, exception);
    }
}
