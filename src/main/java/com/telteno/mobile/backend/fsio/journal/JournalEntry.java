/*
 * Parses one journal item into immutable fields: item type, journal id, operation, key, and the
 * optional source, version and old key. The related object is always built from the same JSON. The
 * getRelated methods therefore never dereference null, and they return null when that kind of
 * object was absent.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.collaboration.CollaborationInfo;
import com.telteno.mobile.backend.fsio.collaboration.Participant;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.sync.backup.contacts.BackupSnapshot;
import com.telteno.mobile.sync.backup.sms.SmsMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalEntry {
    
    static final String TAG = JournalEntry.class.getSimpleName();
    
    public final ContentType itemType;
    public final Long        journalId;
    public final String      source;
    public final JournalOperation operation;
    public final String      key;
    public final long        versionId;
	public final String      oldKey;
	private final JournalRelatedObject relatedObject; // Object related to the change, if any.
    
    public JournalEntry(final JSONObject json) throws JSONException {
		// optString returns an empty string when mime_type is missing. When fromMimeType gives
		// null, the category in type is used instead and must then be present.
		ContentType parsedMimeType = FileTypes.fromMimeType(json.optString("mime_type"));
		itemType = parsedMimeType != null ? parsedMimeType : FileTypes.fromCategoryName(json.getString("type"));
		// journal_id, operation and key are required and throw JSONException when missing.
		// version_id defaults to 0, and source and old_key default to null.
		journalId = json.getLong("journal_id");
		source = json.optString("source", null);
		// Operation text that matches no label becomes Unsupported instead of failing the entry.
		operation = JournalOperation.parseOperation(json.getString("operation"));
		key = json.getString("key");
		versionId = json.optLong("version_id", 0);
		oldKey = json.optString("old_key", null);

		relatedObject = new JournalRelatedObject(json);
	}
	
	public final String getKey() {
		return key;
	}

	public final String getOldKey() {
		return oldKey;
	}

	public final JournalOperation getOperation() {
		return operation;
	}
	
	public final SmsMessage getRelatedBackupItem() {
        return relatedObject.getBackupItem();
    }

    public final BackupSnapshot getRelatedBackupInfo() {
        return relatedObject.getBackupInfo();
    }
	
	public final ContentMedia getRelatedMedia() {
		return relatedObject.getMedia();
	}

	public final DeviceFolder getRelatedDevice() {
		return relatedObject.getDevice();
	}

	public final ContentList getRelatedList() {
		return relatedObject.getList();
	}

	public final CollaborationInfo getRelatedCollab() {
		return relatedObject.getCollab();
	}

	public final Participant getRelatedParticipant() {
		return relatedObject.getParticipant();
	}
	
}
