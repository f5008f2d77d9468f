package com.telteno.mobile.sync.login;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

import com.telteno.mobile.sync.SyncDialog.SyncDialogListener;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Answer to the certificate query of OperatorWebViewClient: YES accepts the certificate for the
 * rest of the session and lets every handler waiting on it proceed, any other answer cancels them.
 */
final class SslCertificateDialogOkClickListener extends SyncDialogListener {

	final OperatorWebViewClient client;

	final SslErrorHandler handler;

	/** Key of the certificate this dialog asks about ("" when none could be extracted). */
	final String certificateKey;

	SslCertificateDialogOkClickListener(final OperatorWebViewClient client,
	        final SslErrorHandler handler) {
		this.client = client;
		this.handler = handler;
		this.certificateKey = client.certificateKey;
	}

	@Override
	protected final void onSyncResult(final int result) {
		final boolean accepted = result == DialogInterface.BUTTON_POSITIVE;
		if (accepted && certificateKey.length() > 0) {
			// An empty key is never remembered, so that certificate is asked about again next
			// time.
			client.acceptedCertificates.add(certificateKey);
		}
		// without a key no pending list was made, only this handler waits
		final List pending = (List) client.pendingSslHandlers.remove(certificateKey);
		final Iterator it = (pending != null ? pending : Collections.singletonList(handler)).iterator();
		while (it.hasNext()) {
			final SslErrorHandler waiting = (SslErrorHandler) it.next();
			// All waiting handlers get the same answer.
			if (accepted) {
				waiting.proceed();
			} else {
				waiting.cancel();
			}
		}
	}
}
