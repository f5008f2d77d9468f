/*
 * Builds the dialog that warns about a subscription that is ending or has expired. The server and
 * expiration times arrive as millisecond longs in the arguments. Their calendar-day difference
 * chooses the title and message, and only an unexpired subscription gets a purchase button. The
 * close button and a completed purchase both go through listeners that dismiss this dialog and
 * then call the static nagListener.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.iap.MoreSpaceHelper;
import com.telteno.mobile.sync.iap.PurchaseListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import junit.framework.Assert;

public class SubscriptionNagDialogFragment extends DialogFragment
{
    private final static String className = SubscriptionNagDialogFragment.class.getName();

    public final static String messageArg = SubscriptionNagDialogFragment.className + ".message";
    public final static String serverDateArg = SubscriptionNagDialogFragment.className + ".serverDate";
    public final static String expirationDateArg = SubscriptionNagDialogFragment.className + ".expirationDate";
    public final static String nagActionArg = SubscriptionNagDialogFragment.className + ".nagaction";
    public final static String showNagArg = SubscriptionNagDialogFragment.className + ".shownag";

    /**
     * This field is static, so every instance shares one listener; NagDismissClickListener and
     * NagCompletionListener read it directly, and it stays null until setNagListener is called.
     */
    static NagActionListener nagListener = null;

    public static void setNagListener(NagActionListener nagListener)
    {
        SubscriptionNagDialogFragment.nagListener = nagListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DialogInterface.OnClickListener purchaseListener = null;
        Bundle args = this.getArguments();

        Context context = new ContextThemeWrapper(this.getActivity(), R.style.DIALOG_THEME);
        View layout = LayoutInflater.from(context).inflate(R.layout.subscription_status_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        Date serverDate = new Date(args.getLong(SubscriptionNagDialogFragment.serverDateArg));
        Date expirationDate = new Date(args.getLong(SubscriptionNagDialogFragment.expirationDateArg));

        // whole days between the server day and the expiration day, 0 if already expired
        long remainingDays;

        if (expirationDate.before(serverDate))
        {
            remainingDays = 0L;
        }
        else
        {
            // Reached only when the expiration is not before the server time, so the assertion
            // fails only when the two times are exactly equal.
            Assert.assertTrue("Left value time is after right value - would mean negative return value.",
                    expirationDate.after(serverDate));
            Date expirationDay = startOfDay(expirationDate);
            Date serverDay = startOfDay(serverDate);
            // Both times are cut to midnight so partial days don't count: a server time of 18:00
            // on the 3rd and an expiration at 09:00 on the 6th are 259200000 ms apart, which gives
            // 3.
            remainingDays = (expirationDay.getTime() - serverDay.getTime()) / 86400000L;
        }

        String title;
        String message;

        // remainingDays is 0 whenever the expiration is before the server time, so this branch is
        // exactly the expired case.
        if ((0L == remainingDays) && expirationDate.before(serverDate))
        {
            title = this.getString(R.string.RENEW_YOUR_SUBSCRIPTION);
            message = this.getString(R.string.SUBSCRIPTION_EXPIRED_NOTIFICATION);
        }
        else if (1L >= remainingDays)
        {
            // Reached for 0 or 1 remaining days, so an expiration on the next day also shows the
            // expires-today text.
            title = this.getString(R.string.RENEW_YOUR_SUBSCRIPTION);
            message = this.getString(R.string.SUBSCRIPTION_EXPIRES_TODAY_NOTIFICATION);
        }
        else
        {
            title = this.getString(R.string.SUBSCRIPTION_ENDING);
            // With 2 or more days the count is formatted into the message; for example, 5
            // remaining days puts 5 into the text.
            message = String.format(this.getString(R.string.SUBSCRIPTION_EXPIRE_NOTIFICATION), remainingDays);
        }

        DialogInterface.OnClickListener dismissListener = new NagDismissClickListener(this);
        PurchaseListener completionListener;

        // for handling end of purchase process
        completionListener = new NagCompletionListener(this);

        // can we show the purchase dialog?
        if (!expirationDate.before(serverDate))
        {
            // The purchase entry point is offered only before expiration.
            purchaseListener = MoreSpaceHelper.createPurchaseDialogListener(this.getActivity(), completionListener, this.getTag());
        }

        TextView messageView = (TextView)layout.findViewById(R.id.subcriptionStatusMessage);

        messageView.setText(message);

        // create dialog
        builder.setTitle(title)
               .setView(layout)
               .setNegativeButton(this.getString(R.string.ACTION_CLOSE_TITLE), dismissListener);

        // Without a purchase listener, for example once the subscription has expired, the dialog
        // shows only the close button.
        if (null != purchaseListener)
        {
            builder.setPositiveButton(this.getString(R.string.ACTION_GET_MORE_SPACE_ANDROID), purchaseListener);
        }

        return builder.create();
    }

    /**
     * Returns midnight of the given date in the default time zone, for example 15:42:10.500
     * becomes 00:00:00.000 on the same day.
     */
    private static Date startOfDay(Date d)
    {
        Calendar c = Calendar.getInstance(Locale.getDefault());

        c.setTime(d);
        // Setting AM_PM to AM and the 12-hour HOUR field to 0 together give hour 0 of the day.
        c.set(Calendar.AM_PM, Calendar.AM);
        c.set(Calendar.HOUR, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }
}
