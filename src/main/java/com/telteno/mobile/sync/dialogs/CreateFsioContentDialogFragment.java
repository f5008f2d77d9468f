/*
 * Builds a dialog in which the user types a name for a new folder, collection, group space or
 * add-to-collection target, and checks that name against length limits and naming rules. The
 * TargetKind given to the constructor picks the title, button labels, hint and maximum input
 * length. onSaveInstanceState stores that kind, and onCreateDialog restores it when the fragment
 * is recreated through the no-argument constructor. validateName writes its error message into the
 * errorText view that onCreateDialog looks up. The result listener is static, so every instance
 * shares one listener.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.DeviceNameValidator;

import junit.framework.Assert;

public class CreateFsioContentDialogFragment extends DialogFragment implements android.content.DialogInterface.OnClickListener {
	static TextResultListener listener;
	TextView errorText;
	EditText nameEditText;
	TargetKind type = null;

	/**
	* Hide the soft keyboard and close the dialog.
	*/
	static void hideKeyboardAndDismiss(AlertDialog dialog) {
		((InputMethodManager) SyncApplication.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The focused view's window token is read before dismissing. If the dialog has no focused
		// view, getCurrentFocus() returns null and the call above throws before the dialog is
		// dismissed.
		dialog.dismiss();
	}

	/**
	* Check the entered name. Shows the error text and returns false if the name is not accepted.
	*/
	static boolean validateName(CreateFsioContentDialogFragment fragment, String name) {
		// A null name leaves this false, and the method returns without showing any message.
		boolean valid = false;
		if (name != null) {
			FragmentActivity activity = fragment.getActivity();
			int minLength;
			// Any kind other than FOLDER, including GROUPSPACE and ADD_TO_COLLECTION, uses the
			// collection limits and messages.
			if (fragment.type.equals(TargetKind.FOLDER)) {
				minLength = fragment.getActivity().getResources().getInteger(R.integer.MIN_FOLDER_NAME_LENGTH);
			} else {
				minLength = fragment.getActivity().getResources().getInteger(R.integer.MIN_COLLECTION_NAME_LENGTH);
			}
			int maxLength;
			if (fragment.type.equals(TargetKind.FOLDER)) {
				maxLength = fragment.getActivity().getResources().getInteger(R.integer.MAX_FOLDER_NAME_LENGTH);
			} else {
				maxLength = fragment.getActivity().getResources().getInteger(R.integer.MAX_COLLECTION_NAME_LENGTH);
			}
			boolean isFolder = fragment.type.equals(TargetKind.FOLDER);
			String error;
			// The checks run in order and the first failure sets the message: too short, too long,
			// illegal characters, then ignored suffix or reserved name. For example, if the folder
			// minimum were 3, a two-letter folder name would get the too-short message formatted
			// with 3.
			if (name.length() < minLength) {
				if (isFolder) {
					error = String.format(activity.getString(R.string.ERROR_FOLDER_NAME_LENGTH_TOO_SHORT_LABEL),
							Integer.valueOf(minLength));
				} else {
					error = String.format(activity.getString(R.string.ERROR_COLLECTION_NAME_LENGTH_TOO_SHORT_LABEL),
							Integer.valueOf(minLength));
				}
			} else if (name.length() > maxLength) {
				if (isFolder) {
					error = String.format(activity.getString(R.string.ERROR_FOLDER_NAME_LENGTH_TOO_LONG_LABEL),
							Integer.valueOf(maxLength));
				} else {
					error = String.format(activity.getString(R.string.ERROR_COLLECTION_NAME_TOO_LONG),
							Integer.valueOf(maxLength));
				}
			} else if (DeviceNameValidator.containsIllegalChar(name)) {
				if (isFolder) {
					error = activity.getString(R.string.ERROR_FOLDER_NAME_ILLEGAL_CHARACTERS_LABEL);
				} else {
					error = activity.getString(R.string.ERROR_COLLECTION_NAME_ILLEGAL_CHARACTERS_LABEL);
				}
			} else if (!DeviceNameValidator.hasIgnoredSuffix(name) && !DeviceNameValidator.isReservedName(name)) {
				error = null;
			} else if (isFolder) {
				error = activity.getString(R.string.ERROR_FOLDER_NAME_ILLEGAL_WORDS_LABEL);
			} else {
				error = activity.getString(R.string.ERROR_COLLECTION_NAME_ILLEGAL_WORDS_LABEL);
			}
			// If errorText is still null because onCreateDialog has not run, the name is rejected
			// but no message is shown.
			if (error != null) {
				if (fragment.errorText != null) {
					fragment.errorText.setText(error);
					fragment.errorText.setVisibility(error != null ? View.VISIBLE : View.GONE);
				}
			} else {
				valid = true;
			}
		}
		return valid;
	}

	/**
	* Create content dialog
	* @param type: Recive TargetKind to know what is being created. (Collection, Folder,...)
	*/
	public CreateFsioContentDialogFragment(TargetKind type) {
		super();
		// The kind lives only in this field and in the saved state, not in the arguments bundle.
		this.type = type;
	}
	
    /**
    * Recreate Dialog if it was destroyed.
    */
	public CreateFsioContentDialogFragment() {
		super();
	}

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        
        // onCreateDialog checks this same key to restore the kind, because the no-argument
        // constructor leaves type null.
        out.putSerializable("create_fsio_content_dialog_type", type);//Variable added it to bundle out to recover state later.
    }
	
    /**
    * Set to Activity listener.
    */
	public static void setListener(TextResultListener newlistener) {
		// The field is static, so setting it replaces the listener for every instance of this
		// dialog.
		listener = newlistener;
	}

	/**
    * Create the dialog. The kind of dialog (group, folder or collection) depends on the TargetKind.
    */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog container_dialog = null;
		
		//Restore TargetKind from bundle if nessecery.
		if (savedInstanceState!=null && savedInstanceState.containsKey("create_fsio_content_dialog_type")) {
			type = (TargetKind) savedInstanceState.getSerializable("create_fsio_content_dialog_type");
        }
		
		Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.create_container_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        // type must be non-null here, because a switch on a null enum throws NullPointerException.
        // That happens if the no-argument constructor was used and there is no saved state.
        switch (type) {
		case COLLECTION:
			container_dialog = builder.setView(layout)
            .setPositiveButton(R.string.ACTION_CREATE_COLLECTION_CONFIRM_TITLE, this)
            .setNegativeButton(R.string.CANCEL_ITEM_TITLE, this)
            .setTitle(R.string.ACTION_CREATE_COLLECTION)
            .create();           
			break;

		case FOLDER:
			container_dialog = builder.setView(layout)
            .setPositiveButton(R.string.ACTION_CREATE_FOLDER_CONFIRM_TITLE, this)
            .setNegativeButton(R.string.CANCEL_ITEM_TITLE, this)
            .setTitle(R.string.CREATE_FOLDER_TITLE_ANDROID)
            .create();        
			break;
		case ADD_TO_COLLECTION:
			container_dialog = builder.setView(layout)
            .setPositiveButton(R.string.ACTION_CREATE_COLLECTION_CONFIRM_TITLE, this)
            .setNegativeButton(R.string.CANCEL_ITEM_LABEL, this)
            .setTitle(R.string.ACTION_ADD_TO_NEW_COLLECTION_TITLE_ANDROID)
            .create();          
			break;
		case GROUPSPACE:
			container_dialog = builder.setView(layout)
            .setPositiveButton("Create group space", this)
            .setNegativeButton(R.string.CANCEL_ITEM_TITLE, this)
            .setTitle("Create Group space")
            .create();        		     
			break;
		default:
			// Assert.fail throws, so an unhandled kind stops here and never reaches the null
			// dialog below.
			Assert.fail("Unknown container type");
			break;
		}

        // Only touches outside are blocked here; the dialog can still be cancelled in other ways.
        container_dialog.setCanceledOnTouchOutside(false);
        container_dialog.setOnShowListener(new FsioDialogShowListener(this, container_dialog));
        
        nameEditText = (EditText) layout.findViewById(R.id.createContainerName); 
        int MaxLength;
        // GROUPSPACE and ADD_TO_COLLECTION share the collection hint and length limit, which
        // matches the limits validateName applies to them.
        switch (type) {
		case COLLECTION:
		case GROUPSPACE:
		case ADD_TO_COLLECTION:
			nameEditText.setHint(R.string.NEW_COLLECTION_PLACEHOLDER_TITLE);		
			MaxLength = layout.getResources().getInteger(R.integer.MAX_COLLECTION_NAME_LENGTH);   
			break;
		case FOLDER:
			nameEditText.setHint(R.string.NEW_FOLDER_PLACEHOLDER_TITLE);	
			MaxLength = layout.getResources().getInteger(R.integer.MAX_FOLDER_NAME_LENGTH);    
			break;      
		default:
			Assert.fail("Unknown container type");
			return null;
		}
        // The filter caps typed input at the maximum for this kind; with a limit of 40, a 41st
        // character is not accepted.
        nameEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(MaxLength)});      
        // errorText is assigned last, and validateName shows no message until this assignment has
        // run.
        errorText = (TextView) layout.findViewById(R.id.createContainerErrorText);  
        
        return container_dialog;
	}

	/**
    * Listener for the dialog. Button ok and cancel  
    */
	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
