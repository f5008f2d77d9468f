/*
 * Each test runs as a new user on one StubServer shared by the whole class. signIn sets a quota,
 * gets a sign-in token, records the current user through queryUsers and then logs in, waiting on
 * the main looper at each step. Requests go through the signed-in LoginRequestManager: send and
 * sendAny wait for the completion callback, and send also asserts success. Journal pages are read
 * from id 0 or from a previous page's latest id, and entry and media pick items out of them by
 * key. After each test, settle waits until the session has no attributes left.
 */
package com.telteno.mobile.backend;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.telteno.mobile.backend.fsio.ConditionalGetRequest;
import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.DeleteRequest;
import com.telteno.mobile.backend.fsio.FsioUploader;
import com.telteno.mobile.backend.fsio.ListDataRequest;
import com.telteno.mobile.backend.fsio.LocalFileDownloadRequest;
import com.telteno.mobile.backend.fsio.RetrieveAccountCommand;
import com.telteno.mobile.backend.fsio.ShareCreateRequest;
import com.telteno.mobile.backend.fsio.TicketRequest;
import com.telteno.mobile.backend.fsio.TransferListener;
import com.telteno.mobile.backend.fsio.batch.BatchCommand;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderProvider;
import com.telteno.mobile.backend.fsio.contentops.CreateFolderRequest;
import com.telteno.mobile.backend.fsio.contentops.StarringRequestBuilder;
import com.telteno.mobile.backend.fsio.devices.CreateDeviceCommand;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderMetadata;
import com.telteno.mobile.backend.fsio.devices.DevicePlatform;
import com.telteno.mobile.backend.fsio.devices.ListDevicesCommand;
import com.telteno.mobile.backend.fsio.devices.PutDeviceMetadataCommand;
import com.telteno.mobile.backend.fsio.journal.JournalEntry;
import com.telteno.mobile.backend.fsio.journal.JournalOperation;
import com.telteno.mobile.backend.fsio.journal.JournalPage;
import com.telteno.mobile.backend.fsio.journal.JournalRequest;
import com.telteno.mobile.backend.fsio.lists.AddListCommand;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.backend.fsio.lists.ContentRef;
import com.telteno.mobile.backend.fsio.lists.DeleteListEntriesBatch;
import com.telteno.mobile.backend.fsio.lists.DeleteListEntriesRequests;
import com.telteno.mobile.backend.fsio.lists.DeleteListKeysBatch;
import com.telteno.mobile.backend.fsio.lists.DeleteListKeysRequests;
import com.telteno.mobile.backend.fsio.lists.ListKeysCommand;
import com.telteno.mobile.backend.fsio.notifications.NotificationCommand;
import com.telteno.mobile.backend.fsio.notifications.NotificationEntry;
import com.telteno.mobile.backend.login.LoginObserver;
import com.telteno.mobile.backend.login.LoginRequestManager;
import com.telteno.mobile.backend.login.UsersListener;
import com.telteno.mobile.backend.net.BackendRequest;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.journal.ContextType;
import com.telteno.mobile.sync.journal.JournalingContext;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.stubserver.StubServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's request classes, joined as the app joins them (LoginRequestManager over the FsioClient that
 * SyncApplication builds from the host strings), against the stand-in backend on the port those strings name.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendJobsTest {

    private static StubServer server;
    /**
     * Numbers the users so each test gets its own account, such as user1 for the first, and sees
     * none of the devices, files or lists an earlier test made on the shared server.
     */
    private static int users;

    private SyncApplication app;
    private LoginRequestManager api;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** A new user signs in as the app does: sign-in token, current user, then the FSIO ticket. */
    @Before
    public void signIn() throws Exception {
        app = (SyncApplication) RuntimeEnvironment.getApplication();
        api = app.getBackendApi();
        String user = "user" + ++users;
        // 10L << 20 is 10,485,760 bytes, the total that signedInUserGetsTicketAndAccount expects
        // back.
        server.setQuota(user, 10L << 20);
        String token = server.signIn(user);
        ClientPreferences.setOneIdToken(token);
        // One-element arrays let the callbacks hand values back to the test thread's wait loop.
        String[] id = new String[1];
        app.getLoginManager().queryUsers(token, new UsersListener() {
            @Override
            public void onUsers(String uuid, long validUntil, String email, String operatorId, String category) {
                // what OperatorLoginCallback keeps of the current user
                id[0] = uuid;
                // The token's refresh date comes from validUntil here;
                // requestWaitingForReloginIsSentAfterIt overwrites it with the current time.
                ClientPreferences.setTokenDates(new Date(validUntil));
                ClientPreferences.setOneIdOperatorAffiliate(operatorId);
            }
        });
        waitFor(() -> id[0] != null);
        // in[0] means the login answered and in[1] that it succeeded. The failure path sets in[0]
        // before fail, so the wait ends and assertTrue below fails on the test thread even if the
        // error thrown inside the callback is lost.
        boolean[] in = new boolean[2];
        api.login(new LoginObserver() {
            @Override
            public void onLoginSucceeded() {
                in[0] = in[1] = true;
            }

            @Override
            public void onLoginFailed(IOException e, int errorCode) {
                in[0] = true;
                fail("login failed: " + errorCode + " " + e);
            }
        });
        waitFor(() -> in[0]);
        assertTrue(in[1]);
    }

    /** Robolectric ends the app with onTerminate, which closes the session: requests the app started itself must be done. */
    @After
    public void settle() {
        // Uses waitFor, so a session that never empties fails the test after 10 s.
        waitFor(() -> api.getSession().getAttributeNames().isEmpty());
    }

    @Test
    public void signedInUserGetsTicketAndAccount() {
        assertTrue(api.getSession().isLoggedIn());
        assertNotNull(api.getSession().getCredentials().getUserId());
        RetrieveAccountCommand account = send(new RetrieveAccountCommand());
        // Equals the quota set in signIn; a new user has used nothing yet.
        assertEquals(10L << 20, account.getAccount().getInfo().getTotalBytes());
        assertEquals(0, account.getAccount().getInfo().getBytesDone());
        assertTrue(account.getAccount().getInfo().getAttempts() > 0);
    }

    /** A token due for refresh holds the request back for a relogin; the request goes out once that succeeds. */
    @Test
    public void requestWaitingForReloginIsSentAfterIt() {
        ClientPreferences.setTokenDates(new Date());
        // Succeeds only if the held request is released after the relogin, and it still returns
        // the 10 MiB total.
        RetrieveAccountCommand account = send(new RetrieveAccountCommand());
        assertEquals(10L << 20, account.getAccount().getInfo().getTotalBytes());
    }

    @Test
    public void deviceIsCreatedListedAndGetsMetadata() {
        // A new user starts with no devices.
        assertEquals(0, send(new ListDevicesCommand(0, 50)).getResponse().getTotal());
        CreateDeviceCommand create = send(new CreateDeviceCommand("dev-1", "Phone", null, null,
            new DeviceFolderMetadata(DevicePlatform.android, null, "Model X", "1.0", null, null), false));
        // The data folder is built from the device name Phone.
        assertEquals("devices/Phone", create.getRegistration().getDataFolder());
        // Gives only the version and a last-sync time; the checks below show that the model from
        // creation is kept, so null fields leave stored values unchanged.
        send(new PutDeviceMetadataCommand("dev-1", new DeviceFolderMetadata(null, null, null, "2.0", "2024-01-02T03:04:05Z", null)));
        List devices = send(new ListDevicesCommand(0, 50)).getResponse().getDevices();
        assertEquals(1, devices.size());
        DeviceFolder d = (DeviceFolder) devices.get(0);
        assertEquals("Phone", d.getName());
        assertEquals("devices/Phone", d.getDataFolder());
        assertEquals("Model X", d.getModel());
        // The fifth metadata field comes back through getLastSyncMessages.
        assertEquals("2024-01-02T03:04:05Z", d.getLastSyncMessages());
        assertEquals(DevicePlatform.android, d.getPlatform());
    }

    @Test
    public void uploadInChunksThenJournalListsItAndDownloadGivesSameBytes() throws Exception {
        // (5 << 20) / 2 is 2,621,440 bytes; seed 1 gives the same content on every run.
        byte[] data = new byte[(5 << 20) / 2];
        new Random(1).nextBytes(data);
        File local = new File(app.getCacheDir(), "data.bin");
        Files.write(local.toPath(), data);
        // The remote path is relative to the user's files, and the journal lists it under
        // /me/files.
        upload("/devices/Web/data.bin", local);

        JournalPage page = journal(0L);
        ContentMedia media = media(page, "/me/files/devices/Web/data.bin");
        assertEquals(data.length, media.size);

        File back = new File(app.getCacheDir(), "back.bin");
        // The progress callback is ignored; only the finished file is compared.
        send(new LocalFileDownloadRequest(media.getDataUrl(), back, (done, total) -> { }));
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // the next page starts after the last journal id seen, and holds only what came since
        Files.write(local.toPath(), new byte[] {1, 2, 3});
        upload("/devices/Web/small.bin", local);
        JournalPage next = journal(page.getLatestJournalId());
        assertEquals(1, next.getEntries().size());
        assertEquals(3, media(next, "/me/files/devices/Web/small.bin").size);
    }

    @Test
    public void folderIsCreatedStarredAndDeletedAndJournalShowsEach() throws Exception {
        // A batch of one operation, whose status shows whether the folder was made.
        BatchCommand create = send(new CreateFolderRequest(new CreateFolderProvider("/me/files/Trips")));
        assertEquals(200, create.getOperation(0).getResponse().getStatus());
        JournalPage created = journal(0L);
        ContentMedia folder = media(created, "/me/files/Trips");
        assertFalse(folder.isStarred());

        // Maps each item to the star state wanted, here true for the new folder.
        Map<ContentMedia, Boolean> star = new HashMap<>();
        star.put(folder, true);
        BatchCommand starring = send(new StarringRequestBuilder(star).getUpdateRequest());
        assertEquals(200, starring.getOperation(0).getResponse().getStatus());
        JournalPage starred = journal(created.getLatestJournalId());
        // entry returns the last matching entry of the page, so this is the latest change to the
        // folder.
        assertEquals(JournalOperation.Update, entry(starred, "/me/files/Trips").getOperation());
        assertTrue(media(starred, "/me/files/Trips").isStarred());

        // send fails the test unless the delete succeeds.
        send(new DeleteRequest("/me/files/Trips"));
        JournalPage deleted = journal(starred.getLatestJournalId());
        assertEquals(JournalOperation.Delete, entry(deleted, "/me/files/Trips").getOperation());
    }

    @Test
    public void fileIsSharedListedAndOpenedWithDerivedTicket() throws Exception {
        File local = new File(app.getCacheDir(), "photo.txt");
        // Nine bytes of text, read back through the ticket URL at the end.
        Files.write(local.toPath(), "a holiday".getBytes("UTF-8"));
        upload("/devices/Web/photo.txt", local);
        String key = "/me/files/devices/Web/photo.txt";

        ShareCreateRequest share = send(new ShareCreateRequest(Collections.singletonList(key), "Holiday"));
        // 36 characters of lowercase hex and hyphens, the length and alphabet of a textual UUID.
        assertTrue(share.getShareKey().matches("[0-9a-f-]{36}"));

        ContentList list = send(new AddListCommand("Favourites")).getResult().getEntry();
        assertEquals("Favourites", list.getName());
        // Adds the file's key to the new list; the journal then shows a ContentRef to the list
        // among the file's children.
        send(new ListKeysCommand(list.getKey(), Collections.singletonList(key)));
        ContentMedia listed = media(journal(0L), key);
        assertTrue(listed.isShared());
        ContentRef ref = (ContentRef) listed.getChildren().get(0);
        assertEquals(list.getKey(), ref.getKey());

        // Removes the file from the list by the reference's path, then deletes the list; each
        // batch's first operation must answer 200.
        assertEquals(200, send(new DeleteListKeysBatch(new DeleteListKeysRequests(Collections.singletonList(ref.getPath()))))
            .getOperation(0).getResponse().getStatus());
        assertEquals(200, send(new DeleteListEntriesBatch(new DeleteListEntriesRequests(Collections.singletonList(list))))
            .getOperation(0).getResponse().getStatus());
        JournalPage after = journal(0L);
        assertEquals(JournalOperation.Delete, entry(after, list.getKey()).getOperation());
        // With the reference gone, the file has no children at all rather than an empty list.
        assertTrue(media(after, key).getChildren() == null);

        // a derived ticket opens that one file for an outside player (the cast receiver), as the app appends it
        String ticket = send(new TicketRequest(key)).getToken();
        // The data URL already carries a query, since the ticket is joined with &; %3A is the
        // percent-encoded colon.
        try (InputStream in = new URL(media(after, key).getDataUrl() + "&authorization=FsioToken%3A" + ticket).openStream()) {
            assertEquals("a holiday", new String(in.readAllBytes(), "UTF-8"));
        }
    }

    @Test
    public void notificationLongPollWakesOnChangeAndConfigFilesAreRead() throws Exception {
        // Starting from an empty state id, the first answer supplies the state that the long poll
        // then waits from.
        NotificationCommand first = send(new NotificationCommand("dev-1", 30000, 30,
            Collections.singletonList(new NotificationEntry("fsio:file", "", "me"))));
        NotificationEntry seen = (NotificationEntry) first.getResult().getEntries().get(0);
        assertEquals("fsio:file", seen.getContentType());

        boolean[] done = new boolean[1];
        NotificationCommand poll = new NotificationCommand("dev-1", 30000, 30, Collections.singletonList(seen));
        // Sent without waiting, so the poll is open while the folder is created.
        api.sendRequest(poll, r -> done[0] = true);
        send(new CreateFolderRequest(new CreateFolderProvider("/me/files/New")));
        waitFor(() -> done[0]);
        assertTrue(poll.isSuccessful());
        NotificationEntry woke = (NotificationEntry) poll.getResult().getEntries().get(0);
        assertEquals("fsio:file", woke.getContentType());
        // A new state id shows that the poll woke because of the folder change.
        assertFalse(woke.getStateId().equals(seen.getStateId()));

        // The operator affiliate saved from queryUsers in signIn selects the operator's files.
        String operator = ClientPreferences.getOneIdOperatorAffiliate();
        ListDataRequest versions = send(new ListDataRequest(operator, "files/client_versions.json"));
        assertEquals("1.0", versions.getList().getMinimumVersion());

        // A null ETag fetches unconditionally; the ETag it returns is reused below.
        ConditionalGetRequest config = send(new ConditionalGetRequest(operator, "files/can_config_1.json", null));
        assertTrue(config.getResponse().getJson().has("common"));
        // sendAny skips send's success check; this answer is judged only through isNotModified.
        ConditionalGetRequest same = sendAny(new ConditionalGetRequest(operator, "files/can_config_1.json", config.getEtag()));
        assertTrue(same.isNotModified());
        // After the server's copy changes, the old ETag no longer matches and the new body comes
        // back.
        server.putAppFile(operator, "can_config_1.json", "{\"common\":{\"changed\":true}}");
        ConditionalGetRequest changed = send(new ConditionalGetRequest(operator, "files/can_config_1.json", config.getEtag()));
        assertTrue(changed.getResponse().getJson().getJSONObject("common").getBoolean("changed"));
    }

    // ---- helpers ----

    private static final List ME_TYPES = new JournalingContext(ContextType.ME, null).getSupportedItemTypes();

    /** The journal of the user's own space after the given id, as JournalDownloader asks for it. */
    private JournalPage journal(Long afterId) {
        return send(new JournalRequest(afterId, null, false, ME_TYPES, ME_TYPES, "me")).getResponse();
    }

    /**
     * Scans the whole page and keeps the last entry with the key, so a later operation wins; fails
     * when there is none.
     */
    private static JournalEntry entry(JournalPage page, String key) {
        JournalEntry last = null;
        for (Object o : page.getEntries()) if (((JournalEntry) o).getKey().equals(key)) last = (JournalEntry) o;
        assertNotNull("journal has no " + key, last);
        return last;
    }

    /**
     * Fails when that entry carries no related item.
     */
    private static ContentMedia media(JournalPage page, String key) {
        ContentMedia m = entry(page, key).getRelatedMedia();
        assertNotNull("no item for " + key, m);
        return m;
    }

    /** Uploads as FileUploadTask does, through FsioUploader. */
    private void upload(String remotePath, File local) throws IOException {
        BackendRequest[] result = new BackendRequest[1];
        // The callback stores the finished request, which the wait below watches for.
        FsioUploader uploader = new FsioUploader(api, r -> result[0] = r, new HashMap());
        // Passes the file's length and last-modified time with the remote path; the listener does
        // nothing, since only the final result matters.
        uploader.start(remotePath, Uri.fromFile(local), local.length(), null, new Date(local.lastModified()), new TransferListener() {
            @Override
            public void onProgress(long bytes, long total) {
            }

            @Override
            public void onComplete() {
            }
        });
        waitFor(() -> result[0] != null);
        // The message gives the status code and failure of the finished upload request.
        assertTrue("upload failed: " + failure(result[0]), result[0].isSuccessful());
    }

    private <T extends BackendRequest> T send(T request) {
        sendAny(request);
        assertTrue(request + " failed: " + failure(request), request.isSuccessful());
        return request;
    }

    /**
     * Returns once the completion callback has run, whatever the outcome.
     */
    private <T extends BackendRequest> T sendAny(T request) {
        boolean[] done = new boolean[1];
        api.sendRequest(request, r -> done[0] = true);
        waitFor(() -> done[0]);
        return request;
    }

    /**
     * Empty for a successful request, otherwise the status code and failure, for assertion
     * messages.
     */
    private static String failure(BackendRequest r) {
        return r.isSuccessful() ? "" : r.getStatusCode() + " " + r.getFailure();
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 10 s. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("no answer within 10 s");
            // idleFor advances the main looper's clock by 10 ms while it runs due tasks, so
            // delayed posts also fire; the sleep gives other threads time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the test as an assertion failure.
                throw new AssertionError(e);
            }
        }
    }
}
