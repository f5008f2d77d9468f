package com.telteno.mobile.sync.operatorwebview;

import com.telteno.mobile.sync.R;

/** An Activity for operator IaP transaction in a WebView */
public class OperatorIapTransactionActivity extends OperatorWebViewActivity {
	@Override
	protected final String buildUrl(final String iapToken, final String affiliateId) {
		// Same query shape as the account page; only the base URL resource differs.
		return getResources().getString(R.string.URL_IAP_TRANSACTION) + "?"
			+ "token=" + iapToken
			+ "&operatorId=" + affiliateId;
	}
}
