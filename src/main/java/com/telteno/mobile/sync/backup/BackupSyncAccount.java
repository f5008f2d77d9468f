package com.telteno.mobile.sync.backup;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * Manages one backup account per application, named after the login e-mail.
 * This account is also used by the Android sync framework.
 * 
 */
public abstract class BackupSyncAccount {
	private static Account account;
	private static String accountType;

	public static Account getAccount(Context context) {
		// The account type is the package name, and it is set again on every call before
		// createAccount uses it.
		accountType = context.getPackageName();
		// The account is cached while the login email stays the same. A null result, such as when
		// no one is logged in, is retried on the next call.
		if (account == null || !account.name.equals(ClientPreferences.getLoginEmail())) {
			Account accountToCreate = null;
			String accountName = ClientPreferences.getLoginEmail();

			if (accountName.equals("")) {
				Logger.logWarn("BackupSyncAccountManager", "Could not create account, email is empty (not yet logged in?)");
			} else {
				AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
				Account[] accounts = accountManager.getAccountsByType(accountType);
				if (accounts.length == 0) {
					accountToCreate = createAccount(accountManager, accountName);
				} else {
					// At most one account of this type is expected. Anything more fails the
					// assert.
					Assert.assertEquals("multiple accounts exist", 1, accounts.length);
					accountToCreate = accounts[0];
					if (!accountToCreate.name.equals(accountName)) {
						Logger.logDebug("BackupSyncAccountManager", "Replace existing account");
						// An account with a different email is removed and recreated for the
						// current login email.
						accountManager.removeAccount(accountToCreate, null, null);
						accountToCreate = createAccount(accountManager, accountName);
					} else {
						Logger.logDebug("BackupSyncAccountManager", "Backup account already exists");
					}
				}
			}
			account = accountToCreate;
		}
		return account;
	}

	private static Account createAccount(AccountManager accountManager, String accountName) {
		Account accountToCreate = null;
		accountToCreate = new Account(accountName, accountType);
		// addAccountExplicitly returns false when the account cannot be added, for example when it
		// already exists. The result is then null.
		if (accountManager.addAccountExplicitly(accountToCreate, null, null)) {
			Logger.logDebug("BackupSyncAccountManager", "Backup account create succeeded");
		} else {
			accountToCreate = null;
			Logger.logError("BackupSyncAccountManager", "Backup account create failed");
		}
		return accountToCreate;
	}

}
