/*
 * Receives the identity providers found by a OneID discovery query.
 */
package com.telteno.mobile.backend.login;

import com.telteno.mobile.backend.oneid.ProviderDescriptor;

public interface IdpListener {
    void onIdpResult(ProviderDescriptor[] result);
}
