/*
 * Dialog listener that tells MoreSpaceHelper the dialog closed, whatever button was pressed.
 */
package com.telteno.mobile.sync.iap;

import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;

final class IapDialogUtil$7 extends SyncDialogListener
{
	@Override
	protected final void onSyncResult(int button)
	{
		MoreSpaceHelper.onDialogClosed();
	}
}
