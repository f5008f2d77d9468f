package com.telteno.mobile.sync;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.mobile.sync.util.Logger;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a dialog asking user to retry the failed operation.
 *
 * <pre>
 * Extras ({@link Intent#getStringExtra(String)}):
 * {@value #RETRY_TITLE} optional String that specifies the title of the dialog (R.string.ACTION_RETRY_TITLE otherwise).
 * {@value #RETRY_DESCRIPTION} optional String that specifies the description (empty otherwise).
 * </pre>
 *
 */
public class RetryActivity extends FragmentActivity
{
  private static final String TAG = "RetryActivity";

  /** Intent action to show retry with network connectivity checks. */
  private static final String RETRY_WITH_CONNECTIVITY_CHECK_ACTION = "com.telteno.mobile.sync.RetryActivity.RETRY_WITH_CONNECTIVITY_CHECK_ACTION";

  /** Intent action to show generic retry without network connectivity checks. */
  private static final String RETRY_ACTION = "com.telteno.mobile.sync.RetryActivity.RETRY_ACTION";

  /** Intent extra used to send retry dialog title text. */
  private static final String RETRY_TITLE = "com.telteno.mobile.sync.RetryActivity.RETRY_TITLE";

  /** Intent extra used to send retry dialog description text. */
  private static final String RETRY_DESCRIPTION = "com.telteno.mobile.sync.RetryActivity.RETRY_DESCRIPTION";

  /** Delay before the queued check operation runs, in milliseconds. */
  private static final long RETRY_CONNECTIVITY_CHECK_DELAY = 1500L;

  /** Current pending receivers, keyed by broadcast action. */
  private final LinkedHashMap<String, RetryNetworkReceiver> receivers = new LinkedHashMap<String, RetryNetworkReceiver>();

  /** Shared handler instance used. */
  private final Handler handler = new Handler();

  /** Queued connectivity/status check operation. */
  Runnable retryRunnable;

  private TextView titleView;
  private TextView descriptionView;

  private Button firstButton;
  private Button secondButton;

  /** Shared listener for cancel-like operations. */
  private final View.OnClickListener secondButtonListener = new RetryCancelListener(this);

  /**
   * Refresh the content on connectivity changes when started with connectivity checks.
   */
  static void handleBroadcast(RetryActivity activity, Intent intent)
  {
    String action = activity.getIntent().getAction();
    String receivedAction = intent.getAction();
    // Content is refreshed only for the connectivity-check mode and only on connectivity
    // broadcasts.
    if (action.equals(RETRY_WITH_CONNECTIVITY_CHECK_ACTION)
        && receivedAction.equals(ConnectivityManager.CONNECTIVITY_ACTION))
    {
      activity.updateContent();
    }
  }

  static boolean isRetryIdle(RetryActivity activity)
  {
    return activity.retryRunnable == null;
  }

  static void enableMobileData(RetryActivity activity)
  {
    ClientPreferences.setWifiOnly(false);
    activity.updateContent();
  }

  static void enableRoaming(RetryActivity activity)
  {
    ClientPreferences.setRoamingEnabled(true);
    activity.updateContent();
  }

  /**
   * Always returns null and clears the pending retry.
   */
  static Runnable clearRetryRunnable(RetryActivity activity)
  {
    activity.retryRunnable = null;
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.retry);

    titleView = (TextView) findViewById(R.id.retry_title);
    descriptionView = (TextView) findViewById(R.id.retry_description);

    firstButton = (Button) findViewById(R.id.retry_first_button);
    secondButton = (Button) findViewById(R.id.retry_second_button);

    View poweredByLogo = findViewById(R.id.poweredByLogo);
    if (!getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
      poweredByLogo.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    String action = getIntent().getAction();

    if (action.equals(RETRY_WITH_CONNECTIVITY_CHECK_ACTION))
    {
      updateContent();

      // The map keeps the receiver from being registered twice when the activity resumes again.
      if (!receivers.containsKey(ConnectivityManager.CONNECTIVITY_ACTION))
      {
        RetryNetworkReceiver receiver = new RetryNetworkReceiver(
            RetryActivity.this, ConnectivityManager.CONNECTIVITY_ACTION, (byte) 0);
        RetryNetworkReceiver.register(receiver);
        receivers.put(ConnectivityManager.CONNECTIVITY_ACTION, receiver);
      }
    }
    else
      if (action.equals(RETRY_ACTION))
      {
        showGenericRetry();
      }
      else
      {
        Logger.logError(TAG, "Invalid action: " + action);
      }
  }

  @Override
  protected void onDestroy()
  {
    // Pending retries are cancelled and receivers unregistered so nothing calls into a destroyed
    // activity.
    cancelRetry();

    if (!receivers.isEmpty())
    {
      for (Map.Entry<String, RetryNetworkReceiver> entry : receivers.entrySet())
      {
        RetryNetworkReceiver.unregister(entry.getValue());
      }
      receivers.clear();
    }
    super.onDestroy();
  }

  /**
   * Update the retry dialog according to current network policy.
   */
  final void updateContent()
  {
    NetworkAccessPolicy policy = SyncApplication.getNetworkAccessPolicy();
    // Blocked mobile data and blocked roaming offer to enable the blocked option. Any other policy
    // falls back to the generic retry.
    if (policy.equals(NetworkAccessPolicy.RADIO_DISABLED))
    {
      String descriptionTxt = getIntent().getStringExtra(RETRY_DESCRIPTION);

      if (descriptionTxt == null)
        descriptionTxt = getString(R.string.NEED_CONNECTION);

      titleView.setText(R.string.CONNECTION_BLOCKED_MOBILE_DATA);
      descriptionView.setText(descriptionTxt);

      firstButton.setText(R.string.CONNECTION_BLOCKED_ENABLE_MOBILE_DATA);
      firstButton.setOnClickListener(new RetryMobileDataListener(this));

      secondButton.setOnClickListener(secondButtonListener);

      // Each content update restarts the delayed check, so the timer starts over on every
      // connectivity change.
      scheduleRetry();
    }
    else
      if (policy.equals(NetworkAccessPolicy.ROAMING_DISABLED))
      {
        String descriptionTxt = getIntent().getStringExtra(RETRY_DESCRIPTION);

        if (descriptionTxt == null)
          descriptionTxt = getString(R.string.NEED_CONNECTION);

        titleView.setText(R.string.CONNECTION_BLOCKED_ROAMING);
        descriptionView.setText(descriptionTxt);

        firstButton.setText(R.string.CONNECTION_BLOCKED_ENABLE_ROAMING);
        firstButton.setOnClickListener(new RetryRoamingListener(this));

        secondButton.setOnClickListener(secondButtonListener);

        scheduleRetry();
      }
      else
      {
        showGenericRetry();
      }
  }

  private void showGenericRetry()
  {
    String titleTxt = getIntent().getStringExtra(RETRY_TITLE);
    String descriptionTxt = getIntent().getStringExtra(RETRY_DESCRIPTION);

    if (titleTxt != null)
      titleView.setText(titleTxt);
    else
      titleView.setText(R.string.ACTION_RETRY_TITLE);

    if (descriptionTxt != null)
      descriptionView.setText(descriptionTxt);
    else
      descriptionView.setText("");

    firstButton.setText(R.string.ACTION_RETRY_TITLE);
    firstButton.setOnClickListener(new RetryConfirmListener(this));

    secondButton.setOnClickListener(secondButtonListener);

    scheduleRetry();
  }

  /**
   * Schedule a delayed network operation and actual retry.
   */
  private void scheduleRetry()
  {
    // cancelRetry always nulls the field, so this loop runs at most once.
    while (retryRunnable != null)
    {
      cancelRetry();
    }

    retryRunnable = new RetryReconnectRunnable(this);
    // Only one retry runnable is ever pending, and it runs 1.5 seconds later.
    handler.postDelayed(retryRunnable, RETRY_CONNECTIVITY_CHECK_DELAY);
  }

  /**
   * Cancel the queued check operation.
   */
  private void cancelRetry()
  {
    if (retryRunnable != null)
    {
      handler.removeCallbacks(retryRunnable);
      retryRunnable = null;
    }
  }

} // end of class RetryActivity
