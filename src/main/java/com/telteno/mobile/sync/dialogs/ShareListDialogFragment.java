/*
 * Offers the apps that handle a plain-text ACTION_SEND as a titled list and reports the chosen one
 * to a ShareTargetListener. onCreate reads the title argument and queries the package manager, and
 * onCreateDialog then builds one row per target, skipping this app's own package. Each row's
 * package name is recorded in viewPackages, and every row shares one click listener. Cancelling
 * reports a null choice.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.util.HashMap;
import java.util.List;

/** Lets the user choose one application to send something to. */
public class ShareListDialogFragment extends DialogFragment {

    @SuppressWarnings("hiding")
    private static final String TAG = ShareListDialogFragment.class.getName();

    /**
     * Argument key for the dialog title: the class's fully qualified name followed by
     * ".TITLE_ARGUMENT". Arguments must be set on the fragment, because onCreate reads them
     * without a null check.
     */
    public static final String titleArgumentKey = TAG + ".TITLE_ARGUMENT";

    private String title;

    /**
     * Holds the ResolveInfo entries from queryIntentActivities. It is set in onCreate, which runs
     * before onCreateDialog iterates it.
     */
    private List shareTargets;

    /**
     * Maps each row view to the package name of its share target; onCreateDialog adds one entry
     * per row.
     */
    final HashMap viewPackages = new HashMap();

    /**
     * A single instance, built with this fragment, is attached to every row.
     */
    private final android.view.View.OnClickListener itemClickListener = new ShareItemClickListener(
            this);

    ShareTargetListener listener;

    /** Set to null to detach. */
    public final void setListener(ShareTargetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        title = getArguments().getString(titleArgumentKey);
        // Get the list of sharing options.
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/plain");
        PackageManager pm = getActivity().getPackageManager();
        // Flags of 0 return every matching activity, not only those marked as defaults.
        shareTargets = pm.queryIntentActivities(i, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper cListItemWrapper = new ContextThemeWrapper(getActivity(),
                R.style.DIALOG_THEME);
        LayoutInflater listItemInflater = LayoutInflater
                .from(cListItemWrapper);
        View view = listItemInflater.inflate(R.layout.share_list_dialog, null);
        int padding = getResources().getDimensionPixelSize(R.dimen.PADDING_DIM);
        // Left and right padding is twice the vertical padding; for example, 8px of padding gives
        // a 16px indent.
        int indent = 2 * padding;

        LinearLayout titlePane = (LinearLayout) view.findViewById(R.id.shareListDialogLayout);
        PackageManager pm = getActivity().getPackageManager();
        boolean first = true;
        for (Object target_ : shareTargets) {
            ResolveInfo target = (ResolveInfo) target_;
            String packageName = target.activityInfo.packageName;
            if (packageName.equals(getActivity().getPackageName()))
            // don't include ourselves!
                continue;

            Drawable icon = target.loadIcon(pm);
            CharSequence label = target.loadLabel(pm);
            View item = listItemInflater.inflate(R.layout.share_list_item, null);
            TextView name = (TextView) item.findViewById(R.id.shareListDialogName);
            name.setText(label);
            ImageView i = (ImageView) item.findViewById(R.id.shareListDialogIcon);
            i.setImageDrawable(icon);
            item.setPadding(indent, padding, indent, padding);
            item.setOnClickListener(itemClickListener);
            viewPackages.put(item, packageName);
            // A divider goes before every row except the first, so n rows get n - 1 dividers. A
            // skipped own-package target never clears first, because its continue comes earlier.
            // Inflating with attachToRoot true adds the divider straight into titlePane.
            if (first)
                first = false;
            else
                listItemInflater.inflate(R.layout.divider, titlePane, true);
            titlePane.addView(item);
        }
        titlePane.requestLayout();
        AlertDialog.Builder builder = new AlertDialog.Builder(cListItemWrapper);

        builder.setTitle(title).setView(view);
        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null target stands for cancellation; when no listener is set, the cancel goes
        // unreported.
        super.onCancel(dialog);
        // report that no target was chosen
        if (listener != null)
            listener.onTargetChosen(null);
    }
}
