/*
 * Shows a small frameless popup anchored at the bottom left that animates in and closes on any
 * tap. onCreateView inflates the layout from getLayoutId and fills it through bindContent, the two
 * hooks that QuotaStatusDialogFragment overrides. The static showOffline and showQuota first
 * dismiss any popup under the shared "SyncStatusDialog" tag, then show a new one under that tag,
 * so a new popup replaces the previous one. The title and text of the plain popup are kept in
 * static fields rather than in fragment arguments.
 */
package com.telteno.mobile.sync.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.offline.OfflineState;

/**
 * Small status popup shown at the bottom left of the screen.
 */
public class StatusDialogFragment extends DialogFragment {

    /**
     * Holds the last popup created by showOffline or showQuota; dismissExisting finds the old
     * popup by tag rather than through this field.
     */
    private static StatusDialogFragment current;

    /**
     * Static and shared: every instance, including one the framework recreates through the public
     * constructor, shows the values set by the latest showOffline, and "?" before that.
     */
    private static String title = "?";

    private static String text = "?";

    // MUST (!) have blank constructor for support v4 Fragment
    public StatusDialogFragment() {
    }

    /**
     * Writes the static fields, not instance fields, so creating an instance changes what any live
     * instance would bind next.
     */
    private StatusDialogFragment(String title, String text) {
        StatusDialogFragment.title = title;
        StatusDialogFragment.text = text;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is created, for the style to take effect; a
        // theme of 0 lets the framework pick one for the style.
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), container);

        ImageView triangle = (ImageView) view.findViewById(R.id.status_triangle);

        // Layouts without the triangle skip the tint.
        if (triangle != null) {
            triangle.setColorFilter(getResources().getColor(R.color.C4));
        }

        // Subclass hook; it must look up its views inside the view passed in.
        bindContent(view);
        getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);

        Animation anim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
                R.anim.status_dialog_anim);

        view.startAnimation(anim);

        // A touch outside cancels the popup; together with the click listener below, any tap
        // closes it.
        getDialog().setCanceledOnTouchOutside(true);

        // Dismiss also when tapped within the popup.
        view.setOnClickListener(new StatusDismissClickListener(this));
        return view;
    }

    /**
     * Both views are optional, so a layout missing either id simply leaves it unset.
     */
    protected void bindContent(View view) {

        TextView titleView = (TextView) view.findViewById(R.id.status_title);
        if (titleView != null) {
            titleView.setText(title);
        }
        TextView textView = (TextView) view.findViewById(R.id.status_text);
        if (textView != null) {
            textView.setText(text);
        }
    }

    protected int getLayoutId() {
        return R.layout.status_dialog;
    }

    public static void showOffline(FragmentActivity context) {
        dismissExisting(context);

        String text = context.getString(R.string.OFFLINE_NOTIFICATION_MESSAGE);

        String title = OfflineState.getNotificationTitle(context.getApplicationContext());

        current = new StatusDialogFragment(title, text);

        // show throws IllegalStateException after the activity has saved its state. The popup is
        // then not shown, although current already refers to it.
        try {
            current.show(context.getSupportFragmentManager(), "SyncStatusDialog");
        } catch (IllegalStateException e) {
            // Intentionally do nothing
        }
    }

    public static void showQuota(final FragmentActivity context) {
        dismissExisting(context);
        current = new QuotaStatusDialogFragment();

        try {
            current.show(context.getSupportFragmentManager(), "SyncStatusDialog");
        } catch (IllegalStateException e) {
            // Intentionally do nothing
        }
    }

    /**
     * Looks up by the shared tag, so it finds a popup from either show method; if none is found
     * there is nothing to dismiss.
     */
    private static void dismissExisting(FragmentActivity context) {
        DialogFragment oldDialog = (DialogFragment) context.getSupportFragmentManager()
                .findFragmentByTag("SyncStatusDialog");
        if (oldDialog != null) {
            oldDialog.dismiss();
        }
    }
}
