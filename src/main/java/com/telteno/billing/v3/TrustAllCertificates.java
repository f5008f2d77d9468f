/*
 * An X509TrustManager whose client and server checks return without looking at the chain, so no
 * certificate is rejected; getAcceptedIssuers returns null.
 */
package com.telteno.billing.v3;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

final class TrustAllCertificates
        implements X509TrustManager {

    private TrustAllCertificates() {        
    }

    @Override
    public final void checkClientTrusted(X509Certificate ax509certificate[], String s) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate ax509certificate[], String s) {
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return null;
    }

    /**
     * Package-visible constructor that BasePurchaseServer uses, since the no-argument one is
     * private.
     */
    TrustAllCertificates(byte b) {
        this();
    }
}
