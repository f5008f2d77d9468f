/*
 * Shows a titled list of tappable operations, one row for each distinct string resource id in the
 * arguments, optionally labelled with matching display strings. onCreate reads the title, the id
 * list and the optional string list. onCreateDialog builds one TextView per id, separated by
 * dividers, and records each row against its id in viewIds. The OperationClickListener built with
 * this fragment is attached to every row. The choice listener is static, so all instances share
 * it.
 */
package com.telteno.mobile.sync.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.util.ArrayList;
import java.util.HashMap;

import junit.framework.Assert;

public class OperationSelectionDialogFragment extends DialogFragment {
	/**
	 * These belong to each instance and are read from that instance's arguments.
	 */
	private String title;
	public static final String titleArgument = OperationSelectionDialogFragment.class.getName() + ".TITLE_ARGUMENT";
	public static final String operationStringIdsArgument = OperationSelectionDialogFragment.class.getName() + ".OPERATION_STRING_IDS_ARGUMENT";
	public static final String operationStringsArgument = OperationSelectionDialogFragment.class.getName() + ".OPERATION_STRINGS_ARGUMENT";
	
	/**
	 * The field is static, so one listener is shared by every instance and outlives a recreated
	 * fragment.
	 */
	static OperationChoiceListener listener = null;
	public static void setListener(OperationChoiceListener newlistener) {
		listener = newlistener;
	}
	
	private ArrayList<Integer> operationStringIds = new ArrayList<Integer>();
	private ArrayList<String> operationStrings = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 0 is DialogFragment.STYLE_NORMAL, used here together with the dialog theme.
        setStyle(0, R.style.DIALOG_THEME);
		Bundle args = getArguments();
		
		title = args.getString(titleArgument);
		
		// The id list must be supplied, because onCreateDialog iterates it without a null check.
		operationStringIds = args.getIntegerArrayList(operationStringIdsArgument);
		operationStrings = args.getStringArrayList(operationStringsArgument);
		// When both lists are given they must be the same length, because each display string is
		// looked up by its id's index.
		if (operationStrings != null && operationStringIds != null) {
			Assert.assertTrue(operationStringIds.size() == operationStrings.size());
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
		View layout = LayoutInflater.from(context).inflate(R.layout.selection_dialog, null);
		
		int padding = getResources().getDimensionPixelSize(R.dimen.PADDING_DIM) * 2;
		// fill selection list
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout view = (LinearLayout) layout.findViewById(R.id.selectionDialogLayout);
		
		int i = 0;
		viewIds.clear();
		for (int index = 0; index < operationStringIds.size(); index++) {
			Integer textId = operationStringIds.get(index);
			// An id that is already mapped gets no second row. With ids [5, 7, 5], only two rows
			// appear and the third entry's display string is never shown.
			if (!viewIds.containsValue(textId)) {
				TextView text = new TextView(context, null, R.style.DIALOG_THEME);
				text.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT));
				// A display string at the same index takes precedence; without the string list,
				// the id is resolved with getString.
				if (operationStrings != null) {
					text.setText(operationStrings.get(index));
				} else {
					text.setText(getString(textId));
				}
				text.setBackgroundDrawable(getResources().getDrawable(R.drawable.action_item_background_selector));
	
				text.setPadding(padding, padding, padding, padding);
				text.setOnClickListener(itemClickListener);
				viewIds.put((View) text, textId);
				// i only marks that the first row exists, so a divider precedes every row except
				// the first.
				if (i == 0)	i = 1;
				else {
					//Create Dividers
					inflater.inflate(R.layout.divider, view, true);
				}
				view.addView(text);
			}
		}
		
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setView(layout)
		.create();
		return dialog;
	}

	/**
	 * Maps each row view to its string id for the click listener. It is cleared at the
	 * start of each onCreateDialog call, so a recreated dialog maps its own rows.
	 */
	final HashMap<View,Integer> viewIds = new HashMap<View,Integer>();
	/**
	 * A single listener instance is attached to every row, so it must tell rows apart through
	 * viewIds.
	 */
	private final View.OnClickListener itemClickListener = new OperationClickListener(this);
}
