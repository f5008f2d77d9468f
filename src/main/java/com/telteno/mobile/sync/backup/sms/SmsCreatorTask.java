/*
 * Restores a list of SmsMessages into the device inbox and sent folders in the background.
 * insertMessages buffers the content values per folder and bulk-inserts each buffer when it
 * reaches 5, then flushes what is left. Each insert publishes the running inserted total, which
 * onProgressUpdate forwards to the callback. onPostExecute reports success when the result is null
 * and failure otherwise. Once the task is cancelled, neither progress nor completion reaches the
 * callback.
 */
package com.telteno.mobile.sync.backup.sms;

import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;

import com.telteno.mobile.sync.backup.BackupCancelledException;
import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

import org.json.JSONException;

/**
 * A background task to recreate SMS messages.
 */
public final class SmsCreatorTask extends CancellableBackupTask {
  private static final String DATA_BODY = "body";
  private static final String DATA_ADDRESS = "address";
  private static final String DATA_DATE = "date";
  private static final String DATA_READ = "read";

  private final Context context;
  private SmsCreatorCallback callback;
  private final List messages;

  /**
   * Both buffers are fields shared with insertBatch, which empties them after each insert. Neither
   * ever holds more than 5 values.
   */
  private final ArrayList inboxBuffer = new ArrayList<ContentValues>();
  private final ArrayList sentBuffer = new ArrayList<ContentValues>();

  private final Uri inboxUri = Uri.parse(SmsMessage.INBOX_URI);
  private final Uri sentUri = Uri.parse(SmsMessage.SENT_URI);

  /**
   * Counts rows that bulkInsert reported as inserted, not messages read. It can be lower than the
   * number processed.
   */
  private int insertedTotal = 0;

  public SmsCreatorTask(final Context context, final SmsCreatorCallback callback, final List messages) {
    this.context = context;
    this.callback = callback;
    this.messages = messages;
  }

  public void setCallback(final SmsCreatorCallback callback) {
    this.callback = callback;
  }

  @Override
  protected void onProgressUpdate(final Object[] progress) {
    // Progress arrives as the one-element array published by insertBatch, holding the running
    // total.
    Integer[] args = (Integer[]) progress;
    if (!isCancelled() && !cancelRequested) {
      callback.onProgress(args[0]);
    } else {
      Logger.logDebug("SmsCreatorTask", "onProgressUpdate when cancelled");
    }
  }

  @Override
  protected Object doInBackground(final Object[] options) {
    return insertMessages();
  }

  @Override
  protected void onPostExecute(final Object result) {
    String message = (String) result;
    if (!isCancelled() && !cancelRequested) {
      if (message == null) {
        callback.onSuccess();
      } else {
        Logger.logError("SmsCreatorTask", "creation failed: " + message);
        callback.onFailure();
      }
    } else {
      Logger.logError("SmsCreatorTask", "onPostExecute called when request was cancelled");
    }
  }

  /**
   * @return Error message on error or null on success
   */
  private String insertMessages() {
    String result;
    // A null list counts as success with nothing inserted.
    if (messages == null) {
      Logger.logDebug("SmsCreatorTask", "No messages to create.");
      result = null;
    } else {
      try {
        for (SmsMessage message : (List<SmsMessage>) messages) {
          // Stops the loop with a BackupCancelledException once cancellation is seen. Nothing more
          // is inserted after that.
          checkCancelled();

          String address = message.getAddress();
          String body = message.getBody();
          SmsFolder folder = message.getFolder();
          long date = message.getTimestamp();

          ContentValues values = new ContentValues();
          values.put(DATA_BODY, address);
          values.put(DATA_ADDRESS, body);
          values.put(DATA_DATE, date);
          values.put(DATA_READ, 1);

          if (folder.equals(SmsFolder.INBOX)) {
            inboxBuffer.add(values);
            // Example: 12 inbox messages insert at sizes 5 and 10, and the last 2 in the final
            // flush. Progress is then 5, 10 and 12 if every row is accepted.
            if (inboxBuffer.size() == 5) {
              insertBatch(inboxBuffer, inboxUri);
            }
          } else if (folder.equals(SmsFolder.SENT)) {
            sentBuffer.add(values);
            if (sentBuffer.size() == 5) {
              insertBatch(sentBuffer, sentUri);
            }
          } else {
            // Messages from any other folder are skipped and never inserted.
            Logger.logWarn("SmsCreatorTask", "Unknown message type: " + folder);
          }
        }

        // Both flushes run even when a buffer is empty. They then insert nothing but still publish
        // the current total.
        insertBatch(inboxBuffer, inboxUri);
        insertBatch(sentBuffer, sentUri);

        result = null;
      } catch (final BackupCancelledException e) {
        Logger.logDebug("SmsCreatorTask", "cancelled by exception");
        // Cancellation yields null, the same as success, so it is never reported as a failure.
        result = null;
      } catch (JSONException e) {
        result = "Error while parsing JSON: " + e.getMessage();
      } catch (RemoteException e) {
        result = "Content resolver error while restoring SMS's: " + e.getMessage();
      } catch (OperationApplicationException e) {
        result = "Insertion error while restoring SMS's: " + e.getMessage();
      }
    }
    Logger.logDebug("SmsCreatorTask", "doInBackground: done");
    return result;
  }

  /**
   * @param buffer        collection of messages
   * @param uri           target box
   */
  private void insertBatch(final ArrayList buffer, final Uri uri)
      throws BackupCancelledException, JSONException, RemoteException, OperationApplicationException {
    Assert.assertNotNull(uri);
    checkCancelled();

    ContentValues[] data = (ContentValues[]) buffer.toArray(new ContentValues[buffer.size()]);
    int inserted = context.getContentResolver().bulkInsert(uri, data);

    Logger.logDebug("SmsCreatorTask", "insertSMS: " + inserted + " of " + buffer.size() + " into " + uri.toString());
    // Clearing is needed because the buffer is reused. Without it, rows already inserted would be
    // sent again with the next batch.
    buffer.clear();

    this.insertedTotal += inserted;
    publishProgress(new Integer[]{this.insertedTotal});
  }
}
