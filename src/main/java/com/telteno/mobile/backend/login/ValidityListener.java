/*
 * Receives whether the subscription is valid, as computed by checkValidity.
 */
package com.telteno.mobile.backend.login;

public interface ValidityListener {
    void onValidity(boolean valid);
}
