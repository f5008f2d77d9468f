/*
 * Notification that says a subscription has expired or is running out. The text is fixed in the
 * constructor by comparing the two dates, and tapping opens MainActivity with a subscription flag,
 * that message and both dates as epoch milliseconds under SubscriptionNagDialogFragment's argument
 * keys.
 */
package com.telteno.mobile.sync.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.telteno.mobile.sync.MainActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.dialogs.SubscriptionNagDialogFragment;
import com.telteno.mobile.sync.util.Logger;

import java.util.Date;

public final class SubscriptionNotification extends BasicNotification {

	private final Date startDate, endDate;
	
	/**
	 * Title and text start as null in BasicNotification, and text is then set here; no Context is
	 * passed in, so strings come from the application context.
	 */
	public SubscriptionNotification(Date serverDate, Date expiredDate) {
		super(null, null);
		
		this.startDate = serverDate;
		this.endDate = expiredDate;

		final Context ctx = SyncApplication.getAppContext();

		// before is strict, so equal dates count as running out rather than expired; a null date
		// throws here.
		if(expiredDate.before(serverDate) ) {  //subscription expired
			text = ctx.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION);
			Logger.logDebug("TAG", "Subscription has expired at: " + expiredDate.toString());
		} else {
			text = ctx.getString(R.string.SUBSCRIPTION_RUNNING_OUT_OF_LABEL);
		}
	}

	@Override
	protected final PendingIntent createContentIntent(Context context) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("com.telteno.MainActivity.extra.subscription" ,  true);
		intent.putExtra(SubscriptionNagDialogFragment.messageArg,	getText());
		// Dates travel as epoch milliseconds from getTime.
		intent.putExtra(SubscriptionNagDialogFragment.serverDateArg, startDate.getTime());
		intent.putExtra(SubscriptionNagDialogFragment.expirationDateArg, endDate.getTime());
		
		// if the intent is the same, the old activity is not created anew nor does it get new args
		intent.setAction("com.telteno.sync.MainActivity.action_" + System.currentTimeMillis());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
