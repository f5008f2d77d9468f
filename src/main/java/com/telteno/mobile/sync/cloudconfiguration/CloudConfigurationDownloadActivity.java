/*
 * Screen that runs a configuration download and then routes the app back to StartupActivity based
 * on the outcome. onResume starts a CloudConfigDownloader when the current intent carries the
 * start extra, and the downloader answers through onConfigResult. Found, not-found and
 * not-modified results record the attempt time and return to startup. For any other result, a
 * retry dialog is shown only while no attempt time has been recorded (read as -1); otherwise the
 * screen returns to startup directly.
 */
package com.telteno.mobile.sync.cloudconfiguration;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartupActivity;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.CloudConfiguration;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

import org.json.JSONObject;

public class CloudConfigurationDownloadActivity extends FragmentActivity implements CloudConfigListener
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.idpquery);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Replacing the intent lets the following onResume read the extras of the newest intent
		// rather than the one that created the activity.
		setIntent(intent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// A download starts on every resume while the current intent carries this extra.
		if (getIntent().hasExtra("com.telteno.sync.extra.cloudconfigurationdownload.start"))
		{
			CloudConfigDownloader configDownloader = new CloudConfigDownloader(((SyncApplication) SyncApplication.getAppContext()).getBackendApi(), this);
			configDownloader.requestConfig();
			findViewById(R.id.idpQueryProgressBar).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onConfigResult(CloudConfigResult result, JSONObject configurationFile)
	{
		Logger.logDebug(CloudConfigurationDownloadActivity.class.getSimpleName(), "Cloud configuration download complete with result: " + result.name());
		if (result == CloudConfigResult.FileFound || result == CloudConfigResult.FileNotFound || result == CloudConfigResult.FileNotModified)
		{
			// Only a found file with content is stored, and the cached configuration is cleared.
			// Not-found and not-modified keep the stored configuration and only record the attempt
			// time.
			if (result == CloudConfigResult.FileFound && configurationFile != null)
			{
				ClientPreferences.setCloudConfiguration(configurationFile);
				CloudConfiguration.clearCache();
			}
			ClientPreferences.setCloudConfigDownloadAttemptTime(new Date().getTime());
			
			Intent startupActivityIntent = new Intent(CloudConfigurationDownloadActivity.this, StartupActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing StartupActivity in the task to the front
			// and closes activities above it.
			startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(startupActivityIntent);
			
			finish();
		}
		else
		{
			String dialogText = null;
			String dialogTitle = null;
			
			if (result == CloudConfigResult.NoNetworkConnection)
			{
				dialogText = getString(R.string.ERROR_INTERNET_CONNECTION_REQUIRED_IN_FIRST_USE);
				dialogTitle = getString(R.string.NO_CONNECTION);
			}
			else
			{
				dialogText = getString(R.string.HOST_SERVICE_UNAVAILABLE);
				dialogTitle = getString(R.string.PRODUCT_NAME);
			}
			
			// -1 is read as no attempt recorded yet, so the user must choose. Once any attempt
			// time exists, the app continues to startup with whatever configuration is stored.
			if (ClientPreferences.getCloudConfigDownloadAttemptTime() == -1L)
			{
				findViewById(R.id.idpQueryProgressBar).setVisibility(View.INVISIBLE);
	
				SyncDialog.showTwoButtonDialog(this,
											   String.valueOf(System.currentTimeMillis()),
											   dialogTitle,
											   dialogText,
											   getString(R.string.ACTION_RETRY_TITLE),
											   getString(R.string.ACTION_CLOSE_TITLE),
											   new SyncDialog.SyncDialogListener()
											   {
													@Override
													public final void onSyncResult(int result)
													{
														// A result of -1 reopens StartupActivity. Any other
														// result only finishes this screen.
														if (result == -1)
														{
															Intent startupActivityIntent = new Intent(CloudConfigurationDownloadActivity.this, StartupActivity.class);
															startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
															startActivity(startupActivityIntent);
														}
														
														finish();
													}
															
											   });
				// This reset runs right after the dialog is shown, before the user answers it.
				StartupActivity.resetCloudConfigRequested();
			}
			else
			{
				// A malformed file counts as an attempt. Service and network errors leave the
				// previous time unchanged.
				if (result == CloudConfigResult.MalformedFile)
				{
					ClientPreferences.setCloudConfigDownloadAttemptTime(new Date().getTime());
				}

				Intent startupActivityIntent = new Intent(CloudConfigurationDownloadActivity.this, StartupActivity.class);
				startupActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startupActivityIntent);
				
				finish();
			}
		}
	}
}
