/*
 * Shows native Android dialogs for a WebView's JavaScript alert, confirm and prompt calls. Each
 * handler builds a themed AlertDialog and wires its buttons and its cancel path to small listener
 * classes, which settle the JsResult and remove the dialog from the shared dialogs set. The
 * handler then shows the dialog and records it in that set. Returning true tells the WebView that
 * the dialog is handled here, so the page waits until a listener settles the result.
 * dismissDialogs closes whatever dialogs are still recorded.
 */
package com.telteno.mobile.sync.login;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.telteno.mobile.sync.R;

import java.util.HashSet;
import java.util.Iterator;

/**
 * WebChromeClient that implements alert, prompt and confirm dialogs for js.
 * 
 */
public final class JsDialogChromeClient extends WebChromeClient {

	/**
	 * This is a raw set of the AlertDialogs currently showing. Listeners remove their own entry,
	 * and dismissDialogs casts every entry to AlertDialog, so only dialogs may be added to it.
	 */
	final HashSet dialogs;

	private final Context context;

	public JsDialogChromeClient(final Context context) {
		dialogs = new HashSet();
		this.context = context;
	}

	/**
	 * dismisses pending js dialogs.
	 */
	public final void dismissDialogs() {

		// dismiss() does not run the button or cancel listeners, so nothing removes entries while
		// the loop iterates, and the set is emptied afterwards with clear.
		Iterator it = dialogs.iterator();
		while (it.hasNext()) {
			AlertDialog dialog = (AlertDialog) it.next();
			dialog.dismiss();
		}
		dialogs.clear();
	}

	@Override
	public final boolean onJsAlert(final WebView view, final String url, final String message,
	        final JsResult result) {
		Context themedContext = new ContextThemeWrapper(context, R.style.DIALOG_THEME);
		AlertDialog dialog = new AlertDialog.Builder(themedContext).setMessage(message)
		        .setPositiveButton(context.getString(android.R.string.ok), new JsAlertOkListener(this, result))
		        .setCancelable(false).create();
		dialog.show();
		// The dialog is recorded only after show(), so dismissDialogs only ever sees dialogs that
		// were displayed.
		dialogs.add(dialog);
		return true;
	}

	@Override
	public final boolean onJsConfirm(final WebView view, final String url, final String message,
	        final JsResult result) {
		Context themedContext = new ContextThemeWrapper(context, R.style.DIALOG_THEME);
		AlertDialog dialog = new AlertDialog.Builder(themedContext).setMessage(message)
		        .setPositiveButton(context.getString(android.R.string.ok), new JsConfirmOkListener(this, result))
		        .setNegativeButton(context.getString(android.R.string.cancel),
		                new JsConfirmCancelListener(this, result))
		        .setOnCancelListener(new JsAlertCancelListener(this, result)).create();
		dialog.show();
		dialogs.add(dialog);
		return true;
	}

	@Override
	public final boolean onJsPrompt(final WebView view, final String url, final String message,
	        final String defaultValue, final JsPromptResult result) {

		// build a layout with a textedit and confirm, cancel- buttons

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.js_prompt, null);

		TextView msg = (TextView) layout.findViewById(R.id.jsPromptMessage);
		msg.setText(message);

		EditText et = (EditText) layout.findViewById(R.id.jsPromptEditText);
		// The field starts with the page's default value, and JsPromptOkListener reads it when OK
		// is clicked; for example, an untouched default "abc" is returned as "abc".
		et.setText(defaultValue);

		AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(context,
		        R.style.DIALOG_THEME)).setView(layout)
		        .setPositiveButton(context.getString(android.R.string.ok), new JsPromptOkListener(this, result, et))
		        .setNegativeButton(
		                context.getString(android.R.string.cancel),
		                new JsPromptNegativeListener(this, result))
		        .setOnCancelListener(new JsPromptCancelListener(this, result)).create();
		dialog.show();
		dialogs.add(dialog);
		return true;
	}
}
