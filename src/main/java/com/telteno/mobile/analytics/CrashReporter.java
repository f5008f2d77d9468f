package com.telteno.mobile.analytics;

import com.telteno.mobile.sync.util.Logger;

import java.lang.Thread.UncaughtExceptionHandler;

/**
 * For crash reporting in case of uncaught exception.
 */
final class CrashReporter implements UncaughtExceptionHandler {

	/**
	 * Default system handler for uncaught exceptions.
	 */
	private final UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Constructor
	 * @param defaultHandler original default handler of uncaught exceptions
	 */
	public CrashReporter(UncaughtExceptionHandler defaultHandler) {
		this.defaultHandler = defaultHandler;
	}
	
    /**
     * Tracks the crash and passes the exception on to the original default handler.
     * 
     * @param thread The current Thread instance.
     * @param exception The unchecked exception that was thrown in the thread.
     */
	@Override
	public final void uncaughtException(Thread thread, Throwable exception) {
		// APP_CLOSED_BY_CHRASH is sent once, after lastErrorMessage is updated.
		if (exception != null) {
			Logger.logError("AnalyticsWrapper", "Uncaught exception in Thread: " + 
					((thread != null) ? thread.getName() : "NULL"), exception);
			String s = exception.getMessage();
			if (s != null) {
				AnalyticsWrapper.lastErrorMessage = s;
				Logger.logError("AnalyticsWrapper", "Message of the uncaught exception: " + s);
			}
	        
	    	AnalyticsWrapper.trackEvent(AnalyticsEvent.APP_CLOSED_BY_CHRASH);
	        // The crash is passed on, so normal termination still happens; a null default handler
	        // would throw here.
	        defaultHandler.uncaughtException(thread, exception);
		} else {
			// With a null exception, the default handler is never called.
			AnalyticsWrapper.trackEvent(AnalyticsEvent.APP_CLOSED_BY_CHRASH);
			AnalyticsWrapper.lastErrorMessage = "Uncaught exception";
			Logger.logError("AnalyticsWrapper", "Uncaught exception");
		}
	}
}
