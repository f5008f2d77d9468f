/*
 * Broadcast receiver that closes a DialogActivity showing the read-only alert when a write access
 * broadcast arrives. It looks up the fragment tagged notification_dialog_tag. It acts only if that
 * fragment is an InfoDialog whose title argument equals the read-only alert title, and then it
 * removes the fragment and finishes the activity.
 */
package com.telteno.mobile.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;

import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.dialogs.InfoDialog;

final class DialogFinishReceiver extends BroadcastReceiver {

	private final DialogActivity activity;

	DialogFinishReceiver(final DialogActivity dialogActivity) {
		this.activity = dialogActivity;
	}

	/**
	 * Matches only the write access action, so the receiver should be registered with this filter.
	 */
	static IntentFilter createIntentFilter() {
		return new IntentFilter(WriteAccessManager.WRITE_ACCESS_ACTION);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		if (action.equals(WriteAccessManager.WRITE_ACCESS_ACTION)) {
			final Fragment dialogFragment = activity.getSupportFragmentManager()
					.findFragmentByTag("notification_dialog_tag");
			if (dialogFragment != null && dialogFragment instanceof InfoDialog) {
				final String dialogTitle = ((InfoDialog) dialogFragment)
						.getArguments().getString(InfoDialog.titleArg);
				if (dialogTitle != null
						&& dialogTitle
								.equals(activity
										.getString(R.string.ALERT_READ_ONLY_TITLE_ANDROID))) {
					// commitAllowingStateLoss lets the removal go ahead even after the activity
					// state has been saved, where commit would throw.
					activity.getSupportFragmentManager().beginTransaction().remove(dialogFragment)
							.commitAllowingStateLoss();
					activity.finish();
				}
			}
		}
	}
}
