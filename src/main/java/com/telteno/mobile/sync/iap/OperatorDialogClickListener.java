/*
 * Dialog button listener that opens the operator IAP transaction activity and then fires
 * MoreSpaceHelper's stored purchase callback, unlike the view variant, which starts the activity
 * without notifying it.
 */
package com.telteno.mobile.sync.iap;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.telteno.mobile.sync.operatorwebview.OperatorIapTransactionActivity;

final class OperatorDialogClickListener implements DialogInterface.OnClickListener {

	final Context context;

    OperatorDialogClickListener(final Context context) {
    	this.context = context;
    }
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
        context.startActivity(new Intent(context, OperatorIapTransactionActivity.class));
        MoreSpaceHelper.notifyPurchaseDone();
	}
}
