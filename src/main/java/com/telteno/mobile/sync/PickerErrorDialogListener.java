/*
 * Dialog listener that finishes its UploadActivity whenever a sync dialog reports a result,
 * whatever the result value.
 */
package com.telteno.mobile.sync;

final class PickerErrorDialogListener
    extends SyncDialog.SyncDialogListener {
  PickerErrorDialogListener(UploadActivity activity) { this.activity = activity; }

  final UploadActivity activity;

  @Override
  public final void onSyncResult(int result) { activity.finish(); }

}
