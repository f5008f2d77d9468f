package com.telteno.mobile.sync.share;

/**
 * Type which selects where to share the item.
 *
 */
enum ShareTarget {
  /**
   * NONE means no choice yet, and also that a package was chosen directly.
   */
  NONE,
  TWITTER,
  FACEBOOK,
  EMAIL,
  COPYLINK,
  OTHER;

}
