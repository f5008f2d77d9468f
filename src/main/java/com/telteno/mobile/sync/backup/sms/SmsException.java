/*
 * Checked exception for failures reading SMS from the device. It carries only a message.
 */
package com.telteno.mobile.sync.backup.sms;

public final class SmsException extends Exception {
  public SmsException(final String message) {
    super(message);
  }
}
