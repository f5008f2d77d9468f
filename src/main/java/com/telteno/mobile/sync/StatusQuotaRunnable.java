/*
 * Runnable that starts a quota refresh for the cloud status view. It clears the pending flag,
 * stamps the last update time and starts an account info sync whose result goes to
 * `StatusQuotaCallback`.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.login.LoginRequestManager;

final class StatusQuotaRunnable implements Runnable {

	final StatusCloudView view;
	final LoginRequestManager request;

	StatusQuotaRunnable(StatusCloudView view, LoginRequestManager request) {
		this.view = view;
		this.request = request;
	}

	@Override
	public final void run() {
		view.quotaUpdatePending = false;

		StatusCloudView.lastQuotaUpdate = System.currentTimeMillis();

		AccountInfoSync accountInfoSync = new AccountInfoSync(request, 0L);
		// The callback reaches the view through this runnable's `view` field.
		accountInfoSync.addListener(new StatusQuotaCallback(StatusQuotaRunnable.this));

		accountInfoSync.refresh();
	}
	
}
