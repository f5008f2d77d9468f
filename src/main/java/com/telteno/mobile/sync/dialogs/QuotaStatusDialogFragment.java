/*
 * Fills the quota status popup with the total, used, trash and free amounts from
 * ClientPreferences.getQuotaInfo, each but the total followed by a percentage, and chooses a
 * warning, an error or no status line from the used percentage. StatusDialogFragment inflates the
 * layout named by getLayoutId and then calls bindContent, so this class supplies only those two
 * hooks; StatusDialogFragment.showQuota creates it. The get-more-space button stays visible only
 * when MoreSpaceHelper.bindBuyMoreButton reports that it bound the button.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.iap.MoreSpaceHelper;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;

import java.text.DecimalFormat;
import java.util.Formatter;

/**
 * Status dialog showing the cloud storage usage.
 */
public class QuotaStatusDialogFragment extends StatusDialogFragment {

    /**
     * Always two decimals and at least one integer digit: 1.5 formats as "1.50" and 0.25 as
     * "0.25". The field is public and static, so every caller shares this one formatter object.
     */
    public static final DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    @Override
    protected final int getLayoutId() {
        return R.layout.quota_status_dialog;
    }

    @Override
    protected final void bindContent(View dialogView) {
        TransferStats quotaInfo = ClientPreferences.getQuotaInfo();
        // The amounts are held as doubles so the trash ratio below uses floating-point division.
        // They are cast back to long before formatting, which drops any fraction.
        double totalGb = quotaInfo.getTotalBytes();
        double usedGb = quotaInfo.getBytesDone();
        // The in-trash figure is the value getStartedAt returns.
        double inTrashGb = quotaInfo.getStartedAt();
        // Negative progress is clamped to 0, but nothing caps the value at 100, and the status
        // branches below depend on that. Free is the clamped complement: 120% used gives 100 - 120
        // = -20, which is shown as 0%.
        int percentUsed = Math.max(0, quotaInfo.getProgressPercent());
        int percentFree = Math.max(0, (int) (100 - percentUsed));
        // The result is truncated: 3 of 40 gives 0.075 * 100 = 7.5, shown as 7. With a zero total,
        // an empty trash gives NaN, which casts to 0, and a positive trash gives Infinity, which
        // casts to Integer.MAX_VALUE.
        int percentInTrash = Math.max(0, (int) ((inTrashGb / totalGb) * 100));

        TextView usedValue = (TextView) dialogView.findViewById(R.id.textview_total);

        usedValue.setText(FileUtils
                .formatGigabytes(getActivity(), Long.valueOf((long) totalGb), decimalFormat));

        // A Formatter built with no destination appends to its own StringBuilder, and the string
        // concatenation takes its toString. A fresh Formatter per row keeps each percentage from
        // carrying the text of the row before it.
        Formatter formatter = new Formatter();
        usedValue = (TextView) dialogView.findViewById(R.id.textview_used);

        usedValue.setText(FileUtils.formatGigabytes(getActivity(), Long.valueOf((long) usedGb),
                decimalFormat) + formatter.format(" (%d%%)", percentUsed));
        formatter.close();

        formatter = new Formatter();
        TextView trashValue = (TextView) dialogView.findViewById(R.id.textview_in_trash);

        trashValue.setText(FileUtils.formatGigabytes(getActivity(), Long.valueOf((long) inTrashGb),
                decimalFormat) + formatter.format(" (%d%%)", percentInTrash));
        formatter.close();

        formatter = new Formatter();

        TextView freeValue = (TextView) dialogView.findViewById(R.id.textview_free);

        // Free is total minus used, so it drops below zero once usage exceeds the total.
        freeValue.setText(FileUtils.formatGigabytes(getActivity(), Long.valueOf((long) (totalGb - usedGb)),
                decimalFormat) + formatter.format(" (%d%%)", percentFree));
        formatter.close();

        final TextView status = (TextView) dialogView.findViewById(R.id.status_text);
        // This is the same view as the used value set above; the status branch recolors it.
        TextView usedText = (TextView) dialogView.findViewById(R.id.textview_used);

        // Bands: 0 to 79% hides the status line, 80 to 100% shows the warning, and anything above
        // 100% shows the error. For example, 85 warns and 101 errors.
        if (percentUsed >= 80 && percentUsed <= 100) {
            status.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(
                    R.drawable.ic_warning), null, null, null);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.NOTIFICATION_QUOTA_RUNNING_OUT);
            usedText.setTextColor(getResources().getColor(R.color.C11));
        } else if (percentUsed > 100) {
            status.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_error),
                    null, null, null);
            status.setVisibility(View.VISIBLE);
            status.setText(R.string.ERROR_USING_TOO_MUCH_CLOUD_SPACE);
            usedText.setTextColor(getResources().getColor(R.color.C10));
        } else {
            status.setVisibility(View.GONE);
            usedText.setTextColor(getResources().getColor(R.color.White));
        }

        final Button getMoreSpace = (Button) dialogView.findViewById(R.id.get_more_space_button);

        final String accessibilityDescr = FileUtils.appendButtonRole(getResources().getString(
                R.string.ACTION_GET_MORE_SPACE_ANDROID), getActivity(), true);
        getMoreSpace.setContentDescription(accessibilityDescr);
        // On a false return the button is removed from the layout.
        if (!MoreSpaceHelper.bindBuyMoreButton(getMoreSpace, getActivity(),
                new QuotaDialogDismissListener(this))) {
            getMoreSpace.setVisibility(View.GONE);
        }

    }

}
