package com.telteno.mobile.sync.backup.sms;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

public final class SmsCountTask extends CancellableBackupTask {
  private final SmsCountCallback callback;

  private final Context context;

  public SmsCountTask(final Context context, final SmsCountCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  @Override
  protected void onPostExecute(final Object result) {
    // doInBackground always returns an Integer, so this cast holds.
    int smsCount = (Integer) result;
    callback.onCountResult(smsCount);
  }

  @Override
  protected Object doInBackground(final Object[] options) {
    return countAllTypes((SmsFolder[]) options);
  }

  /**
   * Gets the number of messages in the device folders specified by the caller.
   *
   * @param folders the folders to count
   * @return total number of messages found in the folders
   */
  private Integer countAllTypes(final SmsFolder... folders) {
    // A failing folder stops the loop, and the count so far is still reported as the result.
    int numMessages = 0;
    try {
      for (SmsFolder type : folders) {
        numMessages += countMessagesOfType(context, type);
      }
    } catch (SmsException e) {
      Logger.logInfo("SmsCountTask", "", e);
    }
    return numMessages;
  }

  /**
   * Returns the number of messages in the given device folder.
   *
   * @param ctx   context used to query the content provider
   * @param type  type of messages
   * @return number found
   */
  private static Integer countMessagesOfType(final Context ctx, final SmsFolder type) throws SmsException {
    String uriStr = SmsFetchTask.uriFor(type);
    Uri uri = Uri.parse(uriStr);
    Cursor cursor = null;
    try {
      // Only the _id column is requested, since just the row count is needed.
      cursor = ctx.getContentResolver().query(uri, new String[]{"_id"}, null, null, null);
      if (cursor == null) {
        throw new SmsException(String.format("Cursor %s is null for type %s", uriStr, type));
      } else {
        return cursor.getCount();
      }
    } catch (SQLiteException e) {
      throw new SmsException("Failed to get count of SMS. " + e.getMessage());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
