/*
 * Runs one share of the user's selected media from choosing a target to handing out the link.
 * showShareChooser either shows a target dialog or, once onReceiveResult has supplied a package
 * name, shares straight to that package. The dialog listeners set shareTarget and shareTitle and
 * call prepareSelection. prepareSelection expands folders into their files, filters out
 * DRM-flagged items and configured content types, and either reports the removals or calls
 * requestShare. requestShare sends a ShareCreateRequest with this object as callback.
 * onRequestDone turns the returned share key into a link and dispatches it by shareTarget. The
 * fields carry state between these steps.
 */
package com.telteno.mobile.sync.share;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.telteno.mobile.analytics.AnalyticsEvent;
import com.telteno.mobile.analytics.AnalyticsWrapper;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.ShareCreateRequest;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.backend.net.RequestCallback;
import com.telteno.mobile.sync.ErrorMessages;
import com.telteno.mobile.sync.ErrorSource;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.SyncDialog;
import com.telteno.mobile.sync.SyncProgressDialog;
import com.telteno.mobile.sync.cache.SyncDatabase;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Element for sharing content.
 */
public class Share extends ResultReceiver implements RequestCallback {
  /**
   * Created when the class is first loaded, so it is tied to that thread's looper; ResultReceiver
   * posts onReceiveResult through it.
   */
  private static Handler handler = new Handler();
  final FragmentActivity activity;
  /**
   * The filtered list last passed to requestShare. onRequestDone reads it for analytics events and
   * for the image link. It is set to null when everything was filtered out or the user cancels a
   * partial share.
   */
  List selection;
  /**
   * Sent as the title of the ShareCreateRequest: a "share.type.*" value set by a dialog listener,
   * or "share.type.direct" for a package share.
   */
  String shareTitle;
  /**
   * Chosen by a dialog listener before the request is sent. onRequestDone reads it and resets it
   * to NONE after both success and failure.
   */
  ShareTarget shareTarget;

  /**
   * The request in flight; onRequestDone ignores any completed request that does not equal this
   * one.
   */
  private ShareCreateRequest request;
  private ErrorResponse shareFailure;
  private final ShareCompletionCallback callback;
  private LoginRequestManager manager;

  /**
   * While non-null, showShareChooser skips the dialog and shares straight to this package through
   * the default branch of onRequestDone.
   */
  private String targetPackage;

  public Share(final FragmentActivity activity, final ShareCompletionCallback callback) {
    super(handler);
    // Starts with no target and no package, so the first showShareChooser call shows the dialog.
    this.shareTarget = ShareTarget.NONE;
    this.activity = activity;
    this.callback = callback;
    this.targetPackage = null;
  }

  public final void showShareChooser() {
    // The two dialogs differ only in whether the email entry comes first. That shifts every index,
    // so each choices array is paired with the listener whose switch follows that exact order.
    if (targetPackage == null) {
      if(activity.getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_EMAIL_SENDING)) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(this.activity, R.style.DIALOG_THEME));
        final String[] choices = { this.activity.getString(R.string.ACTION_SHARE_VIA_EMAIL_TITLE),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_FACEBOOK_TITLE),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_TWITTER_TITLE),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_LINK_TITLE_ANDROID),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_OTHER_TITLE) };
        builder.setTitle(this.activity.getString(R.string.SHARE_WITH));
        builder.setItems(choices, new ShareWithEmailListener(this));
        builder.create().show();
      }
      else {
       final AlertDialog.Builder builder = new AlertDialog.Builder(
          new ContextThemeWrapper(this.activity, R.style.DIALOG_THEME));
        final String[] choices = { this.activity.getString(R.string.ACTION_SHARE_VIA_FACEBOOK_TITLE),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_TWITTER_TITLE),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_LINK_TITLE_ANDROID),
                                   this.activity.getString(R.string.ACTION_SHARE_VIA_OTHER_TITLE) };
        builder.setTitle(this.activity.getString(R.string.SHARE_WITH));
        builder.setItems(choices, new ShareOptionListener(this));
        builder.create().show();
      }
    }
    else {
      // shareTarget stays as it was (OTHER when this came through the system chooser). Neither
      // OTHER nor NONE has a case in the success switch of onRequestDone, so the default branch
      // uses targetPackage.
      shareTitle = "share.type.direct";
      prepareSelection();
    }
  }

  private void showError(final String error) {
    SyncDialog.showMessageOk(this.activity.getString(R.string.ERROR_SHARING_FAILED_TITLE_ANDROID),
                             this.activity,
                             "Share.DIALOG",
                             error);
  }

  /**
   * Must run after shareTarget and shareTitle are set, since requestShare sends shareTitle. The
   * completion callback fires at the end of this method, before any backend response and whether
   * or not a request was sent.
   */
  final void prepareSelection() {
    final SQLiteDatabase database = ((SyncApplication)this.activity.getApplication()).getMainDatabase();
    final Set items = SyncApplication.getSharedCache().getSelectedMedia(database);
    final List selection = new ArrayList();
    selection.addAll(items);
    int drmCount = 0;
    final Map categoryCounts = new HashMap();
    final String preventContentTypesString = SyncApplication.getPreventSharingContentTypes();
    // String.split drops trailing empty strings, so this array is empty only when the setting
    // consists solely of commas.
    final String[] preventContentTypes = preventContentTypesString.split(",");
    final boolean preventDrmSharing = SyncApplication.isPreventDrmSharing();
    if(preventDrmSharing || preventContentTypes.length > 0 ) {
      // DRM or content type prevention is enabled
      int id = 0;
      for(final String preventType : preventContentTypes)
      {
        final ContentType type = FileTypes.fromCategoryName( preventType.trim() );
        if(!type.equals(ContentType.NONE) )
        {
          categoryCounts.put(type, id);
        }
        else
        {
          Logger.logWarn("Share", "Empty or incorrect content type in configuration, ignore");
        }
      }
      // A working copy in which folders are replaced by their children. Its size after the loop is
      // the total used in the error messages.
      final List folders = new ArrayList();
      folders.addAll(items);
      // The cursor is moved to the end so the list can be walked backwards.
      final ListIterator serverItemListIterator = folders.listIterator();
      // advance to end of list
      while (serverItemListIterator.hasNext()) {
        serverItemListIterator.next();
      }
      // iterate in reverse, folders are replaced with their children
      while (serverItemListIterator.hasPrevious()) {
        // Walking backwards lets children inserted through this iterator sit just before the
        // cursor. The next previous() calls then visit them, with no
        // ConcurrentModificationException.
        final ContentMedia fileItem = (ContentMedia) serverItemListIterator.previous();
        if( fileItem.isFolder() )
        {
          // find children and add to iteration list
          serverItemListIterator.remove();
          addLinkedMedia(fileItem, serverItemListIterator);
        }
        else
        {
          // An item counts as DRM here when getFileInfo().isAvailable() is non-null and true. The
          // null check prevents unboxing a null Boolean.
          if(preventDrmSharing && fileItem.getFileInfo().isAvailable() != null && fileItem.getFileInfo().isAvailable())
          {
            selection.remove(fileItem);
            ++drmCount;
          }
          // An item may be counted both as DRM and under its category; removing it a second time
          // has no effect. Example: 4 files, 1 flagged and 2 of a prevented audio type, gives
          // drmCount 1 and an audio count of 2.
          if(categoryCounts.containsKey(fileItem.type))
          {
            final int count = (Integer)categoryCounts.get(fileItem.type);
            categoryCounts.put(fileItem.type, count+1);
            selection.remove(fileItem);
          }
        }
      }
      // Passes the expanded total and the size left after filtering, so reportFailures can tell
      // whether nothing, part, or all of the selection was removed.
      reportFailures(selection, folders.size(), selection.size(), drmCount, categoryCounts);
    }
    else
    {
      requestShare(selection);
    }
    if (this.callback != null) {
      this.callback.onComplete();
    }
  }

  /**
   * Finds the direct children of the folder in the main database by API path. Subfolders are
   * skipped, so only one level of a folder's contents is added. The children are inserted through
   * the caller's iterator.
   */
  private static void addLinkedMedia(final ContentMedia mediaItem, final ListIterator serverItemListIterator) {
    final SQLiteDatabase database = ((SyncApplication)SyncApplication.getAppContext()).getMainDatabase();
    final Set<ContentMedia> folderChildren = SyncDatabase.findChildren(mediaItem.getApiPath(), database);
    for (final ContentMedia serverMediaItem : folderChildren)
    {
      // add folder contents (excluding sub folders)
      if(!serverMediaItem.isFolder())
      {
        serverItemListIterator.add(serverMediaItem);
      }
    }
  }

  /**
   * Builds one message line for DRM items and one per prevented type with a non-zero count, each
   * formatted with the count and the total. Then it picks one of three paths: no message shares
   * the filtered list (even if it is empty); a message with nothing left shows an error; a message
   * with some items left asks the user whether to share the rest.
   */
  private void reportFailures(final List filteredSelection, final int totalCount, final int filteredCount, final int drmCount, final Map categoryCounts)
  {
    // prepare failure message
    String errorStr = "";
    final Resources resources = this.activity.getResources();
    if(drmCount > 0) {
      errorStr = resources.getString(R.string.ERROR_DRM_FILES_NOT_SHAREABLE, drmCount, totalCount);
    }
    // Entries whose count stayed 0 belong to configured types that did not occur, so they add no
    // line.
    for(final Iterator it = categoryCounts.entrySet().iterator(); it.hasNext();) {
      final Map.Entry mapEntry = (Map.Entry) it.next();
      final int errorCount = (Integer)mapEntry.getValue();
      if(errorCount != 0) {
        final ContentType contentType = (ContentType)mapEntry.getKey();
        switch( contentType )
        {
          case MEDIA_AUDIO:
          errorStr += "\n" + resources.getString(R.string.ERROR_AUDIO_FILES_NOT_SHAREABLE, errorCount, totalCount);
          break;
          case MEDIA_VIDEO:
          errorStr += "\n" + resources.getString(R.string.ERROR_VIDEO_FILES_NOT_SHAREABLE, errorCount, totalCount);
          break;
          case MEDIA_IMAGE:
          errorStr += "\n" + resources.getString(R.string.ERROR_IMAGE_FILES_NOT_SHAREABLE, errorCount, totalCount);
          break;
          case FILE_DOCUMENT:
          errorStr += "\n" + resources.getString(R.string.ERROR_DOCUMENT_FILES_NOT_SHAREABLE, errorCount, totalCount);
          break;
          // Any prevented type without its own message, such as a type outside audio, video, image
          // and document, uses the generic line.
          default:
          errorStr += "\n" + resources.getString(R.string.ERROR_OTHER_FILES_NOT_SHAREABLE, errorCount, totalCount);
        }
      }
    }
    if(errorStr.equals("") ) {
      requestShare(filteredSelection);
    }
    else if(filteredCount == 0) {
      final String errorTitle = resources.getString(R.string.ERROR_TITLE_SHARING_FAILED_ANDROID);
      // The current time in milliseconds is the dialog tag, so successive dialogs get different
      // tags.
      SyncDialog.showMessageOrActivity(this.activity, String.valueOf(System.currentTimeMillis()), errorTitle, errorStr, null);
      this.selection = null;
    }
    else {
      final String errorTitle = resources.getString(R.string.ERROR_TITLE_SHARING_PARTIALLY_FAILED_ANDROID);
      errorStr += "\n\n" + resources.getString(R.string.ERROR_FILES_NOT_SHAREABLE_SHARE_OTHERS);
      final String shareStr = resources.getString(R.string.ACTION_SHARE_TITLE);
      final String cancelStr = resources.getString(R.string.CANCEL_ITEM_LABEL);
      SyncDialog.showTwoButtonDialog(this.activity, String.valueOf(System.currentTimeMillis()), errorTitle, errorStr, shareStr, cancelStr, new SyncDialog.SyncDialogListener() {

      @Override
      public final void onSyncResult(final int selection) {
        // -1 is DialogInterface.BUTTON_POSITIVE, the share button; any other value, such as the
        // cancel button (-2), drops the selection.
        if (selection == -1) {
          // OK
          requestShare(filteredSelection);
        }
        else { // -2 or other
          // Qualified with Share.this because the callback parameter named selection hides the
          // field.
          Share.this.selection = null;
        }
      }
     });
    }
  }

  // send share request to fsio backend
  private void requestShare(final List FilteredSelection) {
    Logger.logDebug("Share", "requestShare, selection size " + FilteredSelection.size() + " share title: " + shareTitle);
    this.selection = FilteredSelection;
    final List files = new ArrayList();
    final Iterator iter = FilteredSelection.iterator();
    while (iter.hasNext()) {
      files.add(((ContentMedia)iter.next()).getApiPath());
    }
    this.request = new ShareCreateRequest(files, shareTitle);
    this.manager = ((SyncApplication) this.activity.getApplication()).getBackendApi();
    SyncProgressDialog.show(this.activity, "Share.PROGRESS_DIALOG", this.activity.getString(R.string.CREATING_SHARE), null);
    this.manager.sendRequest(this.request, this);
  }

  /**
   * With sentToApp true, returns an ACTION_SEND intent limited to the Twitter app package.
   * Otherwise it returns an ACTION_VIEW of the web share URL with the URL-encoded message.
   */
  private Intent createTwitterIntent(final String url, final boolean sentToApp) {
    final String twMsg = this.activity.getString(R.string.SHARE_EXTRA_TEXT) + " " + url;
    final Intent intent;
    if (sentToApp) {
      intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, twMsg);
      intent.setPackage("com.twitter.android");
    } else {
      final String twitterShareURI = "https://twitter.com/share?text=" + FileUtils.urlEncode(twMsg);
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(twitterShareURI));
    }
    return intent;
  }

  /**
   * Builds a Facebook feed dialog URL. app_id and link are always added; picture and name are
   * added only when non-null. Each value is URL-encoded with the name of the platform's default
   * charset. Returns null only if that charset name is rejected.
   */
  private Intent createFacebookIntent(final String url, final String imageUrl) {
    final String fbAppId = this.activity.getString(R.string.FACEBOOK_APP_ID);
    final String fbShareTitle = this.activity.getString(R.string.SHARE_TITLE);
    Intent intent = null;
    try {
      final String charsetString = Charset.defaultCharset().name();
      final StringBuilder sb = new StringBuilder();
      sb.append("https://www.facebook.com/dialog/feed?app_id=");
      sb.append(URLEncoder.encode(fbAppId, charsetString));
      sb.append("&redirect_uri=https%3A%2F%2Ffacebook.com&display=page&link=");
      sb.append(URLEncoder.encode(url, charsetString));
      if (imageUrl != null) {
        sb.append("&picture=");
        sb.append(URLEncoder.encode(imageUrl, charsetString));
      }
      if (fbShareTitle != null) {
        sb.append("&name=");
        sb.append(URLEncoder.encode(fbShareTitle, charsetString));
      }
      final String urlStr = sb.toString();
      intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
    } catch (final UnsupportedEncodingException e) {
      // should never happen
      intent = null;
    }
    return intent;
  }

  private Intent createEmailIntent(final String url) {
    final Intent intent = new Intent(Intent.ACTION_VIEW);
    final Uri uri = Uri.parse("mailto:");
    final String mailMsg = this.activity.getString(R.string.SHARE_EXTRA_TEXT) + "\n\n" + url;
    final String linkPostfix = this.activity.getString(R.string.SHARE_EXTRA_TEXT_POSTFIX);
    final String productHomePage = this.activity.getString(R.string.PRODUCT_HOME_PAGE);
    final String mailtoMsg;
    // linkPostfix is used as a format string with the product home page as its argument. For
    // example, "More at %s" appends that text with the page filled in. An empty postfix leaves the
    // body as the plain message and link.
    if (linkPostfix == null || linkPostfix.length() <= 0) {
      mailtoMsg = mailMsg;
    } else {
      mailtoMsg = mailMsg + "\n\n" + String.format(linkPostfix, productHomePage);
    }
    intent.putExtra(Intent.EXTRA_SUBJECT, this.activity.getString(R.string.PRODUCT_NAME));
    intent.putExtra(Intent.EXTRA_TEXT, mailtoMsg);
    intent.setData(uri);
    return intent;
  }

  @Override
  public final void onRequestDone(final BackendRequest backendrequest) {
    // The progress dialog is dismissed for every completed request, before the check that it is
    // this share's request.
    SyncProgressDialog.dismiss(this.activity, "Share.PROGRESS_DIALOG");
    if(backendrequest.equals(this.request)) {
      if(this.request.isSuccessful()) {
        final String shareKey = this.request.getShareKey();
        final String errorMessage = this.request.getEmptyKey();
        // Success needs both isSuccessful() and a non-null share key. A null key falls through to
        // the failure handling below. The link is the share host, then the link postfix, then the
        // key.
        if (shareKey != null) {
          final String url = this.activity.getString(R.string.HOST_CP_SHARE)
                           + this.activity.getString(R.string.CP_SHARE_LINK_POSTFIX) + shareKey;
          Logger.logDebug("Share", "share code available, selection: " + this.shareTarget.toString());
          switch (this.shareTarget) {
          case TWITTER:
            AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_TWITTER_START, this.selection);
            try {
              // The app intent is tried only when the email-support flag is set. If it is not set,
              // or no activity handles it, the web intent is tried; a dialog appears only if that
              // fails too.
              Intent intent = createTwitterIntent(url, this.activity.getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_EMAIL_SENDING));//ifEmailSupported
              this.activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
              Logger.logDebug("Share", "unable to start TW activity, exception: " + e);
              try {
                Intent newIntent = createTwitterIntent(url, false);
                this.activity.startActivity(newIntent);
              } catch (final ActivityNotFoundException ne) {
                Logger.logInfo("Share", "", ne);
                SyncDialog.showMessageWithReceiver(this.activity, this.activity.getString(R.string.PRODUCT_NAME_LONG),
                                                   this.activity.getString(R.string.ERROR_SHARING_FAILED_TITLE_ANDROID), null);
              }
            }
            break;
          case FACEBOOK: {
            AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_FACEBOOK_START, this.selection);
            // May be null when no dated file is found; createFacebookIntent then leaves out the
            // picture parameter.
            final String imageUrl = buildShareLink(shareKey, this.selection);
            try {
              final Intent intent = createFacebookIntent(url, imageUrl);
              Logger.logDebug("Share", "launching fb share.");
              Logger.logInfo("Share", intent.toString());
              this.activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
              Logger.logInfo("Share", "", e);
              SyncDialog.showMessageWithReceiver(this.activity, this.activity.getString(R.string.PRODUCT_NAME_LONG),
                                                 this.activity.getString(R.string.ERROR_SHARING_FAILED_TITLE_ANDROID), null);
            }
            break;
          }
          case EMAIL:
            AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_EMAIL_START, this.selection);
            try {
              final Intent intent = createEmailIntent(url);
              this.activity.startActivity(intent);
            } catch (final ActivityNotFoundException e) {
              Logger.logError("Share", "unable to start EM activity, exception: " + e);
              SyncDialog.showMessageWithReceiver(this.activity, this.activity.getString(R.string.PRODUCT_NAME_LONG),
                                                 this.activity.getString(R.string.ERROR_SHARING_FAILED_TITLE_ANDROID), null);
            }
            break;
          case COPYLINK: {
            AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_LINK_START, this.selection);
            final ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService(
              Context.CLIPBOARD_SERVICE);
            // Puts the link on the primary clipboard, labelled with the product name, and confirms
            // it with a short toast.
            final ClipData clipData = ClipData.newPlainText(this.activity.getString(R.string.PRODUCT_NAME), url);
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getString(
                             R.string.SHARE_LINK_SUCCESSFUL_MESSAGE_SHORT_ANDROID), Toast.LENGTH_SHORT).show();
            break;
          }
          default:
            // Handles OTHER and NONE. Nothing is launched when no package was received or the
            // package is this app. The Twitter, Facebook and Gmail packages get their own intents;
            // any other package gets a plain-text ACTION_SEND limited to it.
            if (!FileUtils.isEmpty(targetPackage)) {
              String packageName = targetPackage;
              final String imageUrl = buildShareLink(shareKey, this.selection);
              Logger.logDebug("Share", "share directly to application");
              if (!packageName.equals(this.activity.getPackageName()))
              {
                Intent intent;
                if (packageName.equals("com.twitter.android")) {
                    intent = createTwitterIntent(url, true);
                } else if (packageName.equals("com.facebook.katana")) {
                     intent = createFacebookIntent(url, imageUrl);
                } else if (packageName.equals("com.google.android.gm")) {
                     intent = createEmailIntent(url);
                } else {
                    intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    intent.setType("text/plain");
                    intent.setPackage(packageName);
                }
                try {
                  this.activity.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    Logger.logWarn("Share", "Could not open activity");
                    SyncDialog.showMessageWithReceiver(this.activity, this.activity.getString(R.string.PRODUCT_NAME_LONG),
                    this.activity.getString(R.string.ERROR_SHARING_FAILED_TITLE_ANDROID), null);
                }
              }
            }
            break;
          }
          Logger.logDebug("Share", "share started");
          this.shareTarget = ShareTarget.NONE;
          // The text from getEmptyKey is shown as an error even after a successful launch,
          // whenever it is non-null.
          if(errorMessage != null) {
            showError(errorMessage);
          }
          // Returning here keeps a successful share out of the failure handling below.
          return;
        } else {
          Logger.logError("Share", "share code is null");
        }
      }
      // Reached when the request failed or returned no share key. OTHER logs the same failure
      // event as COPYLINK.
      Logger.logError("Share", "share request failed");
      switch (this.shareTarget) {
        case TWITTER:
          AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_TWITTER_FAILED_START, this.selection);
        break;
        case FACEBOOK:
          AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_FACEBOOK_FAILED_START, this.selection);
        break;
        case EMAIL:
          AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_EMAIL_FAILED_START, this.selection);
        break;
        case COPYLINK:
          AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_LINK_FAILED_START, this.selection);
        break;
        case OTHER:
          AnalyticsWrapper.sendEvent(AnalyticsEvent.SHARE_LINK_FAILED_START, this.selection);
        break;
        default:
        break;
      }
      this.shareTarget = ShareTarget.NONE;
      this.shareFailure = this.request.getError();
      showError(ErrorMessages.getErrorMessage(this.activity, this.shareFailure, ErrorSource.SHARE));
    }
  }

  /**
   * Picks the non-folder item with the latest createdDate. The comparison is strictly "after" and
   * starts at the epoch, so ties keep the earlier item and undated items are ignored. Returns that
   * file's data link under the share, or null when no item qualifies.
   */
  private String buildShareLink(final String shareCode, final List selection) {
    String fileName = null;
    Date date = new Date(0);
    String thumbnail = null;
    final ListIterator serverItemListIterator = selection.listIterator();
    while (serverItemListIterator.hasNext()) {
      final ContentMedia fileItem = (ContentMedia) serverItemListIterator.next();
      // find the newliest uploaded file
      if( fileItem.isFolder() )
      {
        addLinkedMedia(fileItem, serverItemListIterator);
      }
      else if(fileItem.createdDate != null && fileItem.createdDate.after(date))
      {
        date = fileItem.createdDate;
        fileName = fileItem.title;
        if(fileItem.thumbnail != null )
        {
          final String streamingUrl = fileItem.getDataUrl();
          final String fullPreviewUrl = fileItem.thumbnail.withPreviewParam(streamingUrl);
          // Keeps only the preview query parameter, up to the next '&'. For example,
          // "...?a=1&preview=xyz&b=2" yields "preview=xyz".
          Pattern thumbnailPattern = Pattern.compile("preview=[^&]*");
          Matcher matcher = thumbnailPattern.matcher(fullPreviewUrl);
          if (matcher.find()) {
            thumbnail = matcher.group();
          }
        } else
        {
          // Reset so that a newer file with no thumbnail does not keep an older file's preview.
          thumbnail = null;
        }
      }
    }
    if ( fileName != null )
    {
      final StringBuilder sb = new StringBuilder();
      // Produces data host + "/v2/data/share:" + key + "/files/" + file name, plus "?preview=..."
      // when a preview was found. The file name is appended as is.
      sb.append(this.activity.getString(R.string.HOST_FSIO_DATA));
      sb.append("/v2/data/share:");
      sb.append(shareCode);
      sb.append("/files/");
      sb.append(fileName);
      if (thumbnail != null) {
        sb.append("?");
        sb.append(thumbnail);
      }
      return sb.toString();
    }
    return null;
  }

  @Override
  public void onReceiveResult(final int resultCode, final Bundle resultData) {
    // Bundle.getString returns null when the key is missing; showShareChooser then shows the
    // dialog again instead of sharing directly.
    targetPackage = resultData.getString("share_package_name");
    showShareChooser();
  }
}
