/*
 * A progress cancel listener whose onCancelled does nothing; LogoutHelper passes it when showing
 * the logout spinner.
 */
package com.telteno.mobile.sync;

final class NoOpCallback implements ProgressCancelListener {

	NoOpCallback()
	{
		
	}
	@Override
	public void onCancelled()
	{
		// do nothing
	}
}
