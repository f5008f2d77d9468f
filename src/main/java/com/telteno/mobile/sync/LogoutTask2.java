/*
 * Runs the application's cache and database cleanup in doInBackground, then dismisses the logout
 * spinner by its shared tag.
 */
package com.telteno.mobile.sync;

import android.app.Activity;

import com.telteno.mobile.sync.util.CompatAsyncTask;

final class LogoutTask2 extends CompatAsyncTask
{
	private Activity				activity	= null;
	private final SyncApplication	application;

	public LogoutTask2( SyncApplication application, Activity activity )
	{
		this.application = application;
		this.activity = activity;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute( Object result )
	{
		// Dismissal uses the activity captured at construction, which LogoutHelper has already
		// asked to finish.
		SyncProgressDialog.dismiss(this.activity, LogoutHelper.LOGOUT_PROGRESS_DIALOG_TAG);

		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground( Object... args )
	{
		// cleanup everything from file and db
		this.application.cleanUpCacheAndDb();

		// No result is produced, so onPostExecute receives null.
		return null;
	}
}
