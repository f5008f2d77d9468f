/*
 * Share target handler. When a package is chosen, it sends RESULT_OK with the package name under
 * share_package_name to the result receiver, if one was supplied, then finishes the
 * DialogActivity.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telteno.mobile.sync.dialogs.ShareTargetListener;

final class SharePackageListener implements ShareTargetListener {
    final DialogActivity activity;
    final ResultReceiver receiver;

    SharePackageListener(final DialogActivity pActivity, final ResultReceiver pReceiver) {
        this.activity = pActivity;
        this.receiver = pReceiver;
    }

    @Override
    public final void onTargetChosen(final String packageName) {
        if (this.receiver != null) {
            final Bundle bundle = new Bundle();
            bundle.putString("share_package_name", packageName);
            this.receiver.send(Activity.RESULT_OK, bundle);
        }
        this.activity.finish();
    }
}
