/*
 * IOException raised when a cancellable backup task finds it was cancelled.
 */
package com.telteno.mobile.sync.backup;

import java.io.IOException;

public final class BackupCancelledException extends IOException {
}
