package com.telteno.mobile.sync;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telteno.mobile.sync.util.Logger;

import java.util.concurrent.ExecutionException;

/**
 * Shows the EULA in a WebView; the Accept button stays disabled until loading succeeds, and on
 * failure it becomes a retry button.
 */
public class EulaActivity extends Activity
{
  private static final String TAG = "EulaActivity";

  /** The link that points to EULA. */
  String eulaUrl;

  /** Container for indeterminate progress bar and log text when loading initially. */
  LinearLayout progressLayout;

  /** Indeterminate progress bar while EULA is loading. */
  ProgressBar progressBar;

  /** Log text while EULA is loading. */
  TextView progressText;

  /** The accept button, which is disabled until EULA loading succeeds. */
  Button acceptButton;

  /** The WebView that shows the actual EULA. */
  WebView webView;

  /** Accepted state, set after user "presses" the Accept button. */
  boolean accepted;

  private View poweredByLogo;

  /**
   * Show UI for the failed loading state. The button turns into a retry button.
   */
  static void showLoadError(EulaActivity activity)
  {
    activity.progressBar.setVisibility(View.GONE);
    activity.progressText.setText(R.string.EULA_UNAVAILABLE);

    activity.acceptButton.setText(R.string.ACTION_EULA_TRY_AGAIN_TITLE);
    activity.acceptButton.setEnabled(true);
    activity.acceptButton.setOnClickListener(new EulaReloadListener(activity));
  }

  /**
   * Reload the current page of the WebView.
   */
  static void reloadEula(EulaActivity activity)
  {
    // Loading about:blank first forces a real reload even when the URL is unchanged. If the
    // WebView has no URL yet, a null URL is passed on.
    String url = activity.webView.getUrl();
    activity.webView.loadUrl("about:blank");
    activity.webView.loadUrl(url);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    Logger.logDebug(TAG, "onCreate");

    setContentView(R.layout.eula);

    TextView privacyTextLink = (TextView) findViewById(R.id.privacypolicytext);
    privacyTextLink.setMovementMethod(LinkMovementMethod.getInstance()); // add link
    privacyTextLink.setText(Html.fromHtml("<a href='" + getString(R.string.URL_PRIVACY_POLICY) + "'>" + getString(R.string.READ_PRIVACY_POLICY) + "</a>"));

    progressLayout = (LinearLayout) findViewById(R.id.progresslayout);

    eulaUrl = getString(R.string.URL_EULA);
    Logger.logDebug(TAG, "url: " + eulaUrl);

    // Click listener registered in showLoadingState().
    acceptButton = (Button) findViewById(R.id.Accept_button);
    poweredByLogo = findViewById(R.id.poweredByLogo);

    // Progress bar and log text shown while loading.
    progressBar = (ProgressBar) findViewById(R.id.progress);
    progressText = (TextView) findViewById(R.id.progresstext);

    webView = (WebView) findViewById(R.id.eula_webview);
    // The client is attached before the first loadUrl so that success or failure of the initial
    // load reaches the activity.
    webView.setWebViewClient(new EulaWebViewClient(this));

    // Puts the button into its disabled accept state before loading starts, so it cannot be
    // pressed before the EULA is shown.
    showLoadingState();
    // Start loading the actual EULA.
    webView.loadUrl(eulaUrl);

    updatePoweredByLogo(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
  }

  /**
   * The logo is hidden in landscape, and in portrait it is shown only when the resource flag
   * allows it.
   */
  private void updatePoweredByLogo(boolean isLandscape)
  {
    poweredByLogo.setVisibility(View.GONE);

    if (!isLandscape)
    {
      if (getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
        poweredByLogo.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Show UI for the loading state. Disables the Accept button.
   */
  final void showLoadingState()
  {
    progressBar.setVisibility(View.VISIBLE);
    progressText.setText(R.string.LOADING);

    acceptButton.setText(R.string.ACTION_ACCEPT_EULA_TITLE);
    acceptButton.setEnabled(false);
    acceptButton.setOnClickListener(new EulaAcceptListener(this));
  }

  /**
   * Check whether the EULA URL can be reached. Blocks the calling thread until done.
   */
  final boolean isUrlReachable()
  {
    // Execute actual check in another thread.
    ConnectionCheckTask task = new ConnectionCheckTask(this);
    task.execute(eulaUrl);

    boolean ret = false;

    try
    {
      ret = task.get(); // this call blocks!
    }
    catch (InterruptedException ex)
    {
      Logger.logError(TAG, "get failed: " + Logger.stackTraceOf(ex));
    }
    catch (ExecutionException ex)
    {
      Logger.logError(TAG, "execute failed: " + Logger.stackTraceOf(ex));
    }

    return ret;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig)
  {
    super.onConfigurationChanged(newConfig);

    // The activity keeps running through orientation changes, so the logo visibility has to be
    // recomputed here.
    updatePoweredByLogo(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
  }
}
