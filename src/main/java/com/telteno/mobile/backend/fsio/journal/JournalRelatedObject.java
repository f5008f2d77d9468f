/*
 * Extracts at most one related object from a journal item, chosen by the first related_* key found
 * in a fixed order: file, folder, contact, message, device, list, collaboration, participant. File
 * and folder both fill media; each other kind has its own field, and all remaining fields stay
 * null. JSON and parse failures are logged and swallowed, so a bad related object leaves its field
 * null without failing the entry. A null JSON leaves every field null.
 */
package com.telteno.mobile.backend.fsio.journal;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.collaboration.CollaborationInfo;
import com.telteno.mobile.backend.fsio.collaboration.CollaborationParser;
import com.telteno.mobile.backend.fsio.collaboration.Participant;
import com.telteno.mobile.backend.fsio.commands.ContactJsonMapper;
import com.telteno.mobile.backend.fsio.contentops.MetadataUtil;
import com.telteno.mobile.backend.fsio.devices.DeviceFolder;
import com.telteno.mobile.backend.fsio.devices.DeviceFolderJsonParser;
import com.telteno.mobile.backend.fsio.lists.ContentList;
import com.telteno.mobile.backend.fsio.lists.ContentListJson;
import com.telteno.mobile.backend.fsio.messages.MessageJson;
import com.telteno.mobile.sync.backup.contacts.BackupSnapshot;
import com.telteno.mobile.sync.backup.sms.SmsMessage;
import com.telteno.mobile.sync.util.FileUtils;
import com.telteno.mobile.sync.util.Logger;

import java.text.ParseException;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class JournalRelatedObject {
    private ContentMedia media;
    private BackupSnapshot backupInfo;
    private SmsMessage backupItem;
    private DeviceFolder device;
    private ContentList list;
    private CollaborationInfo collab;
    private Participant participant;

    public JournalRelatedObject(final JSONObject json) {
		if (json == null)
			return;

		try {
			// Keeps the ParseException handler below compilable.
			if (false) {
				throw (ParseException) null;
			}
			// Because this is an else-if chain, an item carrying both related_file and
			// related_list yields only the media; later keys are ignored.
			if (json.has("related_file")) {
				final JSONObject relatedFile = json.getJSONObject("related_file");
				parseMedia(relatedFile);
			} else if (json.has("related_folder")) {
				final JSONObject relatedFolder = json.getJSONObject("related_folder");
				parseMedia(relatedFolder);
			} else if (json.has("related_contact")) {
				final JSONObject relatedContact = json.getJSONObject("related_contact");
				backupInfo = ContactJsonMapper.fromJson(relatedContact);
			} else if (json.has("related_message")) {
				final JSONObject relatedMessage = json.getJSONObject("related_message");
				backupItem = MessageJson.fromJson(relatedMessage);
			} else if (json.has("related_device")) {
				final JSONObject relatedDevice = json.getJSONObject("related_device");
				device = DeviceFolderJsonParser.parseDeviceFolder(relatedDevice);
			} else if (json.has("related_list")) {
				final JSONObject relatedList = json.getJSONObject("related_list");
				list = ContentListJson.parseList(relatedList);
			} else if (json.has("related_collab")) {
                final JSONObject relatedCollab = json.getJSONObject("related_collab");
                collab = CollaborationParser.parseCollaboration(relatedCollab);
            } else if (json.has("related_collab_participant")) {
                JSONObject relatedParticipantObject = json.getJSONObject("related_collab_participant");
                // Stays null when the key is not a participant path, so getParticipant then
                // returns null.
                participant = null;
                // The key field must be present; otherwise getString throws JSONException, which
                // the handler below logs.
                String path = relatedParticipantObject.getString("key");
                if (FileUtils.isParticipantPath(path)) {
                    String collaborationId = FileUtils.getCollaborationIdOfParticipant(path);
                    String participantId = FileUtils.getParticipantId(path);
                    // Missing u_uuid, acl or participant_role become empty strings rather than
                    // null.
                    String userUuid = relatedParticipantObject.optString("u_uuid");
                    String acl = relatedParticipantObject.optString("acl");
                    String participantRole = relatedParticipantObject.optString("participant_role");
                    Date creationTime = DateUtils.parseDateOrEpoch(relatedParticipantObject.optString("server_created_date"));
                    Date modificationTime = DateUtils.parseDateOrEpoch(relatedParticipantObject.optString("server_modified_date"));
                    
                    // The first argument is a fresh random UUID. Parsing the same entry twice
                    // therefore gives participants that differ there, while the ids taken from the
                    // path stay the same.
                    participant = new Participant(UUID.randomUUID().toString(), participantId, collaborationId, userUuid,
                            acl, participantRole, creationTime, modificationTime);
                }
            } else {
				// Reached when no related_* key is present; every field stays null.
				Logger.logDebug("JournalRelatedObject", "Journal entry did not contain related object, normal case if operation is delete: "
						+ json.toString());
			}
		} catch (JSONException je) {
			// A JSONException from any branch lands here. The field being parsed keeps null
			// because its assignment never completed.
			Logger.logError("JournalRelatedObject", "encode failed: " + Logger.stackTraceOf(je));
		} catch (ParseException pe) {
            Logger.logError("JournalRelatedObject", "parse failed: " + Logger.stackTraceOf(pe));
        }
	}

	/**
	 * Shared by related_file and related_folder, since both parse to ContentMedia; a JSONException
	 * passes up to the constructor's handler.
	 */
	private void parseMedia(final JSONObject relatedFile) throws JSONException {
		media = MetadataUtil.parseMedia(relatedFile);
	}

	public final BackupSnapshot getBackupInfo() {
        return backupInfo;
    }

    public final SmsMessage getBackupItem() {
        return backupItem;
    }

	public final ContentMedia getMedia() {
		return media;
	}

	public final DeviceFolder getDevice() {
		return device;
	}
	
	public final ContentList getList() {
		return list;
	}
	
	public final CollaborationInfo getCollab() {
		return collab;
	}
	
	public final Participant getParticipant() {
		return participant;
	}
}
