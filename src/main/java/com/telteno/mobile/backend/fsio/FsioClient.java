/*
 * Sets up a backend session for the FSIO services. It creates an FsioSession with an empty label
 * and the user agent "fsio.client.util/" plus the product version, then stores each service base
 * URL under its ServiceType code.
 */
package com.telteno.mobile.backend.fsio;

import com.telteno.mobile.backend.net.BackendSession;

import java.util.Set;

public final class FsioClient extends BackendSession {
 
    public FsioClient(String fileApiUrl, String metadataUrl, String subscriptionUrl, String sessionUrl, String productVersion) {
        super(new FsioSession("", "fsio.client.util/" + productVersion));
        // ADMIN gets no URL. The other four codes hold the URLs that the request classes'
        // getBaseUrl puts in front of each path.
        credentials.setParam(ServiceType.ADMIN.getCode(), null);
        credentials.setParam(ServiceType.CONTENT.getCode(), fileApiUrl);
        credentials.setParam(ServiceType.DATA.getCode(), metadataUrl);
        credentials.setParam(ServiceType.NOTIFICATION.getCode(), subscriptionUrl);
        credentials.setParam(ServiceType.TICKET.getCode(), sessionUrl);
    }

    public final FsioSession getCredentials() {
        return (FsioSession) credentials;
    }

    public final Set getAttributeNames() {
        return getPendingRequests();
    }

    @Override
    protected final int getMaxIdleIntervals() {
        return 2;
    }

}
