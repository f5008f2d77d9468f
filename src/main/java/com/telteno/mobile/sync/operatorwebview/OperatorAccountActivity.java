package com.telteno.mobile.sync.operatorwebview;

import com.telteno.mobile.sync.R;

/** An Activity for operator user account page in a WebView */
public class OperatorAccountActivity extends OperatorWebViewActivity {

	@Override
	protected final String buildUrl(final String iapToken, final String affiliateId) {
		// Same query shape as the IaP transaction page; only the base URL resource differs.
		return getResources().getString(R.string.URL_CHANGE_ACCOUNT_DETAILS) + "?"
			+ "token=" + iapToken
			+ "&operatorId=" + affiliateId;
	}
}
