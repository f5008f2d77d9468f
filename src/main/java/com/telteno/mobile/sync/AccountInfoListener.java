/*
 * Receives account TransferStats after each account request, or null when it failed.
 */
package com.telteno.mobile.sync;

import com.telteno.mobile.backend.fsio.TransferStats;

public interface AccountInfoListener {

    void onAccountInfoUpdated(TransferStats stats);
}
