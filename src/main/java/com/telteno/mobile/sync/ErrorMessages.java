/*
 * Turns failures into localized text for the user. I/O exceptions are sorted by type, and a
 * missing file is further split on whether external storage is mounted. Server error responses are
 * reduced to their numeric code and mapped through one switch, where some codes pick a different
 * message by the ErrorSource of the failed action. Exceptions of other types and null responses
 * fall back to a no-network message, and unknown codes fall back to a bad-server-response message.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ErrorResponse;
import com.telteno.mobile.sync.util.ConnectivityUtils;
import com.telteno.mobile.sync.util.NoSpaceLeftException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/** Helper utilities to prepare error messages for showing to user. */
public abstract class ErrorMessages {

    public static String getErrorMessage(Context context, IOException exception) {
        if (exception instanceof FileNotFoundException) {
            // With storage mounted, the missing file may be a reported out-of-space condition;
            // without storage, the media itself is unavailable.
            if (ConnectivityUtils.isExternalStorageMounted()) {
                final String msg = context.getString(R.string.ERROR_UNABLE_TO_LOAD_NOT_ENOUGH_SPACE);
                // If the exception already carries the exact localized not-enough-space text, that
                // text is passed through; any other message becomes the file-does-not-exist text.
                if (msg.equals(exception.getMessage())) {
                    return exception.getMessage();
                } else {
                    return context.getString(R.string.ERROR_FILE_DOES_NOT_EXIST);
                }
            } else {
                return context.getString(R.string.ERROR_MEDIA_NOT_AVAILABLE);
            }
        } else if (exception instanceof NoSpaceLeftException) {
            return context.getString(R.string.ERROR_UNABLE_TO_LOAD_NOT_ENOUGH_SPACE);
        } else if (exception instanceof UnsupportedEncodingException) {
            return context.getString(R.string.ERROR_UNSUPPORTED_FILE);
        }
        // Every other IOException type is reported as a lost network connection.
        return context.getString(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
    }

    public static String getErrorMessage(Context context,
            ErrorResponse error, ErrorSource source) {
        // A null response is treated as a network failure, not a server error.
        if (error != null) {
            return getErrorMessage(context, error.getCode(), source);
        } else {
            return context.getString(R.string.ERROR_NO_NETWORK_CONNECTION_TITLE_ANDROID);
        }
    }

    public static String getErrorMessage(Context context, int error, ErrorSource source) {
        // Zero marks that no case matched, which sends the result to the fallback below.
        int messageId = 0;

        switch (error) {
        case 111:
            messageId = R.string.ERROR_ALREADY_EXISTS;
            break;
        case 128:
            messageId = R.string.ERROR_ACCESS_DENIED;
            break;
        // Codes 110 and 125 depend on the source: COLLABORATIONS gets group-space wording, and
        // every other source gets the general message.
        case 110:
            if (source == ErrorSource.COLLABORATIONS) {
                messageId = R.string.ERROR_EDITING_GROUP_SPACE_FILES_NOT_ALLOWED;
            } else {
                messageId = R.string.ERROR_ACCESS_DENIED;
            }
            break;
        case 139:
            messageId = R.string.ERROR_DRM_SHARE_FAILED;
            break;
        case 125:
            if (source == ErrorSource.COLLABORATIONS) {
                messageId = R.string.ERROR_GROUP_SPACE_QUOTA_EXCEEDED_LABEL;
            } else {
                messageId = R.string.ERROR_QUOTA_EXCEEDED_LABEL;
            }
            break;
        case 126:
            messageId = R.string.ERROR_MALWARE_SCANNING_INCOMPLETE;
            break;
        case 127:
            messageId = R.string.ERROR_MALICIOUS_FILE;
            break;
        case 136:
            messageId = R.string.ERROR_TOO_MANY_ITEMS_IN_COLLECTION_ANDROID;
            break;
        // Contacts, messages, devices and collections each get their own too-many text; every
        // other source, FILE and SHARE among them, gets the too-many-files text.
        case 135:
            if (source == ErrorSource.CONTACT) {
                messageId = R.string.ERROR_TOO_MANY_CONTACTS_CREATED;
            } else if (source == ErrorSource.SMS) {
                messageId = R.string.ERROR_TOO_MANY_MESSAGES_CREATED;
            } else if (source == ErrorSource.DEVICE) {
                messageId = R.string.ERROR_TOO_MANY_DEVICES_CREATED;
            } else if (source == ErrorSource.COLLECTIONS) {
                messageId = R.string.ERROR_TOO_MANY_COLLECTIONS_ANDROID;
            } else {
                messageId = R.string.ERROR_TOO_MANY_FILES_CREATED;
            }
            break;
        case 137:
            if (source == ErrorSource.COLLECTIONS) {
                // Only COLLECTIONS maps this code; for any other source messageId stays 0 and the
                // fallback is used.
                messageId = R.string.ERROR_ADD_TO_COLLECTION_FAILED_FILE_IN_TOO_MANY_COLLECTIONS;
            }
            break;
        case 157:
            messageId = R.string.ERROR_SHARE_FAILED_ADMIN_RULES;
            break;
        case 2000:
            messageId = R.string.ERROR_LOGIN_CHANGED_USER;
            break;
        default:
            break;
        }
        // For example, code 999 matches no case, so the bad-server-response string is returned.
        if (messageId > 0) {
            return context.getString(messageId);
        } else {
            return context.getString(R.string.ERROR_BAD_SERVER_RESPONSE);
        }
    }

    /**
     * Tests the same code 125 that the switch maps to quota messages; a null response is never a
     * quota error.
     */
    public static boolean isQuotaError(ErrorResponse error) {
        return error != null &&
                error.getCode() == 125;
    }
}
