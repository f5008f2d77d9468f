/*
 * Starts the operator web login for one identity-provider URI when its button is tapped: it shows
 * the owning activity's progress bar and launches OperatorActivity for a result, passing the URI
 * as an extra.
 */
package com.telteno.mobile.sync.login;

import android.content.Intent;
import android.view.View;

import com.telteno.mobile.sync.util.Logger;

/**
 * OnClickListener for IdP selects
 */
final class IdPSelectClickListener implements View.OnClickListener {

	final OperatorLoginActivity activity;

	/**
	 * IdP uri for the button.
	 */
	final String idpUri;

	IdPSelectClickListener(final OperatorLoginActivity activity, final String idpUri) {
		this.activity = activity;
		this.idpUri = idpUri;
	}

	@Override
	public final void onClick(final View v) {
		Logger.logVerbose("OperatorLoginActivity", "User selected IdP URI: " + idpUri);
		activity.progressBar.setVisibility(View.VISIBLE);
		Intent intent = new Intent(activity, OperatorActivity.class);
		intent.putExtra(OperatorActivity.EXTRA_IDP_URI, idpUri);
		// The result comes back to the activity's onActivityResult with this same request code.
		activity.startActivityForResult(intent, 48879);
	}
}
