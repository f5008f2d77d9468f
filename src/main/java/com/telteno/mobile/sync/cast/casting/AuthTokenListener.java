package com.telteno.mobile.sync.cast.casting;

/**
 * Server authorization token listener
 */
public interface AuthTokenListener {

    /**
     * Finished fetching derived authorization token.
     *
     * @param derivedToken return token or null in case of error
     */
    void onTokenReceived(String derivedToken);
}
