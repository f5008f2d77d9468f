/*
 * Handles a tap on the About screen that starts or stops diagnostic logging by showing one of
 * three confirmation dialogs. Each dialog is a LogRecordDialogFragment stored in the activity's
 * deleteLogsDialog field and shown under the shared tag LOG_CONFIRMATION_DIALOG_KEY. Every path
 * first dismisses whatever dialog that field already holds, so at most one of these prompts is up
 * at a time. Each dialog's result goes to a callback object that is given this listener rather
 * than the activity.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.view.View;

import com.telteno.mobile.sync.dialogs.LogRecordDialogFragment;
import com.telteno.mobile.sync.util.Logger;

final class AboutClickListener implements View.OnClickListener {

	final AboutActivity activity;
	
	AboutClickListener(AboutActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public void onClick(View v)
    {
		
	    // nextLogState inverts the current flag, so it is true when logging is off and about to be
	    // started.
	    boolean nextLogState = !Logger.isLoggingEnabled();
	    Logger.logDebug("AboutActivity", "next logState:" + nextLogState);
	    // Both operands test for logging being off, so the first branch starts diagnostics and the
	    // else branch stops them.
	    if(nextLogState || !Logger.isLoggingEnabled())
	    {
        	// When starting and log files from earlier runs remain, the user is first asked
        	// whether to delete them; with no files the record prompt is shown directly.
        	if(Logger.listLogFiles().size() > 0)
        	{
        		// dismiss old dialog
        		this.activity.dismissDeleteLogsDialog();
            
        		// show confirmation dialog
        		this.activity.deleteLogsDialog = new LogRecordDialogFragment();
        		this.activity.deleteLogsDialog.setCallback(new DialogResultListener(this));
            
        		Bundle dialogParams = new Bundle();
        		dialogParams.putString(LogRecordDialogFragment.TITLE_ARG, this.activity.getString(R.string.DELETE_OLD_LOGS_TITLE_ANDROID));
        		// The localized label is a format string filled with the total size reported by
        		// Logger.getLogFilesSize().
        		String label = String.format(this.activity.getString(R.string.DELETE_LOGS_LABEL_ANDROID), Logger.getLogFilesSize());
        		dialogParams.putString(LogRecordDialogFragment.BODY_TEXT_ARG, label);
        		dialogParams.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, this.activity.getString(R.string.YES));
        		dialogParams.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, this.activity.getString(R.string.NO));
        		this.activity.deleteLogsDialog.setArguments(dialogParams);
        		this.activity.deleteLogsDialog.show(this.activity.getFragmentManager(), AboutActivity.LOG_CONFIRMATION_DIALOG_KEY);
        	}
        	else
        	{
        		this.showRecordDiagnosticsDialog();
        	}
	    }
	    else
	    {
	    	// dismiss old dialog
    		this.activity.dismissDeleteLogsDialog();
        
    		// show diagnostics stopped dialog
    		this.activity.deleteLogsDialog = new LogRecordDialogFragment();
    		// Stopping branch: the positive button offers to send the logs, the negative one is a
    		// plain OK, and SyncToggleCallback receives the choice.
    		this.activity.deleteLogsDialog.setCallback(new SyncToggleCallback(this));
    		
    		Bundle dialogParams = new Bundle();
    		dialogParams.putString(LogRecordDialogFragment.TITLE_ARG, this.activity.getString(R.string.RECORD_DIAGNOSTICS_STOPPED_TITLE_ANDROID));
    		dialogParams.putString(LogRecordDialogFragment.BODY_TEXT_ARG, this.activity.getString(R.string.RECORD_DIAGNOSTICS_STOPPED_LABEL_ANDROID));
    		dialogParams.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, this.activity.getString(R.string.SEND_LOGS_BUTTON_LABEL_ANDROID));
    		dialogParams.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, this.activity.getString(R.string.OK));
    		this.activity.deleteLogsDialog.setArguments(dialogParams);
    		this.activity.deleteLogsDialog.show(this.activity.getFragmentManager(), AboutActivity.LOG_CONFIRMATION_DIALOG_KEY);
	    }
	    
    }
	
	/**
	 * Shows the prompt to start recording diagnostics, with OK and cancel buttons, replacing any
	 * dialog the activity still holds. onClick calls it when no old log files exist. It is
	 * package-visible, so other classes in this package can also call it.
	 */
	void showRecordDiagnosticsDialog()
	{
		// dismiss old dialog
		this.activity.dismissDeleteLogsDialog();
	    
		// show confirmation dialog
		this.activity.deleteLogsDialog = new LogRecordDialogFragment();
		// The callback gets this listener, not the activity, so it can reach both the activity and
		// this method.
		this.activity.deleteLogsDialog.setCallback(new SettingsDialogResultListener(this));
	    	
		Bundle dialogParams = new Bundle();
		dialogParams.putString(LogRecordDialogFragment.TITLE_ARG, this.activity.getString(R.string.RECORD_DIAGNOSTICS_TITLE_ANDROID));
		dialogParams.putString(LogRecordDialogFragment.BODY_TEXT_ARG, this.activity.getString(R.string.RECORD_DIAGNOSTICS_LABEL_ANDROID));
		dialogParams.putString(LogRecordDialogFragment.POSITIVE_BUTTON_ARG, this.activity.getString(R.string.OK));
		dialogParams.putString(LogRecordDialogFragment.NEGATIVE_BUTTON_ARG, this.activity.getString(R.string.CANCEL_ITEM_LABEL));
		this.activity.deleteLogsDialog.setArguments(dialogParams);
		this.activity.deleteLogsDialog.show(this.activity.getFragmentManager(), AboutActivity.LOG_CONFIRMATION_DIALOG_KEY);
	}
}
