/*
 * Shows a non-cancelable error dialog with a warning icon, a title and optional body and
 * description texts read from the fragment's arguments. When the body contains the quota-exceeded
 * text, MoreSpaceHelper supplies the positive button's listener and a cancel button is added.
 * Otherwise a single confirm button is shown. Pressing either of this class's own buttons finishes
 * the hosting activity, so closing the dialog this way also closes that screen.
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
import com.telteno.mobile.sync.util.FileUtils;

public class ErrorDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    public static final String titleArg = ErrorDialog.class.getName() + ".TITLE_ARG";
    public static final String bodyTextArg = ErrorDialog.class.getName() + ".BODY_TEXT_ARG";
    public static final String descriptionTextArg = ErrorDialog.class.getName() + ".DESCRIPTION_TEXT_ARG";
    public static final String confirmationButtonArg = ErrorDialog.class.getName() + ".CONFIRMATION_BUTTON_ARG";
	private String titleText, bodyText, descriptionText, confirmButtonText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        titleText = args.getString(titleArg);
        bodyText= args.getString(bodyTextArg);
        descriptionText = args.getString(descriptionTextArg);
        confirmButtonText = args.getString(confirmationButtonArg);
		// When FileUtils.isEmpty accepts the given label, the OK string replaces it.
		if (FileUtils.isEmpty(confirmButtonText)) {
            confirmButtonText = getString(R.string.OK);
        }
        // Back presses and outside touches cannot dismiss the dialog, so its buttons are the way
        // out.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.error_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(layout).
        setTitle(titleText).
        setIcon(R.drawable.ic_warning);
        // The quota text is spliced into a regular expression. The (?s) flag lets .* span line
        // breaks, so a multi-line body that contains the text anywhere still matches. A null body
        // counts as no match.
        boolean storageFullError = bodyText == null ? false : bodyText.matches("(?s).*" + getResources().getString(R.string.ERROR_QUOTA_EXCEEDED_LABEL) +".*");
        if (storageFullError){
            DialogInterface.OnClickListener purchaseListener = MoreSpaceHelper.createPurchaseDialogListener(getActivity(), new ErrorDialogCloseListener(this), getTag());
            // If MoreSpaceHelper returns null, neither button is added.
            if (purchaseListener != null){
                String moreSpaceLabel = getResources().getString(R.string.ACTION_GET_MORE_SPACE_ANDROID);
                String cancelLabel = getResources().getString(R.string.ACTION_CANCEL_SHORT_TITLE);
                builder.setPositiveButton(moreSpaceLabel, purchaseListener).setNegativeButton(cancelLabel, this);
            }
        } else {
            builder.setPositiveButton(confirmButtonText, this);
        }
        AlertDialog dialog = builder.create();
        // A null text hides its view instead of leaving an empty line; the description below
        // follows the same rule.
        if (bodyText == null){
            layout.findViewById(R.id.errorDialogBodyText).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.errorDialogBodyText)).setText(bodyText);
        }
        if (descriptionText == null){
            layout.findViewById(R.id.errorDialogDescriptionText).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.errorDialogDescriptionText)).setText(descriptionText);
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The activity is finished before the dialog is dismissed. The cancel button in the quota
        // case also comes here.
        getActivity().finish();
        dialog.dismiss();
    }
}
