/*
 * Three alternative modes for opening external content, listed as constants.
 */
package com.telteno.mobile.sync.externalsources;

enum OpenMode {
  OPEN_DIRECTLY,
  DOWNLOAD_IN_OWN_CONTEXT,
  DOWNLOAD_WITH_DOWNLOAD_MANAGER,
}
