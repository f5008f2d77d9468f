/*
 * Reports a metadata download finishing all keys or failing with a code.
 */
package com.telteno.mobile.sync.metadata;

public interface MetadataDownloadListener {

    void onReady();

    void onFailed(int errorCode);

}
