/*
 * Accept button handler for the EULA screen. It stores eula.acceptance as true in the client
 * preferences, then starts StartupActivity and finishes the EULA activity.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.telteno.mobile.sync.util.ClientPreferences;

final class EulaAcceptListener implements View.OnClickListener {

	final EulaActivity activity;

	EulaAcceptListener(final EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		final SharedPreferences preferences = ClientPreferences.getPrefs();
		final SharedPreferences.Editor preferencesEditor = preferences.edit();
		preferencesEditor.putBoolean("eula.acceptance", true);
		// commit writes synchronously, so the flag is saved before StartupActivity is launched.
		preferencesEditor.commit();
		final Intent continueIntent = new Intent(this.activity, StartupActivity.class);
		// CLEAR_TOP removes any activities above an existing StartupActivity in the task instead
		// of stacking another one.
		continueIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(continueIntent);
		this.activity.finish();	
	}
}
