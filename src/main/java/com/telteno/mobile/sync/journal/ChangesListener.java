/*
 * Callback receiving the changed contexts and their summed item total.
 */
package com.telteno.mobile.sync.journal;

import java.util.List;

public interface ChangesListener {
    void onChangesReceived(List changedContexts, long totalItemCount);
}
