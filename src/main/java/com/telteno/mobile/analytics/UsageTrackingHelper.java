/*
 * Turns app analytics events into tracking payloads whose keys depend on a configuration version
 * name. isTrackedForConfigVersion decides whether an event is reported under a version name.
 * buildTrackingData then returns a map with a "commondata" table of installation, quota, client
 * and locale values, plus a "contextdata" table built for the event. The context builders are
 * layered: v4 calls v3, v3 calls v2 and v2 calls v1, and each adds keys for its own events to the
 * table the lower one returned. For operation events the builders also write into the passed
 * tracker object through appendEventCode and appendCategory, so one build call both fills the
 * returned tables and changes that tracker.
 */
package com.telteno.mobile.analytics;

import android.text.TextUtils;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.Logger;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * All members are static and the class keeps no state of its own; what it reads comes from
 * ClientPreferences and SyncApplication, and what it changes lives in the tracker argument and the
 * returned tables.
 */
public final class UsageTrackingHelper {

  /**
   * Version names are compared ignoring case, so "YOUNITED-USAGE-V2" matches too, and a null or
   * unrecognised name gives false. Each isVnEvent set includes the set before it, so every one of
   * the four branches reduces to the isV4Event set. A null event counts as tracked, because
   * isV1Event accepts null.
   */
  public static boolean isTrackedForConfigVersion(AnalyticsEvent event, String configVersion) {
    boolean result = false;
    if (configVersion != null) {
      if (configVersion.equalsIgnoreCase("younited-usage-v1")) {
        result = (isV1Event(event) || isV2Event(event) || isV3Event(event) || isV4Event(event));
      } else if (configVersion.equalsIgnoreCase("younited-usage-v2")) {
        result = (isV2Event(event) || isV3Event(event) || isV4Event(event));
      } else if (configVersion.equalsIgnoreCase("younited-usage-v3")) {
        result = (isV3Event(event) || isV4Event(event));
      } else if (configVersion.equalsIgnoreCase("younited-usage-v4")) {
        result = (isV4Event(event));
      }
    }
    return result;
  }

  /**
   * Returns null only when configVersion is null. Any other name gives a map with "commondata";
   * "contextdata" is added only for one of the four known names, so an unknown name yields common
   * data alone. Hashtable rejects null values, so product, the app version, the language and the
   * installation ID (except on FIRST_USE) need to be non-null or put throws NullPointerException.
   * lastData is handed on to the context builders, which append to it for operation events.
   */
  public static HashMap buildTrackingData(String configVersion, com.a.a.a.e lastData,
 AnalyticsEvent event,
      Object contextUserData, String error, String product) {
    Hashtable contextData;
    Hashtable commonData;
    HashMap result = null;
    if (configVersion != null) {
      result = new HashMap();
      commonData = new Hashtable();
      int quotaUsage = ClientPreferences.getQuotaInfo().getProgressPercent();
      long quota = ClientPreferences.getQuotaInfo().getTotalBytes();
      // FIRST_USE payloads carry no installation ID; every other event, a null one included, gets
      // it.
      if (event != AnalyticsEvent.FIRST_USE) {
        commonData.put("can.installationid", ClientPreferences.getInstallationId());
      }
      commonData.put("can.configurationversion", configVersion);
      // When getTotalBytes returns -1 neither quota key is written; otherwise a total of
      // 5368709120 and a progress of 42 become "5368709120B" and "42%".
      if (quota != -1) {
        commonData.put("can.quota", String.valueOf(quota) + "B");
        commonData.put("can.quotausage", String.valueOf(quotaUsage) + "%");
      }
      commonData.put("can.client", "android app");
      commonData
          .put("can.version", ClientPreferences.getAppVersion(SyncApplication.getAppContext()));
      commonData.put("can.language", SyncApplication.getResourceLocale().getLanguage());
      commonData.put("can.product", product);

      // result list with common data
      result.put("commondata", commonData);

      // Uses the same case-insensitive names as isTrackedForConfigVersion. Since the builders
      // chain downward, v4 context data holds every key the v1 to v3 builders set for the event as
      // well as its own.
      if (configVersion.equalsIgnoreCase("younited-usage-v1")) {
        contextData = buildContextDataV1(lastData, event, contextUserData, error);
        result.put("contextdata", contextData);
      } else if (configVersion.equalsIgnoreCase("younited-usage-v2")) {
        contextData = buildContextDataV2(lastData, event, contextUserData, error);
        result.put("contextdata", contextData);
      } else if (configVersion.equalsIgnoreCase("younited-usage-v3")) {
        contextData = buildContextDataV3(lastData, event, contextUserData, error);
        result.put("contextdata", contextData);
      } else if (configVersion.equalsIgnoreCase("younited-usage-v4")) {
        contextData = buildContextDataV4(lastData, event, contextUserData, error);
        result.put("contextdata", contextData);
      }
    }
    return result;
  }

  /**
   * Starts from the v3 table and adds keys for the events introduced with v4. No case here
   * overlaps a lower builder's cases, so their values pass through unchanged. contextUserData must
   * be a List<ContentType> for backup settings and favorites and a String for
   * VIEW_SOURCE_SUPERCLOUD; other cases ignore it, and a value of the wrong type throws
   * ClassCastException at the cast.
   */
  private static Hashtable buildContextDataV4(com.a.a.a.e lastTracker, AnalyticsEvent analyticsEvent,
                                              Object contextUserData, String error) {
    Hashtable result = buildContextDataV3(lastTracker, analyticsEvent, contextUserData, error);

    switch (analyticsEvent) {
      case ACCOUNT_HELP:
        result.put("can.pathing", "view help");
        break;
      case ACCOUNT_MY_ACCOUNT:
        result.put("can.pathing", "view account details");
        break;
      case VIEW_BACKUP_SETTINGS:
        result.put("can.pathing", "view backup configuration");
        break;
      case SAVE_BACKUP_SETTINGS:
        // Builds a comma-separated list with a "backup:" prefix per type, so [MEDIA_IMAGE,
        // MEDIA_AUDIO] gives "backup:p,backup:m". isFirst keeps a comma off the front, and an
        // empty list gives an empty string. Unlike the favorite cases, this one leaves the tracker
        // untouched.
        List<ContentType> backupTypes = (List<ContentType>) contextUserData;
        StringBuilder can_configuration = new StringBuilder();
        boolean isFirst = true;
        for (ContentType type : backupTypes) {
          if (!isFirst) {
            can_configuration.append(",");
          }
          can_configuration.append("backup:");
          can_configuration.append(fileTypeCode(type));
          isFirst = false;
        }
        // can.pathing is "configure" whatever the list holds; only can.configuration reflects the
        // chosen types.
        result.put("can.pathing", "configure");
        result.put("can.configuration", can_configuration.toString());
        break;
      case VIEW_TIPS:
        result.put("can.pathing", "view tips overlay");
        break;
      // The four favorite cases differ only in the operation label and the "success" or "failure"
      // count value. Each appends event code 98 with the installation ID, then one category per
      // file type through addFileTypeCodes. can.filenumber is stored as an Integer here, while the
      // share and play cases store a String.
      case ADD_FAVORITE:
        result.put("can.useroperation", "add to favorites");
        result.put("can.pathing", "add to favorites");
        result.put("can.useroperationnumber", "+1");
        List<ContentType> types = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        addFileTypeCodes(types, lastTracker);
        result.put("can.filenumber", types.size());
        break;
      case ADD_FAVORITE_FAILED:
        result.put("can.useroperation", "add to favorites");
        result.put("can.pathing", "add to favorites");
        result.put("can.useroperationnumber", "+1");
        types = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        addFileTypeCodes(types, lastTracker);
        result.put("can.filenumber", types.size());
        break;
      case REMOVE_FAVORITE:
        result.put("can.useroperation", "remove from favorites");
        result.put("can.pathing", "remove from favorites");
        result.put("can.useroperationnumber", "+1");
        types = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        addFileTypeCodes(types, lastTracker);
        result.put("can.filenumber", types.size());
        break;
      case REMOVE_FAVORITE_FAILED:
        result.put("can.useroperation", "remove from favorites");
        result.put("can.pathing", "remove from favorites");
        result.put("can.useroperationnumber", "+1");
        types = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        addFileTypeCodes(types, lastTracker);
        result.put("can.filenumber", types.size());
        break;
      // Records the operation label and "+1" only, with no count, file number or tracker changes.
      case ADD_DEVICE:
        result.put("can.useroperation", "add device");
        result.put("can.pathing", "add device");
        result.put("can.useroperationnumber", "+1");
        break;
      case VIEW_HOME:
        result.put("can.pathing", "view home");
        break;
      case VIEW_HOME_PICTURES:
        result.put("can.pathing", "view home pictures");
        break;
      case VIEW_HOME_VIDEOS:
        result.put("can.pathing", "view home videos");
        break;
      case VIEW_HOME_MUSIC:
        result.put("can.pathing", "view home music");
        break;
      case VIEW_HOME_DOCUMENTS:
        result.put("can.pathing", "view home documents");
        break;
      case VIEW_HOME_MESSAGES:
        result.put("can.pathing", "view home messages");
        break;
      case VIEW_HOME_CONTACTS:
        result.put("can.pathing", "view home contacts");
        break;
      case VIEW_HOME_OTHER:
        result.put("can.pathing", "view home other");
        break;
      case VIEW_COLLECTIONS_ROOT:
        result.put("can.pathing", "view collections root");
        break;
      case VIEW_COLLECTION:
        result.put("can.pathing", "view collection");
        break;
      case VIEW_COLLECTIONS_FAVORITES:
        result.put("can.pathing", "view collections favorites");
        break;
      case VIEW_COLLECTIONS_OFFLINE_FILES:
        result.put("can.pathing", "view collections offline files");
        break;
      case VIEW_COLLECTIONS_SHARED_FILES:
        result.put("can.pathing", "view collections shared files");
        break;
      case VIEW_SOURCES_ROOT:
        result.put("can.pathing", "view sources root");
        break;
      case VIEW_SOURCE_DEVICE:
        result.put("can.pathing", "view source");
        break;
      case VIEW_SOURCE_SUPERCLOUD:
        // String concatenation turns a null user data into "view source null", and a value "x"
        // into "view source x"; a non-String value throws ClassCastException.
        String pathingValue = "view source " + (String) contextUserData;
        result.put("can.pathing", pathingValue);
        break;
      case VIEW_SYNC_FOLDER:
        result.put("can.pathing", "view sync");
        break;
      case VIEW_SETTINGS:
        result.put("can.pathing", "view configuration");
        break;
    }

    return result;
  }

  /**
   * Adds the two group-space pathing values on top of the v2 table; every other event comes back
   * as v2 built it.
   */
  private static Hashtable buildContextDataV3(com.a.a.a.e lastTracker, AnalyticsEvent analyticsEvent,
                                              Object contextUserData, String error) {
    Hashtable result = buildContextDataV2(lastTracker, analyticsEvent, contextUserData, error);
    switch (analyticsEvent) {
      case VIEW_GROUP_SPACES_ROOT:
        result.put("can.pathing", "view group spaces root");
        break;
      case VIEW_GROUP_SPACE:
        result.put("can.pathing", "view group space");
        break;
    }
    return result;
  }

  /**
   * Adds campaign attribution for FIRST_USE and PURCHASE_DONE on top of the v1 table, so FIRST_USE
   * carries both can.firstlaunch and any campaign keys. Under the v1 name this builder is not
   * reached, and PURCHASE_DONE then yields an empty context table.
   */
  private static Hashtable buildContextDataV2(com.a.a.a.e lastTracker, AnalyticsEvent analyticsEvent,
      Object contextUserData, String error) {
    Hashtable result = buildContextDataV1(lastTracker, analyticsEvent, contextUserData, error);
    switch (analyticsEvent) {
      case FIRST_USE:
        addCampaignInfo(result);
        break;
      case PURCHASE_DONE:
        String productId = (String) contextUserData;
        // A product ID of "sku1" is stored as ";sku1"; a null ID gives ";null" through string
        // concatenation.
        String ackNumber = ";" + productId;
        result.put("can.purchase", ackNumber);
        addCampaignInfo(result);
        break;
    }
    return result;
  }

  /**
   * Creates the fresh table that every higher builder extends. Unlisted events leave it empty, and
   * the empty table is still returned rather than null. Each operation case follows one pattern:
   * append event code 98 with the installation ID to the tracker, set the count to "success" or
   * "failure", give operation and pathing the same label, use "+1" as the operation number, and
   * add the file count and category codes.
   */
  private static Hashtable buildContextDataV1(com.a.a.a.e lastTracker, AnalyticsEvent analyticsEvent,
      Object contextUserData, String error) {
    Hashtable result = new Hashtable();
    switch (analyticsEvent) {
      case FIRST_USE:
        result.put("can.firstlaunch", "first use");
        break;
      case APP_OPENED:
        // foreground
        result.put("can.foreground", "foreground");
        break;
      case LOGIN_PAGE_DISPLAYED:
        result.put("can.pathing", "view login");
        break;
      case EVENT_LOGIN_SUCCESS:
        result.put("can.pathing", "login");
        result.put("can.login", "success");
        break;
      case EVENT_LOGIN_FAILED:
        result.put("can.pathing", "login");
        result.put("can.login", "failure");
        // A null or empty error is reported as "unknown", so can.loginerror is always present on a
        // failed login.
        if (error != null && error.length() > 0) {
          result.put("can.loginerror", error);
        } else {
          result.put("can.loginerror", "unknown");
        }
        break;
      case ACCOUNT_LOGOUT:
        result.put("can.pathing", "logout");
        result.put("can.logout", "success");
        break;
      case APP_CLOSED_BY_USER:
        result.put("can.pathing", "close");
        result.put("can.close", "success");
        break;
      case APP_CLOSED_BY_CHRASH:
        result.put("can.pathing", "crash");
        // The error is stored as given, so it must be non-null here, since a Hashtable rejects
        // null values.
        result.put("can.crash", error);
        break;
      case PLAY_MUSIC:
        // Play cases always report one file and a fixed category, "music" or "video", instead of a
        // code from fileTypeCode.
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "play");
        result.put("can.pathing", "play");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", "1");
        appendCategory("music", lastTracker);
        break;
      case PLAY_MUSIC_FAILED:
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "play");
        result.put("can.pathing", "play");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", "1");
        appendCategory("music", lastTracker);
        break;
      case PLAY_VIDEO:
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "play");
        result.put("can.pathing", "play");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", "1");
        appendCategory("video", lastTracker);
        break;
      case PLAY_VIDEO_FAILED:
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "play");
        result.put("can.pathing", "play");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", "1");
        appendCategory("video", lastTracker);
        break;
      case TRANSFER_DOWNLOAD_MULTIPLE_FILES:
        // download manually
        List<ContentType> listDownloadFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "manual download");
        result.put("can.pathing", "manual download");
        result.put("can.useroperationnumber", "+1");
        // Lists of 300 or more entries collapse to one summary category, but the file count still
        // gives the full size; 500 images yield the category "unknown" and a can.filenumber of
        // 500.
        addFileTypeCodes(listDownloadFiles, lastTracker);
        result.put("can.filenumber", listDownloadFiles.size());
        break;
      case DOWNLOAD_FAILED_MULTIPLE_FILES:
        // download manually
        List<ContentType> listDownloadFailedFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "manual download");
        result.put("can.pathing", "manual download");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listDownloadFailedFiles, lastTracker);
        result.put("can.filenumber", listDownloadFailedFiles.size());
        break;
      case TRANSFER_UPLOAD_MULTIPLE_FILES:
        List<ContentType> listUploadFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "add to sync");
        result.put("can.pathing", "add to sync");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listUploadFiles, lastTracker);
        result.put("can.filenumber", listUploadFiles.size());
        break;
      case UPLOAD_FAILED_MULTIPLE_FILES:
        List<ContentType> listUploadFailedFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "add to sync");
        result.put("can.pathing", "add to sync");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listUploadFailedFiles, lastTracker);
        result.put("can.filenumber", listUploadFailedFiles.size());
        break;
      case TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES:
        List<ContentType> listAutoUploadFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "backup");
        result.put("can.pathing", "backup");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listAutoUploadFiles, lastTracker);
        result.put("can.filenumber", listAutoUploadFiles.size());
        break;
      case AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES:
        List<ContentType> listAutoUploadFailedFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "backup");
        result.put("can.pathing", "backup");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listAutoUploadFailedFiles, lastTracker);
        result.put("can.filenumber", listAutoUploadFailedFiles.size());
        break;
      case SHARE_EMAIL_START:
        // Share cases take List<ContentMedia> and add one category per item from media.type, with
        // no 300-item cap, and they store the file count as a String.
        List<ContentMedia> listShareEmailFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "share email");
        result.put("can.pathing", "share email");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareEmailFiles.size()));
        for (ContentMedia media : listShareEmailFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_EMAIL_FAILED_START:
        List<ContentMedia> listShareEmailFailedFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "share email");
        result.put("can.pathing", "share email");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareEmailFailedFiles.size()));
        for (ContentMedia media : listShareEmailFailedFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_FACEBOOK_START:
        List<ContentMedia> listShareFbFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "share facebook");
        result.put("can.pathing", "share facebook");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareFbFiles.size()));
        for (ContentMedia media : listShareFbFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_FACEBOOK_FAILED_START:
        List<ContentMedia> listShareFbFailedFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "share facebook");
        result.put("can.pathing", "share facebook");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareFbFailedFiles.size()));
        for (ContentMedia media : listShareFbFailedFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_TWITTER_START:
        List<ContentMedia> listShareTwittFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "share twitter");
        result.put("can.pathing", "share twitter");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareTwittFiles.size()));
        for (ContentMedia media : listShareTwittFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_TWITTER_FAILED_START:
        List<ContentMedia> listShareTwittFailedFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "share twitter");
        result.put("can.pathing", "share twitter");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareTwittFailedFiles.size()));
        for (ContentMedia media : listShareTwittFailedFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_LINK_START:
        List<ContentMedia> listShareLinkFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "share link");
        result.put("can.pathing", "share link");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareLinkFiles.size()));
        for (ContentMedia media : listShareLinkFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case SHARE_LINK_FAILED_START:
        List<ContentMedia> listShareLinkFailedFiles = (List<ContentMedia>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "share link");
        result.put("can.pathing", "share link");
        result.put("can.useroperationnumber", "+1");
        result.put("can.filenumber", String.valueOf(listShareLinkFailedFiles.size()));
        for (ContentMedia media : listShareLinkFailedFiles) {
          appendCategory(fileTypeCode(media.type), lastTracker);
        }
        break;
      case DELETE_MULTIPLE_FILES:
        List<ContentType> listDeleteFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "success");
        result.put("can.useroperation", "delete");
        result.put("can.pathing", "delete");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listDeleteFiles, lastTracker);
        result.put("can.filenumber", listDeleteFiles.size());
        break;
      case DELETE_FAILED_MULTIPLE_FILES:
        List<ContentType> listDeleteFailedFiles = (List<ContentType>) contextUserData;
        appendEventCode(98, ClientPreferences.getInstallationId(), lastTracker);
        result.put("can.useroperationcount", "failure");
        result.put("can.useroperation", "delete");
        result.put("can.pathing", "delete");
        result.put("can.useroperationnumber", "+1");
        addFileTypeCodes(listDeleteFailedFiles, lastTracker);
        result.put("can.filenumber", listDeleteFailedFiles.size());
        break;
      case ACCOUNT_BUY_MORE:
        result.put("can.pathing", "buy more space");
        break;
      // The two usage-notification events set only can.quotanagging, with no pathing key and no
      // tracker changes.
      case ACCOUNT_USAGE_80:
        result.put("can.quotanagging", "UsageNotification80");
        break;
      case ACCOUNT_USAGE_100:
        result.put("can.quotanagging", "UsageNotification100");
        break;
    }
    return result;
  }

  /**
   * Defines the base event set. Null counts as a member, so every higher set and
   * isTrackedForConfigVersion accept a null event too. Events absent here, such as PURCHASE_DONE,
   * belong only to a higher set.
   */
  private static boolean isV1Event(AnalyticsEvent analyticsEvent) {
    return (analyticsEvent == null
        || analyticsEvent == AnalyticsEvent.FIRST_USE
        || analyticsEvent == AnalyticsEvent.APP_OPENED
        || analyticsEvent == AnalyticsEvent.APP_CLOSED_BY_USER
        || analyticsEvent == AnalyticsEvent.LOGIN_PAGE_DISPLAYED
        || analyticsEvent == AnalyticsEvent.EVENT_LOGIN_SUCCESS
        || analyticsEvent == AnalyticsEvent.EVENT_LOGIN_FAILED
        || analyticsEvent == AnalyticsEvent.APP_CLOSED_BY_CHRASH
        || analyticsEvent == AnalyticsEvent.PLAY_MUSIC
        || analyticsEvent == AnalyticsEvent.PLAY_VIDEO
        || analyticsEvent == AnalyticsEvent.PLAY_MUSIC_FAILED
        || analyticsEvent == AnalyticsEvent.PLAY_VIDEO_FAILED
        || analyticsEvent == AnalyticsEvent.TRANSFER_DOWNLOAD_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.TRANSFER_UPLOAD_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.TRANSFER_AUTOMATIC_UPLOAD_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.UPLOAD_FAILED_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.AUTOMATIC_UPLOAD_FAILED_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.DOWNLOAD_FAILED_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.SHARE_EMAIL_START
        || analyticsEvent == AnalyticsEvent.SHARE_FACEBOOK_START
        || analyticsEvent == AnalyticsEvent.SHARE_TWITTER_START
        || analyticsEvent == AnalyticsEvent.SHARE_LINK_START
        || analyticsEvent == AnalyticsEvent.SHARE_EMAIL_FAILED_START
        || analyticsEvent == AnalyticsEvent.SHARE_FACEBOOK_FAILED_START
        || analyticsEvent == AnalyticsEvent.SHARE_TWITTER_FAILED_START
        || analyticsEvent == AnalyticsEvent.SHARE_LINK_FAILED_START
        || analyticsEvent == AnalyticsEvent.DELETE_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.DELETE_FAILED_MULTIPLE_FILES
        || analyticsEvent == AnalyticsEvent.ACCOUNT_USAGE_80
        || analyticsEvent == AnalyticsEvent.ACCOUNT_USAGE_100
        || analyticsEvent == AnalyticsEvent.ACCOUNT_BUY_MORE
        || analyticsEvent == AnalyticsEvent.ACCOUNT_LOGOUT);
  }

  /**
   * Each set is its predecessor plus the newly added events, so anything added here also passes
   * the v3 and v4 checks.
   */
  private static boolean isV2Event(AnalyticsEvent analyticsEvent) {
    return (isV1Event(analyticsEvent) || (analyticsEvent == AnalyticsEvent.PURCHASE_DONE));
  }

  private static boolean isV3Event(AnalyticsEvent analyticsEvent) {
    return (isV2Event(analyticsEvent)
        || (analyticsEvent == AnalyticsEvent.VIEW_GROUP_SPACES_ROOT)
        || (analyticsEvent == AnalyticsEvent.VIEW_GROUP_SPACE));
  }

  /**
   * This widest set is the one every known version name in isTrackedForConfigVersion resolves to.
   * An event added here is accepted, but it gets context keys only if a builder also has a case
   * for it.
   */
  private static boolean isV4Event(AnalyticsEvent analyticsEvent) {

    return (isV3Event(analyticsEvent)
        || analyticsEvent == AnalyticsEvent.ACCOUNT_MY_ACCOUNT
        || analyticsEvent == AnalyticsEvent.VIEW_BACKUP_SETTINGS
        || analyticsEvent == AnalyticsEvent.SAVE_BACKUP_SETTINGS
        || analyticsEvent == AnalyticsEvent.VIEW_TIPS
        || analyticsEvent == AnalyticsEvent.ADD_FAVORITE
        || analyticsEvent == AnalyticsEvent.ADD_FAVORITE_FAILED
        || analyticsEvent == AnalyticsEvent.REMOVE_FAVORITE
        || analyticsEvent == AnalyticsEvent.REMOVE_FAVORITE_FAILED
        || analyticsEvent == AnalyticsEvent.ADD_DEVICE
        || analyticsEvent == AnalyticsEvent.VIEW_HOME
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_PICTURES
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_VIDEOS
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_MUSIC
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_DOCUMENTS
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_MESSAGES
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_CONTACTS
        || analyticsEvent == AnalyticsEvent.VIEW_HOME_OTHER
        || analyticsEvent == AnalyticsEvent.VIEW_COLLECTIONS_ROOT
        || analyticsEvent == AnalyticsEvent.VIEW_COLLECTION
        || analyticsEvent == AnalyticsEvent.VIEW_COLLECTIONS_FAVORITES
        || analyticsEvent == AnalyticsEvent.VIEW_COLLECTIONS_OFFLINE_FILES
        || analyticsEvent == AnalyticsEvent.VIEW_COLLECTIONS_SHARED_FILES
        || analyticsEvent == AnalyticsEvent.VIEW_SOURCES_ROOT
        || analyticsEvent == AnalyticsEvent.VIEW_SOURCE_DEVICE
        || analyticsEvent == AnalyticsEvent.VIEW_SOURCE_SUPERCLOUD
        || analyticsEvent == AnalyticsEvent.VIEW_SYNC_FOLDER
        || analyticsEvent == AnalyticsEvent.VIEW_SETTINGS
        || analyticsEvent == AnalyticsEvent.ACCOUNT_HELP);
  }

  /**
   * Reads the stored referrer, a query string such as "utm_source=a&utm_medium=b", splits it on
   * "&" and then on "=", URL-decodes both sides, and copies each non-empty utm value of the five
   * into a can.campaign key. Any exception, such as a part without "=" leaving keyValue[1] out of
   * range, is caught and logged. In that case no campaign key is written at all, since every put
   * into result comes after the parsing loop. An empty or null referrer adds nothing.
   */
  private static void addCampaignInfo(Hashtable result) {
    String param = ClientPreferences.getCampaignReferrer();
    try {
      if (!TextUtils.isEmpty(param)) {
        Map<String, String> segments = new HashMap<String, String>();
        String[] parts = param.split("&");
        for (String part : parts) {
          // Splitting on "=" keeps only the text up to a second "=", so "a=b=c" maps "a" to "b". A
          // key that appears twice keeps its later value.
          String[] keyValue = part.split("=");
          segments.put(URLDecoder.decode(keyValue[0], "UTF-8"),
              URLDecoder.decode(keyValue[1], "UTF-8"));
        }
        String utm_source = segments.get("utm_source");
        String utm_medium = segments.get("utm_medium");
        String utm_term = segments.get("utm_term");
        String utm_content = segments.get("utm_content");
        String utm_campaign = segments.get("utm_campaign");
        if (!TextUtils.isEmpty(utm_source)) {
          result.put("can.campaignsource", utm_source);
        }
        if (!TextUtils.isEmpty(utm_medium)) {
          result.put("can.campaignmedium", utm_medium);
        }
        if (!TextUtils.isEmpty(utm_term)) {
          result.put("can.campaignterm", utm_term);
        }
        if (!TextUtils.isEmpty(utm_content)) {
          result.put("can.campaigncontent", utm_content);
        }
        if (!TextUtils.isEmpty(utm_campaign)) {
          result.put("can.campaignname", utm_campaign);
        }
      }
    } catch (Exception e) {
      Logger.logWarn("YounitedTrackingConfiguration",
          "Error while parsing Google Play " + "campaign referrer info.");
    }
  }

  /**
   * Public entry that reads the current string from n(), appends "event" plus the id, followed by
   * ":" and value when value is non-empty, and joins it to any existing text with a comma before
   * passing the result to f(). With n() giving "event5", id 98 and value "abc", f() receives
   * "event5,event98:abc"; with an empty n() it receives "event98:abc", and with an empty value
   * just "event98".
   */
  public static void appendEventCode(int eventId, String value, com.a.a.a.e lastTracker) {
    String eventCode = lastTracker.n();
    String prefix = "";
    if (!TextUtils.isEmpty(eventCode)) {
      prefix = eventCode + ",";
    }
    eventCode = prefix + "event" + String.valueOf(eventId);
    if (!TextUtils.isEmpty(value)) {
      eventCode += ":" + value;
    }
    lastTracker.f(eventCode);
  }

  /**
   * Follows the same pattern with j() and c(), joining with "-": j() giving "m" plus value "p"
   * passes "m-p" to c(), and an empty j() passes "p".
   */
  private static void appendCategory(String value, com.a.a.a.e lastTracker) {
    String eventCode = lastTracker.j();
    String prefix = "";
    if (!TextUtils.isEmpty(eventCode)) {
      prefix = eventCode + "-";
    }
    eventCode = prefix + value;
    lastTracker.c(eventCode);
  }

  /**
   * Under 300 entries, each entry adds its own code with duplicates kept, so [MEDIA_IMAGE,
   * MEDIA_IMAGE] makes two appendCategory calls with "p". At 300 or more, the set removes
   * duplicates while keeping first-seen order, and one summary code is added. An empty list adds
   * nothing.
   */
  private static void addFileTypeCodes(List<ContentType> contentTypes, com.a.a.a.e lastTracker) {
    if (contentTypes.size() < 300) {
      for (ContentType type : contentTypes) {
        appendCategory(fileTypeCode(type), lastTracker);
      }
    } else {
      // large lists are reported as a single summary code instead of one code per file
      LinkedHashSet<ContentType> distinct = new LinkedHashSet<ContentType>(contentTypes);
      List<ContentType> distinctList = new ArrayList<ContentType>();
      distinctList.addAll(distinct);
      // Only a list made entirely of SMS, or entirely of CONTACTS, gets a specific code: 400 SMS
      // entries give "unknown s", while 399 SMS plus one CONTACTS entry give "unknown".
      if (distinctList.size() == 1 && distinctList.get(0) == ContentType.SMS) {
        appendCategory("unknown s", lastTracker);
      } else if (distinctList.size() == 1 && distinctList.get(0) == ContentType.CONTACTS) {
        appendCategory("unknown c", lastTracker);
      } else {
        appendCategory("unknown", lastTracker);
      }
    }
  }

  /**
   * Maps a content type to the short code used in categories and backup configuration. The eight
   * document kinds share "d", and any type not listed falls to "f". A null type throws
   * NullPointerException at the switch.
   */
  private static String fileTypeCode(ContentType contentType) {
    String code;
    switch (contentType) {
      case MEDIA_AUDIO:
        code = "m";
        break;
      case MEDIA_IMAGE:
        code = "p";
        break;
      case MEDIA_VIDEO:
        code = "v";
        break;
      case FILE_DOCUMENT:
      case FILE_EXCEL:
      case FILE_PDF:
      case FILE_POWERPOINT:
      case FILE_PRESENTATION:
      case FILE_SPREADSHEET:
      case FILE_WORD:
      case FILE_EMAIL:
        code = "d";
        break;
      case CONTACTS:
        code = "c";
        break;
      case SMS:
        code = "s";
        break;
      case FSIO_LIST:
        code = "co";
        break;
      case FOLDER:
        code = "fo";
        break;
      default:
        code = "f";
    }

    return code;
  }
}
