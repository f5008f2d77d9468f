package com.telteno.mobile.sync.share;

/**
 * Callback interface to call when the share selection has been processed.
 *
 */
public interface ShareCompletionCallback {

  /**
   * This method is called when the share selection has been processed.
   * It's called also from error cases.
   */
  void onComplete();

}
