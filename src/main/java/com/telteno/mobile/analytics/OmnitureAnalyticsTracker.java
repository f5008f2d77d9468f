/*
 * Turns app analytics events into category and action pairs and writes them, with product labels,
 * login state and device data, into the vendor event object passed to track. track looks each
 * event up in eventDetailsMap, replaces APP_OPENED with five device, OS, version and bearer
 * events, and expands the eight batch events into one per-type event for each element of a
 * List<ContentType> target. sendEvent writes a single event: it picks event11 or event12 from the
 * success flag, fills numbered fields from productLabels, deviceModel and credentials, and ends
 * with the vendor object's i call. All state is static: the two maps are filled once at class
 * load, credentials is changed by setCredentials and by a logout event, and deviceModel is
 * assigned only by the constructor.
 */
package com.telteno.mobile.analytics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class implements creation and sending the Omniture tracking calls.
 */
public final class OmnitureAnalyticsTracker extends AnalyticsTracker {
    /**
     * Shared by every instance. setCredentials sets it and an ACCOUNT_LOGOUT event empties it. Any
     * non-empty value makes sendEvent report LoggedIn and send a SHA-256 digest of it. Null or
     * empty makes it report LoggedOut.
     */
    private static String credentials;
    /**
     * Built from Build fields when the class loads, before the static block runs, because static
     * initializers run in textual order. It is manufacturer, model and OS release joined by
     * commas, and it becomes the action of DEVICE_MANUFACTURER.
     */
    private static String deviceInfo = Build.MANUFACTURER + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
    /**
     * Stays null until the first instance is constructed. sendEvent concatenates it into two
     * fields, so a send before any construction writes the text "null" there.
     */
    private static String deviceModel;
    
    /**
     * Raw map keyed by AnalyticsParameter and read only through getConfig. It holds four entries,
     * and any other key gives null.
     */
    private static final Map productLabels = new HashMap();
    
    /**
     * Maps an event to its category, action and success flag. track drops any event that has no
     * entry here unless isBatchEvent accepts it. None of the eight batch events has an entry.
     */
    private static Map eventDetailsMap = null;
    
    static {
        productLabels.put(AnalyticsParameter.PRODUCT_NAME, "BTCloud");
        productLabels.put(AnalyticsParameter.LOB, "Con");
        productLabels.put(AnalyticsParameter.LOB_LONG, "Consumer");
        // Built from the two entries above, so those puts must come first. The result is
        // "Con:BTCloud", and getPageNamePrefix later formats it unchanged.
        productLabels.put(AnalyticsParameter.PAGE_NAME_PREFIX_FORMAT_STRING,
            ((String)productLabels.get(AnalyticsParameter.LOB)) + ":" + ((String)productLabels.get(AnalyticsParameter.PRODUCT_NAME)));
        
        eventDetailsMap = new HashMap();
        eventDetailsMap.put(AnalyticsEvent.FIRST_USE, new EventDetails("General", "App,FirstUse", true));
        // deviceInfo is already set here because its initializer appears above the static block.
        eventDetailsMap.put(AnalyticsEvent.DEVICE_MANUFACTURER, new EventDetails("General", deviceInfo, true));
        eventDetailsMap.put(AnalyticsEvent.DEVICE, new EventDetails("General", "Devices," + Build.MODEL, true));
        eventDetailsMap.put(AnalyticsEvent.DEVICE_OS, new EventDetails("General", ",DeviceOS," + Build.VERSION.RELEASE, true));
        // The version is read once, when the class loads, so the action keeps that value for the
        // rest of the process.
        eventDetailsMap.put(AnalyticsEvent.APP_VERSION, new EventDetails("General", "AppVersion," + ClientPreferences.getAppVersion(
                SyncApplication.getAppContext()), true));
        // The trailing comma is deliberate: for APP_BEARER, sendEvent appends the current bearer
        // label after this action, giving for example "Con,BTCloud,Bearer,Wi-Fi".
        eventDetailsMap.put(AnalyticsEvent.APP_BEARER, new EventDetails("General", "Bearer,", true));
        
        eventDetailsMap.put(AnalyticsEvent.APP_OPENED, new EventDetails("General", "App,Opened", true));
        eventDetailsMap.put(AnalyticsEvent.APP_CLOSED_BY_USER, new EventDetails("General", "App,ClosedByUser", true));
        // A false flag makes sendEvent add event12 instead of event11. Every failure entry below
        // uses false.
        eventDetailsMap.put(AnalyticsEvent.APP_CLOSED_BY_CHRASH, new EventDetails("General", "App,ClosedByChrash", false));

        eventDetailsMap.put(AnalyticsEvent.LOGIN_PAGE_DISPLAYED, new EventDetails("General", "Login,PageDisplayed", true));
        eventDetailsMap.put(AnalyticsEvent.EVENT_LOGIN_SUCCESS, new EventDetails("General", "Login,Success", true));
        eventDetailsMap.put(AnalyticsEvent.EVENT_LOGIN_FAILED, new EventDetails("General", "Login,Failure", false));

        eventDetailsMap.put(AnalyticsEvent.PLAY_MUSIC, new EventDetails("Play", "Music,Fullscreen", true));
        eventDetailsMap.put(AnalyticsEvent.PLAY_VIDEO, new EventDetails("Play", "Video,Fullscreen", true));
        eventDetailsMap.put(AnalyticsEvent.PLAY_MUSIC_FAILED, new EventDetails("PlayFailed", "Music,Fullscreen", false));
        eventDetailsMap.put(AnalyticsEvent.PLAY_VIDEO_FAILED, new EventDetails("PlayFailed", "Video,Fullscreen", false));

        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_FILE, new EventDetails("TransferDownload", "File", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_DOCUMENT, new EventDetails("TransferDownload", "Document", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_MUSIC, new EventDetails("TransferDownload", "Music", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_VIDEO, new EventDetails("TransferDownload", "Video", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_PICTURE, new EventDetails("TransferDownload", ",Picture", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_CONTACT, new EventDetails("TransferDownload", "Contact", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_DOWNLOAD_SMS, new EventDetails("TransferDownload", "SMS", true));

        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_FILE, new EventDetails("TransferUpload", "File", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_DOCUMENT, new EventDetails("TransferUpload", "Document", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_MUSIC, new EventDetails("TransferUpload", "Music", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_VIDEO, new EventDetails("TransferUpload", "Video", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_PICTURE, new EventDetails("TransferUpload", "Picture", true));

        // Automatic uploads use the same category and action as manual uploads, so the two produce
        // identical output fields.
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_FILE, new EventDetails("TransferUpload", "File", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_DOCUMENT, new EventDetails("TransferUpload", "Document", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MUSIC, new EventDetails("TransferUpload", "Music", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_VIDEO, new EventDetails("TransferUpload", "Video", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_PICTURE, new EventDetails("TransferUpload", "Picture", true));

        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_CONTACT, new EventDetails("TransferUpload", "Contact", true));
        eventDetailsMap.put(AnalyticsEvent.TRANSFER_UPLOAD_SMS, new EventDetails("TransferUpload", "SMS", true));

        // Automatic-upload, upload and download failures all share the "TransferFailed" category
        // with the same per-type actions, so their fields are the same for a given type.
        eventDetailsMap.put(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_FILE, new EventDetails("TransferFailed", "File", false));
        eventDetailsMap.put(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_DOCUMENT, new EventDetails("TransferFailed", "Document", false));
        eventDetailsMap.put(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MUSIC, new EventDetails("TransferFailed", "Music", false));
        eventDetailsMap.put(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_VIDEO, new EventDetails("TransferFailed", "Video", false));
        eventDetailsMap.put(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_PICTURE, new EventDetails("TransferFailed", "Picture", false));

        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_FILE, new EventDetails("TransferFailed", "File", false));
        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_DOCUMENT, new EventDetails("TransferFailed", "Document", false));
        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_MUSIC, new EventDetails("TransferFailed", "Music", false));
        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_VIDEO, new EventDetails("TransferFailed", "Video", false));
        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_PICTURE, new EventDetails("TransferFailed", "Picture", false));

        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_FILE, new EventDetails("TransferFailed", "File", false));
        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_DOCUMENT, new EventDetails("TransferFailed", "Document", false));
        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_MUSIC, new EventDetails("TransferFailed", "Music", false));
        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_VIDEO, new EventDetails("TransferFailed", "Video", false));
        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_PICTURE, new EventDetails("TransferFailed", "Picture", false));

        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_CONTACT, new EventDetails("TransferFailed", "Contact", false));
        eventDetailsMap.put(AnalyticsEvent.UPLOAD_FAILED_SMS, new EventDetails("TransferFailed", "SMS", false));

        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_CONTACT, new EventDetails("TransferFailed", "Contact", false));
        eventDetailsMap.put(AnalyticsEvent.DOWNLOAD_FAILED_SMS, new EventDetails("TransferFailed", "SMS", false));

        eventDetailsMap.put(AnalyticsEvent.SHARE_EMAIL_START, new EventDetails("Share", "Email,Start", true));
        eventDetailsMap.put(AnalyticsEvent.SHARE_FACEBOOK_START, new EventDetails("Share", "Facebook,Start", true));
        eventDetailsMap.put(AnalyticsEvent.SHARE_TWITTER_START, new EventDetails("Share", "Twitter,Start", true));

        eventDetailsMap.put(AnalyticsEvent.SHARE_EMAIL_FAILED_START, new EventDetails("ShareFailed", "Email,Start", false));
        eventDetailsMap.put(AnalyticsEvent.SHARE_FACEBOOK_FAILED_START, new EventDetails("ShareFailed", "Facebook,Start", false));
        eventDetailsMap.put(AnalyticsEvent.SHARE_TWITTER_FAILED_START, new EventDetails("ShareFailed", "Twitter,Start", false));

        eventDetailsMap.put(AnalyticsEvent.DELETE_FILE, new EventDetails("Delete", "File", true));
        eventDetailsMap.put(AnalyticsEvent.DELETE_DOCUMENT, new EventDetails("Delete", "Document", true));
        eventDetailsMap.put(AnalyticsEvent.DELETE_MUSIC, new EventDetails("Delete", "Music", true));
        eventDetailsMap.put(AnalyticsEvent.DELETE_VIDEO, new EventDetails("Delete", "Video", true));
        eventDetailsMap.put(AnalyticsEvent.DELETE_PICTURE, new EventDetails("Delete", "Picture", true));

        eventDetailsMap.put(AnalyticsEvent.DELETE_FILE_FAILED, new EventDetails("DeleteFailed", "File", false));
        eventDetailsMap.put(AnalyticsEvent.DELETE_DOCUMENT_FAILED, new EventDetails("DeleteFailed", "Document", false));
        eventDetailsMap.put(AnalyticsEvent.DELETE_MUSIC_FAILED, new EventDetails("DeleteFailed", "Music", false));
        eventDetailsMap.put(AnalyticsEvent.DELETE_VIDEO_FAILED, new EventDetails("DeleteFailed", "Video", false));
        eventDetailsMap.put(AnalyticsEvent.DELETE_PICTURE_FAILED, new EventDetails("DeleteFailed", "Picture", false));

        // Account entries map one to one to actions. ACCOUNT_LOGOUT also clears credentials inside
        // sendEvent.
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_USAGE_80, new EventDetails("Account", "UsageNotification80", true));
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_USAGE_100, new EventDetails("Account", "UsageNotification100", true));
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_MY_ACCOUNT, new EventDetails("Account", "MyAccount", true));
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_BUY_MORE, new EventDetails("Account", "BuyMoreSpace", true));
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_HELP, new EventDetails("Account", "Help", true));
        eventDetailsMap.put(AnalyticsEvent.ACCOUNT_LOGOUT, new EventDetails("Account", "Logout", true));
    }
    
    /**
     * Writes the static deviceModel. Each construction stores the same Build.MODEL value again.
     */
    public OmnitureAnalyticsTracker() {
        deviceModel = Build.MODEL;
    }
    
    /**
     * Compares without regard to case; null is not "BT".
     */
    public static boolean isBt(String s) {
        return "BT".equalsIgnoreCase(s);
    }
    
    /**
     * Stored as given. Null or "" makes later events report LoggedOut, and any other string is
     * hashed per event in digestCredentials.
     */
    public static void setCredentials(String s) {
        credentials = s;
    }
    
    @Override
    public final boolean isEnabledFor(final AnalyticsEvent event) {
        // The event argument is not used. If tracking is not available for the user the result is
        // true. Otherwise it is whatever isTrackingEnabled returns.
        boolean userAndTrackingEnabled = (!AnalyticsWrapper.isTrackingAvailableForUser()) || 
                AnalyticsWrapper.isTrackingEnabled();
            
        return (userAndTrackingEnabled);
    }
    
    @Override
    public final void track(final AnalyticsEvent event, 
            final Object targetObject,
            final String targetLabel, 
            final com.a.a.a.e vendorEventData) {
        
        // Only events that have an entry in eventDetailsMap, and the batch events, are reported;
        // any other event returns here without sending anything. The batch events such as
        // TRANSFER_DOWNLOAD_MULTIPLE_FILES have no entry and are sent as per-type events.
        final EventDetails details = (EventDetails)eventDetailsMap.get(event);
        
        if (details == null && !isBatchEvent(event)) {
            return;
        }
        
        // App opening is reported as separate device, OS, version and bearer events
        if (event == AnalyticsEvent.APP_OPENED) {
            // Each recursive call finds its own map entry and reaches the final else branch.
            // APP_OPENED's own entry is never sent, because this branch does not reach that else.
            track(AnalyticsEvent.DEVICE_MANUFACTURER, targetObject, targetLabel, vendorEventData);
            track(AnalyticsEvent.DEVICE, targetObject, targetLabel, vendorEventData);
            track(AnalyticsEvent.DEVICE_OS, targetObject, targetLabel, vendorEventData);
            track(AnalyticsEvent.APP_VERSION, targetObject, targetLabel, vendorEventData);
            track(AnalyticsEvent.APP_BEARER, targetObject, targetLabel, vendorEventData);
        }
        else if (event == AnalyticsEvent.TRANSFER_DOWNLOAD_MULTIPLE_FILES) {
            // Batch events need a List<ContentType> as targetObject. Any other type throws
            // ClassCastException here, and a null list throws NullPointerException when the loop
            // starts.
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        // The details passed on belong to the batch event, not to the per-type
                        // event. When the batch event has no entry they are null, and sendEvent
                        // takes the category, action and success flag from the per-type entry.
                        // Each list element sends one event, so three images give three
                        // picture events.
                        sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_DOCUMENT, details, vendorEventData);
                        break;
                    // SMS and CONTACTS elements also land here, so each one counts as a File
                    // event. The contains checks below then add a single SMS or contact event.
                    default:
                        sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_FILE, details, vendorEventData);
                }
            }
            // contains sends at most one SMS event however many SMS elements there are. For [SMS,
            // SMS, MEDIA_IMAGE] this gives two File events, one Picture event and one SMS event.
            if (operations.contains(ContentType.SMS)) {
                sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_SMS, details, vendorEventData);
            }
            if (operations.contains(ContentType.CONTACTS)) {
                sendEvent(AnalyticsEvent.TRANSFER_DOWNLOAD_CONTACT, details, vendorEventData);
            }
        }
        else if (event == AnalyticsEvent.DOWNLOAD_FAILED_MULTIPLE_FILES) {
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:                     
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_DOCUMENT, details, vendorEventData);
                        break;
                    default:
                        sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_FILE, details, vendorEventData);
                }
            }
            
            // The same rule holds for failed downloads: each SMS or CONTACTS element first counts
            // as a failed File, then one SMS and one contact failure are added if present.
            if (operations.contains(ContentType.SMS)) {
                sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_SMS, details, vendorEventData);
            }
            if (operations.contains(ContentType.CONTACTS)) {
                sendEvent(AnalyticsEvent.DOWNLOAD_FAILED_CONTACT, details, vendorEventData);
            }
        }
        else if (event == AnalyticsEvent.TRANSFER_UPLOAD_MULTIPLE_FILES) {
            // The upload batch has no SMS or contact follow-up, so those elements are reported
            // only as File uploads.
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:                     
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                    	sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_DOCUMENT, details, vendorEventData);
                    	break;
                    default:
                    	sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_FILE, details, vendorEventData);
                }
            }
        }
        else if (event == AnalyticsEvent.UPLOAD_FAILED_MULTIPLE_FILES) {
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.UPLOAD_FAILED_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.UPLOAD_FAILED_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.UPLOAD_FAILED_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.UPLOAD_FAILED_DOCUMENT, details, vendorEventData);
                        break;
                    default:
                        sendEvent(AnalyticsEvent.UPLOAD_FAILED_FILE, details, vendorEventData);
                }
            }
        }
        else if (event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES) {
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_DOCUMENT, details, vendorEventData);
                        break;
                    default:
                        sendEvent(AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_FILE, details, vendorEventData);
                }
            }
            // Automatic uploads report SMS and contacts under the manual upload events, whose
            // category and action are the same as for any manual upload.
            if (operations.contains(ContentType.SMS)) {
                sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_SMS, details, vendorEventData);
            }
            if (operations.contains(ContentType.CONTACTS)) {
                sendEvent(AnalyticsEvent.TRANSFER_UPLOAD_CONTACT, details, vendorEventData);
            }
        }
        else if (event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES) {
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations){
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_DOCUMENT, details, vendorEventData);
                        break;                        
                    default:
                        sendEvent(AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_FILE, details, vendorEventData);
                }
            }
            // Failed automatic uploads of SMS and contacts reuse the manual upload failure events.
            if (operations.contains(ContentType.SMS)) {
                sendEvent(AnalyticsEvent.UPLOAD_FAILED_SMS, details, vendorEventData);
            }
            if (operations.contains(ContentType.CONTACTS)) {
                sendEvent(AnalyticsEvent.UPLOAD_FAILED_CONTACT, details, vendorEventData);
            }
        }
        else if (event == AnalyticsEvent.DELETE_MULTIPLE_FILES) {
            // Deletion batches have no SMS or contact follow-up. Such elements go through the
            // default branch as DELETE_FILE.
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.DELETE_PICTURE, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.DELETE_MUSIC, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.DELETE_VIDEO, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.DELETE_DOCUMENT, details, vendorEventData);
                        break;    
                    default:
                        sendEvent(AnalyticsEvent.DELETE_FILE, details, vendorEventData);
                }
            }
        }
        else if (event == AnalyticsEvent.DELETE_FAILED_MULTIPLE_FILES) {
            // Each element sends one failed-delete event. Any type outside the three media kinds
            // and the eight document kinds counts as File.
            @SuppressWarnings("unchecked") final List<ContentType> operations = (List<ContentType>)targetObject; 
            for (ContentType type : operations) {
                switch (type) {
                    case MEDIA_IMAGE:
                        sendEvent(AnalyticsEvent.DELETE_PICTURE_FAILED, details, vendorEventData);
                        break;
                    case MEDIA_AUDIO:
                        sendEvent(AnalyticsEvent.DELETE_MUSIC_FAILED, details, vendorEventData);
                        break;
                    case MEDIA_VIDEO:
                        sendEvent(AnalyticsEvent.DELETE_VIDEO_FAILED, details, vendorEventData);
                        break;
                    case FILE_DOCUMENT:
                    case FILE_WORD:
                    case FILE_EXCEL:
                    case FILE_PRESENTATION:
                    case FILE_POWERPOINT:
                    case FILE_PDF:
                    case FILE_SPREADSHEET:
                    case FILE_EMAIL:
                        sendEvent(AnalyticsEvent.DELETE_DOCUMENT_FAILED, details, vendorEventData);
                        break;    
                    default:
                        sendEvent(AnalyticsEvent.DELETE_FILE_FAILED, details, vendorEventData);
                }
            }
        }
        else {
            // Only non-batch events other than APP_OPENED reach here, and the check at the top
            // ensures their details are not null.
            sendEvent(event, details , vendorEventData);
        }
    }
    
    /**
     * The passed details win when they are non-null. Otherwise the entry for event is looked up
     * here. Every per-type event the batch branches send has an entry, so that lookup finds one.
     * The vendor calls keep a fixed order: k first, then the field writes, and i last.
     */
    private static void sendEvent(final AnalyticsEvent event, EventDetails eventDetils, final com.a.a.a.e vendorEventData) {
        
        if (eventDetils == null) {
            eventDetils = (EventDetails)eventDetailsMap.get(event);
        }
        vendorEventData.k();
        // event11 marks successful actions, event12 failed ones
        if (eventDetils.isSuccess()) {
            // appendEventName adds to whatever event list the vendor object already holds, rather
            // than replacing it.
            appendEventName(11, vendorEventData);
        }
        else {
            appendEventName(12, vendorEventData);
        }
        
        // The credentials are cleared before the LoggedIn check below, so the logout event itself
        // is reported as LoggedOut with "Credentials not set". Later events report the same until
        // setCredentials is called again.
        if (event == AnalyticsEvent.ACCOUNT_LOGOUT) {
            credentials = "";
        }
        // Despite its name this is the category. For a music upload, fields 36 and 38 become
        // "Con:BTCloud:TransferUpload".
        final String productName = eventDetils.getCategory();
        
        vendorEventData.b(36, getPageNamePrefix() + ":" + productName);
        vendorEventData.b(37, getConfig(AnalyticsParameter.LOB) + ":" + getConfig(AnalyticsParameter.PRODUCT_NAME));
        vendorEventData.b(38, getPageNamePrefix() + ":" + productName);
        // Adds the device model, for example "Con:BTCloud:Play:" followed by Build.MODEL.
        vendorEventData.b(39, getPageNamePrefix() + ":" + productName + ":" + OmnitureAnalyticsTracker.deviceModel);

        vendorEventData.e(getConfig(AnalyticsParameter.LOB_LONG));
        vendorEventData.d(getPageNamePrefix() + ":" + eventDetils.getCategory());
        
        // Only a non-empty value is digested. A null or empty value gets the fixed placeholder
        // instead.
        if (credentials != null && credentials.length() > 0) {
            vendorEventData.b(9, "LoggedIn");
            vendorEventData.a(22, digestCredentials(credentials));
        } else {
            vendorEventData.b(9, "LoggedOut");
            vendorEventData.a(22, "Credentials not set");
        }

        // Nothing assigns this later, so string appending writes "null". A failed login gives
        // field 22 as "CE:Login Error:null".
        String errorMessage = null;
        
        String eventName = eventDetils.getCategory();

        StringBuilder pageNameBuilder = new StringBuilder();
        StringBuilder errorMessageBuilder = new StringBuilder();
        pageNameBuilder.append(getPageNamePrefix());
        
        // The page name has three shapes. A login failure gives "Con:BTCloud:General:LoginFailed",
        // a crash gives "Con:BTCloud:General:Crash", and any other event gives "Con:BTCloud:" plus
        // its category.
        if (event == AnalyticsEvent.EVENT_LOGIN_FAILED) {
            pageNameBuilder.append(":").append(eventName).append(":").append("LoginFailed");
            vendorEventData.b(22, errorMessageBuilder.append("CE").append(":").append("Login Error").append(":").
                    append(errorMessage).toString());
        }
        else if (event == AnalyticsEvent.APP_CLOSED_BY_CHRASH) {
                pageNameBuilder.append(":").append(eventName).append(":").append("Crash");
                // No separator sits between the product name and the version, so this yields
                // "SE:BTCloud" + version + "Crash:null".
                vendorEventData.b(22, errorMessageBuilder.append("SE").append(":").
                        append(getConfig(AnalyticsParameter.PRODUCT_NAME)).
                        append(ClientPreferences.getAppVersion(SyncApplication.getAppContext())).append("Crash").
                        append(":").append(errorMessage).toString());
        }
        else {
            vendorEventData.b(22, "Not set");
            pageNameBuilder.append(":").append(eventName);
        }
        vendorEventData.b(18, pageNameBuilder.toString());

        StringBuilder s = new StringBuilder();
        // General events omit the category from this string, giving for example
        // "Con,BTCloud,Login,Success". Other events include it, for example
        // "Con,BTCloud,Play,Music,Fullscreen".
        if (eventDetils.getCategory().equals("General")) {
            vendorEventData.b(s.append(getConfig(AnalyticsParameter.LOB)).append(",")
                    .append(getConfig(AnalyticsParameter.PRODUCT_NAME)).append(",").append(eventDetils.getAction()).toString());
            // For APP_BEARER the b call above has already sent "Con,BTCloud,Bearer,". This block
            // makes a second b call with the live bearer label appended.
            if (event == AnalyticsEvent.APP_BEARER) {
                StringBuilder bearerBuilder = new StringBuilder();
                bearerBuilder.append(getConfig(AnalyticsParameter.LOB)).append(",").
                        append(getConfig(AnalyticsParameter.PRODUCT_NAME)).append(",").append(eventDetils.getAction());
                final SyncApplication app = (SyncApplication)SyncApplication.getAppContext();
                final ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                final TelephonyManager telephonyManager = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
                String bearer;
                // No active network gives "None". The network info is fetched again below for the
                // type checks.
                if (connectivityManager.getActiveNetworkInfo() == null) {
                    bearer = "None";
                }
                else {
                    NetworkInfo i = connectivityManager.getActiveNetworkInfo();
                    if (i.getType() == ConnectivityManager.TYPE_MOBILE) {
                        // Only the four network type codes listed are given names. Every other
                        // mobile type, including newer ones, is reported as "Mobile_Unknown".
                        switch (telephonyManager.getNetworkType()) {
                            case 1:
                                bearer = "GPRS";                                
                                break;
                                
                            case 2:
                                bearer = "EDGE";
                                break;
                                
                            case 8:
                                bearer = "HSDPA";
                                break;
                                
                            case 10:
                                bearer = "HSPA";
                                break;
                                
                            default:
                                bearer = "Mobile_Unknown";
                                break;
                        }
                    }
                    else if (i.getType() == ConnectivityManager.TYPE_WIFI) {
                        bearer = "Wi-Fi";                        
                    }
                    else {
                        bearer = "Unknown";
                    }
                }
                vendorEventData.b(bearerBuilder.append(bearer).toString());
            }
        }
        else {
            vendorEventData.b(s.append(getConfig(AnalyticsParameter.LOB)).append(",")
                    .append(getConfig(AnalyticsParameter.PRODUCT_NAME)).append(",").append(eventDetils.getCategory()).append(",")
                    .append(eventDetils.getAction()).toString());
        }

        // Commas become semicolons so the pair fits a colon-separated field. "Play" and
        // "Music,Fullscreen" give "Play:Music;Fullscreen", and DEVICE_OS's leading comma gives
        // "General:;DeviceOS;" followed by the release.
        String labelValue = (eventDetils.getCategory() + ":" + eventDetils.getAction()).replace(",", ";");
        // Field 31 is "Con:", the model, ":BTCloud:", the app version (read again here), ":", then
        // labelValue.
        vendorEventData.a(31, getConfig(AnalyticsParameter.LOB) + ":" + OmnitureAnalyticsTracker.deviceModel + ":" +
                getConfig(AnalyticsParameter.PRODUCT_NAME) + ":" + ClientPreferences.getAppVersion(SyncApplication.getAppContext()) + ":" +
                labelValue);

        // These take values read through the one-argument a call and write them back through the
        // two-argument a call. Indices 22 and 9 are copied to 35 and 36, while 37 to 39 are
        // written back to their own indices.
        vendorEventData.a(35, vendorEventData.a(22));
        vendorEventData.a(36, vendorEventData.a(9));
        vendorEventData.a(37, vendorEventData.a(37));
        vendorEventData.a(38, vendorEventData.a(38));
        vendorEventData.a(39, vendorEventData.a(39));
        
        // Called once, after every field for this event has been written.
        vendorEventData.i();
        
        Logger.logDebug("BtOmnitureTracker", "BT Omniture analytics event sent." + 
            " Event name: " + event.name());

    }
    
    private static String getConfig(AnalyticsParameter name) {
        // Returns null for any parameter other than the four put in the static block, and the cast
        // passes null through.
        return (String)productLabels.get(name);
    }

    private static boolean isBatchEvent(final AnalyticsEvent event) {
        // These eight events carry a content-type list and have no entry in eventDetailsMap. Each
        // is expanded by its own branch in track.
        return event == AnalyticsEvent.TRANSFER_DOWNLOAD_MULTIPLE_FILES
                || event == AnalyticsEvent.DOWNLOAD_FAILED_MULTIPLE_FILES
                || event == AnalyticsEvent.TRANSFER_UPLOAD_MULTIPLE_FILES
                || event == AnalyticsEvent.UPLOAD_FAILED_MULTIPLE_FILES
                || event == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES
                || event == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES
                || event == AnalyticsEvent.DELETE_MULTIPLE_FILES
                || event == AnalyticsEvent.DELETE_FAILED_MULTIPLE_FILES;
    }

    /**
     * Hashes the string's bytes in the platform default charset with SHA-256 and Base64-encodes
     * the 32-byte result without line breaks, which always gives 44 characters.
     */
    private static String digestCredentials(final String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");
            return Base64.encodeToString(digest.digest(value.getBytes()), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is a required JCA algorithm, so this path should not occur. If it does, the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
    
    private static String getPageNamePrefix() {        
        // The stored string "Con:BTCloud" contains no format specifier, and String.format ignores
        // extra arguments. The "en" argument therefore has no effect, and the result stays
        // "Con:BTCloud".
        return String.format(getConfig(AnalyticsParameter.PAGE_NAME_PREFIX_FORMAT_STRING), "en");
    }

    private static void appendEventName(final int n, final com.a.a.a.e event)
    {
        // Builds the new list from the string the vendor's n call returns. Empty gives "event11",
        // and "event5" gives "event5,event11", which is then written back through f.
        final String currentEvents = event.n();
        String events = "";
        if (!TextUtils.isEmpty(currentEvents)) {
            events = currentEvents + ",";
        }
        events += "event" + String.valueOf(n);
        // The value checked here is the literal null, which TextUtils.isEmpty treats as empty, so
        // nothing is appended.
        events += TextUtils.isEmpty(null) ? "" : (":" + null);
        event.f(events);
    }


}
