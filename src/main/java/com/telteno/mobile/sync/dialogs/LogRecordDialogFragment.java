/*
 * Shows a confirmation dialog that cannot be cancelled, taking its title, body text and both
 * button labels from the argument Bundle under the *_ARG keys. onCreate copies those arguments
 * into fields, onCreateDialog builds an AlertDialog from them with this fragment handling both
 * buttons, and onClick reports the choice to the ConfirmationListener given to setCallback.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

public class LogRecordDialogFragment extends DialogFragment implements DialogInterface.OnClickListener
{
    /**
     * Each key is prefixed with the class name, so it cannot collide with other entries in the
     * same arguments Bundle.
     */
    public final static String TITLE_ARG = LogRecordDialogFragment.class.getName() + ".TITLE_ARG";
    public final static String BODY_TEXT_ARG = LogRecordDialogFragment.class.getName() + ".BODY_TEXT_ARG";
    public final static String POSITIVE_BUTTON_ARG = LogRecordDialogFragment.class.getName() + ".POSITIVE_BUTTON_ARG";
    public final static String NEGATIVE_BUTTON_ARG = LogRecordDialogFragment.class.getName() + ".NEGATIVE_BUTTON_ARG";

    /**
     * These fields belong to each instance and are read from that instance's arguments.
     */
    private String title;
    private String bodyText;
    private String positiveText;
    private String negativeText;

    /**
     * This field is not stored in the arguments, so a recreated fragment starts with it null until
     * setCallback is called again.
     */
    private ConfirmationListener callback;

    public final void setCallback(ConfirmationListener callback)
    {
        this.callback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Activity                appActivity = getActivity();
        Bundle                  fragment;

        // apply the dialog theme to the activity
        appActivity.setTheme(R.style.DIALOG_THEME);
        super.onCreate(savedInstanceState);

        // getArguments must return a Bundle here; any key that is absent leaves its field null.
        fragment = getArguments();
        title = fragment.getString(TITLE_ARG);
        bodyText = fragment.getString(BODY_TEXT_ARG);
        positiveText = fragment.getString(POSITIVE_BUTTON_ARG);
        negativeText = fragment.getString(NEGATIVE_BUTTON_ARG);

        // the dialog can't be cancelled
        setCancelable(false);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Context context = new ContextThemeWrapper(this.getActivity(), R.style.DIALOG_THEME);

        /*
         * set the layout for the dialogs core
         */

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.log_record_dialog, null);

        /*
         * build the dialog using the set layout
         */

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Both buttons route to onClick below, which tells them apart by the button constant it
        // receives.
        builder.setView(view).setPositiveButton(positiveText, this)
               .setNegativeButton(negativeText, this)
               .setTitle(title);

        AlertDialog dialog = builder.create();

        /*
         * set the fields
         */

        TextView recordField = (TextView)view.findViewById(R.id.logRecordDialogText);

        recordField.setText(bodyText);

        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int button)
    {
        // The callback receives true only for the positive button and false for the negative one;
        // when no callback is set, no one is notified.
        if (null != this.callback)
        {
            this.callback.onConfirmed(DialogInterface.BUTTON_POSITIVE == button);

            dialog.dismiss();
        }
    }
}
