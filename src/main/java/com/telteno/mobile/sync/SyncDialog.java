/*
 * Builds and shows the app's dialogs as DialogFragments. Each static show method checks its
 * inputs, then packs the dialog kind, texts, icon, checkbox settings and result receiver into an
 * argument Bundle through createDialogFragment, and shows the fragment under a caller tag.
 * onCreateDialog later turns that Bundle into an AlertDialog or ProgressDialog.
 * onSaveInstanceState copies the Bundle into the saved state, so a recreated fragment rebuilds the
 * same dialog. Button and cancel events reach the caller through the ResultReceiver stored in the
 * Bundle, which the nested receiver classes decode. The static currentArguments is shared by every
 * instance and holds whatever Bundle was written to it last.
 */
package com.telteno.mobile.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import junit.framework.Assert;

/**
 * SyncDialog acts as a static factory of dialogs/progress dialogs.
 */
public final class SyncDialog extends DialogFragment {
    /** Dialog message string. Mandatory. */
    private static final String DIALOG_MESSAGE = "SyncDialogFragment.Msg";
    /** Dialog style. Mandatory. */
    private static final String DIALOG_STYLE = "SyncDialogFragment.Style";
    /** Dialog title. */
    private static final String DIALOG_TITLE = "SyncDialogFragment.Title";
    /** Dialog positive button string. Optional. */
    private static final String DIALOG_POSITIVE_BTN = "SyncDialogFragment.PositiveBtn";
    /** Dialog negative button string. Optional. */
    private static final String DIALOG_NEGATIVE_BTN = "SyncDialogFragment.NegativeBtn";
    /** Dialog neutral button string. Optional. */
    private static final String DIALOG_NEUTRAL_BTN = "SyncDialogFragment.NeutralBtn";
    /** Dialogs default edit text. Optional. */
    private static final String DIALOG_DEFAULT_EDIT_TXT = "SyncDialogFragment.DefaultEditTxt";
    /** Dialog icon resource id. Optional. */
    private static final String DIALOG_ICON = "SyncDialogFragment.Icon";
    /** Receiver of the dialog results. Optional. */
    private static final String DIALOG_STATE_LISTENER = "SyncDialogFragment.ResultReceiver";
    
    /**
     * Shared by all instances rather than kept per dialog. The constructor, showProgress,
     * showSpinner and onCreateDialog each overwrite it, and onCreateDialog reads its branch values
     * from it right after assigning it.
     */
    private static Bundle currentArguments;
    
    /** IDs for progress dialog parcel. */
    private static final String DIALOG_PROGRESS_CURRENT = "SyncDialogFragment.progress.current";
    private static final String DIALOG_PROGRESS_TOTAL = "SyncDialogFragment.progress.max";
    private static final String DIALOG_PROGRESS_NUMBERFORMAT = "SyncDialogFragment.progress.numberformat";
    
    /**
     * Argument keys for the optional checkbox: whether to show it, its label, and the
     * ClientPreferences key whose flag sets its initial checked state.
     */
    private static final String CHECKBOX = "CHECKBOX";
    private static final String CHECKBOX_TEXT = "CHECKBOX_TEXT";
    private static final String CHECKBOX_VALUE_PROPERTY = "CHECKBOX_VALUE_PROPERTY";
    
    /**
     * The framework needs this public no-argument form to recreate the fragment after a restart;
     * the dialog's real content arrives later through setArguments or the saved state.
     */
    public SyncDialog() {
            /* Empty constructor is required for DialogFragment */
        currentArguments = getArguments();
    }

    /**
     * Shows error dialog with predefined stylings (name and icon).
     */
    public static void showMessage(final Activity pActivity, final String pTag, final String pMessage) {
        // Passes a null receiver, so onCancel has no one to notify for this dialog.
        showMessageWithReceiver(pActivity, pTag, pMessage, null);
    }

    /**
     * Shows error dialog with predefined stylings (name and icon).
     */
    public static void showMessageWithReceiver(final Activity pActivity, final String pTag, final String pMessage,
            ResultReceiver pResultReceiver) {
        // These junit checks throw AssertionFailedError at run time on null input, unlike Java
        // assert statements, so a missing activity, tag or message fails before any dialog is
        // built.
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMessage);
        final Resources myResources = pActivity.getResources();
        // The single button's text goes in the neutral slot, because the ONE_BUTTON_DLG branch of
        // onCreateDialog reads only DIALOG_NEUTRAL_BTN; the positive and negative slots are left
        // empty.
        final SyncDialog dFragment = createDialogFragment(DialogType.ONE_BUTTON_DLG, myResources
                .getString(R.string.PRODUCT_NAME_LONG), pMessage, "", "",
                myResources.getString(android.R.string.ok), "", R.drawable.ic_warning,
                false, null, null, pResultReceiver);
        // show commits a fragment transaction, which the FragmentManager rejects with
        // IllegalStateException once the activity has saved its state; the dialog is then dropped
        // with only a log line.
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }

    /**
     * Shows error dialog with a custom title and the warning icon.
     */
    public static void showMessageWithTitle(final Activity pActivity, final String pTag, final String pTitle, final String pMessage,
            ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMessage);
        final Resources myResources = pActivity.getResources();
        // Same as showMessageWithReceiver but with the caller's title; pTitle is not checked for
        // null and is stored as given.
        final SyncDialog dFragment = createDialogFragment(DialogType.ONE_BUTTON_DLG, pTitle,
                pMessage, "", "", myResources.getString(android.R.string.ok), "", R.drawable.ic_warning, false,
                null, null, pResultReceiver);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }
    
    /**
     * Shows error dialog with a custom title and an OK button.
     */
    public static void showMessageOk(final String pTitle, final Activity pActivity, final String pTag, final String pMessage) {
        // Takes the button text from the application context's resources and attaches no receiver.
        SyncDialog.showOneButtonWithTag(pTitle, pActivity, pTag, pMessage,
                SyncApplication.getAppContext().getResources().getString(R.string.OK), null);
    }
    
    /**
     * Shows error dialog with custom title
     */
    public static void showOneButtonWithTag(final String pTitle, final Activity pActivity, final String pTag, 
            final String pMsg, final String pOKText, final ResultReceiver pListener) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMsg);
        Assert.assertNotNull(pOKText);
        // Empty strings rather than null are passed for the checkbox text and key; neither is
        // read, because the checkbox flag is false.
        SyncDialog dFragment = SyncDialog.createDialogFragment(
                DialogType.ONE_BUTTON_DLG,
                pTitle, pMsg, "", "", pOKText, "", R.drawable.ic_warning, false, "", "", pListener);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }
    
    /**
     * Shows a message dialog with a checkbox bound to a preference flag.
     */
    public static void showMessageWithButtonText(final Activity pActivity, final String pTag,
            final String pTitle, final String pMessage, final String pCheckboxText, final String pCheckboxPrefsPropertyKey, final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMessage);
        final Resources myResources = pActivity.getResources();
        // Icon 0 means no icon. The true checkbox flag sends onCreateDialog into its checkbox
        // branch, which takes precedence over the ONE_BUTTON_DLG style stored here.
        final SyncDialog dFragment = createDialogFragment(DialogType.ONE_BUTTON_DLG, pTitle,
                pMessage, "", "", myResources.getString(android.R.string.ok), "", 
                0, true, pCheckboxText, pCheckboxPrefsPropertyKey, pResultReceiver);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }
    
    /**
     * Shows a message dialog.
     * If it fails to show, will wrap dialog into an activity.
     */
    public static void showMessageOrActivity(final Activity pActivity, final String pTag, 
            final String pTitle, final String pMessage, final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMessage);
        final Resources myResources = pActivity.getResources();
        // Falls back to the product name when no title is given; the same heading is reused for
        // the activity fallback below.
        final String heading;
        if (pTitle != null) {
            heading = pTitle;
        } else {
            heading = myResources.getString(R.string.PRODUCT_NAME_LONG);
        }
        final SyncDialog dFragment = createDialogFragment(DialogType.ONE_BUTTON_DLG, heading,
                pMessage, "", "", myResources.getString(android.R.string.ok), "", 0, false, 
                null, null, pResultReceiver);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState, wrap to an activity");
            // Let's wrap the dialog into an activity, unless the message text is empty
            if (!pMessage.equals("") && !(pActivity instanceof DialogActivity)) {
                // Skipping the launch when pActivity is itself a DialogActivity keeps a failed
                // show there from opening yet another DialogActivity.
                final Intent myIntent = DialogActivity.createNotificationIntent(pActivity, heading, pMessage, null, null, 0);
                pActivity.startActivity(myIntent);
            }
        }
    }
    
    /**
     * Title, both button texts and the receiver are all required here. TWO_BUTTON_DLG reads only
     * the positive and negative slots, so the neutral slot stays empty.
     */
    public static void showTwoButtonDialog(final Activity pActivity, final String pTag, 
            final String pTitle, final String pMessage, final String pPositiveBtn, final String pNegativeBtn, 
            final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pTitle);
        Assert.assertNotNull(pMessage);
        Assert.assertNotNull(pPositiveBtn);
        Assert.assertNotNull(pNegativeBtn);
        Assert.assertNotNull(pResultReceiver);
        
        final SyncDialog dFragment = createDialogFragment(DialogType.TWO_BUTTON_DLG, pTitle, pMessage, pPositiveBtn, pNegativeBtn, 
                "", "", 0, false, null, null, pResultReceiver);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }
    
    /**
     * Like showTwoButtonDialog but with one button in the neutral slot; the receiver may be null
     * and no icon is set.
     */
    public static void showOneButtonDialog(final Activity pActivity, final String pTag, 
            final String pTitle, final String pMessage, final String pButtonText, 
            final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pTitle);
        Assert.assertNotNull(pMessage);
        Assert.assertNotNull(pButtonText);
        
        final SyncDialog dFragment = createDialogFragment(DialogType.ONE_BUTTON_DLG, pTitle, pMessage, 
            "", "", pButtonText, "", 0, false, null, null, pResultReceiver);
        try {
            dFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }
    
    /**
     * Progress dialog with no title and no number format, and a Cancel label for the neutral
     * button; that button only appears when pResultReceiver is not null.
     */
    public static void showProgressDefaults(final Activity pActivity, final String pTag,
            final String pMessage, final int pProgress, final int pMax, final ResultReceiver pResultReceiver) {

        showProgress(pActivity, pTag, null, pMessage, null, pActivity.getString(R.string.CANCEL_ITEM_LABEL), 
                pProgress, pMax, pResultReceiver);
    }

    /**
     * Meant to be called repeatedly with the same tag. The first call creates and shows the
     * dialog, and later calls find it by tag and only update max, progress and format. For
     * example, calling with 10 of 50 and then 20 of 50 builds one dialog and moves its bar from 10
     * to 20.
     */
    public static void showProgress(final Activity pActivity, final String pTag,
            final String pTitle, final String pMessage, final String pNumberFormat, final String pNeutralBtn, 
            final int pProgress, final int pMax, final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMessage);
        
        DialogFragment dFragment;
        Logger.logDebug("SyncDialog", String.format("showProgress: pTag:%s, pProgress:%d, pMax:%s", pTag, pProgress, pMax));

        // Use the old one or create a new one
        dFragment = (DialogFragment) pActivity.getFragmentManager().findFragmentByTag(pTag);
        // A fragment found by tag but without a built dialog is replaced by a fresh one under the
        // same tag.
        if (dFragment == null || dFragment.getDialog() == null) {
            Logger.logDebug("SyncDialog", "showProgress: Creating new dialog instance.");
            final Resources myResources = pActivity.getResources();
            // The OK text fills the positive slot, but the PROGRESS_DLG branch only adds a neutral
            // button, so pNeutralBtn is the only button text that can appear.
            dFragment = createDialogFragment(DialogType.PROGRESS_DLG, pTitle, pMessage,
                myResources.getString(android.R.string.ok), "", pNeutralBtn, "", 0, false, null, null, pResultReceiver);
            
            // The progress values go into the same Bundle that createDialogFragment set, so
            // onCreateDialog can read the starting progress and max when it builds the
            // ProgressDialog.
            final Bundle myBundle = dFragment.getArguments();
            myBundle.putString(DIALOG_PROGRESS_NUMBERFORMAT, pNumberFormat);
            myBundle.putInt(DIALOG_PROGRESS_CURRENT, pProgress);
            myBundle.putInt(DIALOG_PROGRESS_TOTAL, pMax);
            currentArguments = myBundle;
            dFragment.setArguments(currentArguments);

            try {
                dFragment.show(pActivity.getFragmentManager(), pTag);
                // Runs the show transaction at once, so the lookup below can find the newly added
                // fragment instead of null.
                pActivity.getFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                Logger.logVerbose("SyncDialog", "Tried to display progress dialog past fragments onSaveInstanceState");
            }
            
            // Retrieve the newly created instance
            dFragment = (DialogFragment) pActivity.getFragmentManager().findFragmentByTag(pTag);                
        }
        // dFragment can still be null here if show failed with IllegalStateException, in which
        // case nothing is updated.
        if (dFragment != null) {
            Logger.logDebug("SyncDialog", "showProgress: Updating previous dialog instance.");
            final ProgressDialog myProgressDialog = (ProgressDialog) dFragment.getDialog();
            if (myProgressDialog != null) {
                // Max is set before progress because the bar clamps progress to its current max:
                // with an old max of 100, calling setProgress(150) before setMax(200) would leave
                // the bar at 100.
                myProgressDialog.setMax(pMax);
                myProgressDialog.setProgress(pProgress);
            }
            // Number format is supported from API level 11 upwards.
            if (myProgressDialog != null && pNumberFormat != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myProgressDialog.setProgressNumberFormat(pNumberFormat);
            }
            // Keeps the fragment's arguments current so a saved and restored dialog reopens at the
            // latest progress, e.g. 40 of 100 rather than the first value.
            final Bundle myFragmentArgs = dFragment.getArguments();
            myFragmentArgs.putString(DIALOG_PROGRESS_NUMBERFORMAT, pNumberFormat);
            myFragmentArgs.putInt(DIALOG_PROGRESS_CURRENT, pProgress);
            myFragmentArgs.putInt(DIALOG_PROGRESS_TOTAL, pMax);
        }
    }

    /**
     * Shows an indeterminate spinner under pTag. If a spinner with a built dialog already exists,
     * it only sets that one indeterminate again, and it keeps its first message. pMessage is
     * checked only on the creation path, by createDialogFragment.
     */
    public static void showSpinner(final Activity pActivity, final String pTag, final String pMessage) {
        
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);

        DialogFragment dFragment;

        // Use the old one or create a new one
        dFragment = (DialogFragment) pActivity.getFragmentManager().findFragmentByTag(pTag);
        // getDialog() is null before the fragment has built its dialog; show() below is executed at
        // once, so a fragment found here has already built it.
        if (dFragment == null || dFragment.getDialog() == null) {
            final Resources myResources = pActivity.getResources();
            dFragment = createDialogFragment(DialogType.SPINNER_DLG, myResources
                    .getString(R.string.PRODUCT_NAME_LONG), pMessage,
                    myResources.getString(android.R.string.ok), "", "", "", 0, false, null, null, null);
            final Bundle myBundle = dFragment.getArguments();
            // Overwrites the empty neutral text in the fragment's own Bundle; the SPINNER_DLG
            // branch uses this text for its negative button.
            myBundle.putString(DIALOG_NEUTRAL_BTN, pActivity.getString(R.string.CANCEL_ITEM_LABEL));
            currentArguments = myBundle;
            
            try {
                dFragment.show(pActivity.getFragmentManager(), pTag);
                // Runs the transaction at once, so a repeated call with the same tag finds this
                // fragment instead of adding a second one.
                pActivity.getFragmentManager().executePendingTransactions();
            } catch (IllegalStateException e) {
                Logger.logVerbose("SyncDialog", "Tried to display spinner dialog past fragments onSaveInstanceState");
            }
        } else {
            ((ProgressDialog) dFragment.getDialog()).setIndeterminate(true);
        }
    }
    
    /**
     * Yes goes to the positive slot and No to the negative slot of a TWO_BUTTON_DLG titled with
     * the product name and showing the warning icon.
     */
    public static void showYesNoDialog(final Activity pActivity, final String pTag, final String pMsg, 
            final ResultReceiver pResultReceiver) {
        Assert.assertNotNull(pActivity);
        Assert.assertNotNull(pTag);
        Assert.assertNotNull(pMsg);
        
        final Resources myResources = pActivity.getResources();
        final SyncDialog myFragment = createDialogFragment(DialogType.TWO_BUTTON_DLG,
                myResources.getString(R.string.PRODUCT_NAME_LONG), pMsg,
                myResources.getString(R.string.YES), 
                myResources.getString(R.string.NO), "", "",
                R.drawable.ic_warning, false, null, null, pResultReceiver);
        
        try {
            myFragment.show(pActivity.getFragmentManager(), pTag);
        } catch (IllegalStateException e) {
            Logger.logVerbose("SyncDialog", "Tried to display dialog past fragments onSaveInstanceState");
        }
    }

    /**
     * Creates a dialog fragment whose arguments describe the dialog.
     * 
     * @param pMsg
     *            Mandatory.
     * 
     * @return fragment Use Fragmentmanager.add or show.
     */
    private static SyncDialog createDialogFragment(final DialogType pDialogType, 
            final String pTitle, final String pMsg, final String pPositiveBtn, final String pNegativeBtn, 
            final String pNeutralBtn, final String pDefaultEditTxt, final int iIcon, final boolean pUseCheckbox, 
            final String pCheckboxText, final String pCheckboxPrefsPropertyKey, final ResultReceiver pResultReceiver) {
        // Only the message is required. Every other value is stored as given, nulls included, and
        // the branch of onCreateDialog chosen by the style decides which keys are read.
        Assert.assertNotNull(pMsg);
        final SyncDialog fragment = new SyncDialog();
        final Bundle myArgs = new Bundle();
        // The style is kept as the enum ordinal, and onCreateDialog compares ordinals, so the
        // stored number means whichever DialogType constant sits at that position in declaration
        // order.
        myArgs.putInt(DIALOG_STYLE, pDialogType.ordinal());
        myArgs.putString(DIALOG_TITLE, pTitle);
        myArgs.putString(DIALOG_MESSAGE, pMsg);
        myArgs.putString(DIALOG_POSITIVE_BTN, pPositiveBtn);
        myArgs.putString(DIALOG_NEGATIVE_BTN, pNegativeBtn);
        myArgs.putString(DIALOG_NEUTRAL_BTN, pNeutralBtn);
        myArgs.putString(DIALOG_DEFAULT_EDIT_TXT, pDefaultEditTxt);
        myArgs.putBoolean(CHECKBOX, pUseCheckbox);
        myArgs.putString(CHECKBOX_TEXT, pCheckboxText);
        myArgs.putString(CHECKBOX_VALUE_PROPERTY, pCheckboxPrefsPropertyKey);
        // icon is optional
        myArgs.putInt(DIALOG_ICON, iIcon);
        // Stored as a Parcelable so it travels with the other arguments into the saved state;
        // onCreateDialog and onCancel both read it back from here.
        myArgs.putParcelable(DIALOG_STATE_LISTENER, pResultReceiver);

        fragment.setArguments(myArgs);
        // Marks the fragment non-cancelable; DialogFragment passes this flag on to the dialog it
        // shows.
        fragment.setCancelable(false);
        return fragment;
    }

    /**
     * Rebuilds the dialog from the Bundle alone, so it gives the same result on first show and
     * after recreation. The checkbox flag is tested first, then DIALOG_STYLE picks one of five
     * branches.
     */
    @Override
    public Dialog onCreateDialog(Bundle pSavedInstanceState) {        
        
        Dialog myDialog;
        // Make sure we always have the dialog styling regardless of which activity shows it
        final ContextThemeWrapper myActivity = new ContextThemeWrapper(getActivity(), R.style.DIALOG_THEME);
        // A non-null saved state holds the copy of the arguments written by onSaveInstanceState,
        // so it is read in their place.
        if (pSavedInstanceState != null) {
            currentArguments = pSavedInstanceState;
        } else {
            currentArguments = getArguments();
        }
        // A Response answers with the activity that shows its dialog.
        final Object myReceiver = currentArguments.getParcelable(DIALOG_STATE_LISTENER);
        // The cast to FragmentActivity means a Response receiver needs a host activity of that
        // type; the receiver gets the activity that is current when the dialog is built or
        // rebuilt.
        if (myReceiver instanceof Response) {
            ((Response) myReceiver).activity = (FragmentActivity) getActivity();
        }

        Drawable myIcon = null;
        final int iIconId = currentArguments.getInt(DIALOG_ICON);
        // Ids of 0 or less mean no icon, which is why callers pass 0 to leave it out.
        if (iIconId > 0) {
            myIcon = myActivity.getResources().getDrawable(iIconId);
        }

        // Checked before DIALOG_STYLE, so any Bundle with the checkbox flag set becomes this
        // layout whatever its style.
        if (currentArguments.getBoolean(CHECKBOX)) {
            final String myTitle = currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myCheckBoxText = currentArguments.getString(CHECKBOX_TEXT);
            final String myPrefsPropertyKey = currentArguments.getString(CHECKBOX_VALUE_PROPERTY);
            final ResultReceiver myListener = (ResultReceiver) currentArguments.getParcelable(DIALOG_STATE_LISTENER);
            
            // Wrap with the dialog theme
            final ContextThemeWrapper myWrappedActivity = new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);
            
            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(myWrappedActivity);
            final View myFormView = LayoutInflater.from(myWrappedActivity).inflate(R.layout.dialog_checkbox, null);
            
            final CheckBox myCheckBox = (CheckBox) myFormView.findViewById(R.id.dialog_checkbox);            
            myBuilder.setView(myFormView);          
            // The box starts from the stored flag for the given key; the confirm listener receives
            // the same key, the box and the receiver.
            myCheckBox.setChecked(ClientPreferences.getFlag(myPrefsPropertyKey));
            myCheckBox.setText(myCheckBoxText);
            final TextView myTextField = (TextView) myFormView.findViewById(R.id.dialog_confirm_text);
            myTextField.setText(myMsgStr);

            // Set up the dialog            
            myBuilder.setNeutralButton(myActivity.getString(R.string.OK),
                    new CheckBoxConfirmListener(myPrefsPropertyKey, myCheckBox, myListener))
                    .setView(myFormView).setTitle(myTitle)
                    .setCancelable(true)
                    .setOnKeyListener(new ResultReceiverCancelKeyListener(myListener))
                    .setIcon(myIcon);
            
            myDialog = myBuilder.create();
            
        } else if (DialogType.ONE_BUTTON_DLG.ordinal() ==
                (currentArguments.getInt(DIALOG_STYLE))) {
            final String myTitle = currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myNeutralBtn = currentArguments.getString(DIALOG_NEUTRAL_BTN);
            final ResultReceiver myListener = (ResultReceiver) currentArguments
                    .getParcelable(DIALOG_STATE_LISTENER);

            // Wrap with the dialog theme
            final ContextThemeWrapper myThemedActivity =
                     new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);
            
            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(myThemedActivity);
            // Uses only the neutral slot, which the factory methods fill with their single button
            // text.
            myBuilder.setTitle(myTitle).setIcon(myIcon).setMessage(myMsgStr)
                .setCancelable(false).setNeutralButton(myNeutralBtn,
                            new ResultReceiverClickListener(myListener));
            myDialog = myBuilder.create();
            
        } else if (DialogType.TWO_BUTTON_DLG.ordinal() ==
                (currentArguments.getInt(DIALOG_STYLE))) {
            final String myTitle = currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myPositiveBtn = currentArguments.getString(DIALOG_POSITIVE_BTN);
            final String myNegativeBtn = currentArguments.getString(DIALOG_NEGATIVE_BTN);
            final ResultReceiver myListener = (ResultReceiver) currentArguments
                    .getParcelable(DIALOG_STATE_LISTENER);
            
            // Wrap with the dialog theme
            final ContextThemeWrapper myThemedActivity =
                     new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);  
            
            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(myThemedActivity);
            // One listener instance is attached to both the positive and the negative button.
            ResultReceiverDismissListener myDismissListener = new ResultReceiverDismissListener(myListener);
            myBuilder.setTitle(myTitle).setIcon(myIcon).setMessage(myMsgStr)
                .setCancelable(false)
                .setPositiveButton(myPositiveBtn, myDismissListener)
                .setNegativeButton(myNegativeBtn, myDismissListener);
            myDialog = myBuilder.create();
            
        } else if (DialogType.ONE_BUTTON_EDIT_TXT_DLG.ordinal() ==
                (currentArguments.getInt(DIALOG_STYLE))) {
            final String myTitle = currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myNeutralBtn = currentArguments.getString(DIALOG_NEUTRAL_BTN);
            final String myDefaultEditTxt = currentArguments.getString(DIALOG_DEFAULT_EDIT_TXT);
            final ResultReceiver myListener = (ResultReceiver) currentArguments
                    .getParcelable(DIALOG_STATE_LISTENER);
            
            // Wrap with the dialog theme
            final ContextThemeWrapper myWrappedActivity = new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);
            
            final LayoutInflater myInflater = LayoutInflater.from(myWrappedActivity);
            final View myFormView = myInflater.inflate(R.layout.dialog_edit_text, null);
            final EditText mEditText = (EditText) myFormView.findViewById(
                    R.id.dialog_edit_text_field);

            // Without default text, the field keeps whatever the layout gives it.
            if (myDefaultEditTxt != null) {
                mEditText.setText(myDefaultEditTxt);
            }

            final AlertDialog.Builder myBuilder = new AlertDialog.Builder(myWrappedActivity);
            myBuilder.setTitle(myTitle).setIcon(myIcon).setView(myFormView).setMessage(myMsgStr)
                .setCancelable(true).setNeutralButton(myNeutralBtn,
                    new EditTextConfirmListener(myListener, mEditText))
                    .setOnKeyListener(new ResultReceiverKeyListener(myListener));
            
            myDialog = myBuilder.create();
            myDialog.setCancelable(true);
        } else if (DialogType.PROGRESS_DLG.ordinal() ==
                (currentArguments.getInt(DIALOG_STYLE))) {
            final String myTitle = currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myNumberFormat = currentArguments.getString(DIALOG_PROGRESS_NUMBERFORMAT);
            final String myNeutralBtn = currentArguments.getString(DIALOG_NEUTRAL_BTN);
            final int myProgress = currentArguments.getInt(DIALOG_PROGRESS_CURRENT);
            final int myMax = currentArguments.getInt(DIALOG_PROGRESS_TOTAL);
            final ResultReceiver myListener = (ResultReceiver) currentArguments
                .getParcelable(DIALOG_STATE_LISTENER);
            final ContextThemeWrapper myWrappedActivity2 = new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);
            
            Logger.logDebug("SyncDialog", String.format("progressDialog: pCurrentValue:%d, pMaxValue:%d",
                    myProgress, myMax));
            // Built from the Bundle values, so a dialog rebuilt after recreation starts from the
            // last progress that showProgress wrote back; onStart applies the same values again.
            final ProgressDialog myProgressDialog = new ProgressDialog(myWrappedActivity2);
            myProgressDialog.setIndeterminate(false);
            if (myTitle != null) {
                myProgressDialog.setTitle(myTitle);
            }
            // Number format is supported from API level 11 upwards.
            if (myNumberFormat != null
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                myProgressDialog.setProgressNumberFormat(myNumberFormat);
            }
            myProgressDialog.setMessage(myMsgStr);
            myProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            myProgressDialog.setProgress(myProgress);            
            myProgressDialog.setMax(myMax);
            
            // Without a receiver, no button is added to the dialog.
            if (myListener != null) {
                myProgressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, myNeutralBtn,
                        new ResultReceiverSendListener(myListener));
            }
            
            myDialog = myProgressDialog;
        } else if (DialogType.SPINNER_DLG.ordinal() ==
            (currentArguments.getInt(DIALOG_STYLE))) {
            currentArguments.getString(DIALOG_TITLE);
            final String myMsgStr = currentArguments.getString(DIALOG_MESSAGE);
            final String myNeutralBtn = currentArguments.getString(DIALOG_NEUTRAL_BTN);
            final ResultReceiver myListener = (ResultReceiver) currentArguments
                .getParcelable(DIALOG_STATE_LISTENER);
            final ContextThemeWrapper myWrappedActivity3 = new ContextThemeWrapper(myActivity, R.style.DIALOG_THEME);

            // The neutral text is placed on the negative button slot here; showSpinner fills it
            // with the Cancel label.
            final ProgressDialog mySpinnerDialog = new ProgressDialog(myWrappedActivity3);
            mySpinnerDialog.setIndeterminate(true);
            mySpinnerDialog.setMessage(myMsgStr);
            mySpinnerDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            if (myListener != null) {
                mySpinnerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, myNeutralBtn,
                        new ResultReceiverCancelListener(myListener));
            }
            myDialog = mySpinnerDialog;
        } else {
            myDialog = null;
            // Assert.fail throws, so an unknown style stops here and the null is never returned.
            Assert.fail("Invalid dialog style attribute in SyncDialog");
        }
        return myDialog;
    }

    /**
     * Copies every argument, including the progress values and the receiver, into the outgoing
     * state; onCreateDialog reads this back when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(final Bundle pOutState) {
        final Bundle myArgs = getArguments();
        if (myArgs != null) {
            // Writes this fragment's own arguments, so the saved state reflects this dialog.
            pOutState.putAll(myArgs);
        }
        super.onSaveInstanceState(pOutState);
    }

    /**
     * Runs once the dialog is started. Only progress dialogs are touched, and the stored progress
     * and max are applied again so a rebuilt or restarted dialog matches the last update.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Set up the progress dialog
        final Dialog myDialog = getDialog();
        if (myDialog != null) {
            if (myDialog instanceof ProgressDialog) {
                // Reads the fragment's own arguments, which showProgress updates in place, so
                // restarts keep the latest progress.
                final Bundle myBundle = getArguments();
                if (myBundle == null) {
                    Logger.logDebug("SyncDialog", "onStart: args was null!");
                } else {
                    // Restore the progress values from the arguments
                    final int myProgress = myBundle.getInt(DIALOG_PROGRESS_CURRENT);
                    final int myMax = myBundle.getInt(DIALOG_PROGRESS_TOTAL);
                    Logger.logDebug("SyncDialog", String.format("onStart: args.CURRENT_PROGRESS:%d, TOTAL:%d",
                            myProgress, myMax));
                    final ProgressDialog progressDialog = (ProgressDialog) myDialog;                    
                    progressDialog.setProgress(myProgress);
                    progressDialog.setMax(myMax);
                }
            }
        }
    }

    /**
     * Reports cancellation with result code 0 and the Cancelled flag, using this fragment's
     * arguments' receiver.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // Dismisses first, then notifies. The code 0 matches neither BUTTON_POSITIVE (-1) nor
        // BUTTON_NEUTRAL (-3), so a Response reports ok as false, and QueryDialogListener skips
        // the result because of the Cancelled key.
        dialog.dismiss();
        // Notify the receiver that the dialog was cancelled
        final ResultReceiver myReceiver = (ResultReceiver) getArguments().getParcelable(DIALOG_STATE_LISTENER);
        if (myReceiver != null) {
            Bundle myBundle = new Bundle();
            myBundle.putBoolean("SyncDialogFragment.Query.Cancelled", true);
            myReceiver.send(0, myBundle);
        }
    }

    /**
     * Removes the fragment found by tag with commitAllowingStateLoss, which, unlike show, does not
     * throw after the activity has saved its state; an unknown tag does nothing.
     */
    public static void dismissDialog(final Activity pHostActivity, final String pDialogTag) {
        FragmentManager fragmentManager = pHostActivity.getFragmentManager();
        if (fragmentManager == null) {
            Logger.logWarn("SyncDialog", "Fragmentmanager is null");
            return;
        }
        Fragment dialog = fragmentManager.findFragmentByTag(pDialogTag);
        if (dialog != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(dialog);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Same effect as dismissDialog.
     */
    public static void hideDialog(final Activity pHostActivity, final String pDialogTag) {
        dismissDialog(pHostActivity, pDialogTag);
    }

    /**
     * Another entry point that only calls dismissDialog.
     */
    public static void closeDialog(final Activity pHostActivity, final String pDialogTag) {
        dismissDialog(pHostActivity, pDialogTag);
    }

    /**
     * Receiver that forwards only the result code to onSyncResult and drops the data Bundle; for
     * example, a cancel from onCancel arrives as onSyncResult(0).
     */
    public abstract static class SyncDialogListener extends ResultReceiver {
        public SyncDialogListener() {
            // Built with no Handler, so results are not posted to any particular thread's queue.
            super(null);
        }

        @Override
        protected void onReceiveResult(final int pResultCode, final Bundle pResultData) {
            super.onReceiveResult(pResultCode, pResultData);
            onSyncResult(pResultCode);
        }
        
        protected abstract void onSyncResult(int pResultCode);
    }

    public abstract static class QueryDialogListener extends ResultReceiver {
        public QueryDialogListener() {
            super(null);
        }

        @Override
        protected void onReceiveResult(final int pResultCode, final Bundle pResultData) {
            super.onReceiveResult(pResultCode, pResultData);
            // Calls onQueryAnswer only when the data has no Cancelled key and does carry an Answer
            // string, so a cancel sent by onCancel produces no call.
            if (!pResultData.containsKey("SyncDialogFragment.Query.Cancelled")) {
                if (pResultData.containsKey("SyncDialogFragment.Query.Answer")) {
                    onQueryAnswer(pResultData.getString("SyncDialogFragment.Query.Answer"));
                }
            }
        }
        
        protected abstract void onQueryAnswer(String pAnswer);
    }

    /**
     * Confirm/cancel callback: ok is true for the positive or the neutral (OK) button, false for
     * the negative button or Back.
     */
    public abstract static class Response extends ResultReceiver {
        /** Set when the dialog is created. */
        FragmentActivity activity;

        public Response() {
            super(null);
        }

        @Override
        protected void onReceiveResult(final int pResultCode, final Bundle pResultData) {
            // Positive (-1) and neutral (-3) count as ok; any other code, such as -2 for the
            // negative button or 0 from onCancel, gives false. activity is the one onCreateDialog
            // stored, or null if no dialog was built with this receiver.
            onSelected(activity, pResultCode == DialogInterface.BUTTON_POSITIVE
                    || pResultCode == DialogInterface.BUTTON_NEUTRAL);
        }

        public abstract void onSelected(FragmentActivity activity, boolean ok);
    }
}
