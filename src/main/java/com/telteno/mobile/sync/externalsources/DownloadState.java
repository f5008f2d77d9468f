/*
 * Stages a DownloadResultHolder passes through as listener callbacks arrive.
 */
package com.telteno.mobile.sync.externalsources;

enum DownloadState {
  UNINIT,
  COMPLETED,
  FAILED,
  PROGRESS,
}
