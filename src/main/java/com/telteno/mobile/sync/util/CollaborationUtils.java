/*
 * Decides whether a user can fully work with the files of a collaboration, using the owner flag
 * and the participant ACL stored in the application's main SyncDatabase.
 */
package com.telteno.mobile.sync.util;

import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.cache.SyncDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class CollaborationUtils {
	
	// Owners always have full access; participants need all file ACL entries.
	public static boolean hasFullParticipantAcl(String collabId, String userId) {

		boolean bOwner = SyncDatabase.isCollaborationOwner(
				((SyncApplication) SyncApplication.getAppContext())
						.getMainDatabase(), collabId, userId);

		// Stays true for owners, and also when the stored ACL is null or is not a valid JSON
		// array.
		boolean ret = true;

		if (!bOwner) {
			String aclJSON = SyncDatabase.getParticipantAcl(
					((SyncApplication) SyncApplication.getAppContext())
							.getMainDatabase(), collabId);

			if (aclJSON != null) {

				try {
					ArrayList<String> aclList = new ArrayList<String>();

					JSONArray jObj = new JSONArray(aclJSON);
					for (int i = 0; i < jObj.length(); i++) {
						aclList.add(jObj.getString(i));
					}

					// All four entries must be present. For collabId c1 the list needs "+PUT
					// /v2/data/collab:c1/files", both POST entries for content and data, and
					// "+DELETE /v2/content/collab:c1/files"; if any one is missing, the result is
					// false.
					ret = aclList.contains("+PUT /v2/data/collab:" + collabId
							+ "/files")
							&& aclList.contains("+POST /v2/content/collab:"
									+ collabId + "/files")
							&& aclList.contains("+POST /v2/data/collab:"
									+ collabId + "/files")
							&& aclList.contains("+DELETE /v2/content/collab:"
									+ collabId + "/files");

				} catch (JSONException e) {
					Logger.logWarn("CollaborationUtils",
							"Invalid collaboration participant ACL JSON.");
				}

			}

		}

		return ret;
	}

}
