/*
 * Callback that ProgressDialogFragment invokes when its dialog is cancelled.
 */
package com.telteno.mobile.sync;

public interface ProgressCancelListener {
    void onCancelled();
}
