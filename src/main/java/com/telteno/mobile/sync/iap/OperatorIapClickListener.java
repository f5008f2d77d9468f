/*
 * Button click listener that opens the operator IAP transaction activity from the captured
 * context; it does not fire MoreSpaceHelper's purchase callback, so any stored listener stays
 * pending.
 */
package com.telteno.mobile.sync.iap;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.telteno.mobile.sync.operatorwebview.OperatorIapTransactionActivity;

final class OperatorIapClickListener implements View.OnClickListener {
	
	final Context context;

    OperatorIapClickListener(final Context context) {
    	this.context = context;
    }
	
	@Override
	public final void onClick(View v) {
		context.startActivity(new Intent(context, OperatorIapTransactionActivity.class));
	}

}
