/*
 * Holds one int constant per boolean resource name. Each int only identifies the resource; the
 * true or false setting must be read through a resource lookup with that id and is never the int
 * itself. The fields are compile-time constants, so classes that read them hold copies of the
 * numbers fixed when those classes were compiled.
 */
package android.support.v7.appcompat;

public final class R$bool {
  /**
   * The 45 BOOL_* ids run in name order without gaps, from 2131558406 here to 2131558450 at
   * BOOL_WIFI_ONLY_DEFAULT, so no two of them share an id.
   */
  public static final int BOOL_ANDROID_READ_ONLY_MIGRATION_UPDATE_BUTTON = 2131558406;
  
  public static final int BOOL_ANDROID_SUPPORT_EMAIL_SENDING = 2131558407;
  
  public static final int BOOL_ANDROID_SUPPORT_MUSIC_FILE_UPLOAD = 2131558408;
  
  public static final int BOOL_ANDROID_SUPPORT_OTHER_FILE_UPLOAD = 2131558409;
  
  public static final int BOOL_AUTO_PROVISIONING_FEATURE_ON = 2131558410;
  
  public static final int BOOL_BACKUP_CONTACTS_DEFAULT_SETTING = 2131558411;
  
  public static final int BOOL_BACKUP_MESSAGES_DEFAULT_SETTING = 2131558412;
  
  public static final int BOOL_BACKUP_MUSIC_DEFAULT_SETTING = 2131558413;
  
  public static final int BOOL_BACKUP_PHOTOS_DEFAULT_SETTING = 2131558414;
  
  public static final int BOOL_BACKUP_VIDEOS_DEFAULT_SETTING = 2131558415;
  
  public static final int BOOL_BAR_HIDING_SUPPORTED_ANDROID = 2131558416;
  
  public static final int BOOL_CHROMECAST_FEATURE_ON = 2131558417;
  
  public static final int BOOL_CLOUD_CONFIGURATION_ENABLED = 2131558418;
  
  public static final int BOOL_COLLECTIONS_FEATURE_ON = 2131558419;
  
  public static final int BOOL_CONTACTS_BACKUP_FEATURE_ON = 2131558420;
  
  public static final int BOOL_DARK_THEME_ON = 2131558421;
  
  public static final int BOOL_DEDUP_ENABLED = 2131558422;
  
  public static final int BOOL_FORCED_THEME_WP_ON = 2131558423;
  
  public static final int BOOL_GROUP_SPACES_FEATURE_ON = 2131558424;
  
  public static final int BOOL_IOS_DOCUMENT_PROVIDER_FEATURE_ON = 2131558425;
  
  public static final int BOOL_IOS_DUPLICATE_REMOVAL_FEATURE_ON = 2131558426;
  
  public static final int BOOL_IOS_SHARE_EXTENSION_FEATURE_ON = 2131558427;
  
  public static final int BOOL_IOS_TRACKING_LIBRARIES_INCLUDED = 2131558428;
  
  public static final int BOOL_NETWORK_SETTINGS_VISIBLE = 2131558429;
  
  public static final int BOOL_OMNITURE_OFFLINE_TRACKING_ENABLED = 2131558430;
  
  public static final int BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON = 2131558431;
  
  public static final int BOOL_OPEN_LOGIN_PAGE_LINKS_EMBEDDED = 2131558432;
  
  public static final int BOOL_PREVENT_DRM_SHARING = 2131558433;
  
  public static final int BOOL_PROGRESSIVE_DOWNLOAD_ON = 2131558434;
  
  public static final int BOOL_PURCHASE_FEATURE_ON = 2131558435;
  
  public static final int BOOL_READ_ONLY_MIGRATION_ENABLED = 2131558436;
  
  /**
   * Names ending in DEFAULT or DEFAULT_SETTING, such as this one at 2131558437, are still only
   * ids; whatever default they stand for lives in the boolean resource, not in this class.
   */
  public static final int BOOL_ROAMING_ENABLED_DEFAULT = 2131558437;
  
  public static final int BOOL_SHOW_ALL_FILES_FLAT = 2131558438;
  
  public static final int BOOL_SHOW_FIRST_TIME_SETUP = 2131558439;
  
  public static final int BOOL_SHOW_IN_APP_PURCHASES_IOS = 2131558440;
  
  public static final int BOOL_SHOW_MY_ACCOUNT_LINK_IOS = 2131558441;
  
  public static final int BOOL_SHOW_ONLINE_HELP_IOS = 2131558442;
  
  public static final int BOOL_SHOW_POWERED_BY_LOGO = 2131558443;
  
  public static final int BOOL_SMS_BACKUP_FEATURE_ON = 2131558444;
  
  public static final int BOOL_STREAMING_FEATURE_ON = 2131558445;
  
  public static final int BOOL_TRACKING_ENABLED = 2131558446;
  
  public static final int BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER = 2131558447;
  
  public static final int BOOL_TRACKING_SSL_ON = 2131558448;
  
  public static final int BOOL_USE_BASE_TEN_QUOTA_UNITS = 2131558449;
  
  public static final int BOOL_WIFI_ONLY_DEFAULT = 2131558450;
  
  /**
   * The six abc_* ids take the lowest values, 2131558400 to 2131558405, all below every BOOL_* id
   * even though they are listed after them.
   */
  public static final int abc_action_bar_embed_tabs_pre_jb = 2131558400;
  
  public static final int abc_action_bar_expanded_action_views_exclusive = 2131558401;
  
  /**
   * This field holds 2131558405, the highest abc_* id; the last four abc_* entries here carry
   * 2131558405, 2131558404, 2131558403 and 2131558402, exactly the reverse of their listing order.
   */
  public static final int abc_config_actionMenuItemAllCaps = 2131558405;
  
  public static final int abc_config_allowActionMenuItemTextWithIcon = 2131558404;
  
  public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 2131558403;
  
  public static final int abc_split_action_bar_is_narrow = 2131558402;
}
