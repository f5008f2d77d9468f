package com.telteno.mobile.sync;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Base for answer callbacks: cancellations and results without an answer key are ignored.
 */
public abstract class SyncDialog$QueryDialogListener extends ResultReceiver {
    public SyncDialog$QueryDialogListener() {
        // A null handler delivers results on the thread that calls send().
        super(null);
    }

    @Override
    protected void onReceiveResult(final int pResultCode, final Bundle pResultData) {
        super.onReceiveResult(pResultCode, pResultData);
        // pResultData must not be null, or this throws.
        if (!pResultData.containsKey("SyncDialogFragment.Query.Cancelled")) {
            if (pResultData.containsKey("SyncDialogFragment.Query.Answer")) {
                onQueryAnswer(pResultData.getString("SyncDialogFragment.Query.Answer"));
            }
        }
    }
    
    protected abstract void onQueryAnswer(String pAnswer);
}
