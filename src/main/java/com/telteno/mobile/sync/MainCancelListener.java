/*
 * When the open-with dialog is cancelled, it first cancels the activity's open-with download, then
 * dismisses the dialog.
 */
package com.telteno.mobile.sync;

import android.content.DialogInterface;

final class MainCancelListener implements DialogInterface.OnCancelListener {

	final MainActivity activity;
	
	MainCancelListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		this.activity.getOpenWithDownloader().cancel();
		this.activity.dismissOpenWithDialog();
	}
}
