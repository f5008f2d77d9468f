/*
 * Counts the device's raw contacts in the background and hands the total to a ContactCountListener
 * once the task finishes. The count comes from the raw contacts entity view, where one raw contact
 * can appear on several rows.
 */
package com.telteno.mobile.sync.backup.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.telteno.mobile.sync.backup.CancellableBackupTask;

public final class ContactCountTask extends CancellableBackupTask {
    private final Context context;
    private final ContactCountListener listener;

    public ContactCountTask(Context ctx, ContactCountListener l) {
        context = ctx;
        listener = l;
    }

    private static int countRawContacts(Context context) {
        // Count distinct raw contact ids; rows are sorted by id
        String[] projection = {
                ContactsContract.RawContactsEntity._ID
        };

        // Rows flagged DELETED are excluded, and sorting by id places all rows of one raw contact
        // next to each other.
        Cursor c = context.getContentResolver().query(ContactsContract.RawContactsEntity.CONTENT_URI, projection,
                ContactsContract.RawContactsEntity.DELETED + "<>1", null,
                ContactsContract.RawContactsEntity._ID + " ASC");
        int count = 0;
        if (c != null && !c.isClosed()) {
            try {
                int c_id_idx = c.getColumnIndexOrThrow(ContactsContract.RawContactsEntity._ID);
                int last_rawContactId = -1;
                int rawContactId = -1;
                while (c.moveToNext()) {
                    rawContactId = c.getInt(c_id_idx);
                    // Counting each change of id yields the number of distinct ids: the sequence
                    // 5, 5, 7, 7, 7, 9 counts 3. A null cursor leaves the count at 0.
                    if (rawContactId != last_rawContactId) {
                        last_rawContactId = rawContactId;
                        count++;
                    }
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return count;
    }

    @Override
    protected Object doInBackground(Object... params) {
        return countRawContacts(context);
    }

    @Override
    protected void onPostExecute(Object result) {
        // doInBackground returns the int autoboxed to an Integer, which this cast unwraps.
        Integer countResult = (Integer) result;
        listener.onCountReady(countResult.intValue());
    }
}
