/*
 * Receives the total device message count from SmsCountTask.
 */
package com.telteno.mobile.sync.backup.sms;

public interface SmsCountCallback {
  void onCountResult(int smsCount);
}
