/*
 * Parses one journal page with JournalPage and checks its totals, the latest journal id and each
 * entry: a create with an embedded related_file whose fields become a ContentMedia, a delete with
 * none, and an operation the parser does not support. A second test shows what an empty page
 * reports.
 */
package com.telteno.mobile.backend.fsio.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JournalPageTest {

    /**
     * Entry ids come out of order (40, 41, 39), the delete operation is upper case, purge is not a
     * supported operation, and user_metadata is itself a JSON object encoded as a string.
     */
    private static final String PAGE = "{\"total\":3,\"journal_max\":42,\"count\":3,\"items\":["
            + "{\"journal_id\":40,\"operation\":\"create\",\"type\":\"file.image\",\"key\":\"/me/files/Photos/a.jpg\","
            + "\"version_id\":7,\"mime_type\":\"image/jpeg\",\"related_file\":{\"key\":\"/me/files/Photos/a.jpg\","
            + "\"name\":\"a.jpg\",\"object_category\":\"file\",\"object_type\":\"file.image\",\"mime_type\":\"image/jpeg\","
            + "\"server_created_date\":\"2015-03-04T05:06:07Z\",\"client_created_date\":\"2015-03-01\",\"size\":2048,\"version_id\":7,"
            + "\"user_metadata\":\"{\\\"starred\\\":\\\"true\\\"}\",\"worker_statuses\":{\"thumbnail_status\":\"pending\"}}},"
            + "{\"journal_id\":41,\"operation\":\"DELETE\",\"type\":\"folder\",\"key\":\"/me/files/Old\"},"
            + "{\"journal_id\":39,\"operation\":\"purge\",\"type\":\"file\",\"key\":\"/me/files/b.txt\"}]}";

    @Test
    public void parsesPageAndEntries() throws Exception {
        final JournalPage page = new JournalPage(new JSONObject(PAGE));

        assertEquals(3, page.getTotal());
        // journal_max is taken as the server sends it, so it can exceed every entry id on the page
        // (42 against 41).
        assertEquals(Long.valueOf(42), page.getJournalMax());
        // the largest id of the page, not the last one
        assertEquals(Long.valueOf(41), page.getLatestJournalId());
        assertEquals(3, page.getEntries().size());

        final JournalEntry create = (JournalEntry) page.getEntries().get(0);
        assertEquals(JournalOperation.Create, create.getOperation());
        assertEquals(ContentType.MEDIA_IMAGE, create.itemType);
        assertEquals(7, create.versionId);
        final ContentMedia media = create.getRelatedMedia();
        assertEquals("/me/files/Photos/a.jpg", media.path);
        assertEquals(ContentType.MEDIA_IMAGE, media.type);
        assertEquals(2048, media.size);
        // without timeline_date the client creation date is the item's date
        assertEquals(1425168000000L, media.createdDate.getTime());
        // The last-modified time is server_created_date in its seconds layout, 1425445567000 with
        // no milliseconds; the created date above, 1425168000000, is 2015-03-01 at midnight UTC.
        assertEquals(1425445567000L, media.getLastModified().getTime());
        // starred is read from the decoded user_metadata, where its value is the text "true".
        assertTrue(media.isStarred());
        // a pending worker status: metadata not ready yet
        assertEquals(0, media.pendingOps);

        final JournalEntry delete = (JournalEntry) page.getEntries().get(1);
        assertEquals(JournalOperation.Delete, delete.getOperation());
        assertEquals(ContentType.FOLDER, delete.itemType);
        // An entry without related_file carries no media.
        assertNull(delete.getRelatedMedia());

        // purge maps to Unsupported rather than failing the whole page.
        assertEquals(JournalOperation.Unsupported, ((JournalEntry) page.getEntries().get(2)).getOperation());
    }

    @Test
    public void pageWithoutItemsHasNoLatestId() throws Exception {
        final JournalPage page = new JournalPage(new JSONObject("{\"total\":0,\"count\":0,\"items\":[]}"));
        // Without journal_max the value is null, and with no items the latest id is -1.
        assertNull(page.getJournalMax());
        assertEquals(Long.valueOf(-1), page.getLatestJournalId());
    }
}
