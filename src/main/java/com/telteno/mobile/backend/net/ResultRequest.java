/*
 * Base for requests whose outcome is a StatusInfo that subclasses store in result; getResult
 * asserts that it has been set.
 */
package com.telteno.mobile.backend.net;

import junit.framework.Assert;

/**
 * 
 * Base class for requests returning status and optional message.
 * 
 */
public abstract class ResultRequest extends UrlRequest {

	protected StatusInfo result;
	private int retries;

	protected ResultRequest(HttpMethod aMethod) {
		super(aMethod);
	}

	public StatusInfo getResult() {
		Assert.assertNotNull("Command failed or not executed yet", result);
		return result;
	}

	public final void setRetries(int aRetries) {
		Assert.assertTrue(aRetries > 0);
		retries = aRetries;
	}

	@Override
	protected final boolean allowsRetry() {
		return false;
	}

}
