package com.telteno.mobile.sync;

/**
 * This class contains information about a specific oauth error.
 */
public final class OAuthErrorInfo {

	/**
	 * Message to be shown to a user.
	 */
	private final int messageResId;

	/**
	 * Text to be displayed on positive action button.
	 */
	private final int buttonResId;

	/**
	 * Url related to the error
	 */
	private final String url;

	/**
	 * An error without a link gets a plain OK button and an empty url.
	 */
	public OAuthErrorInfo(final int messageResId) {

		/* Error without url */
		this.messageResId = messageResId;
		this.buttonResId = R.string.OK;
		this.url = "";

	}

	/**
	 * An error with a link always uses the same message and a button that leads to the given url.
	 */
	public OAuthErrorInfo(final String url) {

		/* Error with url */
		this.messageResId = R.string.ERROR_OAUTH_LOGIN_4;
		this.buttonResId = R.string.BUTTON_OAUTH_LOGIN_TO_MY_BT;
		this.url = url;

	}

	/**
	 * Get message to be shown to a user.
	 * @return value
	 */
	public int getMessageResId() {
		return messageResId;
	}

	/**
	 * Get text to be displayed on positive action button.
	 * @return value
	 */
	public int getButtonResId() {
		return buttonResId;
	}

	/**
	 * Get url related to the error.
	 * @return value
	 */
	public String getUrl() {
		return url;
	}
}
