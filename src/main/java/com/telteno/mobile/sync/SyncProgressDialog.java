/*
 * Shows and removes a progress dialog found by its tag, for both support FragmentActivity hosts
 * and plain Activity hosts. showDialog first dismisses any dialog with the same tag, then commits
 * a new one through the host's fragment manager, and dismiss looks it up by tag again. For support
 * hosts this class is itself the dialog fragment. The message travels in the arguments bundle,
 * onCreateDialog builds a themed ProgressDialog from it, and cancels reach the stored
 * ProgressCancelListener.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;

import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

public class SyncProgressDialog extends DialogFragment
{
    /**
     * The overload is chosen by the static type: a FragmentActivity held as an Activity reference
     * gets cancelable false, and one typed as FragmentActivity gets true.
     */
    public static void show(Activity activity, String tag, String message, ProgressCancelListener progressListener)
    {
        showDialog(activity, tag, message, progressListener, false);
    }
    
    public static void show(FragmentActivity activity, String tag, String message, ProgressCancelListener progressListener)
    {
        showDialog(activity, tag, message, progressListener, true);
    }
    
    private static void showDialog(Activity activity, String tag, String message, ProgressCancelListener progressListener, boolean cancelable)
    {
        Assert.assertNotNull(activity);
        Assert.assertNotNull(tag);
        Assert.assertNotNull(message);
        
        // A finishing activity gets no dialog; the call only logs.
        if (!activity.isFinishing())
        {
            // Remove a dialog already shown with the same tag
            SyncProgressDialog.dismiss(activity, tag);

            if (activity instanceof FragmentActivity)
            {
                android.support.v4.app.FragmentManager sfm = ((FragmentActivity) activity).getSupportFragmentManager();
                android.support.v4.app.FragmentTransaction transaction = sfm.beginTransaction();
                transaction.addToBackStack(null);
                
                Assert.assertNotNull(message);
                SyncProgressDialog dialog = new SyncProgressDialog();
                dialog.setCancelable(cancelable);
                // The listener is kept only in the field and not in the bundle, so a fragment
                // recreated by the system has none, which onCancel tolerates.
                dialog.cancelListener = progressListener;
                Bundle bundle = new Bundle();
                bundle.putString(MESSAGE_KEY, message);
                dialog.setArguments(bundle);
                
                try 
                {
                    // show commits the transaction. After onSaveInstanceState this throws
                    // IllegalStateException, which is logged, and the dialog is then not shown.
                    dialog.show(transaction, tag);
                }
                catch (IllegalStateException e)
                {
                    Logger.logError(LOG_TAG, "Could not show dialog, actvitiy is past onSaveInstanceState.");
                }
                
                // Running pending transactions at once makes the new fragment findable by tag
                // straight away, so an immediate dismiss with the same tag finds it.
                sfm.executePendingTransactions();
            }
            else
            {
                FragmentManager fm = activity.getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.addToBackStack(null);
                
                // Plain activities use ProgressDialogFragment from the framework fragment classes,
                // built from the same message, listener and cancelable flag.
                android.app.DialogFragment progressDialog = ProgressDialogFragment.newInstance(message, progressListener, cancelable);
                
                try
                {
                    progressDialog.show(ft, tag);
                }
                catch (IllegalStateException e)
                {
                    Logger.logError(LOG_TAG, "Could not show dialog, actvitiy is past onSaveInstanceState.");
                }            
                
                fm.executePendingTransactions();
            }
        }
        else
        {
            Logger.logError(LOG_TAG, "Activity is finishing, not showing the dialog.");
        }
    }

    /**
     * Dismisses the dialog with this tag in the fragment manager that matches the activity type. A
     * missing tag does nothing, and a state exception is logged rather than thrown. The found
     * fragment is cast to a DialogFragment, so the tag must not name another kind of fragment.
     */
    public static void dismiss(Activity activity, String tag)
    {
        Assert.assertNotNull(activity);
        Assert.assertNotNull(tag);
        
        if (activity instanceof FragmentActivity)
        {
            try
            {
                android.support.v4.app.FragmentManager fm;
                fm = ((FragmentActivity) activity).getSupportFragmentManager();

                Fragment dialog = fm.findFragmentByTag(tag);
                if (dialog != null)
                {
                    ((DialogFragment) dialog).dismiss();
                    fm.executePendingTransactions();
                }
            }
            catch (IllegalStateException e)
            {
                Logger.logError(LOG_TAG, e.toString());
            }
        }
        else
        {
            try
            {
                final FragmentManager fm = activity.getFragmentManager();
                android.app.Fragment dialog = fm.findFragmentByTag(tag);
                if (dialog != null)
                {
                    ((android.app.DialogFragment) dialog).dismiss();
                    fm.executePendingTransactions();
                }
            }
            catch (IllegalStateException e)
            {
                Logger.logError(LOG_TAG, e.toString());
            }
        }
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        if (cancelListener != null)
        {
            cancelListener.onCancelled();
        }
        
        super.onCancel(dialog);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Bundle bundle = getArguments(); 
        
        ProgressDialog dialog = new ProgressDialog(new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME));
        // The dialog itself is marked cancelable here; the flag set on the fragment in showDialog
        // is the one DialogFragment applies to it afterwards.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.setMessage(bundle.getString(MESSAGE_KEY));
        
        return dialog;
    }
    
    private static final String LOG_TAG = "SyncProgressDialog";
    private static final String MESSAGE_KEY = "SyncProgressDialog.MESSAGE";
    private ProgressCancelListener cancelListener;
}
