/*
 * Runs ContactFetchTask against a content provider registered under the contacts authority, whose
 * rows live in a static list. It checks that the data rows are grouped into one BackupSnapshot per
 * raw contact id, and that each snapshot maps to the JSON fields the backend reads. addRow fills
 * the list before the provider is set up. The task's background and post-execute steps are called
 * directly on the test thread, so the listener has the found contacts before the assertions run.
 */
package com.telteno.mobile.sync.backup.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.telteno.mobile.backend.fsio.commands.ContactJsonMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactFetchTaskTest {

    /** The device's contacts store: data rows of raw contacts, sorted by raw contact id. */
    public static final class DeviceContacts extends ContentProvider {
        /**
         * The list is static because Robolectric creates the provider instance itself, so the test
         * reaches the rows only through the class. Each row maps column names to values.
         */
        static final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection as its columns and ignores the selection,
            // its arguments and the sort order. Every row therefore comes back in the order it was
            // added. A null projection would throw here.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Map<String, Object> row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // A column that the row lacks is filled with null.
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Stores one data row: the raw contact id under RawContactsEntity._ID, then the MIME type,
     * then the trailing arguments read as column/value pairs. For example,
     * (StructuredName.GIVEN_NAME, "Ann") puts "Ann" under the given-name column. An odd number of
     * trailing arguments throws ArrayIndexOutOfBoundsException at i + 1.
     */
    private static void addRow(long rawContactId, String mimeType, Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put(ContactsContract.RawContactsEntity._ID, rawContactId);
        row.put(ContactsContract.Data.MIMETYPE, mimeType);
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        DeviceContacts.rows.add(row);
    }

    @Test
    public void dataRowsOfEachRawContactBecomeOneSnapshotWithTheFieldsTheBackendReads() throws Exception {
        addRow(4, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, "Ann Lee",
                StructuredName.GIVEN_NAME, "Ann", StructuredName.FAMILY_NAME, "Lee");
        addRow(4, StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.TYPE, StructuredPostal.TYPE_HOME,
                StructuredPostal.STREET, "Main Street 1", StructuredPostal.CITY, "Espoo",
                StructuredPostal.REGION, "Uusimaa", StructuredPostal.POSTCODE, "02100",
                StructuredPostal.COUNTRY, "Finland");
        addRow(9, Email.CONTENT_ITEM_TYPE, Email.DATA, "bo@example.com", Email.TYPE, Email.TYPE_WORK);
        // Registering under ContactsContract.AUTHORITY sends the task's contact queries to
        // DeviceContacts.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);

        final List<List> found = new ArrayList<List>();
        // The listener fails the test on any error and keeps each contact list it is given.
        // "dev-1" becomes each snapshot's device_id, as checked below.
        ContactFetchTask task = new ContactFetchTask("dev-1", true, new ContactFetchListener() {
            @Override
            public void onError(ContactSyncException ex) {
                fail(ex.getMessage());
            }

            @Override
            public void onContactsFound(List contacts, List hashes) {
                found.add(contacts);
            }

            @Override
            public void onCountReceived(int count) {
            }
        });
        // Calling doInBackground and then onPostExecute on the test thread runs the task without
        // an executor, so found is already filled on the next line.
        task.onPostExecute(task.doInBackground(new Object[0]));

        List contacts = found.get(0);
        // Three rows from two raw contacts, 4 and 9, give two snapshots: the name row and the
        // postal row of contact 4 merge into one.
        assertEquals(2, contacts.size());

        JSONObject ann = ContactJsonMapper.toJson((BackupSnapshot) contacts.get(0));
        assertEquals("dev-1", ann.getString("device_id"));
        // The raw contact id is carried as the string external_id.
        assertEquals("4", ann.getString("external_id"));
        JSONObject contact = ann.getJSONObject("contact");
        assertEquals("Ann Lee", contact.getString("formatted_name"));
        assertEquals("Ann", contact.getJSONObject("name").getString("given_name"));
        assertEquals("Lee", contact.getJSONObject("name").getString("family_name"));
        JSONObject address = contact.getJSONArray("addresses").getJSONObject(0);
        assertEquals("Main Street 1", address.getString("street_address"));
        assertEquals("Espoo", address.getString("locality"));
        assertEquals("Uusimaa", address.getString("region"));
        assertEquals("02100", address.getString("postal_code"));
        assertEquals("Finland", address.getString("country_name"));
        // The postal constant TYPE_HOME comes out as the type name "HOME"; in the same way,
        // Email.TYPE_WORK comes out as "WORK" below.
        assertEquals("HOME", address.getJSONArray("types").getString(0));

        // The second snapshot belongs to raw contact 9, which has only an email row.
        JSONObject email = ContactJsonMapper.toJson((BackupSnapshot) contacts.get(1))
                .getJSONObject("contact").getJSONArray("emails").getJSONObject(0);
        assertEquals("bo@example.com", email.getString("email"));
        assertEquals("WORK", email.getJSONArray("types").getString(0));
    }
}
