/*
 * Receives the user data from the network layer once the operator login query finishes, and stores
 * it in ClientPreferences before handing over to the login controller. A null uuid counts as a
 * failure and shows an error. If a non-empty uuid is already stored and differs from the received
 * one, the user is logged out and an invalid-user error is shown. Otherwise the uuid, token expiry
 * and email are saved, and the operator id and account category overwrite stored values only when
 * present. The activity's loginController.login is called last.
 */
package com.telteno.mobile.sync.login;

import com.telteno.mobile.backend.login.UsersListener;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncException;
import com.telteno.mobile.sync.SyncErrorType;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

/**
 * Callback to OperatorLoginActivity from network layer after login completes
 */
final class OperatorLoginCallback implements UsersListener {

	final OperatorLoginActivity activity;

	OperatorLoginCallback(final OperatorLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onUsers(final String uuid, final long validUntil, final String email,
	        final String operatorId, final String accountCategory) {
		if (uuid != null) {
			final String currentUuid = ClientPreferences.getUuid();
			// An empty stored uuid means no user yet, so the first login always proceeds; for
			// example, stored "" with received "u1" proceeds, while stored "u1" with received "u2"
			// is rejected.
			if (currentUuid.length() > 0 && !currentUuid.equals(uuid)) {
				// so far we only support one installed user
				final SyncApplication app = (SyncApplication) SyncApplication.getAppContext();
				// The app-wide login manager logs out before the error is shown, so the mismatched
				// session does not remain active.
				app.getLoginManager().logout();
				OperatorLoginActivity.showError(new SyncException(
				        "Not the same user as before. Only one user is supported per installation.",
				        SyncErrorType.INVALID_USER));
			} else {

				// set uuid
				ClientPreferences.setUuid(uuid);

				// set token dates
				final Date vUntil = new Date(validUntil);
				// validUntil is taken as milliseconds since the epoch, which is what the
				// Date(long) constructor expects.
				ClientPreferences.setTokenDates(vUntil);

				// set email
				if (email != null) {
					ClientPreferences.setLoginEmail(email);
				}

				// A missing operator id leaves the previously stored affiliate value in place, and
				// that fallback is only logged.
				if (operatorId == null) {
					Logger.logWarn("OperatorLoginActivity",
					        "operator id is null, using the old default operator id "
					                + ClientPreferences.getOneIdOperatorAffiliate() + " for now.");
				} else {
					Logger.logDebug("OperatorLoginActivity", "affiliate operator id: "
					        + operatorId);
					// set affiliate operator id
					ClientPreferences.setOneIdOperatorAffiliate(operatorId);
				}

				// A missing account category likewise keeps the stored category and is only
				// logged.
				if (accountCategory == null) {
					Logger.logWarn("OperatorLoginActivity",
					        "account category is null, using the default account category "
					                + ClientPreferences.getAccountCategory() + " for now.");
				} else {
					Logger.logDebug("OperatorLoginActivity", "account category: "
					        + accountCategory);
					// set operator account category
					ClientPreferences.setAccountCategory(accountCategory);
				}

				// notify login controller (it sends sync request further).
				activity.loginController.login(activity);
			}
		} else {
			// The error is shown without a specific exception, since there is no uuid to report
			// against.
			OperatorLoginActivity.showError(null);
		}
	}
}
