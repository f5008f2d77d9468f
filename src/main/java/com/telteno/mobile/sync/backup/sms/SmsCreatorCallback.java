/*
 * Receives restore progress and the final outcome from SmsCreatorTask.
 */
package com.telteno.mobile.sync.backup.sms;

public interface SmsCreatorCallback {
  void onProgress(int upToCount);

  void onSuccess();

  void onFailure();
}
