/*
 * Phases of a backup run: idle, two local fetches, remote, finished.
 */
package com.telteno.mobile.sync.backup.sms;

enum BackupState {
	NOT_STARTED, FETCH_LOCAL_INBOX, FETCH_LOCAL_SENT, FETCH_REMOTE, ERROR, DONE
}
