/*
 * Receives a local SMS fetch's collected lists, running count, or failure.
 */
package com.telteno.mobile.sync.backup.sms;

import java.util.List;

public interface SmsFetchListener {

    void onFetched(List messages, List smssHashes);

    void onProgress(Integer smssCount);

    void onError(SmsException ex);

}
