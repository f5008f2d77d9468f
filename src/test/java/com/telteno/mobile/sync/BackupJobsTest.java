package com.telteno.mobile.sync;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The backup jobs as a user has them from the app's start (AppStart), with the stand-in server as the backend and the
 * device's stores (media, messages, contacts) played by providers that the test registers as the host would.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupJobsTest {

    /** The device's media store: a table of pictures and one of videos, filled as the media scanner fills them. */
    public static final class MediaStoreProvider extends ContentProvider {
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            for (String table : new String[] {"images", "video"}) db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        /** A picture is saved to the device, and the media scanner adds it to the store. */
        void addPicture(File file, String bytes) throws Exception {
            file.getParentFile().mkdirs();
            Files.writeString(file.toPath(), bytes);
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, file.getPath());
            insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(1), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert(uri.getPathSegments().get(1), null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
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

    @Test
    public void cameraPicturesReachTheDeviceFolderAndOneTakenLaterFollows() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        // the device's external storage ignores case, and the app names the camera folder "dcim"
        Files.createSymbolicLink(new File(dcim.getParentFile(), "dcim").toPath(), dcim.toPath());
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        media.addPicture(new File(dcim, "Camera/IMG_1.jpg"), "picture one");
        media.addPicture(new File(dcim.getParentFile(), "Pictures/saved.jpg"), "not a camera picture");
        try (StandIn server = new StandIn("photos")) {
            AppStart start = new AppStart("photos");
            String camera = "/me/files/devices/DefaultBluetoothDeviceName/Camera/dcim/Camera/";

            start.run(holds(server, camera + "IMG_1.jpg", "picture one"), 120);
            media.addPicture(new File(dcim, "Camera/IMG_2.jpg"), "picture two");
            start.until(holds(server, camera + "IMG_2.jpg", "picture two"), 60);

            // the backup's notification tells that it is complete
            Context app = RuntimeEnvironment.getApplication();
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            start.until(a -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n ->
                app.getString(R.string.NOTIFICATION_BACKUP_COMPLETE).equals(n.extras.getString(Notification.EXTRA_TITLE))), 30);
            assertFalse(server.get("/journal/me").contains("saved.jpg"));
            start.leave(30);
        }
    }

    /** Whether the stand-in holds the text at key. */
    private static Predicate<Activity> holds(StandIn server, String key, String text) {
        return a -> {
            try {
                return server.data(key).equals(text);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
    }
}
