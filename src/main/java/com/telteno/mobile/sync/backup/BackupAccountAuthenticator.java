/*
 * Android account authenticator for the backup sync account that performs no real work. The
 * account-setup, credential-check and properties calls return null, and the token, label, feature
 * and credential-update calls throw UnsupportedOperationException.
 */
package com.telteno.mobile.sync.backup;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/*
	Stub authenticator for the backup sync account.
	Token, credential update and feature queries are not supported.
*/

public final class BackupAccountAuthenticator extends AbstractAccountAuthenticator {

	public BackupAccountAuthenticator(Context context) {
		super(context);
	}

	/**
	 * Returns null instead of a result bundle, so no account is added through this path.
	 */
	@Override
	public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String arg3[], Bundle arg4) {
		return null;
	}

	/**
	 * Returns null without checking any credentials.
	 */
	@Override
	public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle arg2) {
		return null;
	}

	@Override
	public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	/**
	 * Throws on every call, so this authenticator never issues a token of any type.
	 */
	@Override
	public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle arg3) {

		throw new UnsupportedOperationException();
	}

	@Override
	public final String getAuthTokenLabel(String authTokenType) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String features[]) {

		throw new UnsupportedOperationException();
	}

	@Override
	public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle arg3) {
		throw new UnsupportedOperationException();
	}

}
