/*
 * Shows a themed confirmation dialog with a title, a body text, an optional checkbox and two
 * buttons, with every text taken from the fragment's arguments. onCreate copies the five argument
 * strings into fields. onCreateDialog inflates the confirmation layout and fills it from those
 * fields. onClick then reports the checkbox state and the pressed button to the listener given
 * through setListener. onCreate reads getArguments() without a null check, so the arguments bundle
 * must be set before the fragment is created.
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
import android.widget.CheckBox;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

public class BackupOperationConfirmationDialog extends DialogFragment implements android.content.DialogInterface.OnClickListener {
	/**
	 * These texts belong to each instance and are read from that instance's arguments.
	 */
	private String title, bodyText, checkItemText;
    private String positiveButtonText;
    private String negativeButtonText;
	/**
	 * Each key is prefixed with the class name, which keeps it distinct from keys that other
	 * classes put in the same bundle.
	 */
	public static final String titleArg = BackupOperationConfirmationDialog.class.getName() + ".TITLE_ARG";
	public static final String bodyTextArg = BackupOperationConfirmationDialog.class.getName() + ".BODY_TEXT_ARG";
	public static final String checkItemTextArg = BackupOperationConfirmationDialog.class.getName() + ".CHECK_ITEM_TEXT_ARG";  
    public static final String positiveButtonArg = BackupOperationConfirmationDialog.class.getName() + ".POSITIVE_BUTTON_ARG";
    public static final String negativeButtonArg = BackupOperationConfirmationDialog.class.getName() + ".NEGATIVE_BUTTON_ARG";
	/**
	 * The listener is not read from the arguments, so it is not restored with the fragment; a
	 * recreated fragment has a null listener until setListener is called again.
	 */
	private DualBooleanListener listener;
    private CheckBox checkBox;
    private TextView bodyView;
		
    public final void setListener(final DualBooleanListener listener) {
        this.listener= listener;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		title = args.getString(titleArg);   
		checkItemText = args.getString(checkItemTextArg); 
		bodyText = args.getString(bodyTextArg);
        positiveButtonText = args.getString(positiveButtonArg);
        negativeButtonText = args.getString(negativeButtonArg);
    }
    	

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.confirmation_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(positiveButtonText, this)
                .setNegativeButton(negativeButtonText, this)
                .setTitle(title)
                .create();
        
        // Both views are kept in fields so that onClick can read the checkbox after the user acts.
        bodyView = (TextView) layout.findViewById(R.id.selectionDialogText);
        checkBox = (CheckBox) layout.findViewById(R.id.selectionDialogCheckBox);
        
        bodyView.setText(bodyText);
        
        // Without a check text the checkbox is forced unchecked and hidden, so the user cannot
        // tick it and onClick reports false as the first value.
        if (checkItemText == null) {
        	checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        } else {
        	checkBox.setText(checkItemText);
        }
        
        return dialog;
    }
 
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// When no listener is set, nothing is reported and this method does not call dismiss. The
    	// constant -1 is the value of DialogInterface.BUTTON_POSITIVE, so the negative button
    	// reports false.
    	if (listener != null) {
    		// second value tells whether the positive button was pressed
    		listener.onToggle(checkBox.isChecked(), which == -1);
            dialog.dismiss();
    	}		
    }

}
