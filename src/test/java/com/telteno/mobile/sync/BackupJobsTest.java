/*
 * Drives the app end to end under Robolectric against a local StandIn server, with the device's
 * media, message and contacts stores played by in-memory SQLite content providers registered under
 * the platform authorities. Each test seeds a store, starts the app with AppStart, waits on
 * predicates through run and then until, and checks what the server returns through get and holds.
 * The helpers act as the host: cameraFolder links a lowercase "dcim" to the DCIM folder, network
 * switches the active connection and broadcasts the change, scansFinished counts finished-scan
 * broadcasts, and syncContacts calls the sync adapter's binder. newProcess clears a static cached
 * account before each test so one test's sign-in cannot carry into the next.
 */
package com.telteno.mobile.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ApplicationPackageManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SyncResult;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.backup.BackupSyncAccount;
import com.telteno.mobile.sync.backup.BackupSyncService;
import com.telteno.mobile.sync.preference.SettingsPreferenceActivity;
import com.telteno.mobile.sync.util.ClientPreferences;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;

/**
 * The backup jobs as a user has them from the app's start (AppStart), with the stand-in server as the backend and the
 * device's stores (media, messages, contacts) played by providers that the test registers as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /**
     * Each test starts the app as in a new process: no sync account is left cached by an app run earlier in this JVM.
     */
    @Before
    public void newProcess() throws Exception {
        // getDeclaredField reaches the private field by name; if the field in BackupSyncAccount is
        // renamed, this throws NoSuchFieldException and every test fails in setup.
        Field cached = BackupSyncAccount.class.getDeclaredField("account");
        cached.setAccessible(true);
        // A null target for set works only because the field is static.
        cached.set(null, null);
    }

    /**
     * The path segments of this URI are external, images, media, so MediaStoreProvider picks
     * segment 1, "images", as its table; the video URI gives "video" the same way.
     */
    private static final Uri PICTURES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

    /** The device's media store: a table of pictures and one of videos, filled as the media scanner fills them. */
    public static final class MediaStoreProvider extends ContentProvider {
        /**
         * A null path makes an in-memory database, so each provider set up by a test starts with
         * empty tables.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // The table names must equal segment 1 of the media URIs ("images" and "video", not
            // "videos"), or query and insert hit a missing table.
            for (String table : new String[] {"images", "video"}) db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        /** A picture or video is saved to the device, and the media scanner adds it to the store (table). */
        void add(Uri table, File file, String bytes) throws Exception {
            // The parent folders (such as Camera/) are created and the file is written before the
            // row is inserted, so the path in _data exists by the time observers are notified.
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), bytes);
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            // The row goes through this provider's own insert so that the change notification
            // fires, as it does for a scanner insert.
            insert(table, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The table comes from segment 1 of the URI; selection, arguments and order pass
            // through to SQLite unchanged, with no grouping.
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // For the images URI this inserts into "images"; db.insert returns the new row id, or
            // -1 on failure, and that value is what gets appended to the returned URI.
            long id = db.insert(uri.getPathSegments().get(1), null, values);
            // Notifying on the URI lets any content observer the app registered for media see the
            // new row.
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * delete and update report zero rows and change nothing; the tests only ever add media.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPicturesReachTheDeviceFolderAndOneTakenLaterFollows() throws Exception {
        File dcim = cameraFolder();
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        media.add(PICTURES, new File(dcim, "Camera/IMG_1.jpg"), "picture one");
        // This picture lies under Pictures/, a sibling of DCIM, so it is outside the camera
        // folder; the end of the test checks that it never reaches the server.
        media.add(PICTURES, new File(dcim.getParentFile(), "Pictures/saved.jpg"), "not a camera picture");
        try (StandIn server = new StandIn("photos")) {
            AppStart start = new AppStart("photos");
            // The remote folder passes through lowercase "dcim", the name that cameraFolder's link
            // makes resolvable on the device.
            String camera = "/me/files/devices/DefaultBluetoothDeviceName/Camera/dcim/Camera/";

            // run starts the app and ends once the server holds IMG_1.jpg with exactly the written
            // text.
            start.run(holds(server, camera + "IMG_1.jpg", "picture one"), 120);
            // Adding the second picture only after the first is backed up checks that the running
            // app notices a new media row, not just the ones present at start.
            media.add(PICTURES, new File(dcim, "Camera/IMG_2.jpg"), "picture two");
            start.until(holds(server, camera + "IMG_2.jpg", "picture two"), 60);

            // the backup's notification tells that it is complete
            Context app = RuntimeEnvironment.getApplication();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // Waits until some posted notification has the backup-complete string as its title;
            // notifications with no title give null and never match.
            start.until(a -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                app.getString(R.string.NOTIFICATION_BACKUP_COMPLETE).equals(n.extras.getString(Notification.EXTRA_TITLE))), 30);
            // The response for /journal/me must not name the Pictures/ file, so only camera-folder
            // media was sent.
            assertFalse(server.get("/journal/me").contains("saved.jpg"));
            start.leave(30);
        }
    }

    @Test
    public void theDeviceWizardWantsANameAndATapOnTheVideosRowTurnsVideoBackupOff() throws Exception {
        try (StandIn server = new StandIn("wizard")) {
            AppStart start = new AppStart("wizard");
            // the wizard asks first to turn the device's automatic sync on, for the contacts: the person says OK
            Activity wizard = start.run(a -> a instanceof AutoBackupWizardActivity && AppStart.tap(a, "OK"), 120);
            EditText name = wizard.findViewById(R.id.autoBackupWizardDeviceNameField);
            // An empty name makes the next Continue tap fail the wizard's validation.
            name.setText("");
            start.until(a -> AppStart.tap(a, a.getString(R.string.ACTION_CONTINUE_TITLE)), 5);
            // The wizard still being on top shows that Continue did not move on.
            start.until(a -> a == wizard, 5);
            // String.valueOf turns a null error into "null", so a missing error fails this
            // comparison instead of throwing.
            assertEquals(wizard.getString(R.string.ERROR_DEVICE_NAME_EMPTY), String.valueOf(name.getError()));

            name.setText("Hallway");
            // Tapping the Videos row turns video backup off; the two preference checks after
            // reaching MainActivity confirm that images stay on and video is off.
            AppStart.tap(wizard, "Videos");
            AppStart.tap(wizard, wizard.getString(R.string.ACTION_CONTINUE_TITLE));
            start.until(a -> a instanceof MainActivity, 60);
            assertTrue(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_IMAGE));
            assertFalse(ClientPreferences.isAutoUploadEnabledForFileType(ContentType.MEDIA_VIDEO));
            // The server's response is the assertion message, so a failure shows what it returned
            // instead of the expected quoted device name.
            assertTrue(server.get("/me/files/devices/Hallway"), server.get("/me/files/devices/Hallway").contains("\"Hallway\""));
            start.leave(30);
        }
    }

    /** The device's camera folder (DCIM). Its external storage ignores case, and the app names the folder "dcim". */
    private static File cameraFolder() throws Exception {
        // The public DCIM folder of the test's external storage; mkdirs makes sure it exists
        // before the link points at it.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // The link "dcim" sits beside DCIM, so a path through either name reaches the same files.
        Files.createSymbolicLink(new File(dcim.getParentFile(), "dcim").toPath(), dcim.toPath());
        return dcim;
    }

    /** Counts the scans the app finishes, as its "scan finished" broadcasts tell. */
    private static AtomicInteger scansFinished() {
        // An atomic counter, because the receiver increments it while the test's predicates read
        // it.
        AtomicInteger count = new AtomicInteger();
        // The receiver is registered on the application, not an activity, so counting goes on
        // across screen changes.
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter("com.telteno.mobile.sync.scan.FINISHED"), Context.RECEIVER_NOT_EXPORTED);
        return count;
    }

    /** The device's network: the host's connectivity manager reports it, and tells the app when it changes. */
    private static void network(int type) {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes connected and available, of the given type with subtype 0.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        // Setting the network info alone tells no one; the CONNECTIVITY_ACTION broadcast lets the
        // app's receivers react to the change.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void photosOffAndWifiOnlyInTheBackupSettingsAreFollowedByTheNextRun() throws Exception {
        File dcim = cameraFolder();
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The device is on mobile data before the app starts, so the first runs already see a
        // non-Wi-Fi network.
        network(ConnectivityManager.TYPE_MOBILE);
        try (StandIn server = new StandIn("careful")) {
            AtomicInteger scans = scansFinished();
            AppStart start = new AppStart("careful");
            // Waiting for one finished scan lets later steps count only the scans that follow the
            // settings change.
            Activity main = start.run(a -> a instanceof MainActivity && scans.get() > 0, 120);

            // in the settings the person turns photo backup off, and Wi-Fi only on
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            ListView menu = main.findViewById(R.id.left_drawer);
            // Selecting the last entry scrolls the drawer's list to its end, where the Settings
            // row is to be tapped.
            menu.setSelection(menu.getCount() - 1);
            start.until(a -> AppStart.tap(a, "Settings"), 10);
            start.until(a -> a instanceof SettingsPreferenceActivity && AppStart.tap(a, "Automatic backup"), 10);
            start.until(a -> AppStart.tap(a, "Photos"), 10);
            // Back leaves the automatic backup screen and returns to the settings list, where
            // Network is found.
            start.top().onBackPressed();
            start.until(a -> AppStart.tap(a, "Network"), 10);
            start.until(a -> AppStart.tap(a, "Use Wi-Fi only"), 10);
            start.until(a -> {
                // Each pass presses back on whatever screen is on top until MainActivity is
                // reached.
                if (!(a instanceof MainActivity)) a.onBackPressed();
                return a instanceof MainActivity;
            }, 10);

            // a picture and a video are taken on mobile data: the next run sends nothing
            int before = scans.get();
            media.add(PICTURES, new File(dcim, "Camera/IMG_1.jpg"), "picture");
            media.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(dcim, "Camera/VID_1.mp4"), "video");
            start.until(a -> scans.get() > before, 30);
            // With Wi-Fi only on and the device on mobile data, the video must not show up in the
            // server's /journal/me response.
            assertFalse(get(server, "/journal/me").contains("VID_1.mp4"));

            // on Wi-Fi the next run backs up the video alone
            network(ConnectivityManager.TYPE_WIFI);
            start.until(holds(server, "/me/files/devices/DefaultBluetoothDeviceName/Videos/dcim/Camera/VID_1.mp4", "video"), 60);
            // Photo backup stays off even on Wi-Fi, so the picture must still be absent.
            assertFalse(get(server, "/journal/me").contains("IMG_1.jpg"));
            start.leave(30);
        }
    }

    /** A device with telephony: the host's package manager has the feature from the start. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class TelephonyShadow extends ShadowApplicationPackageManager {
        @Implementation
        protected boolean hasSystemFeature(String name) {
            // Telephony is reported present; any other feature is answered by the default shadow.
            return PackageManager.FEATURE_TELEPHONY.equals(name) || super.hasSystemFeature(name);
        }
    }

    /** The device's message store: inbox (type 1) and sent (type 2) messages in one table. */
    public static final class SmsProvider extends ContentProvider {
        /**
         * The database is package-visible so the test can delete rows directly, without any change
         * notification.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT, body TEXT, date INTEGER, read INTEGER, subject TEXT)");
            return true;
        }

        private static String type(Uri uri) {
            return uri.getPathSegments().get(0).equals("inbox") ? "1" : "2";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The caller's selection and arguments are dropped; every query is filtered by the
            // URI's type alone.
            return db.query("sms", projection, "type = ?", new String[] {type(uri)}, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The type always comes from the URI, overwriting any type the caller put in the
            // values.
            values.put("type", type(uri));
            long id = db.insert("sms", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete ignores the selection and removes every message of the URI's type.
            return db.delete("sms", "type = ?", new String[] {type(uri)});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @Config(shadows = TelephonyShadow.class)
    public void messagesAreBackedUpRestoredAndTheirBackupDeleted() throws Exception {
        SmsProvider sms = Robolectric.setupContentProvider(SmsProvider.class, "sms");
        ContentValues in = new ContentValues(), out = new ContentValues();
        in.put("address", "+358401234567");
        in.put("body", "See you at six");
        in.put("date", 1500000000000L);
        // One inbox and one sent message, which is why the server is expected to report a visible
        // count of 2.
        sms.insert(Uri.parse("content://sms/inbox"), in);
        out.put("address", "+358401234567");
        out.put("body", "On my way");
        out.put("date", 1500000600000L);
        sms.insert(Uri.parse("content://sms/sent"), out);
        // the device's own messaging app is the default one
        PackageInfo messaging = new PackageInfo();
        messaging.packageName = "com.android.messaging";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messaging);
        // The default messaging package is set before the app starts; the check after the restore
        // shows that the default is the same afterwards.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(messaging.packageName);
        try (StandIn server = new StandIn("texter")) {
            AppStart start = new AppStart("texter");
            String device = "DefaultBluetoothDeviceName";
            // The app is ready only when MainActivity is on top and the server's device list
            // counts both messages.
            Activity main = start.run(a -> a instanceof MainActivity && get(server, "/me/devices").contains("\"messages\":{\"visible_count\":2}"), 120);

            // the messages are gone from the phone; the person restores them from the backup
            sms.db.delete("sms", null, null);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            start.until(a -> AppStart.tap(a, "Messages"), 10);
            // The device row's label carries the message count in parentheses, so the label with
            // (2) is the row for this backup.
            start.until(a -> AppStart.tap(a, device + " (2)"), 20);
            start.until(a -> AppStart.tap(a, "Download"), 10);
            // The restore is finished when MainActivity is back and both messages are in the table
            // again.
            start.until(a -> a instanceof MainActivity && DatabaseUtils.queryNumEntries(sms.db, "sms") == 2, 60);
            try (Cursor restored = sms.query(Uri.parse("content://sms/inbox"), new String[] {"address", "body"}, null, null, null)) {
                // The inbox query returns only type-1 rows, so the first row is the received
                // message.
                restored.moveToFirst();
                assertEquals("+358401234567 See you at six", restored.getString(0) + " " + restored.getString(1));
            }
            assertEquals("com.android.messaging", Telephony.Sms.getDefaultSmsPackage(RuntimeEnvironment.getApplication()));

            // then the person deletes the backup
            start.until(a -> AppStart.tap(a, device + " (2)"), 20);
            start.until(a -> AppStart.tap(a, "Delete"), 10);
            // Deleting the backup drops the visible count on the server to 0.
            start.until(a -> get(server, "/me/devices").contains("\"messages\":{\"visible_count\":0}"), 30);
            start.leave(30);
        }
    }

    /** The device's contacts store: raw contacts and their data rows, read as raw contact entities. */
    public static final class ContactsProvider extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            StringBuilder data = new StringBuilder();
            // Builds the columns data1 to data15, the generic data columns of the platform's
            // contacts data table.
            for (int i = 1; i <= 15; i++) data.append(", data").append(i).append(" TEXT");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT" + data + ")");
            // The view joins each data row to its raw contact, giving the raw contact's _id and
            // deleted flag with the data row's columns.
            db.execSQL("CREATE VIEW raw_contact_entities AS SELECT raw_contacts._id AS _id, deleted, data.* FROM raw_contacts JOIN data ON raw_contact_id = raw_contacts._id");
            return true;
        }

        /** A person saves a contact on the device. */
        void addContact(String name, String phone) {
            ContentValues contact = new ContentValues(), row = new ContentValues();
            // RawContacts.CONTENT_URI has "raw_contacts" as segment 0; the empty values give a
            // contact row with only defaults.
            long id = ContentUris.parseId(insert(ContactsContract.RawContacts.CONTENT_URI, contact));
            row.put("raw_contact_id", id);
            row.put("mimetype", ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            row.put("data1", name);
            insert(ContactsContract.Data.CONTENT_URI, row);
            // The same values are reused: raw_contact_id stays, mimetype and data1 are
            // overwritten, and data2 adds the phone type.
            row.put("mimetype", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put("data1", phone);
            row.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            insert(ContactsContract.Data.CONTENT_URI, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Segment 0 names the table or view, such as raw_contacts, data or
            // raw_contact_entities.
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // "_id" as the null-column hack lets an empty ContentValues insert a row; this insert
            // notifies no observers, so the test starts a sync itself with syncContacts.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), "_id", values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Unlike the other providers, delete passes the caller's selection through.
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's sync manager runs the app's contacts sync adapter (BackupSyncService) for the app's account. */
    private static void syncContacts() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Creating the service and binding it with the sync adapter action yields the adapter's
        // binder, as the host's sync manager would get it.
        IBinder adapter = Robolectric.buildService(BackupSyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter"));
        // The binder call is made to look as if it came from the system UID, like a call from the
        // host's sync manager.
        ShadowBinder.setCallingUid(Process.SYSTEM_UID);
        // The sync context's callbacks do nothing; the test learns the outcome by polling the
        // server.
        ISyncAdapter.Stub.asInterface(adapter).startSync(new ISyncContext.Stub() {
            @Override
            public void sendHeartbeat() {
            }

            @Override
            public void onFinished(SyncResult result) {
            }
        }, ContactsContract.AUTHORITY, AccountManager.get(app).getAccountsByType(app.getPackageName())[0], new Bundle());
        // Resetting restores the default calling UID for later binder calls.
        ShadowBinder.reset();
    }

    @Test
    public void syncAdapterBacksUpContactsAndTheContactsScreenRestoresAndDeletesThem() throws Exception {
        ContactsProvider contacts = Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        try (StandIn server = new StandIn("friendly")) {
            AtomicInteger scans = scansFinished();
            AppStart start = new AppStart("friendly");
            String device = "DefaultBluetoothDeviceName";
            Activity main = start.run(a -> a instanceof MainActivity && scans.get() > 0, 120);
            // the person saves a contact, and the host's sync manager runs the app's sync adapter
            contacts.addContact("Ann Lee", "+358401234567");
            // Saving the contact does not notify anyone, so the sync is started directly.
            syncContacts();
            start.until(a -> get(server, "/me/devices").contains("\"contacts\":{\"visible_count\":1}"), 60);

            // the contact is gone from the phone; the person restores it from the backup
            contacts.db.delete("data", null, null);
            contacts.db.delete("raw_contacts", null, null);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            start.until(a -> AppStart.tap(a, "Contacts"), 10);
            start.until(a -> AppStart.tap(a, device + " (1)"), 20);
            start.until(a -> AppStart.tap(a, "Restore contacts"), 10);
            // The restore is finished when both data rows, name and phone, are back.
            start.until(a -> DatabaseUtils.queryNumEntries(contacts.db, "data") == 2, 60);
            // Ordering by mimetype puts the structured-name type before the phone type, so the
            // name comes first.
            try (Cursor restored = contacts.db.rawQuery("SELECT data1 FROM data ORDER BY mimetype", null)) {
                restored.moveToFirst();
                assertEquals("Ann Lee", restored.getString(0));
                restored.moveToNext();
                assertEquals("+358401234567", restored.getString(0));
            }

            // then the person deletes the backup
            start.until(a -> AppStart.tap(a, device + " (1)"), 20);
            start.until(a -> AppStart.tap(a, "Delete contacts backup"), 10);
            start.until(a -> get(server, "/me/devices").contains("\"contacts\":{\"visible_count\":0}"), 30);
            start.leave(30);
        }
    }

    private static String get(StandIn server, String key) {
        try {
            return server.get(key);
        } catch (Exception e) {
            // Checked exceptions become AssertionError so get can be called inside the polling
            // lambdas, which cannot throw checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Whether the stand-in holds the text at key. */
    private static Predicate<Activity> holds(StandIn server, String key, String text) {
        return a -> {
            try {
                // The predicate is true only when the server has data at the key and it equals the
                // text exactly.
                return server.data(key).equals(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }
}
