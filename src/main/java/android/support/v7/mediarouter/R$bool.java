/*
 * Maps boolean resource names to int IDs. Each field is a key that identifies a boolean resource,
 * not the boolean itself. Testing a field directly as a flag therefore says nothing about the
 * setting, because every value here is a nonzero ID. All IDs share the upper bits 0x7f0d. The
 * uppercase BOOL_ entries run in listing order from 0x0006 to 0x0032 with no gaps. The six
 * lowercase abc_ entries occupy 0x0000 to 0x0005, in an order unrelated to their listing.
 */
package android.support.v7.mediarouter;

/**
 * Holds only static final ints; as constant expressions they are copied into each class that reads
 * them, so a changed ID reaches callers only after they are recompiled.
 */
public final class R$bool {
    /**
     * At 0x0006, this entry opens the BOOL_ run directly after the abc_ block.
     */
    public static final int BOOL_ANDROID_READ_ONLY_MIGRATION_UPDATE_BUTTON = 0x7f0d0006;
    public static final int BOOL_ANDROID_SUPPORT_EMAIL_SENDING = 0x7f0d0007;
    public static final int BOOL_ANDROID_SUPPORT_MUSIC_FILE_UPLOAD = 0x7f0d0008;
    public static final int BOOL_ANDROID_SUPPORT_OTHER_FILE_UPLOAD = 0x7f0d0009;
    public static final int BOOL_AUTO_PROVISIONING_FEATURE_ON = 0x7f0d000a;
    public static final int BOOL_BACKUP_CONTACTS_DEFAULT_SETTING = 0x7f0d000b;
    public static final int BOOL_BACKUP_MESSAGES_DEFAULT_SETTING = 0x7f0d000c;
    public static final int BOOL_BACKUP_MUSIC_DEFAULT_SETTING = 0x7f0d000d;
    public static final int BOOL_BACKUP_PHOTOS_DEFAULT_SETTING = 0x7f0d000e;
    public static final int BOOL_BACKUP_VIDEOS_DEFAULT_SETTING = 0x7f0d000f;
    public static final int BOOL_BAR_HIDING_SUPPORTED_ANDROID = 0x7f0d0010;
    public static final int BOOL_CHROMECAST_FEATURE_ON = 0x7f0d0011;
    public static final int BOOL_CLOUD_CONFIGURATION_ENABLED = 0x7f0d0012;
    public static final int BOOL_COLLECTIONS_FEATURE_ON = 0x7f0d0013;
    public static final int BOOL_CONTACTS_BACKUP_FEATURE_ON = 0x7f0d0014;
    /**
     * Names ending in _ON, _ENABLED or _DEFAULT describe the resource behind the key; this class
     * only fixes the key, 0x0015 here, not whether the flag is set.
     */
    public static final int BOOL_DARK_THEME_ON = 0x7f0d0015;
    public static final int BOOL_DEDUP_ENABLED = 0x7f0d0016;
    public static final int BOOL_FORCED_THEME_WP_ON = 0x7f0d0017;
    public static final int BOOL_GROUP_SPACES_FEATURE_ON = 0x7f0d0018;
    public static final int BOOL_IOS_DOCUMENT_PROVIDER_FEATURE_ON = 0x7f0d0019;
    public static final int BOOL_IOS_DUPLICATE_REMOVAL_FEATURE_ON = 0x7f0d001a;
    public static final int BOOL_IOS_SHARE_EXTENSION_FEATURE_ON = 0x7f0d001b;
    public static final int BOOL_IOS_TRACKING_LIBRARIES_INCLUDED = 0x7f0d001c;
    public static final int BOOL_NETWORK_SETTINGS_VISIBLE = 0x7f0d001d;
    public static final int BOOL_OMNITURE_OFFLINE_TRACKING_ENABLED = 0x7f0d001e;
    public static final int BOOL_ONE_ID_ACCOUNT_PAGE_FEATURE_ON = 0x7f0d001f;
    public static final int BOOL_OPEN_LOGIN_PAGE_LINKS_EMBEDDED = 0x7f0d0020;
    public static final int BOOL_PREVENT_DRM_SHARING = 0x7f0d0021;
    public static final int BOOL_PROGRESSIVE_DOWNLOAD_ON = 0x7f0d0022;
    public static final int BOOL_PURCHASE_FEATURE_ON = 0x7f0d0023;
    public static final int BOOL_READ_ONLY_MIGRATION_ENABLED = 0x7f0d0024;
    public static final int BOOL_ROAMING_ENABLED_DEFAULT = 0x7f0d0025;
    public static final int BOOL_SHOW_ALL_FILES_FLAT = 0x7f0d0026;
    public static final int BOOL_SHOW_FIRST_TIME_SETUP = 0x7f0d0027;
    public static final int BOOL_SHOW_IN_APP_PURCHASES_IOS = 0x7f0d0028;
    public static final int BOOL_SHOW_MY_ACCOUNT_LINK_IOS = 0x7f0d0029;
    public static final int BOOL_SHOW_ONLINE_HELP_IOS = 0x7f0d002a;
    public static final int BOOL_SHOW_POWERED_BY_LOGO = 0x7f0d002b;
    public static final int BOOL_SMS_BACKUP_FEATURE_ON = 0x7f0d002c;
    public static final int BOOL_STREAMING_FEATURE_ON = 0x7f0d002d;
    public static final int BOOL_TRACKING_ENABLED = 0x7f0d002e;
    public static final int BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER = 0x7f0d002f;
    public static final int BOOL_TRACKING_SSL_ON = 0x7f0d0030;
    public static final int BOOL_USE_BASE_TEN_QUOTA_UNITS = 0x7f0d0031;
    /**
     * BOOL_WIFI_ONLY_DEFAULT holds 0x0032, the highest ID in the class and the last step of the
     * BOOL_ run.
     */
    public static final int BOOL_WIFI_ONLY_DEFAULT = 0x7f0d0032;
    /**
     * Down the listing, the abc_ IDs read 0, 1, 5, 4, 3, 2, so their position here says nothing
     * about their values.
     */
    public static final int abc_action_bar_embed_tabs_pre_jb = 0x7f0d0000;
    public static final int abc_action_bar_expanded_action_views_exclusive = 0x7f0d0001;
    public static final int abc_config_actionMenuItemAllCaps = 0x7f0d0005;
    public static final int abc_config_allowActionMenuItemTextWithIcon = 0x7f0d0004;
    public static final int abc_config_showMenuShortcutsWhenKeyboardPresent = 0x7f0d0003;
    public static final int abc_split_action_bar_is_narrow = 0x7f0d0002;
}
