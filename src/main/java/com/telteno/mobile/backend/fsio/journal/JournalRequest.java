/*
 * Issues one GET for a page of the content journal, on the path me or a given content key. The
 * request is bounded by optional journal id limits and filtered by type and related objects.
 * buildParams turns these settings into query parameters, including a long field list.
 * parseSuccessBody wraps the body in a JournalPage, and parseResponse records the server's Date
 * header. getResponse and getServerDate stay null until a response has been handled.
 */
package com.telteno.mobile.backend.fsio.journal;

import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.FsioCommand;
import com.telteno.mobile.backend.fsio.FsioV2Request;
import com.telteno.mobile.backend.fsio.ServiceType;
import com.telteno.mobile.backend.fsio.contentops.MetadataOperationProvider;
import com.telteno.mobile.backend.net.Credentials;
import com.telteno.mobile.backend.net.HttpMethod;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public final class JournalRequest extends FsioV2Request {

    /**
     * Method calls bind before +, so the first replace pair applies only to the parenthesised
     * group and the device replace only to its own literal. Order matters: items. is rewritten
     * first, so items.size becomes items.related_file.size, and then folder_info.name becomes
     * items.related_folder.name. With the two swapped, folder fields would become
     * items.related_file.related_folder.name.
     */
    private static final String ITEM_FIELDS = 
			    ("items.name,items.key,items.object_category,items.object_type,items.client_created_date,items.server_created_date,items.client_modified_date,items.timeline_date,items.user_metadata,items.shared,items.size,items.version_id,"+
				"items.mime_type,items.appearance,items.list_relations,items.previews.format,items.previews.width,items.previews.height,items.previews.bitrate,items.previews.method,"+
				"items.worker_statuses.file_type_status,items.worker_statuses.metadata_status,items.worker_statuses.thumbnail_status,items.worker_statuses.transcoding_video_status,items.worker_statuses.transcoding_audio_status,"+
				"items.worker_statuses.av_result," +
				"items.metadata.year,items.metadata.album,items.metadata.artist,items.metadata.author,items.metadata.page_count,items.metadata.duration,items.metadata.drm,items.metadata.dimension,items.metadata.title" + ","+
				"folder_info.name,folder_info.key,folder_info.object_category,folder_info.object_type,folder_info.server_created_date,folder_info.user_metadata,folder_info.shared")
				.replace("items.", "items.related_file.")
				.replace("folder_info.", "items.related_folder.")
				+ ",items.related_contact,items.related_message,"
				+ MetadataOperationProvider.DEFAULT_FIELDS.replace("items.", "items.related_list.")
				+","
				+ "device_info.name,device_info.key,device_info.type,device_info.metadata,device_info.data_folder"
				    .replace("device_info.", "items.related_device.")
                + ",items.related_collab,items.related_collab_participant";

    /**
     * Page-level fields and per-entry journal fields, followed by the related object fields above.
     * All of them are sent as one comma-separated fields value.
     */
    private static final String JOURNAL_FIELDS =
        "total," +
            "journal_max," +
            "count," +
            "items.journal_id," +
            "items.operation," +
            "items.type," +
            "items.key," +
            "items.old_key," +
            ITEM_FIELDS;
    
	private final Long journalIdGt; // If given, only over limit change journal will be returned.
	private final Long journalIdLt; // If given, only below limit change journal will be returned.
	/**
	 * Not reassigned in this class, so every request asks for 200 entries.
	 */
	private int limit = 200;
	private final boolean initialSync;
	
	private List types;
	private List relatedObjects;

	private JournalPage response;
	private String serverDate;

	/**
	 * Bounds of 0 are still sent, so journal_id_gt=0 is added; the null upper bound is left out.
	 */
	public JournalRequest() {
		super(HttpMethod.GET, ServiceType.CONTENT, "content", "journal", "me");
		journalIdGt = 0L;
		journalIdLt = null;
		initialSync = false;
	}

	/**
	 * Null bounds are left out of the query, and initialSync controls whether initial_sync is
	 * sent. The lists are stored by reference, so later changes by the caller show up in
	 * buildParams.
	 */
	public JournalRequest(final Long journalIdGt, final Long journalIdLt, final boolean initialSync, final List types, final List relatedObjects, final String contentKey) {
		super(false, HttpMethod.GET, ServiceType.CONTENT, "content", contentKey, "journal");
		this.journalIdGt = journalIdGt;
		this.journalIdLt = journalIdLt;
		this.initialSync = initialSync;
		this.types = types;
		this.relatedObjects = relatedObjects;
	}
	
	/**
	 * Always sends initial_sync and targets the path me.
	 */
	public JournalRequest(final Long journalIdGt, final Long journalIdLt, final List types, final List relatedObjects) {
		this(journalIdGt, journalIdLt, true, types, relatedObjects, "me");
	}
	
	@Override
	protected final List buildParams(final Credentials credentials) {
		final List params = new ArrayList();
		// Parameters go out in this order. For example, (100L, null, [file], [file]) gives
		// limit=200, initial_sync, journal_id_gt=100, types=file, related_objects=file,
		// include_relations and fields, with no journal_id_lt.
		params.add(new BasicNameValuePair("limit", Integer.toString(limit)));
		if(initialSync) {
			params.add(new BasicNameValuePair("initial_sync", FsioCommand.boolToString(true)));
		}
		if(journalIdGt != null) {
			params.add(new BasicNameValuePair("journal_id_gt",  Long.toString(journalIdGt)));
		}
		if(journalIdLt != null) {
			params.add(new BasicNameValuePair("journal_id_lt",  Long.toString(journalIdLt)));
		}

		// A null or empty list leaves the parameter out entirely.
		if (types != null && !types.isEmpty())
			params.add(new BasicNameValuePair("types", TextUtils.join(",", types)));

		if (relatedObjects != null && !relatedObjects.isEmpty()) {
			params.add(new BasicNameValuePair("related_objects", TextUtils.join(",", relatedObjects)));
			// include_relations is only sent together with related_objects.
			params.add(new BasicNameValuePair("include_relations", FsioCommand.boolToString(true)));
		}

		params.add(new BasicNameValuePair("fields", JOURNAL_FIELDS));
		
		return params;
	}

	@Override
	protected final void parseSuccessBody(final JSONObject json) throws JSONException {
		// A JSONException from the page or any entry propagates, and response keeps its previous
		// value.
		response = new JournalPage(json);
	}

	public final JournalPage getResponse() {
		return response;
	}

	protected final boolean expectsJsonResponse() {
		return true;
	}

	public final String getServerDate() {
		return serverDate;
	}
	
    @Override
    protected final void parseResponse(final HttpURLConnection http) throws IOException {
        // The superclass parse runs first. The raw HTTP Date header is then kept as a string, or
        // null when the server sent none.
        super.parseResponse(http);
        serverDate = http.getHeaderField("Date");
    }
	
}
