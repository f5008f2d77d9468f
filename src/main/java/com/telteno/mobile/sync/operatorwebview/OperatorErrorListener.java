package com.telteno.mobile.sync.operatorwebview;

/** Handler of errors that occur on the operator WebView */
public interface OperatorErrorListener {
	/** Callback for errors.
	 * @param errorCode error code from the WebView or the operator page handling
	 */
	void onError(final int errorCode);
}
