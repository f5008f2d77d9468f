/*
 * Callback that receives an IaP transaction token string, or null when the query failed.
 */
package com.telteno.mobile.backend.login;

public interface IapTokenListener {
    void onIapToken(String token);
}
