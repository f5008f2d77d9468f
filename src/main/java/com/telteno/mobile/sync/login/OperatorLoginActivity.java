package com.telteno.mobile.sync.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.mobile.backend.login.LoginObserver;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.oneid.ProviderMethod;
import com.telteno.mobile.errors.SyncError;
import com.telteno.mobile.errors.SyncErrorClass;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.StartupActivity;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Login screen: one button per sign-in method found by IdPQueryActivity. The chosen method's page
 * is shown by OperatorActivity; with the token it returns, the user is queried and the backend
 * logged in. The outcome arrives as an error broadcast (OperatorLoginErrorReceiver).
 */
public class OperatorLoginActivity extends FragmentActivity implements LoginObserver {

	/** Extra: the sign-in methods (ProviderMethod list) to offer. */
	public static final String EXTRA_LOGIN_OPTIONS = "com.telteno.sync.extra.login.options";

	View progressBar;

	LoginRequestManager loginController;

	private OperatorLoginErrorReceiver errorReceiver;

	/**
	 * Reports a failed login as a login-failed error broadcast; a null error is reported without
	 * detail.
	 */
	static void showError(final SyncException error) {
		// Both failure paths of this activity report through the same login-failed broadcast
		// class.
		SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, error);
	}

	/** Login and subscription check passed: startup continues as a logged-in user. */
	static void onSubscriptionValid(final OperatorLoginActivity activity) {
		final Intent intent = new Intent(activity, StartupActivity.class);
		// CLEAR_TOP finishes any activities above an existing StartupActivity in the task.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/** The subscription has expired: the user is told so and logged out. */
	static void onSubscriptionInvalid(final OperatorLoginActivity activity) {
		SyncDialog.showMessageWithReceiver(activity, "OperatorLoginActivity.SUBSCRIPTION_EXPIRED",
		        activity.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION),
		        new SyncDialog.SyncDialogListener() {
			        @Override
			        protected void onSyncResult(final int result) {
				        ((SyncApplication) SyncApplication.getAppContext()).getLoginManager().logout();
				        activity.finish();
			        }
		        });
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList options = getIntent().getParcelableArrayListExtra(EXTRA_LOGIN_OPTIONS);
		if (options == null) {
			// started without sign-in methods (after a sign-in page error): query them again
			retry();
			return;
		}
		setContentView(R.layout.idplogin);
		progressBar = findViewById(R.id.idploginProgressBar);
		progressBar.setVisibility(View.GONE);
		loginController = ((SyncApplication) SyncApplication.getAppContext()).getBackendApi();

		errorReceiver = new OperatorLoginErrorReceiver(this, (byte) 0);
		registerReceiver(errorReceiver, new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST"));

		final ViewGroup optionsLayout = (ViewGroup) findViewById(R.id.idplogin_login_options_layout);
		// With no methods a message and retry button are shown, and the loop below adds nothing.
		if (options.isEmpty()) {
			final TextView message = new TextView(this);
			message.setText(R.string.ERROR_NO_LOGIN_OPTIONS);
			optionsLayout.addView(message);
			final Button retryButton = new Button(this);
			retryButton.setText(R.string.ACTION_RETRY_TITLE);
			retryButton.setOnClickListener(new RetryClickListener(this));
			optionsLayout.addView(retryButton);
		}
		for (int i = 0; i < options.size(); i++) {
			final Button button = new Button(this);
			button.setText(R.string.ACTION_ONEID_PROXY_FLOW_LOGIN_TITLE);
			button.setOnClickListener(new IdPSelectClickListener(this,
			        ((ProviderMethod) options.get(i)).getAuthorizeUrl()));
			optionsLayout.addView(button);
		}
	}

	@Override
	protected void onDestroy() {
		if (errorReceiver != null) {
			unregisterReceiver(errorReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for this request code are handled.
		if (requestCode == 48879) {
			if (resultCode == RESULT_OK && data != null) {
				final String token = data.getStringExtra(OperatorActivity.EXTRA_TOKEN);
				Logger.logDebug("OperatorLoginActivity", "Token received, querying user.");
				// The token is stored before the user query starts.
				ClientPreferences.setOneIdToken(token);
				((SyncApplication) SyncApplication.getAppContext()).getLoginManager().queryUsers(token,
				        new OperatorLoginCallback(this));
			} else {
				// sign-in page left without a token: the user may choose again
				progressBar.setVisibility(View.GONE);
			}
		}
	}

	/** Queries the sign-in methods again. */
	final void retry() {
		startActivity(new Intent(this, IdPQueryActivity.class));
		finish();
	}

	@Override
	public final void onLoginSucceeded() {
		// the subscription check that follows reports through the error broadcast
		Logger.logDebug("OperatorLoginActivity", "Backend login succeeded.");
	}

	@Override
	public final void onLoginFailed(final IOException e, final int errorCode) {
		Logger.logError("OperatorLoginActivity", "Backend login failed: " + errorCode);
		SyncError.broadcast(SyncErrorClass.ERROR_CLASS_LOGIN_FAILED, e);
	}
}
