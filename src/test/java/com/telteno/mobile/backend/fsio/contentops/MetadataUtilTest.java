/*
 * Feeds server item JSON to MetadataUtil.parseMedia and checks the ContentMedia it builds: for a
 * folder its path, type, tag, starred flag, date, pending state and children taken from list
 * relations; null for an item of the list category; and a JSONException when server_created_date
 * is missing.
 */
package com.telteno.mobile.backend.fsio.contentops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.lists.ContentRef;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetadataUtilTest {

    @Test
    public void parsesFolderItem() throws Exception {
        final ContentMedia media = MetadataUtil.parseMedia(new JSONObject(
                "{\"key\":\"/me/files/Docs\",\"name\":\"Docs\",\"object_category\":\"folder\",\"object_type\":\"folder\","
                + "\"server_created_date\":\"2015-03-04T05:06:07.123Z\",\"timeline_date\":\"2015-03-02\",\"shared\":true,"
                + "\"worker_statuses\":{\"metadata_status\":\"done\",\"thumbnail_status\":\"error\"},"
                + "\"list_relations\":[{\"key\":\"/me/lists/1\",\"item_keys\":[\"a\",\"b\"],\"ranks\":[5]}]}"));

        assertEquals("/me/files/Docs", media.path);
        assertEquals(ContentType.FOLDER, media.type);
        // The only "1" in the input is the last segment of the list relation's key.
        assertEquals("1", media.tags[0]);
        // The input has no user_metadata, so nothing marks the item starred.
        assertFalse(media.isStarred());
        // the timeline date wins over the client creation date
        assertEquals(1425254400000L, media.createdDate.getTime());
        // no status is pending ("error" counts as done): metadata ready
        assertEquals(1, media.pendingOps);
        // keys beyond the ranks are skipped
        assertEquals(1, media.getChildren().size());
        // The kept child is the first item key, paired with the single rank; 1425254400000 above
        // is 2015-03-02 at midnight UTC.
        assertEquals("a", ((ContentRef) media.getChildren().get(0)).getPath());
    }

    @Test
    public void otherCategoryGivesNoMedia() throws Exception {
        assertNull(MetadataUtil.parseMedia(new JSONObject(
                "{\"key\":\"/me/lists/1\",\"object_category\":\"list\",\"object_type\":\"list\"}")));
    }

    @Test(expected = JSONException.class)
    public void itemWithoutServerCreatedDateIsRejected() throws Exception {
        // A file item lacking server_created_date fails instead of getting a default date.
        MetadataUtil.parseMedia(new JSONObject(
                "{\"key\":\"/me/files/a.txt\",\"object_category\":\"file\",\"object_type\":\"file.other\"}"));
    }
}
