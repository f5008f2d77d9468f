/*
 * Reports whether a locally served thumbnail load succeeded, so the caller can finish the request.
 */
package com.telteno.mobile.sync.thumbnail;

interface LoadResultListener {
    void onLoaded(boolean success);
}
