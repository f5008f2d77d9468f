/*
 * Converts one item object from a content-service metadata response into a ContentMedia, and is
 * used by MetadataItemParser for each fetched item. Only the file and folder categories are
 * parsed; any other category is logged and yields null. parseMedia reads required fields with get
 * methods, which throw JSONException when absent, and optional ones with opt methods. It then
 * fills dates, media metadata, streams, list relations, shared flag, content type, infection flag,
 * pending state, previews and visibility. Two private helpers build ThumbnailSpec values and read
 * worker status strings.
 */
package com.telteno.mobile.backend.fsio.contentops;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentMedia2;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.backend.fsio.Visibility;
import com.telteno.mobile.backend.fsio.lists.ContentRef;
import com.telteno.mobile.sync.stream.StreamDetails;
import com.telteno.mobile.sync.thumbnail.ThumbnailCache2;
import com.telteno.mobile.sync.util.DisplayUtils;
import com.telteno.mobile.sync.util.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MetadataUtil {

  public static ContentMedia parseMedia(JSONObject itemObj) throws JSONException {

    ContentMedia media = null;

    String name;
    String key;

    String objCategory;

    String createdDateStr;
    String modifiedDateStr;
    String timelineDateStr;
    String userMeta;
    String[] shared;

    long size;
    long version;

    String mimeStr;
    String objType;
    String sha256Str;

    ContentType cType;

    name = itemObj.optString("name");
    // key, object_category and object_type are required; a missing one throws JSONException out of
    // parseMedia.
    key = itemObj.getString("key");

    objCategory = itemObj.getString("object_category");
    objType = itemObj.getString("object_type");

    mimeStr = itemObj.optString("mime_type");

    if (objCategory.equals("file") || objCategory.equals("folder")) {

      // client_modified_date is optional and reaches parseDateOrEpoch as an empty string when
      // absent, while server_created_date is required.
      modifiedDateStr = itemObj.optString("client_modified_date");
      createdDateStr = itemObj.getString("server_created_date");
      // The null default marks a missing timeline_date so client_created_date can be used instead.
      timelineDateStr = itemObj.optString("timeline_date", null);
      size = itemObj.optLong("size");
      version = itemObj.optLong("version_id");

      Date serverCreatedDate = DateUtils.parseDateOrEpoch(createdDateStr);
      Date modifiedDate = DateUtils.parseDateOrEpoch(modifiedDateStr);
      Date timelineDate =  null;
      // Example: an item without timeline_date but with client_created_date takes its timeline
      // date from client_created_date.
      if (timelineDateStr == null) {
        timelineDate = DateUtils.parseDateOrEpoch(itemObj.optString("client_created_date"));
      } else {
        timelineDate = DateUtils.parseDateOrEpoch(timelineDateStr);
      }

      // The null default keeps an absent user_metadata null instead of an empty string; a present
      // object is returned in its JSON text form.
      userMeta = itemObj.optString("user_metadata", null);

      final JSONObject mediaMetadataObj = itemObj.optJSONObject("metadata");

      ContentMedia2 contentMedia2 = null;

      // ContentMedia2 is built only when a metadata object is present. Each optional number or
      // flag stays null when its key is absent, and a present value that cannot be converted
      // throws JSONException.
      if (mediaMetadataObj != null) {

        Long year = null;
        String album = null;
        String artist = null;
        String author = null;
        Integer pages = null;
        Double duration = null;
        String dimension = null;
        String title = null;
        Boolean drm = null;

        if (mediaMetadataObj.has("year")) {
          year = mediaMetadataObj.getLong("year");
        }

        album  = mediaMetadataObj.optString("album", null);

        artist = mediaMetadataObj.optString("artist", null);

        author = mediaMetadataObj.optString("author", null);

        if (mediaMetadataObj.has("page_count")) {
          pages = mediaMetadataObj.getInt("page_count");
        }

        if (mediaMetadataObj.has("duration")) {
          duration = mediaMetadataObj.getDouble("duration");
        }

        dimension = mediaMetadataObj.optString("dimension", null);

        title = mediaMetadataObj.optString("title", null);

        if (mediaMetadataObj.has("drm")) {
          drm = mediaMetadataObj.getBoolean("drm");
        }

        contentMedia2 = new ContentMedia2(year, album, artist, author, pages, duration, drm, dimension, title, size);
      }

      // streamsArray is null when the reply has no streams, and it is passed to parseStreams as
      // is.
      JSONArray streamsArray = itemObj.optJSONArray("streams");
      List<StreamDetails> streams = StreamDetails.parseStreams(streamsArray);

      final JSONArray relationsArray = itemObj.optJSONArray("list_relations");
      // children stays null, not empty, when list_relations is absent.
      List<ContentRef> children = null;

      if (relationsArray != null) {
        int listCount = relationsArray.length();
        children = new ArrayList<ContentRef>(listCount);
        for (int i = 0; i < listCount; i++) {
          final JSONObject listObj = relationsArray.getJSONObject(i);
          final String listKey = listObj.getString("key");
          final JSONArray itemKeys = listObj.getJSONArray("item_keys");
          final JSONArray ranks = listObj.getJSONArray("ranks");
          final int listSize = itemKeys.length();
          for (int j = 0; j < listSize; j++) {
            // item_keys and ranks are paired by index, and keys without a matching rank are logged
            // and skipped. Example: 3 item_keys with 2 ranks give 2 ContentRefs and one warning.
            if (j < ranks.length()) {
              final String itemKey = itemKeys.getString(j);
              final long rank = ranks.getLong(j);
              final ContentRef item = new ContentRef(listKey, itemKey, rank);
              children.add(item);
            } else {
              Logger.logWarn("FsioListUtil", "FSIO list info in file metadata not valid");
            }
          }
        }
      }

      // The shared state is encoded as a one-element array holding "1" or "0"; a missing shared
      // field counts as "0".
      if (itemObj.optBoolean("shared", false)) {
        shared = new String[]{"1"};
      } else {
        shared = new String[]{"0"};
      }

      // The MIME type is tried first (an empty string when absent); only when it maps to nothing
      // is object_type used.
      cType = FileTypes.fromMimeType(mimeStr);

      if (cType == null) {
        cType = FileTypes.fromCategoryName(objType);
      }

      sha256Str = itemObj.optString("sha256", null);

      media = new ContentMedia(
          key,
          name,
          timelineDate,
          modifiedDate,
          serverCreatedDate,
          null,
          shared,
          null,
          cType,
          null,
          null,
          size,
          version,
          sha256Str);

      // A flag value of 1 marks an av_result of infected, spyware or unwanted; any other or
      // missing result leaves 0.
      int status = 0;

      JSONObject workerStatuses = itemObj.optJSONObject("worker_statuses");

      if (workerStatuses != null) {
        String avResult = workerStatuses.optString("av_result", null);
        if (avResult != null &&
            (avResult.equals("infected") || avResult.equals("spyware") || avResult.equals("unwanted"))) {
          status = 1;
        }
      }

      media.setFlags(status);

      // true when no worker statuses are reported or all of them are done
      boolean pending = true;

      if (workerStatuses != null) {
        if (!isStatusReady(workerStatuses, "file_type_status") || !isStatusReady(workerStatuses, "metadata_status") || !isStatusReady(workerStatuses, "thumbnail_status") || !isStatusReady(workerStatuses, "transcoding_video_status") || !isStatusReady(workerStatuses, "transcoding_audio_status")) {
          pending = false;
        }
      }

      // Example: thumbnail_status "pending" makes pending false and pendingOps 0, while an item
      // with no worker_statuses object gets pendingOps 1. av_result is not one of the checked
      // statuses.
      media.pendingOps = pending ? 1 : 0;
      media.setUserMetadata(userMeta);
      media.setFileInfo(contentMedia2);
      media.setStreams(streams);
      media.children = children;
      // DownloadUrlCallback reads this field. Without download_url it is the empty string, which
      // the callback treats as failure.
      media.parentPath = itemObj.optString("download_url");

      final JSONArray previewsArray = itemObj.optJSONArray("previews");
      final ThumbnailSpec[] previews = parsePreviews(previewsArray);

      // Two variants are picked from the same previews, one sized for the display width and one
      // for a 2048-pixel width.
      final int desiredGalleryWidth = DisplayUtils.getDisplayWidth();
      final ThumbnailSpec galleryPreview = ThumbnailCache2.selectBestVariant(previews, desiredGalleryWidth);
      final int desiredFullSizeWidth = 2048;
      final ThumbnailSpec fullSizePreview = ThumbnailCache2.selectBestVariant(previews, desiredFullSizeWidth);
      media.setPreviewAndThumbnail(galleryPreview, fullSizePreview);

      // optString returns an empty string for a missing appearance, which falls through to
      // VISIBLE.
      String appearanceStr = itemObj.optString("appearance");

      if (appearanceStr != null && appearanceStr.length() > 0) {
        media.setVisibility(Visibility.fromString(appearanceStr));
      } else {
        media.setVisibility(Visibility.VISIBLE);
      }

    } else {
      Logger.logWarn("MetadataUtil", "unexpected type: " + objCategory);
    }

    // Null for any category other than file and folder.
    return media;
  }

  /**
   * A null array yields an empty array, not null. format is required for each preview, while width
   * and height default to 0.
   */
  private static ThumbnailSpec[] parsePreviews(final JSONArray previewArray) throws JSONException {
    final int count = previewArray != null? previewArray.length() : 0;
    final ThumbnailSpec[] previews = new ThumbnailSpec[count];
    for (int i = 0; i < count; ++i) {
      final JSONObject previewObj = previewArray.getJSONObject(i);
      String format = previewObj.getString("format");
      int width = previewObj.optInt("width", 0);
      int height = previewObj.optInt("height", 0);
      String method = previewObj.optString("method");
      ThumbnailSpec preview = new ThumbnailSpec(format, width, height, method);
      previews[i] = preview;
    }
    return previews;
  }

  /**
   * Only "pending" counts as not ready. "error" is logged but still counts as ready, and a missing
   * key reads as an empty string and counts as ready.
   */
  private static boolean isStatusReady(JSONObject workerStatuses, String key) {

    String status = workerStatuses.optString(key);

    boolean ready = true;

    if (status != null) {
      if (status.equals("pending")) {
        ready = false;
      } else if (status.equals("error")) {
        Logger.logError("MetadataUtil", key + " reports error");
      }
    }

    return ready;
  }
}
