/*
 * Shows a non-cancelable information dialog with an optional tinted icon, a title, optional body
 * and description texts and one confirm button, all read from the arguments. onClick only records
 * the result and dismisses. onDismiss finishes the hosting activity when one is attached, then
 * sends resultCode to the ResultReceiver from the arguments, if one was given. The code sent is 2
 * if the confirm button was pressed and 1 otherwise.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DrawableTinter;
import com.telteno.mobile.sync.util.FileUtils;

public class InfoDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
    public static final String iconArg = InfoDialog.class.getName() + ".ICON_ARG";
    public static final String titleArg = InfoDialog.class.getName() + ".TITLE_ARG";
    public static final String bodyTextArg = InfoDialog.class.getName() + ".BODY_TEXT_ARG";
    public static final String descriptionTextArg = InfoDialog.class.getName() + ".DESCRIPTION_TEXT_ARG";
    public static final String confirmationButtonArg = InfoDialog.class.getName() + ".CONFIRMATION_BUTTON_ARG";
    public static final String resultReceiverArg = InfoDialog.class.getName() + ".RESULT_RECEIVER_ARG";
    private String title, bodyText, descriptionText, confirmButtonText;
    private int icon;
    private ResultReceiver resultReceiver;
    // 1 until the confirmation button is pressed, then 2
    private int resultCode= 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // getInt returns 0 when no icon is given, and onCreateDialog treats 0 as no icon.
        icon= args.getInt(iconArg);
        title = args.getString(titleArg);
        bodyText= args.getString(bodyTextArg);
        descriptionText = args.getString(descriptionTextArg);
        confirmButtonText = args.getString(confirmationButtonArg);
        resultReceiver = (ResultReceiver) args.getParcelable(resultReceiverArg);
		if (FileUtils.isEmpty(confirmButtonText)) {
            confirmButtonText = getString(R.string.OK);
        }
        // Outside touches and back presses do not close the dialog, so the confirm button is its
        // usual way to end.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_fields, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(confirmButtonText, this)
                .setTitle(title)
                .setIcon(null)
                .create();
        // An icon id of 0 hides the image view; any other id is set, tinted and made visible.
        if (icon == 0){
            layout.findViewById(R.id.dialogIcon).setVisibility(View.GONE);
        } else {
        	ImageView dialogIcon = (ImageView)layout.findViewById(R.id.dialogIcon);
            dialogIcon.setImageResource(icon);
            DrawableTinter.tintViewResources(dialogIcon, getResources());
            layout.findViewById(R.id.dialogIcon).setVisibility(View.VISIBLE);
        }
        // A null text hides its view instead of leaving an empty line; the description follows the
        // same rule.
        if (bodyText == null){
            layout.findViewById(R.id.dialogBodyText).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.dialogBodyText)).setText(bodyText);
        }
        if (descriptionText == null){
            layout.findViewById(R.id.dialogDescriptionText).setVisibility(View.GONE);
        } else {
            ((TextView)layout.findViewById(R.id.dialogDescriptionText)).setText(descriptionText);
        }
        return dialog;
    }
 
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The code is set before dismissing, so it already reads 2 when onDismiss sends it.
        resultCode = 2;
        dialog.dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once the fragment is detached, so finishing is skipped then, but
        // the receiver is still notified.
        if (getActivity() != null) {
	        getActivity().finish();
        }
        if (resultReceiver != null) {
    		// The code is sent with a null Bundle, so receivers get only the value 1 or 2.
    		resultReceiver.send(resultCode, null);
    	}
    }
}
