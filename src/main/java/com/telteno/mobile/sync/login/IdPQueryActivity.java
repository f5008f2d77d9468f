/*
 * Asks the login manager for identity providers when created. When the result arrives in
 * onIdpResult, it merges every provider's sign-in methods into one list, passes that list to
 * OperatorLoginActivity under EXTRA_LOGIN_OPTIONS, and finishes. Query errors come as broadcasts
 * on the error action and are handled by IdPErrorReceiver, which lives from onCreate to onDestroy.
 */
package com.telteno.mobile.sync.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.telteno.mobile.backend.login.IdpListener;
import com.telteno.mobile.backend.oneid.ProviderDescriptor;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Queries the identity providers (sign-in methods) and hands them to OperatorLoginActivity.
 * Errors of the query are shown by IdPErrorReceiver.
 */
public class IdPQueryActivity extends FragmentActivity implements IdpListener {

	private IdPErrorReceiver errorReceiver;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.idpquery);

		errorReceiver = new IdPErrorReceiver(this);
		// Registered before the query starts, so an error broadcast sent while the query runs is
		// received.
		registerReceiver(errorReceiver, new IntentFilter("com.telteno.mobile.sync.ERROR_BROADCAST"));

		((SyncApplication) SyncApplication.getAppContext()).getLoginManager().queryIdentityProvider(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(errorReceiver);
		super.onDestroy();
	}

	@Override
	public final void onIdpResult(final ProviderDescriptor[] result) {
		// An empty result gives an empty list, for which OperatorLoginActivity shows its
		// no-options message and a retry button.
		final ArrayList methods = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			methods.addAll(Arrays.asList(result[i].getMethods()));
		}
		Logger.logDebug("IdPQueryActivity", "IdP query done, sign-in methods: " + methods.size());
		final Intent intent = new Intent(this, OperatorLoginActivity.class);
		intent.putParcelableArrayListExtra(OperatorLoginActivity.EXTRA_LOGIN_OPTIONS, methods);
		startActivity(intent);
		// Finishing removes this screen, so going back from the login screen does not return to
		// it.
		finish();
	}
}
