/*
 * Reads the SMS rows of one folder from the device content provider in the background, page by
 * page, and collects them either as SmsMessage objects or as their hashes, as chosen by
 * asMessages. doInBackground passes the folder array to fetch, which queries pages of FETCH_LIMIT
 * rows ordered by _ID until a short page, cancellation or an error. Each collected item publishes
 * the running count to the listener's onProgress. onPostExecute hands both lists to onFetched
 * unless cancellation was requested, while errors are reported to onError from inside fetch.
 */
package com.telteno.mobile.sync.backup.sms;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Telephony.TextBasedSmsColumns;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.backup.BackupCancelledException;
import com.telteno.mobile.sync.backup.CancellableBackupTask;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask for fetching all SMS messages from the device
 */
@SuppressLint("NewApi")
public final class SmsFetchTask extends CancellableBackupTask {

    private static final String TAG = "SmsFetcherTask";

    /**
     * Rows per query; a page with fewer rows than this ends the paging loop.
     */
    private static final int FETCH_LIMIT = 500;
    /**
     * Cap on collected items, 500 * 100 = 50,000; once reached, further full pages are still
     * queried but their rows are skipped.
     */
    private static final int FETCH_MAX = FETCH_LIMIT * 100;

    private final String accountName;
    private final boolean asMessages;
    private final List messages;
    private final List serializedMessages;

    private final SmsFetchListener listener;
    private SmsFolder currentType;

    public SmsFetchTask(final String accountName, final boolean asMessages, final SmsFetchListener listener) {
        this.accountName = accountName;
        this.asMessages = asMessages;
        this.listener = listener;
        // Only one of the two lists is created; the other stays null and is passed to onFetched as
        // null.
        if (asMessages) {
            this.messages = new ArrayList();
            this.serializedMessages = null;
        } else {
            this.messages = null;
            this.serializedMessages = new ArrayList();
        }
    }

    @Override
    protected final void onPostExecute(final Object result) {
        super.onPostExecute((Void) result);
        // A requested cancel suppresses the result, so a cancelled fetch never reaches onFetched.
        if (!cancelRequested && this.listener != null) {
            this.listener.onFetched(this.messages, this.serializedMessages);
        }
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return fetch((SmsFolder[]) params);
    }

    private Void fetch(final SmsFolder... types) {
        // Only the first folder in the array is read.
        this.currentType = types[0];
        String uriStr;
        try {
            uriStr = uriFor(this.currentType);
        } catch (SmsException e1) {
            if (this.listener != null) {
                this.listener.onError(e1);
            }
            return null;
        }

        // The query call has no paging argument, so LIMIT and OFFSET ride on the sort order; %s
        // takes the offset of each page.
        String SORT_ORDER = BaseColumns._ID + " LIMIT " + FETCH_LIMIT + " OFFSET %s ";
        Uri uri = Uri.parse(uriStr);
        int offset = 0;
        Cursor cursor = null;
        String orderBy;
        long processedTime;

        try {
            while (!cancelRequested) {
                orderBy = String.format(SORT_ORDER, offset);
                // The offset is formatted before it advances, so pages are read at offsets 0, 500,
                // 1000 and so on.
                offset += FETCH_LIMIT;
                cursor = SyncApplication.getAppContext().getContentResolver().query(uri, new String[] { //
                                BaseColumns._ID, //
                                TextBasedSmsColumns.DATE, //
                                TextBasedSmsColumns.ADDRESS, //
                                TextBasedSmsColumns.BODY,//
                                TextBasedSmsColumns.SUBJECT }, null, null, orderBy);
                // A null cursor aborts the whole fetch, not just this page.
                if (cursor == null) {
                    String error = String.format("Cursor %s is null for type %s", uriStr, this.currentType);
                    if (this.listener != null) {
                        this.listener.onError(new SmsException(error));
                    }
                    return null;
                }

                try {
                    List localMessages = this.messages;
                    List localSerializedMessages = this.serializedMessages;
                    SmsFolder localMessageType = this.currentType;

                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            // A BackupCancelledException from this loop returns from fetch with
                            // the cursor still set, so the finally block closes it.
                            checkCancelled();
                            try {
                                // The lists grow by one per row, so equality is enough to detect
                                // the cap.
                                if ((asMessages && localMessages.size() == FETCH_MAX) || (!asMessages && localSerializedMessages.size() == FETCH_MAX)) {
                                    Logger.logWarn(TAG, String.format("More than %d messages, stopping", FETCH_MAX));
                                    break;
                                }

                                // The row's _ID is what is stored as the processed time.
                                processedTime = cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID));
                                // the subject column is read but not stored
                                cursor.getString(cursor.getColumnIndexOrThrow(TextBasedSmsColumns.SUBJECT));
                                SmsMessage msg = new SmsMessage(localMessageType, //
                                                cursor.getString(cursor.getColumnIndexOrThrow(TextBasedSmsColumns.ADDRESS)), //
                                                cursor.getString(cursor.getColumnIndexOrThrow(TextBasedSmsColumns.BODY)), //
                                                cursor.getLong(cursor.getColumnIndexOrThrow(TextBasedSmsColumns.DATE)));
                                msg.setProcessedTime(processedTime);
                                msg.setRecipient(this.accountName);

                                int fetched;
                                if (asMessages) {
                                    localMessages.add(msg);
                                    fetched = localMessages.size();
                                } else {
                                    localSerializedMessages.add(msg.computeHash());
                                    fetched = localSerializedMessages.size();
                                }
                                publishProgress(new Integer[] { fetched });
                            } catch (IllegalArgumentException ex) {
                                Logger.logError(TAG, ex.toString());
                            }

                            cursor.moveToNext();
                        }
                    }
                } catch (BackupCancelledException bce) {
                    return null;
                }

                // Size of this page, at most FETCH_LIMIT: 500 rows ask for another page, 320 end
                // the loop.
                int count = cursor.getCount();

                cursor.close();
                cursor = null;

                Logger.logDebug(TAG, String.format("fetched %s sms", count));
                // A page of exactly 500 leads to one more query, which may come back empty and
                // then stops.
                if ((count < FETCH_LIMIT) || (count == 0)) {
                    Logger.logDebug(TAG, "no more messages");
                    break;
                }
            }
        } catch (SQLiteDiskIOException sde) {
            if (this.listener != null) {
                this.listener.onError(new SmsException("SMS fetch failed. " + sde.getMessage()));
            }
        } finally {
            // Set only when the loop was left before the cursor was closed after its page.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    static String uriFor(final SmsFolder type) throws SmsException {
        switch (type) {
            case SENT:
                return SmsMessage.SENT_URI;
            case INBOX:
                return SmsMessage.INBOX_URI;
            default:
                throw new SmsException("Don't know type: " + type);
        }
    }

    @Override
    protected final void onProgressUpdate(final Object[] values) {
        final Integer[] progress = (Integer[]) values;
        // Progress arriving after cancellation is logged and dropped instead of reaching the
        // listener.
        if (!isCancelled() && !cancelRequested) {
            if (this.listener != null) {
                this.listener.onProgress(progress[0]);
            }
        } else {
            Logger.logDebug(TAG, "onProgressUpdate when cancelled.");
        }
    }
}
