/*
 * Lists the visible files of a directory in a dialog, sorted with FileModifiedComparator and then
 * reversed, with each row showing the file's name and formatted size. onCreate reads the title and
 * path arguments and builds the sorted list. onCreateDialog inflates one row per file and records
 * each row against its file in fileViews; the FileItemClickListener built with this fragment is
 * attached to every row. Cancelling the dialog reports null to the listener.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.ActivityHelper;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class FileListDialogFragment extends DialogFragment {
	
	private static final String tag = FileListDialogFragment.class.getName();
	
	public static final String titleArgument = tag + ".TITLE_ARGUMENT";
	public static final String pathArgument = tag + ".PATH_ARGUMENT";
	
	private String title;
	private File directory;
	private ArrayList<File> files = new ArrayList<File>();
	
	FileSelectionListener listener;
	public final void setListener(FileSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		title = args.getString(titleArgument);
		
		// prepare file list
		directory = new File(args.getString(pathArgument));
		// The path argument must be present, because new File throws NullPointerException on a
		// null string.
		files = ActivityHelper.listVisibleFiles(directory);
		Collections.sort(files, new FileModifiedComparator(this));
		// Reversing inverts the comparator's order; for example, an order of A, B, C is shown as
		// C, B, A.
		Collections.reverse(files);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.file_list_dialog, null);
		
		// Twice the padding dimension is applied to all four sides of each row.
		int padding = getResources().getDimensionPixelSize(R.dimen.PADDING_DIM) * 2;
		
		// fill file list
		LinearLayout view = (LinearLayout) layout.findViewById(R.id.fileListDialogLayout);
		Logger.logDebug("FileListDialogFragment", "Number of files in path: "+files.size());
		int i = 0;
		for (File file : files) {
			View row = inflater.inflate(R.layout.file_list_item, null);
			
			TextView name = (TextView) row.findViewById(R.id.fileListDialogFileName);
			name.setText(file.getName());
			
			TextView size = (TextView) row.findViewById(R.id.fileListDialogFileSize);
			size.setText(FileUtils.formatSize(getActivity(), file.length()));
			
			row.setPadding(padding, padding, padding, padding);
			row.setOnClickListener(itemClickListener);
			// The row-to-file map is how the shared click listener can tell which file a tapped
			// row stands for.
			fileViews.put((View) row, file);

			// i only marks that the first row has been added, so a divider goes before every row
			// except the first; three files give three rows and two dividers.
			if (i == 0)	i = 1;
			else {
				//Create Dividers
				inflater.inflate(R.layout.divider, view, true);
			}
			view.addView(row);
		}
		
		view.requestLayout();
		
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(title)
		.setView(layout)
		.create();
		return dialog;
	}
	
	/**
	 * Field initialisers run when the fragment is constructed, so this map already exists before
	 * onCreateDialog adds rows to it.
	 */
	final HashMap fileViews = new HashMap();
	private final View.OnClickListener itemClickListener = new FileItemClickListener(this);

	// called when anything but a selection is made
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// A null file signals that nothing was chosen; no call is made when no listener is set.
		if (listener != null) listener.onFileChosen(null);
	}

}
