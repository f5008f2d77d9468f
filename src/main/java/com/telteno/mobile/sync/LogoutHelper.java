/*
 * Logs the user out from an activity. It shows a progress spinner, starts a task that cleans up
 * the cache and database, marks the user as logged out, tracks the event, shows a toast and
 * finishes the activity. The spinner's tag is shared with LogoutTask2, which dismisses it when the
 * cleanup ends.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.widget.Toast;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.sync.util.Logger;

public abstract class LogoutHelper
{
	private static final String TAG = LogoutHelper.class.getSimpleName();

	/**
	 * Log user out from the Sync service.
	 * 
	 * @param activity
	 *            Activity from which the logout is started
	 */
	public static void logout( final Activity activity )
	{
		Logger.logDebug(TAG, "startLogout from " + activity.getLocalClassName());

		SyncApplication application = (SyncApplication) activity.getApplication();

		// Cancelling the spinner does nothing, because NoOpCallback ignores the cancel event.
		SyncProgressDialog.show(activity, LOGOUT_PROGRESS_DIALOG_TAG, activity.getString(R.string.LOGGING_OUT), new NoOpCallback());

		LogoutTask2 task = new LogoutTask2(application, activity);
		// The cleanup runs in doInBackground, so the steps below do not wait for it to finish.
		task.executeCompat();

		application.userLogout();

		AnalyticsWrapper.trackEvent(AnalyticsEvent.ACCOUNT_LOGOUT);
		
		Toast.makeText(activity.getApplicationContext(), R.string.LOGOUT_SUCCEED, Toast.LENGTH_LONG).show();

		// The task keeps its own reference to this activity, which it uses to dismiss the spinner
		// after the cleanup.
		activity.finish();
	}

	/**
	 * Used both to show the spinner here and to dismiss it in LogoutTask2.
	 */
	static final String	LOGOUT_PROGRESS_DIALOG_TAG	= "LogoutHelper.SPINNER_TAG";
}
