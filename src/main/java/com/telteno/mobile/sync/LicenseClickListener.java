/*
 * Opens the license screen: each click starts LicenseViewActivity with the stored AboutActivity as
 * the launching context.
 */
package com.telteno.mobile.sync;

import android.content.Intent;
import android.view.View;

final class LicenseClickListener implements View.OnClickListener {

	final AboutActivity activity;

	LicenseClickListener(AboutActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		final Intent intent = new Intent(this.activity, LicenseViewActivity.class);
		this.activity.startActivity(intent);
	}
}
