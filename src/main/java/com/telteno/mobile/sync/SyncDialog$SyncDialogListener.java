package com.telteno.mobile.sync;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Forwards only the result code; the bundle is ignored.
 */
public abstract class SyncDialog$SyncDialogListener extends ResultReceiver {
    public SyncDialog$SyncDialogListener() {
        super(null);
    }

    @Override
    protected void onReceiveResult(final int pResultCode, final Bundle pResultData) {
        super.onReceiveResult(pResultCode, pResultData);
        onSyncResult(pResultCode);
    }
    
    protected abstract void onSyncResult(int pResultCode);
}
