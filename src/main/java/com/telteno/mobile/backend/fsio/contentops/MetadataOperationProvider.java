/*
 * Queues one GET batch operation per item key to fetch that item's metadata from the content
 * service. The constructors choose the field set: the single-key form can ask for extended fields
 * and the download URL, while the list form asks for neither. buildRequests assembles one shared
 * parameter list of exclude_contents, include_relations and a comma-separated fields string. It
 * passes that list with each item's encoded path to buildQueryUrl and tags every operation with
 * its key as user data.
 */
package com.telteno.mobile.backend.fsio.contentops;

import android.net.Uri;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.batch.BatchOperation;
import com.telteno.mobile.backend.fsio.batch.BatchQueue;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public final class MetadataOperationProvider extends BatchQueue {
  public static final String DEFAULT_FIELDS =
    new String("items.key,items.name,items.description,items.server_created_date,items.item_types");

  private final boolean includeSha256;
  private final boolean includeExtendedFields;
  private final boolean includeDownloadUrl;

  /**
   * Single-item form used by DownloadUrlRetriever. includeDownloadUrl adds both items.download_url
   * and items.external_metadata to the requested fields.
   */
  public MetadataOperationProvider(final String itemKey, final boolean includeExtended, final boolean includeDownloadUrl) {
    this.includeSha256 = false;
    this.includeExtendedFields = includeExtended;
    this.includeDownloadUrl = includeDownloadUrl;
    final ArrayList requestList = new ArrayList(1);
    requestList.add(itemKey);
    buildRequests(requestList);
  }

  /**
   * Every element of itemKeys must be a String; the cast in buildRequests throws
   * ClassCastException otherwise.
   */
  public MetadataOperationProvider(final List itemKeys) {
    this.includeSha256 = false;
    this.includeExtendedFields = false;
    this.includeDownloadUrl = false;
    buildRequests(itemKeys);
  }

  private void buildRequests(final List keys) {

    // Every operation is handed this same map, with content-length left at 0 because the GET
    // operations carry a null body.
    final HashMap headers = new HashMap(1);
    headers.put("content-length", "0");

    // Built once and reused for every key, so all operations in one provider request exactly the
    // same fields.
    List<NameValuePair> params = new ArrayList<NameValuePair>();
    params.add(new BasicNameValuePair("exclude_contents", "True"));
    params.add(new BasicNameValuePair("include_relations", "True"));

    String fields;

    // The extended list is the standard list plus items.streams. MetadataUtil reads streams with
    // optJSONArray, so a reply without it is still parsed.
    if (includeExtendedFields) {
      fields =
        "items.name," +
        "items.key," +
        "items.object_category," +
        "items.object_type," +
        "items.client_created_date," +
        "items.server_created_date," +
        "items.client_modified_date," +
        "items.timeline_date," +
        "items.user_metadata," +
        "items.shared," +
        "items.size," +
        "items.version_id," +
        "items.mime_type," +
        "items.appearance," +
        "items.list_relations," +
        "items.previews.format," +
        "items.previews.width," +
        "items.previews.height," +
        "items.previews.bitrate," +
        "items.previews.method," +
        "items.worker_statuses.file_type_status," +
        "items.worker_statuses.metadata_status," +
        "items.worker_statuses.thumbnail_status," +
        "items.worker_statuses.transcoding_video_status," +
        "items.worker_statuses.transcoding_audio_status," +
        "items.worker_statuses.av_result," +
        "items.metadata.year," +
        "items.metadata.album," +
        "items.metadata.artist," +
        "items.metadata.author," +
        "items.metadata.page_count," +
        "items.metadata.duration," +
        "items.metadata.drm," +
        "items.metadata.dimension," +
        "items.metadata.title," +
        "folder_info.name," +
        "folder_info.key," +
        "folder_info.object_category," +
        "folder_info.object_type," +
        "folder_info.server_created_date," +
        "folder_info.user_metadata," +
        "folder_info.shared," +
        "items.streams";
    } else {
      fields =
        "items.name," +
        "items.key," +
        "items.object_category," +
        "items.object_type," +
        "items.client_created_date," +
        "items.server_created_date," +
        "items.client_modified_date," +
        "items.timeline_date," +
        "items.user_metadata," +
        "items.shared," +
        "items.size," +
        "items.version_id," +
        "items.mime_type," +
        "items.appearance," +
        "items.list_relations," +
        "items.previews.format," +
        "items.previews.width," +
        "items.previews.height," +
        "items.previews.bitrate," +
        "items.previews.method," +
        "items.worker_statuses.file_type_status," +
        "items.worker_statuses.metadata_status," +
        "items.worker_statuses.thumbnail_status," +
        "items.worker_statuses.transcoding_video_status," +
        "items.worker_statuses.transcoding_audio_status," +
        "items.worker_statuses.av_result," +
        "items.metadata.year," +
        "items.metadata.album," +
        "items.metadata.artist," +
        "items.metadata.author," +
        "items.metadata.page_count," +
        "items.metadata.duration," +
        "items.metadata.drm," +
        "items.metadata.dimension," +
        "items.metadata.title," +
        "folder_info.name," +
        "folder_info.key," +
        "folder_info.object_category," +
        "folder_info.object_type," +
        "folder_info.server_created_date," +
        "folder_info.user_metadata," +
        "folder_info.shared";
    }

    if (this.includeSha256) {
      fields = fields + ",items.sha256";
    }

    // Example: DownloadUrlRetriever passes extended false and download URL true, so the list ends
    // "folder_info.shared,items.download_url,items.external_metadata". MetadataUtil later copies
    // download_url into parentPath.
    if (this.includeDownloadUrl) {
      fields = fields + ",items.download_url";
    }

    if (this.includeDownloadUrl) {
      fields = fields + ",items.external_metadata";
    }

    params.add(new BasicNameValuePair("fields", fields));

    final Iterator it = keys.iterator();

    while (it.hasNext()) {

      final String path = (String)it.next();
      String url;

      try {
        // An invalid key fails this JUnit assertion and throws AssertionFailedError out of the
        // constructor, instead of being logged and skipped as in CreateFolderProvider.
        junit.framework.Assert.assertTrue(ContentMedia.isValidPath(path));
        url = "/v2/content" + Uri.encode(path, "/");
        url = buildQueryUrl(url, params);
        // The "md" label and null body mark a plain read. The key stored as user data ties the
        // response back to its item.
        final BatchOperation request = new BatchOperation(null, headers, "GET", "md", url);
        request.setUserData(path);
        pending.add(request);
      } catch (JSONException e) {
        Logger.logError(TAG, "request encoding failed: " + e);
        // Encoding failure throws AssertionFailedError, so keys after the failing one are never
        // queued.
        Assert.fail("request  encoding failed.");
      }
    }
  }

  private static final String TAG = "FsioMetadataOperationProvider";
}
