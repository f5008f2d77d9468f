/*
 * Callback receiving the contexts a metadata check reported as changed.
 */
package com.telteno.mobile.sync.journal;

import java.util.List;

public interface MetadataListener {
    void onMetadataReceived(List contexts);
}
