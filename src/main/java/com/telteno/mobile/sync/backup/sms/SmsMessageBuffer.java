package com.telteno.mobile.sync.backup.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer class (currently List-based) to hold SMS messages. addMessages() adds the messages to buffer while
 * getMessages() provides access to the buffer content
 */
public final class SmsMessageBuffer {

  /**
   * Stays null until the first addMessages call, so getMessages can return null.
   */
  private List messages;

  public void addMessages(final List messs) {
    if (messages == null) {
      messages = new ArrayList();
    }

    messages.addAll(messs);
  }

  public List getMessages() {
    return messages;
  }

  /**
   * Keeps the list instance, so a list previously returned by getMessages is emptied too.
   */
  public void clearMessages() {
    if (messages != null) {
      messages.clear();
    }
  }
}
