/*
 * Entry screen for uploads that turns incoming content into file URIs and hands them to
 * SyncApplication.startUpload. onCreate handles shared items from ACTION_SEND and SEND_MULTIPLE,
 * resolving them to paths at once or queuing them in the static pendingUris and opening
 * StartupActivity when no login token is stored. For SELECT_FILE_ACTION it shows a type chooser
 * whose listeners start pickers, and picker results return through onActivityResult. Errors found
 * in onCreate or onActivityResult are kept in errorMessage and shown by onResume, which then
 * finishes.
 */
package com.telteno.mobile.sync;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.telteno.mobile.sync.access.WriteAccessManager;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.DeviceContentPicker;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.FilePathResolver;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UploadActivity extends FragmentActivity {
  public static final String SELECT_FILE_ACTION =
      UploadActivity.class.getName() + "_SELECT_FILE";
  /**
   * Carries the destination folder; startUpload maps it to an event target path for picker
   * uploads, and it stays null when the extra is absent.
   */
  public static final String UPLOAD_FOLDER_EXTRA_NAME =
      UploadActivity.class.getName() + "_UPLOAD_FOLDER_EXTRA";
  private static final String LOG_TAG = "UploadActivity";
  /**
   * Static so that URIs queued while login is pending outlive this activity; they are read and
   * cleared through getPendingUris and clearPendingUris.
   */
  private static final ArrayList pendingUris = new ArrayList();
  private String uploadFolder;
  private String errorMessage = null;

  /**
   * Starts DeviceContentPicker, whose result arrives in onActivityResult under the given request
   * code.
   */
  static void pickFromDevice(UploadActivity activity, int requestCode) {
    activity.startActivityForResult(
        new Intent(activity, DeviceContentPicker.class), requestCode);
  }

  static void pickContent(UploadActivity activity, String mimeType) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.setType(mimeType);
    MediaType fileType;
    if ("audio/*".equals(mimeType)) {
      fileType = MediaType.Audio;
    } else if ("image/*".equals(mimeType)) {
      fileType = MediaType.Image;
    } else if ("video/*".equals(mimeType)) {
      fileType = MediaType.Video;
    } else if ("file/*".equals(mimeType) || "*/*".equals(mimeType)) {
      fileType = MediaType.File;
    } else {
      throw new IllegalStateException("mime not supported: " + mimeType);
    }
    // If no picker is found, or starting one throws, launched stays false and an error dialog that
    // finishes the activity is shown. More than one picker gets a chooser with an empty title.
    List<ResolveInfo> pickers =
        activity.getPackageManager().queryIntentActivities(intent, 0);
    boolean launched = false;
    if (pickers.size() > 0) {
      // OPENABLE and local-only are added after the query, so the picker count is taken for the
      // bare GET_CONTENT intent of this type.
      intent.addCategory(Intent.CATEGORY_OPENABLE);
      intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
      try {
        if (pickers.size() > 1) {
          activity.startActivityForResult(Intent.createChooser(intent, ""),
                                          fileType.value);
        } else {
          activity.startActivityForResult(intent, fileType.value);
        }
        launched = true;
      } catch (RuntimeException e) {
        Logger.logError(LOG_TAG, "Unable to launch the activity: " + e);
      }
    }
    if (!launched) {
      SyncDialog.showMessageWithReceiver(activity,
          activity.getString(R.string.PRODUCT_NAME_LONG),
          activity.getString(R.string.ERROR_NO_SUITABLE_PICKER),
          new PickerErrorDialogListener(activity));
    }
  }

  @Override
  protected void onDestroy() { super.onDestroy(); }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.logDebug(LOG_TAG, "onCreate");
    // Without full write access the error is stored and onCreate returns early, so no intent is
    // handled; onResume shows the error and finishes.
    if (!WriteAccessManager.isFullyWritable()) {
      errorMessage =
          getString(R.string.ALERT_READ_ONLY_OPERATION_FAILED_MESSAGE);
      return;
    }
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    String action = intent.getAction();
    if (intent.hasExtra(UPLOAD_FOLDER_EXTRA_NAME)) {
      uploadFolder = intent.getStringExtra(UPLOAD_FOLDER_EXTRA_NAME);
    }
    if (Intent.ACTION_SEND.equals(action) ||
        Intent.ACTION_SEND_MULTIPLE.equals(action)) {
      // When there is no list, or it is empty, the single EXTRA_STREAM Parcelable is used instead.
      // It may be null, which the loop reports as unsupported.
      ArrayList uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
      if (uris == null || uris.isEmpty()) {
        uris = new ArrayList();
        uris.add(extras.getParcelable(Intent.EXTRA_STREAM));
      }
      for (Iterator uriIterator = uris.iterator(); uriIterator.hasNext();) {
        Uri originalUri = (Uri) uriIterator.next();
        Uri uploadUri = originalUri;
        if (originalUri != null) {
          // From API 19 FilePathResolver turns the URI into a path that is parsed back into a Uri.
          // Older versions use resolveFilePath, and an exception there shows the unsupported file
          // error.
          if (Build.VERSION.SDK_INT >= 19) {
            String path = FilePathResolver.getPath(getApplicationContext(),
                                                   originalUri);
            if (path == null) {
              Logger.logError(LOG_TAG, "Unable to get path for uri.");
              uploadUri = null;
            } else {
              uploadUri = Uri.parse(path);
              Logger.logDebug(LOG_TAG, "Resolved file path: " + path);
            }
          } else {
            try {
              uploadUri = resolveFilePath(originalUri);
            } catch (Exception e) {
              showUnsupportedFileError();
            }
          }
          if (uploadUri != null) {
            // An empty token means not logged in: the whole URI list is queued once, login
            // starts and the loop ends.
            if (ClientPreferences.getOneIdToken(this).length() == 0) {
              Logger.logDebug(LOG_TAG, "login needed");
              pendingUris.addAll(uris);
              startActivity(new Intent(this, StartupActivity.class));
              finish();
              break;
            } else {
              startUpload(uploadUri, true);
            }
            // continue skips the error below, so it is reached only for a null URI or one that
            // could not be resolved.
            continue;
          }
        }
        showUnsupportedFileError();
      }
    } else if (SELECT_FILE_ACTION.equals(action)) {
      // With music or other-file upload enabled, the chooser offers four types handled by
      // UploadTypeChooserListener. Otherwise it offers only picture and video, handled by
      // UploadTypeClickListener. Each dialog has its own cancel listener.
      if (getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_MUSIC_FILE_UPLOAD) ||
        getResources().getBoolean(R.bool.BOOL_ANDROID_SUPPORT_OTHER_FILE_UPLOAD)
      ) {
        int sdkVersion = Build.VERSION.SDK_INT;
        String[] choices = new String[] { 
            getString(R.string.SELECT_UPLOAD_FILE_TYPE_PICTURE), 
            getString(R.string.SELECT_UPLOAD_FILE_TYPE_AUDIO),
            getString(R.string.SELECT_UPLOAD_FILE_TYPE_VIDEO),
            getString(R.string.SELECT_UPLOAD_FILE_TYPE_FILE),
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DIALOG_THEME));
        builder.setTitle(getString(R.string.SELECT_UPLOAD_FILE_TYPE_TITLE));
        builder.setItems(choices, new UploadTypeChooserListener(this));
        builder.setOnCancelListener(new UploadFinishOnCancel(this));
        // Create the alert box and show it to the user
        builder.create().show();
      }
      else
      {
          AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.DIALOG_THEME));
          builder.setTitle(getString(R.string.SELECT_UPLOAD_FILE_TYPE_TITLE));
          builder.setItems(new String[] { 
                  getString(R.string.SELECT_UPLOAD_FILE_TYPE_PICTURE),
                  getString(R.string.SELECT_UPLOAD_FILE_TYPE_VIDEO) }, 
                  new UploadTypeClickListener(this));
          builder.setOnCancelListener(new UploadExitOnCancel(this));
          // Create the alert box and show it to the user
          builder.create().show();
      }
    }
  }

  /**
   * A short toast reports the file as unsupported and the activity then closes.
   */
  private void showUnsupportedFileError() {
    Toast.makeText(UploadActivity.this, R.string.ERROR_UNSUPPORTED_FILE,
                   Toast.LENGTH_SHORT)
        .show();
    finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // errorMessage is reset so that only a failure from this result reaches onResume.
    errorMessage = null;
    if (data != null) {
      Uri uploadUri = data.getData();
      // Before KitKat the returned URI is resolved through the media store. A null URI is checked
      // for a launcher INSTALL_SHORTCUT result, whose first Intent-valued extra supplies the URI
      // to upload, and the activity finishes either way.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
        Logger.logDebug(LOG_TAG,
                        "Result " + resultCode + " data: " + uploadUri);
        if (uploadUri != null) {
          Uri resultUri = resolveFilePath(uploadUri);
          if (resultUri == null) {
            errorMessage = getString(R.string.ERROR_UNABLE_TO_OPEN_FILE);
          } else {
            startUpload(resultUri, false);
          }
        } else {
          if ("com.android.launcher.action.INSTALL_SHORTCUT".
              equalsIgnoreCase(data.getAction())) {
            Bundle extras = data.getExtras();
            for (Iterator iterator = extras.keySet().iterator();
                 iterator.hasNext();) {
              Object object = extras.get((String) iterator.next());
              if (object instanceof Intent) {
                uploadUri = ((Intent)object).getData();
                startUpload(uploadUri, false);
                break;
              }
            }
          }
          finish();
        }
      } else {
        // From KitKat, a non-empty path extra from DeviceContentPicker replaces the returned URI.
        // A URI that is still null, or has an empty path, becomes an open-file error shown in
        // onResume.
        if (uploadUri != null) {
          String path =
              data.getStringExtra(DeviceContentPicker.pathExtra);
          if (!FileUtils.isEmpty(path)) {
            uploadUri = Uri.parse(path);
          }
        }
        if (uploadUri == null || FileUtils.isEmpty(uploadUri.getPath())) {
          errorMessage = getString(R.string.ERROR_UNABLE_TO_OPEN_FILE);
        } else {
          Logger.logDebug(LOG_TAG, "Data: " + uploadUri);
          startUpload(uploadUri, false);
        }
      }
    } else {
      // Without result data the activity closes and no error is recorded.
      finish();
    }
  }

  private Uri resolveFilePath(Uri originalUri) {
    Uri uploadUri = null;
    String scheme = originalUri.getScheme();
    Logger.logDebug(LOG_TAG, "Scheme: " + scheme);
    if (scheme.startsWith(ContentResolver.SCHEME_CONTENT)) {
      String column = MediaStore.MediaColumns.DATA;
      String[] projection = { column };
      Cursor mediaCursor = getContentResolver().query(
          originalUri, projection, null, null, null);
      if (mediaCursor != null) {
        try {
          if (mediaCursor.moveToFirst()) {
            // Every column of the row is read and logged, but only when logging is enabled.
            if (Logger.isLoggingEnabled()) {
              String[] columns = mediaCursor.getColumnNames();
              StringBuilder sb = new StringBuilder(
                  "Cursor column names for " + originalUri);
              for (String colName : columns) {
                sb.append(" " + colName +
                          ":" + mediaCursor.getString(mediaCursor.getColumnIndex(colName)));
              }
              sb.append(" <end of columns>");
              Logger.logDebug(LOG_TAG, sb.toString());
            }

            int indexColumn = mediaCursor.getColumnIndex(projection[0]);

            if (indexColumn == -1) {
              Logger.logWarn(LOG_TAG, column + " -column not found");
            } else {
              String filePath = mediaCursor.getString(indexColumn);
              if (filePath == null) {
                Logger.logWarn(LOG_TAG, "filePath is null");
              } else {
                uploadUri = Uri.fromFile(new File(filePath));
              }
            }
          } else {
            Logger.logWarn(LOG_TAG, "Cursor is empty.");
          }
        } finally {
          // Closing in finally releases the cursor even when reading a column throws.
          if (mediaCursor != null) {
            mediaCursor.close();
          }
        }
      }
    }

    else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
      uploadUri = originalUri;
    }
    return uploadUri;
  }

  /**
   * Share requests never get a target path. For picker uploads, a web device path drops a leading
   * /me/files, so /me/files/docs becomes /docs. A collaboration root is kept, and other
   * collaboration paths lose their first /files. A path matching none of these leaves the target
   * null.
   */
  private void startUpload(Uri uri, boolean androidShareRequest) {
    String eventTargetPath = null;
    if (!androidShareRequest) {
      String path = uploadFolder;
      if (ClientPreferences.isWebDevicePath(path)) {
        eventTargetPath = path.replaceFirst("^/me/files", "");
      } else if (FileUtils.isCollabRoot(path)) {
        eventTargetPath = path;
      } else if (FileUtils.isCollabPath(path)) {
        eventTargetPath = path.replaceFirst("/files", "");
      }
    }
    SyncApplication app = (SyncApplication) getApplication();
    app.startUpload(uri, eventTargetPath);
    // The upload is handed to SyncApplication and this screen closes at once, without waiting for
    // it.
    finish();
  }
  
  public static List getPendingUris() { return pendingUris; }

  public static void clearPendingUris() { pendingUris.clear(); }

  @Override
  protected void onResume() {
    // A stored error is shown only here, as a detailed error screen titled with the backup-failed
    // notification text, and the activity then finishes.
    if (errorMessage != null) {
      startActivity(DialogActivity.createDetailedErrorIntent(
          UploadActivity.this, getString(R.string.NOTIFICATION_BACKUP_FAILED),
          errorMessage, null));
      finish();
    }
    super.onResume();
  }
}
