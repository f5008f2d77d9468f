/*
 * Reload button handler that asks EulaActivity to reload the EULA, then switches the activity to
 * its loading state.
 */
package com.telteno.mobile.sync;

import android.view.View;

final class EulaReloadListener implements View.OnClickListener {
	final EulaActivity activity;

	EulaReloadListener(final EulaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		EulaActivity.reloadEula(this.activity);
		this.activity.showLoadingState();
	}
}
