/*
 * Receives the current OneID user's fields; after a failed query all strings are null and validTo
 * is zero.
 */
package com.telteno.mobile.backend.login;

public interface UsersListener {
    void onUsers(String oneIdId, long validTo, String userName, String operatorId, String accountCategory);
}
