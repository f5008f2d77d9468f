/*
 * Handles taps in the four-entry share dialog, the one without email. Each index becomes a target
 * and title on the shared Share object. OTHER opens a share chooser activity that is given the
 * Share, while the other targets go straight to prepareSelection. Any other index resets the
 * target to NONE and does nothing more.
 */
package com.telteno.mobile.sync.share;

import android.content.DialogInterface;
import android.content.Intent;

import com.telteno.mobile.sync.DialogActivity;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.Logger;

final class ShareOptionListener implements android.content.DialogInterface.OnClickListener {
  final Share share;

  ShareOptionListener(final Share sh) {
    this.share = sh;
  }

  @Override
  public final void onClick(final DialogInterface dialog , final int which) {
    dialog.dismiss();
    // Indices 0 to 3 must match the order of the choices array in the non-email branch of
    // showShareChooser: Facebook, Twitter, link, other.
    switch (which) {
    case 0: {
      this.share.shareTarget = ShareTarget.FACEBOOK;
      this.share.shareTitle = "share.type.facebook";
      break;
    }
    case 1: {
      this.share.shareTarget = ShareTarget.TWITTER;
      this.share.shareTitle = "share.type.twitter";
      break;
    }
    case 2: {
      this.share.shareTarget = ShareTarget.COPYLINK;
      this.share.shareTitle = "share.type.copylink";
      break;
    }
    case 3: {
      this.share.shareTarget = ShareTarget.OTHER;
      this.share.shareTitle = "share.type.other";
      break;
    }
    default:
      this.share.shareTarget = ShareTarget.NONE;
      return;
    }
    if (this.share.shareTarget == ShareTarget.OTHER) {
      Logger.logDebug("Share", "Open share dialog");
      final Intent intent = DialogActivity.createShareChooserIntent(this.share.activity, this.share, this.share.activity.getString(R.string.SHARE_WITH));
      this.share.activity.startActivity(intent);
    } else {
      this.share.prepareSelection();
    }
  }

}
