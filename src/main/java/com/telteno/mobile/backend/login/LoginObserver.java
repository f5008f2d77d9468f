/*
 * Receives the final result of a login: either failure, with its cause and HTTP code, or success.
 */
package com.telteno.mobile.backend.login;

import java.io.IOException;

public interface LoginObserver {

    void onLoginFailed(IOException e, int errorCode);

    void onLoginSucceeded();
}
