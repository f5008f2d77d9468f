package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telteno.mobile.backend.fsio.DateUtils;
import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.TransferStats;
import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.SyncApplication;
import com.telteno.mobile.sync.iap.QuotaInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static access to the app's SharedPreferences; every setter commits synchronously before
 * returning.
 */
public abstract class ClientPreferences {
	
	/**
	 * Cached after the first lookup and never recomputed for the process lifetime.
	 */
	private static String prefsFileName;

			
	private static void setStringPref(String key, String value) {
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key,value);
		// commit writes to disk on the calling thread; the result is only logged, never reported
		// to the caller.
		boolean status = editor.commit();
		Logger.logVerbose("ClientPreferences", "ClientPreferences commit succeeded:"+status);
	}
			
	private static String getStringPref(String key, String value) {		
		return getPrefs().getString(key, value);
	}
	
	private static void setLongPref(String key, long value){
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		editor.commit();
	}
		
	private static long getLongPref(String key, long value){
		
		return getPrefs().getLong(key, value);
	}
	
	private static void setIntPref(String key, int value) {
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		editor.commit();
		
	}
	
	/**
	 * Same file as getPrefs(), obtained directly from the application context.
	 */
	private static int getIntPref(String key, int value) {
		
		final Context context = SyncApplication.getAppContext();
		final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
		return prefs.getInt(key, value);
		
		
	}
	
	private static void setBooleanPref(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	private static boolean getBooleanPref(String key, boolean value) {
		return getPrefs().getBoolean(key, value);
	}
	
	public static boolean isLoggedIn(){
		// Login is judged by the stored user uuid alone, not by the token.
		return getStringPref(KEY_ONEID_USER_UUID, "").length() > 0;
	}
		
	public static String getLoginEmail(){
		return getPrefs().getString(KEY_LOGIN_EMAIL, "");
	}
	
	public static void setLoginEmail(String email){
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(KEY_LOGIN_EMAIL, email);
		editor.commit();
	}
			
	public static void clearLogin(){
		setOneIdToken("");
		// Epoch zero makes both expiry and refresh dates lie in the past.
		setTokenDates(new Date(0));
	}
	
	public static String getOneIdToken(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
		
		return prefs.getString(KEY_ONEID_TOKEN, "");
	}
	
	public static void setOneIdToken(String token){

		// The Throwable is never thrown; it only captures the caller's stack for the log.
		Logger.logDebug("ClientPreferences", "setOneIDToken called, stack trace (ignore fake exception):\n" + Logger.stackTraceOf(new Throwable()));
		
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(KEY_ONEID_TOKEN, token);
		editor.commit();
	}
	
	public static Date getTokenExpiryDate(){
		return getDatePref(KEY_TOKEN_EXPIRY_DATE);
	}
	
	public static Date getTokenRefreshDate(){
		return getDatePref(KEY_TOKEN_REFRESH_DATE);	
	}
	
	private static Date getDatePref(String key){
		long utcTime;
		try {
			// Reading a key stored with another type throws ClassCastException rather than
			// returning the default.
			utcTime = getPrefs().getLong(key, 0);
		} catch (ClassCastException cce) {
			// If there is a date in the wrong format, it is an old one and no time should be set
			utcTime = 0;
			Logger.logDebug("ClientPreferences", "using default " + key + " date");
		}
		return new Date(utcTime);
	}
	
	/**
	 * @param tokenExpiryDate Date from OneID
	 */
	public static void setTokenDates(Date tokenExpiryDate){
		final Date now = new Date();
		final long nowUtc = now.getTime();
		// Midpoint between now and expiry. Example: expiry 30 days ahead gives day 15; latest is
		// day 23, so refresh on day 23. Expiry 10 days ahead: midpoint day 5, latest day 3, so day
		// 5.
		final Date earliestRefreshTime = new Date(nowUtc + (tokenExpiryDate.getTime()-nowUtc)/2);
		// Fits in int: 604800000 is below 2^31.
		final long oneWeekMillis = 1000 * 60 * 60 * 24 * 7;
		final Date latestRefreshTime = new Date(tokenExpiryDate.getTime() - oneWeekMillis);
		// Refresh a week before expiry, but not earlier than halfway to expiry
		final Date refreshAt = latestRefreshTime.after(earliestRefreshTime) ? latestRefreshTime : earliestRefreshTime;
		
		SharedPreferences.Editor editor = getPrefs().edit();
		// Both dates go in one commit so they never disagree on disk.
		editor.putLong(KEY_TOKEN_EXPIRY_DATE, tokenExpiryDate.getTime());
		editor.putLong(KEY_TOKEN_REFRESH_DATE, refreshAt.getTime());
		editor.commit();
		Logger.logDebug("ClientPreferences", "Current time is " + now + " , OneID exp Date is " + tokenExpiryDate + " , refresh date is set to " + refreshAt.toString() );
	}
		
	public static boolean isEulaAccepted() {
		SharedPreferences prefs = getPrefs();
		
		return prefs.getBoolean("eula.acceptance", false); 		
	}
		
	private static final String KEY_ONEID_TOKEN = "oneid.token";
    private static final String KEY_LOGIN_EMAIL = "login.email";
	private static final String KEY_TOKEN_EXPIRY_DATE = "token.expiry.date";
	private static final String KEY_TOKEN_REFRESH_DATE = "token.refresh.date"; 
    private static final String KEY_CUSTOMER_ID = "sebe.customer.id";
    private static final String KEY_ACCOUNT_CATEGORY = "oneid.user.account.category";
    private static final String KEY_SEBE_LICENSE_ID = "fsio.license.id";
    private static final String KEY_ONEID_USER_UUID = "oneid.user.uuid";
    private static final String KEY_SUBSCRIPTION_CHECK_NEEDED = "sebe.subscription.validity.check.needed";
    private static final String KEY_SUBSCRIPTION_EXPIRY = "sebe.subscription.expdate";
    private static final String KEY_SUBSCRIPTION_TYPE = "sebe.subscription.type";    
    private static final String KEY_SEBE_TICKET = "sebe.ticket";
    private static final String KEY_DEVICE_NAME_UNFORMATTED = "unformatted.user.device.name";
    private static final String KEY_DEVICE_NAME_FORMATTED = "formatted.user.device.name";
    private static final String KEY_AUTOMATIC_UPLOAD = "automatic.upload.enabled";
    private static final String KEY_AUTOMATIC_UPLOAD_FILETYPES = "automatic.upload.file_types";
	private static final String KEY_ROAMING_ENABLED = "roaming.enabled";
    private static final String KEY_ROAMING_ENABLED_INITIALIZED = "roaming.enabled.initialized";
    private static final String KEY_WIFI_ONLY = "wifi.only";
    private static final String KEY_WIFI_ONLY_INITIALIZED = "wifi.only.initialized";
    private static final String KEY_INITIAL_SYNC_JOURNAL_MAX = "initial.sync.journal.max";
    private static final String KEY_LAST_JOURNAL_REVISION = "last.journal.revision";
	private static final String KEY_INITIAL_SYNC_COMPLETION_STATUS = "initial.sync.completion.status";
    private static final String KEY_QUOTA_LAST_BYTES_TOTAL = "quota.last_known_total";
    private static final String KEY_QUOTA_LAST_BYTES_USED = "quota.last_known_used";
    private static final String KEY_QUOTA_LAST_LAST_BYTES_TRASH = "quota.last_known_trash";
    private static final String KEY_LAST_SEARCH_TIMESTAMP = "search.last_md_after";
    private static final String KEY_LAST_SMS_JOURNAL_MAX = "last.sms.journal.max";	
    private static final String KEY_LAST_CONTACT_JOURNAL_MAX = "last.contact.journal.max";
    private static final String KEY_ONEID3_IN_USE = "oneid3.in.use";
    private static final String KEY_ONEID_RELOGIN_URL = "oneid.relogin.url";
    private static final String KEY_DEVICEID_FOR_DEVICE_REMOVAL = "removed.user.device.name";
    private static final String KEY_DEVICE_ID = "client.device.id";
    private static final String KEY_INSTALLATION_ID = "client.installation.id";
    private static final String KEY_AUTOMATIC_UPLOAD_DIRECTORY= "automatic.upload.directory";
    private static final String KEY_NAG_LAST_TIME_NAGGED = "nag.last.time.nagged";
    private static final String KEY_APPLICATION_VERSION = "application.version.string";
    private static final String KEY_APPLICATION_VERSION_CODE = "application.version.code.string";
    private static final String KEY_PREV_APPLICATION_VERSION = "application.prev.version.string";
    
    /** IAP specific handling.  */
    private static final String KEY_IAP_ACTIVE = "iap.purchase.active";
    private static final String KEY_IAP_QUOTA_LIMIT = "iap.quota.limit.old";
    private static final String KEY_IAP_SUBSCRIPTION_END = "iap.subscription.end.old";
   
    private static final String KEY_HELP_OVERLAY_PRESENTED = "help.overlay.presented";
    private static final String KEY_VERSION_LATEST_CHECKED = "version.latest.checked";
    private static final String KEY_GRID_ZOOM = "grid.zoom";
    private static final String KEY_TRACKING_ACTIVE = "tracking.active";
    private static final String KEY_TRACKING_OPTIN_ACCEPTANCE = "tracking.optin.acceptance";
    private static final String KEY_SUPERCLOUD_ENABLED = "supercloud.enabled";
    private static final String KEY_CLOUD_CONF = "cloud.configuration.json";
    private static final String KEY_CLOUD_CONF_LAST_SUCCESSFUL_DOWNLOAD_ATTEMPT_TIME = "cloud.configuration.last.successful.download.attempt.time";
    private static final String KEY_CAMPAIGN_REFERRER = "google.play.campaign.referrer";
    private static final String KEY_LOG_ENABLED = "log.enabled";
    private static final String KEY_MEDIA_INDEX_LATEST_VIDEO = "media.index.latest.video";
    private static final String KEY_MEDIA_INDEX_LATEST_IMAGE = "media.index.latest.image";
    private static final String KEY_CONTACT_LIST_HASH_LATEST = "contact.list.hash.latest";
    private static final String KEY_CONTENT_OBSERVER_REGISTERED = "media.content.observer.registered";
    private static final String KEY_PENDING_BACKUP_PREFIX= "pending.backup.";
    private static final String KEY_FORCED_SCAN_PREFIX = "forced.scan.";
    private static final String KEY_DEFAULT_SMS_APP = "default.sms.app";
    private static final String KEY_HAS_SHOWN_FEATURE_TIPS = "has.shown.feature.tips";
    private static final String KEY_IAP_DB_HAS_ENTERED_READ_ONLY_STATE = "has.entered.read.only";
    private static final String KEY_IAP_DB_CONFIRMED_READ_ONLY_STATE_DATE = "confirmed.read.only.state.date";
    
    public static String getPrefsFileName(Context context){
		// Resolved once: the resource name is used only if that file already holds an app version,
		// otherwise the package name.
		if (FileUtils.isEmpty(prefsFileName)) {
			
			// Fetch the base name
			final String prefsName = context.getString(R.string.SHARED_PREFERENCES_FILENAME);
			
			// Check usability, if the resource is empty we will use default instead.
			if (!FileUtils.isEmpty(prefsName)) {
				
				// Check availability, the platform in question may not have any previous settings.
				final SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
				
				// Ensures the resource-named file is actually in use, not merely present.
				if (prefs != null) {
					
					// There are SharedPreferences available with this name. Check that application version is not empty
					// If it is empty, the preference resource file is not in use
					// and we better use the default.
					final String version = prefs.getString(KEY_APPLICATION_VERSION, "");
					
					if (!FileUtils.isEmpty(version)) {
						
						// Preferences file is usable
						prefsFileName = prefsName;
					} else {
						
						// An empty version means the file was never written by this app, so the
						// package-name file is used.
						prefsFileName = context.getPackageName(); /* default */
					}
				} else {
					
					// The platform in question has no previous settings,
					// we save all the settings in default preference file.
					prefsFileName = context.getPackageName(); /* default */
				}
			} else {
				
				// Not usable resource.
				prefsFileName = context.getPackageName(); /* default */
			}
			
			Logger.logDebug("ClientPreferences", "CP: " + prefsFileName);
		}
		
		return prefsFileName;
	}
	
	/**
	 * Fixes the preferences file before anything is written to it.
	 */
	public static void initialize() {
		getPrefsFileName(SyncApplication.getAppContext());
	}

	/**
	 * True once the backup content types have been stored.
	 */
	public static boolean hasBackupSettings() {
		return getPrefs().contains(KEY_AUTOMATIC_UPLOAD_FILETYPES);
	}

	public static SharedPreferences getPrefs(){
		final Context context = SyncApplication.getAppContext();
		final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
		return prefs;
	}
	
	public static void setCustomerId(String cId){
		setStringPref(KEY_CUSTOMER_ID, cId);
	}
	
	public static String getCustomerId(){
		return getStringPref(KEY_CUSTOMER_ID, "");
	}
	
	public static void setAccountCategory(String category){
		setStringPref(KEY_ACCOUNT_CATEGORY, category);
	}
	
	public static String getAccountCategory(){
		return getStringPref(KEY_ACCOUNT_CATEGORY, "consumer");
	}
	
	public static void setLicenseId(String id){
		setStringPref(KEY_SEBE_LICENSE_ID, id);
	}
	
	public static String getLicenseId(){
		return getStringPref(KEY_SEBE_LICENSE_ID,"");
	}
	
	public static void setUuid(String uuid){
		setStringPref(KEY_ONEID_USER_UUID, uuid);
	}
	
	public static String getUuid(){
		return getStringPref(KEY_ONEID_USER_UUID,"");
	}
	
	public static void setSubscriptionExpiry(Date date){
		// Stored as a day-only string; the time of day is lost.
		setStringPref(KEY_SUBSCRIPTION_EXPIRY,new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US ).format(date));
	}
	
	public static Date getSubscriptionExpiry(){
		final String uuid = getStringPref(KEY_ONEID_USER_UUID,"");
		
		
		// Expiry is only meaningful for a logged-in user; callers get an exception, not a null.
		if( uuid.length() == 0 )
			throw new IllegalStateException("UUID not set");
		
		Date date = null;
		
		final String dateStr = getStringPref(KEY_SUBSCRIPTION_EXPIRY,"");
		
		if(dateStr.length() > 0 ){
			try {
				date = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US ).parse(dateStr);
			} catch (ParseException e) {
				Logger.logError("ClientPreferences", "Failed to parse expiration date: " + e);
				throw new IllegalStateException("Couldn't parse date");
			}
		}
		
		// Null when no expiry has been stored.
		return date;
	}
	
	/**
	 * If true, SEBE subscription validity check is needed.
	 * If false, SEBE subscription is definitely valid, no further validity checks are needed. 
	 * */
	public static void setValidityCheckNeeded( boolean v ){
		setBooleanPref(KEY_SUBSCRIPTION_CHECK_NEEDED, v);
	}
	
	public static void setSubscriptionType(String s){
		setStringPref(KEY_SUBSCRIPTION_TYPE, s);
	}
		
	public static String getSubscriptionType(){
		return getStringPref(KEY_SUBSCRIPTION_TYPE, "");
				
	}
	
	public static String getTicket(){
		return getStringPref(KEY_SEBE_TICKET,"");
	}
	
	public static void setDeviceName(String deviceName) {
        // The raw name and a line-break-free copy are stored side by side.
        String formattedDeviceName = FileUtils.stripLineBreaks(deviceName);
        
        setStringPref(KEY_DEVICE_NAME_UNFORMATTED, deviceName);
        setStringPref(KEY_DEVICE_NAME_FORMATTED, formattedDeviceName);
        // if marked for removal, it is cancelled now
        setStringPref(KEY_DEVICEID_FOR_DEVICE_REMOVAL, null);
	}
	
	public static String getUnformattedDeviceName() {
		return getStringPref(KEY_DEVICE_NAME_UNFORMATTED, "");
	}
	
	public static String getFormattedDeviceName() {
		return getStringPref(KEY_DEVICE_NAME_FORMATTED, "");
	}
	
	public static boolean isWebDevicePath(final String path) {
        return path != null && path.startsWith("/me/files/devices/Web");
	}
	
	public static void setAutomaticUploadEnabled(boolean enabled) {
		setBooleanPref(KEY_AUTOMATIC_UPLOAD,enabled);
	}
		
	private static void saveAutoUploadFileTypes(ContentType[] selectedContentTypes) {
		StringBuilder strBuilder = new StringBuilder();
		
		for(ContentType c:selectedContentTypes){
		    // Comma-separated enum names, e.g. "IMAGES,VIDEOS", with no trailing comma.
		    if (strBuilder.length()>0) {
		        strBuilder.append(",");
		    }
		    strBuilder.append(c.name());
		}
		
		setStringPref(KEY_AUTOMATIC_UPLOAD_FILETYPES, strBuilder.toString());		
	}
	
	public static void setAutoUploadFileType(ContentType contentType,boolean enabled) {
		boolean isAdded = false;
	    final List<ContentType> autoUploadFileTypes = new ArrayList<ContentType>(); 
		final String autoUploadFileTypesString = getAutoUploadFileTypesString();
	    
		// A one-character string cannot hold a valid enum name, so it is treated as empty.
		if(autoUploadFileTypesString.length() > 1){
	        	
			final String[] autoUploadArr = autoUploadFileTypesString.split(",");
			   
		    for (String arrayItem:autoUploadArr) {
		    	if (arrayItem != null && arrayItem.length() > 0) {
		    		// valueOf throws IllegalArgumentException for a stored name that is not a
		    		// ContentType.
		    		ContentType itr = ContentType.valueOf(arrayItem);
			        
		    		// Other types are kept; the given type is kept only if still enabled, so
		    		// disabling drops it.
		    		if (itr != contentType) {
			    		autoUploadFileTypes.add(itr);
			    	} else if (enabled) {
			    		isAdded = true;
			    		autoUploadFileTypes.add(contentType);
			    	}
			    }
		    }
	    }
		
		if (enabled && !isAdded) {
			autoUploadFileTypes.add(contentType);
			// A newly enabled type is marked pending so its existing content gets backed up.
			setBackupPendingForFileType(contentType, true);
		}
		
		final ContentType[] selected = new ContentType[autoUploadFileTypes.size()];
		autoUploadFileTypes.toArray(selected);
		
		saveAutoUploadFileTypes(selected);
	}
	
	public static String getAutoUploadFileTypesString() {
		// Both branches give "", so the key is the same whether or not logged in.
		String userId = isLoggedIn() ? "": "";
		return getStringPref(userId+ KEY_AUTOMATIC_UPLOAD_FILETYPES, "");
	}
	
	public static boolean isAutoUploadEnabledForFileType(ContentType contentType) {
		boolean result = false;
		
		// SMS and contacts are reported disabled when the app has those backups turned off,
		// whatever is stored.
		if (contentType.equals(ContentType.SMS) && 
					!SyncApplication.isSmsBackupEnabled()){
			return false;
		}
		
		if (contentType.equals(ContentType.CONTACTS) && 
				!SyncApplication.isContactsBackupEnabled()){
			return false;
		}
						
		final String autoUploadFileType = getAutoUploadFileTypesString();
		
		if(autoUploadFileType.length() > 1){
        	
        	String[] autoUploadArr = autoUploadFileType.split(",");
        	
        	for (int i = 0; i < autoUploadArr.length; i++) {
        		
        		// Unlike the setter, empty items are not skipped, so an empty entry throws here.
        		ContentType itr = ContentType.valueOf(autoUploadArr[i]);
        		
        		if(itr == contentType) {
        			result = true;
        			break;
        		}
		     } 
        	
        }
		
		return result;
	}

	/**
	 * Sets whether backup is pending for the given {@link ContentType}.
	 * <p>
	 * Clients must call this method with <code>pending</code> parameter value
	 * of <code>true</code> to indicate that backup is pending for the given
	 * {@link ContentType}.
	 * <p>
	 * Clients must call this method with <code>pending</code> parameter value
	 * <code>false</code> to indicate that backup is not pending for the given
	 * {@link ContentType}.
	 * 
	 * @param contentType
	 *            {@link ContentType}
	 * @param pending
	 *            <code>true</code> indicates that backup is pending,
	 *            <code>false</code> otherwise.
	 */
	public static void setBackupPendingForFileType(
			final ContentType contentType, final boolean pending) {
		Logger.logDebug("ClientPreferences", "setBackupPendingForFileType: " + contentType + " = " + pending);		
		
		// One boolean per type, e.g. "pending.backup.IMAGES".
		final String prefKey = KEY_PENDING_BACKUP_PREFIX + contentType.toString();
		setBooleanPref(prefKey, pending);
	}
	
	/**
	 * Checks whether backup is pending for the given {@link ContentType}. This
	 * method also checks whether the automatic backup is enabled for the given
	 * {@link ContentType}. That is, this method returns <code>true</code> if
	 * and only if backup is enabled and pending for the given
	 * {@link ContentType}.
	 * 
	 * @param contentType
	 *            {@link ContentType}
	 * @return <code>true</code> if backup is pending for the given
	 *         {@link ContentType}, <code>false</code> otherwise.
	 */
	public static boolean isBackupPendingForFileType(
			final ContentType contentType) {
		boolean result = false;
		
		if (isAutoUploadEnabledForFileType(contentType)) {
			final String prefKey = KEY_PENDING_BACKUP_PREFIX + contentType.toString();
			// Defaults to true: an enabled type with no stored flag counts as pending.
			result = getBooleanPref(prefKey, true);
			
			Logger.logDebug("ClientPreferences",
					"isBackupPendingForFileType(1): " + contentType + " = "
							+ result);
		} else {
			Logger.logDebug("ClientPreferences",
					"isBackupPendingForFileType(2): " + contentType + " = false");
		}
		
		return result;
	}
	
	/**
	 * Sets whether forced scanning is enabled for the given {@link ContentType}.
	 * @param contentType {@link ContentType}
	 * @param enabled value of <code>true</code> indicates whether forced 
	 * scanning is enabled.
	 */
	public static void setForcedScanningEnabledForFileType(
			final ContentType contentType, final boolean enabled) {
		Logger.logDebug("ClientPreferences", "setForcedScanningEnabledForFileType: " + contentType + " = " + enabled);		
		
		final String prefKey = KEY_FORCED_SCAN_PREFIX + contentType.toString();
		setBooleanPref(prefKey, enabled);
	}
	
	/** 
     * Checks whether media scanning is forced for the given {@link ContentType}.
     * @param contentType {@link ContentType}
     * @return <code>true</code> if enforced scanning is enabled for the 
     * given {@link ContentType}, false otherwise.
     */
    public static boolean isForcedScanningEnabledForFileType(
            final ContentType contentType) {
        final String prefKey = KEY_FORCED_SCAN_PREFIX + contentType.toString();
        final boolean result = getBooleanPref(prefKey, false);

        Logger.logDebug("ClientPreferences",
                "isForcedScanningEnabledForFileType: " + contentType + " = "
                        + result);

        return result;
    }

    /** Checks whether it is possible to actually back up from this device,
     * i.e. a device name and a device data folder are set.
     * @return <code>true</code> if the device is ready to upload files, <code>false</code> otherwise.
     */
	public static boolean isDeviceReadyForUpload() {
		// Both a device name and an upload folder must be non-empty.
		return (getStringPref(KEY_DEVICE_NAME_UNFORMATTED, "").length() > 0)
				&& (getStringPref(KEY_AUTOMATIC_UPLOAD_DIRECTORY,"").length() > 0);		
	}
	
	public static boolean isRoamingInitialized() {
		return getBooleanPref(KEY_ROAMING_ENABLED_INITIALIZED, false);
	}
		
	public static void markRoamingInitialized() {
		setBooleanPref(KEY_ROAMING_ENABLED_INITIALIZED, true);
	}
	
	public static boolean isRoamingEnabled() {
		// Roaming defaults to allowed until set; the initialized flag tracks whether it has been
		// set.
		return getBooleanPref(KEY_ROAMING_ENABLED, true);
	}
	
	public static void setRoamingEnabled(boolean roamingEnabled) {
		setBooleanPref(KEY_ROAMING_ENABLED, roamingEnabled);
	}
	
	public static boolean isWifiOnlyInitialized() {
		return getBooleanPref(KEY_WIFI_ONLY_INITIALIZED, false);
	}
		
	public static void markWifiOnlyInitialized() {
		setBooleanPref(KEY_WIFI_ONLY_INITIALIZED, true);
	}
	
	public static boolean isWifiOnly() {
		return getBooleanPref(KEY_WIFI_ONLY, false);
	}
	
	public static void setWifiOnly(boolean wifiOnly) {
		setBooleanPref(KEY_WIFI_ONLY, wifiOnly);
	}
	
	public static void markInitialSyncCompleted() {
		setBooleanPref(KEY_INITIAL_SYNC_COMPLETION_STATUS, true);
	}
	
	public static boolean isInitialSyncCompleted() {
		return getBooleanPref(KEY_INITIAL_SYNC_COMPLETION_STATUS, false);
	}
	
	public static void setInitialSyncJournalMax(long max) {
		setLongPref(KEY_INITIAL_SYNC_JOURNAL_MAX, max);
	}
	
	public static Long getInitialSyncJournalMax(){
		long value = getLongPref(KEY_INITIAL_SYNC_JOURNAL_MAX, -1L);
		
		// -1 is the "not set" marker and comes back as null.
		return value == -1L ? null : Long.valueOf(value);
	}
	
	public static void setLastJournalRevision(Long l) {
	    // Throws NullPointerException when given null.
	    setLongPref(KEY_LAST_JOURNAL_REVISION, l.longValue());
	}
	
	public static Long getLastJournalRevision() {
	    Long result = -1L;
	    
	    try {
            // Values written as int by an older format throw ClassCastException when read as long.
            result = getLongPref(KEY_LAST_JOURNAL_REVISION, -1L);
        } catch (ClassCastException e) {
            // Old content existed as integer, so we need to fetch it as int
            int res = getIntPref(KEY_LAST_JOURNAL_REVISION, -1);
            final SharedPreferences prefs = getPrefs();
            // and change to long
            SharedPreferences.Editor editor = prefs.edit();
            
            // The int entry must be removed and committed before writing a long under the same
            // key.
            editor.remove(KEY_LAST_JOURNAL_REVISION);
            editor.commit();
            
            // to get rid of the error in future
            setLastJournalRevision(Long.valueOf(res));
            
            result = Long.valueOf(res);
        }
	    
	    return result;
	}
	
	public static void resetSyncState() {
		
		// -1 here and for the journal max mean "not set" to the getters.
		setLastJournalRevision(-1L);
		setLongPref(KEY_INITIAL_SYNC_JOURNAL_MAX, -1L);
		setBooleanPref(KEY_INITIAL_SYNC_COMPLETION_STATUS, false);
		
	}
	
	public static void setQuotaStats(TransferStats quota) {
	    
	    setLongPref(KEY_QUOTA_LAST_BYTES_TOTAL, quota.getTotalBytes());
	    setLongPref(KEY_QUOTA_LAST_BYTES_USED, quota.getBytesDone());
	    // The trash byte count is kept in TransferStats' startedAt field; the getter reads it back
	    // the same way.
	    setLongPref(KEY_QUOTA_LAST_LAST_BYTES_TRASH, quota.getStartedAt());
	}
	
	public static TransferStats getQuotaInfo() {
	    TransferStats result = new TransferStats();
	    result.setTotalBytes(getLongPref(KEY_QUOTA_LAST_BYTES_TOTAL, -1L));
	    result.setBytesDone(getLongPref(KEY_QUOTA_LAST_BYTES_USED, -1L));
	    result.setStartedAt(getLongPref(KEY_QUOTA_LAST_LAST_BYTES_TRASH, -1L));
	    
	    return result;
	}
	
	public static void setLastSearchTimestamp(String timestampString) {
	    setStringPref(KEY_LAST_SEARCH_TIMESTAMP, timestampString);

	    Logger.logDebug("ClientPreferences", "setLastSuccessfulSearchTimestamp: " + timestampString);
	}
	
	public static String getLastSearchTimestamp() {
	    // Null when never set; any stored value is normalised to ISO 8601 if one of the known
	    // formats parses it.
	    String result = getStringPref(KEY_LAST_SEARCH_TIMESTAMP, null);
	    
	    if (result != null) {
	        Date date = null;
	        
	        try {
                // Try if we have date in Iso 8601 format already
                DateUtils.parseIsoDate(result);
            } catch (ParseException e) {
                // If not in Iso 8601, try to parse if we have a date in HTTP format
                try {
                    date = DateUtils.parseHttpDate(result);
                } catch (ParseException e1) {
                    // If not in Iso8601 nor HTTP 1.1 try Media Search API date format
                    try {
                        // EEE, d MMM yyyy HH:mm:ss z
                        final SimpleDateFormat df = new SimpleDateFormat(
                                "EEE, d MMM yyyy HH:mm:ss z",
                                java.util.Locale.ENGLISH);
                        date = df.parse(result);
                    } catch (ParseException e2) {
                        // Media Search API gives everything in yyyy-MM-dd HH:mm:ss.SSS
                        final SimpleDateFormat df = new SimpleDateFormat(
                                "yyyy-MM-dd HH:mm:ss.SSS",
                                java.util.Locale.ENGLISH);
                        try {
                            date = df.parse(result);
                        } catch (ParseException e3) {
                            // Logs date, which is null at this point, not the input text.
                            Logger.logError(
                                    "ClientPreferences",
                                    "unparseable timestamp: "
                                            + date);

                            date = null;
                            // Unparseable values are returned as null but left in storage.
                            result = null;
                        }
                    }
                }

                if (date != null) {
                    // Parsed in another date format, and now converted to Iso
                    result = DateUtils.formatIso(date);
                }
            }
	    }
	    
	    return result;
	}
	
	public static Long getLastSmsJournalMax() {
		// Default -1 means no journal processed yet.
		return getLongPref(KEY_LAST_SMS_JOURNAL_MAX, -1);
	}
	
	public static void setLastSmsJournalMax(long max) {
		setLongPref(KEY_LAST_SMS_JOURNAL_MAX, max);
	}
	
	public static Long getLastContactJournalMax() {
		return getLongPref(KEY_LAST_CONTACT_JOURNAL_MAX, -1);
	}
	
	public static void setLastContactJournalMax(long max) {
        setLongPref(KEY_LAST_CONTACT_JOURNAL_MAX, max);
    }
	
	public static void markOneId3InUse() {
	    Logger.logDebug("ClientPreferences", "OneID 3 flow in use: true");
        setBooleanPref(KEY_ONEID3_IN_USE, true);
	}
	
	public static boolean isOneId3InUse(final Context context) {
	    final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
	    return prefs.getBoolean(KEY_ONEID3_IN_USE, false);
	}
	
	public static void setOneIdReloginUrl(String url) {
	    setStringPref(KEY_ONEID_RELOGIN_URL, url);

	    Logger.logDebug("ClientPreferences", "setOneIdReloginUrl: " + url);
	}

	public static String getOneIdReloginUrl() {
	    return getStringPref(KEY_ONEID_RELOGIN_URL, null);
	}
	
	public static void setOneIdOperatorAffiliate(String operatorAffiliate) {
	    // This key also prefixes the cloud configuration attempt time, so changing the affiliate
	    // changes which time is read.
	    setStringPref("oneid.operator.id.affiliate", operatorAffiliate);
        
        Logger.logDebug("ClientPreferences", "setOneIdOperatorIdAffiliate: " + operatorAffiliate);
	}
	
	public static String getOneIdOperatorAffiliate() {
	    return getStringPref("oneid.operator.id.affiliate", null);
	}

    /**
     * Set shared preferences given keys and flag.
     * 
     * @param key Flag identifier
     * @param flag Flag's condition
     */
    public static void setFlag(final String key, final boolean flag) {
        setBooleanPref(key, flag);
    }

    /**
     * Check flag for given keys.
     * 
     * @param key Flag identifier
     * @return Flag's condition (false if default)
     */
    public static boolean getFlag(final String key) {
        return getBooleanPref(key, false);
    }

	/**
	 * Update device unregister status to local storage.
	 * 
     * @param keepName
     *            <code>true</code> to keep the old device name for future need.
     */
    public static void unregisterDevice(final boolean keepName) {
        // Read before setDeviceName clears it.
        final String oldFName = getStringPref(KEY_DEVICE_NAME_FORMATTED, "");

        // Clears both names and any pending removal name, so the removal name must be written
        // after this.
        setDeviceName("");

        if (keepName) {
            setStringPref(KEY_DEVICEID_FOR_DEVICE_REMOVAL, oldFName);
        }

        // Sync starts over for whatever device is registered next.
        resetSyncState();
    }
	
	public static String getRemovedDeviceName() {
	    return getStringPref(KEY_DEVICEID_FOR_DEVICE_REMOVAL, "");
	}
	
	public static void setDeviceId(String deviceId) {
	    Logger.logDebug("ClientPreferences", "setDeviceId: " + deviceId);
	    
        setStringPref(KEY_DEVICE_ID, deviceId);	    
	}
	
	public static String getDeviceId() {
	    return getStringPref(KEY_DEVICE_ID, "");
	}
	
	public static void setInstallationId(String installationId) {
	    Logger.logDebug("ClientPreferences", "setInstallationId: " + installationId);
	    
        setStringPref(KEY_INSTALLATION_ID, installationId);	    
	}
	
	public static String getInstallationId() {
	    return getStringPref(KEY_INSTALLATION_ID, null);
	}
	
	public static void setDeviceDataFolder(String folder) {
	    Logger.logDebug("ClientPreferences", "setDeviceDataFolder: " + folder);
	    
	    setStringPref(KEY_AUTOMATIC_UPLOAD_DIRECTORY, folder);
	}
	
	public static String getDeviceDataFolder() {
	    return getStringPref(KEY_AUTOMATIC_UPLOAD_DIRECTORY,"");
	}
	
	public static void setNagLastTime(Date date) {
	    setLongPref(KEY_NAG_LAST_TIME_NAGGED, date.getTime());
	}
	
	public static Date getNagLastTime() {
	    return new Date(getLongPref(KEY_NAG_LAST_TIME_NAGGED,0));
	}
	
	public static String getAppVersion(final Context context){
	    final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
	    
	    return prefs.getString(KEY_APPLICATION_VERSION, "");
	}
	
	public static String getAppVersionCode(final Context context){
        final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
        
        return prefs.getString(KEY_APPLICATION_VERSION_CODE, "");
    }
	
	public static String getPrevAppVersion(final Context context){
	    final SharedPreferences prefs = context.getSharedPreferences(getPrefsFileName(context), Context.MODE_PRIVATE);
        
        return prefs.getString(KEY_PREV_APPLICATION_VERSION, "");
	}
		
	/**
     * Set client IAP status as active or inactive.
     * 
     * @param isActive purchase's activation status
     */
    public static void setIapPurchaseActive(final boolean isActive) {
        setBooleanPref(KEY_IAP_ACTIVE, isActive);
    }
    
    /**
     * Check current locally stored active status for IAP subscription.
     * 
     * @return <code>true</code> if purchase is active
     */
    public static boolean isIapPurchaseActive() {
        return getBooleanPref(KEY_IAP_ACTIVE, false);
    }
    
    /**
     * Set recently received quota information. Persist data to preferences.
     * 
     * @param quotaInfo Quota info that was received from quota status call
     */
    public static void setIapQuota(final QuotaInfo quotaInfo) {
        // Store quota limit to preferences to have latest value visible
        setLongPref(KEY_IAP_QUOTA_LIMIT, quotaInfo.totalQuota);
        // Store quota expire date to preferences to have latest value visible
        if (quotaInfo.expiryDate != null) {
            setLongPref(KEY_IAP_SUBSCRIPTION_END, quotaInfo.expiryDate.getTime());
        } else {
            // No expiry date, store the current time instead
            setLongPref(KEY_IAP_SUBSCRIPTION_END, System.currentTimeMillis());
        }
    }
    
    /**
     * Return latest know quota information.
     * 
     * @return Latest known quota quota
     */
    public static final QuotaInfo getIapQuota() {
        // With nothing stored, quota is 0 and the end date is epoch zero.
        return new QuotaInfo(getLongPref(KEY_IAP_QUOTA_LIMIT, 0),
                new Date(getLongPref(KEY_IAP_SUBSCRIPTION_END, 0)));
    }

    /**
     * Store help overlay presented flag.
     * 
     * @param presented flag of presented first time experience
     */
    public static void setHelpOverlayPresented(final boolean presented) {
        setBooleanPref(KEY_HELP_OVERLAY_PRESENTED, presented);
    }

    /**
     * Return help overlay presented flag.
     * 
     * @return presented flag of presented first time experience
     */
    public static boolean isHelpOverlayPresented() {
        return getBooleanPref(KEY_HELP_OVERLAY_PRESENTED, false);
    }

    /**
     * Set latest timestamp when app was pulled verison info for application from server.
     * 
     * @param timestamp Epoch time to store into preferences.
     */
    public static void setVersionLatestChecked(final long timestamp) {
        setLongPref(KEY_VERSION_LATEST_CHECKED, timestamp);
    }

    /**
     * Return latest timestamp when app was pulled relevant version info for application from
     * server.
     * 
     * @return Epoch time.
     */
    public static long getVersionLatestChecked() {
        return getLongPref(KEY_VERSION_LATEST_CHECKED, 0L);
    }
    
    /**
     * Return zoom level for Gallery.
     * @return zoom level
     */
    public static int getGridZoom() {
        return getIntPref(KEY_GRID_ZOOM, 0);
    }
    
    /**
     * Set client tracking status as active or inactive.
     * 
     * @param isActive tracking's activation status
     */
    public static void setTrackingActive(final boolean isActive) {
        setBooleanPref(KEY_TRACKING_ACTIVE, isActive);
    }
    
    /**
     * Check current active status for client usage tracking.
     * 
     * @return <code>true</code> if tracking is active
     */
    public static boolean isTrackingActive() {
        return getBooleanPref(KEY_TRACKING_ACTIVE, false);
    }
    
    /**
     * Mark that the user has accepted tracking opt-in.
     */
    public static void markTrackingOptIn() {
        setBooleanPref(KEY_TRACKING_OPTIN_ACCEPTANCE, true);
    }
    
    /**
     * Marks SuperCloud features as enabled. 
     */
    public static void enableSuperCloud() {
        setBooleanPref(KEY_SUPERCLOUD_ENABLED, true);
        Logger.logDebug("ClientPreferences", "SuperCloud implementation is enabled.");
    }
    
    /**
     * @return <code>true</code> if the client supports SuperCloud features,
     * false otherwise.
     */
    public static boolean isSuperCloudEnabled() {
        return getBooleanPref(KEY_SUPERCLOUD_ENABLED, false);
    }
    
    /**
     * Set/update cloud configuration.
     * 
     * @param configuration Cloud configuration from server.
     */
    public static void setCloudConfiguration(final JSONObject configuration) {
        // Null removes the stored configuration.
        setStringPref(KEY_CLOUD_CONF, configuration != null ? configuration.toString() : null);
    }
    
    /**
     * Return stored cloud configuration.
     * 
     * @return Stored JSONObject or null if none found.
     */
    public static JSONObject getCloudConfiguration() {
        final String jsonConf = getStringPref(KEY_CLOUD_CONF, null);
        JSONObject result = null;
        
        if (jsonConf != null) {
            try {
                // A malformed stored string is treated the same as none.
                result = new JSONObject(jsonConf);
            } catch (JSONException e) {
                // Malformed json string stored
                result = null;
            }
        }
        
        return result;
    }
    
    private static String operatorPrefix() {
        final String affiliate = getStringPref("oneid.operator.id.affiliate", null);
        
        // Example: affiliate "abc" gives key "abc.cloud.configuration.last...", so each operator
        // keeps its own time.
        return affiliate != null ? affiliate + "." : "";
    }
    
    /**
     * Store the time when last attempt to download the cloud configuration file has been made.
     * 
     * @param lastSuccessfulAttemptTime
     *            Time in epoch format to mark the last attempt performed.
     */
    public static void setCloudConfigDownloadAttemptTime(final long lastSuccessfulAttemptTime) {
        setLongPref(operatorPrefix() + KEY_CLOUD_CONF_LAST_SUCCESSFUL_DOWNLOAD_ATTEMPT_TIME,
                lastSuccessfulAttemptTime);
    }
    
    /**
     * Get the last time when successful attempt to download cloud configuration was completed.
     * 
     * @return Last attempted download time in epoch format, -1 if none.
     */
    public static long getCloudConfigDownloadAttemptTime() {
        return getLongPref(operatorPrefix() + KEY_CLOUD_CONF_LAST_SUCCESSFUL_DOWNLOAD_ATTEMPT_TIME,
                -1L);
    }
    
    /**
     * Store campaign referral id from google play into shared preferences.
     * 
     * @param referrer
     *            new referral text
     */
    public static void setCampaignReferrer(final String referrer) {
        setStringPref(KEY_CAMPAIGN_REFERRER, referrer);
    }
    
    /**
     * Return campaign referral id stored in shared Preferences.
     * 
     * @return Campaign referral id.
     */
    public static String getCampaignReferrer() {
        return getStringPref(KEY_CAMPAIGN_REFERRER, "");
    }
    
    /**
     * Set whether logging is enabled.
     * 
     * @param enabled <code>true</code>: logging enabled.
     */
    public static void setLogEnabled(final boolean enabled) {
        setBooleanPref(KEY_LOG_ENABLED, enabled);
    }
    
    /**
     * Return whether logging is enabled.
     * 
     * @return <code>true</code> if logging is enabled.
     */
    public static boolean isLogEnabled() {
        return getBooleanPref(KEY_LOG_ENABLED, false);
    }
    
    /**
     * Set last index point for MediaStore search for Videos.
     * 
     * @param latestVideoIndex Index value to set
     */
    public static void setLatestVideoIndex(final int latestVideoIndex) {
        setIntPref(KEY_MEDIA_INDEX_LATEST_VIDEO, latestVideoIndex);
    }
    
    /**
     * Return last know index pointing to the media scan state.
     * 
     * @return Known last index for search.
     */
    public static int getLatestVideoIndex() {
        return getIntPref(KEY_MEDIA_INDEX_LATEST_VIDEO, -1);
    }
    
    /**
     * Set last index point for MediaStore search for Images.
     * 
     * @param latestImageIndex Index value to set
     */
    public static void setLatestImageIndex(final int latestImageIndex) {
        setIntPref(KEY_MEDIA_INDEX_LATEST_IMAGE, latestImageIndex);
    }
    
    /**
     * Return last know index pointing to the media scan state.
     * 
     * @return Known last index for search.
     */
    public static int getLatestImageIndex() {
        return getIntPref(KEY_MEDIA_INDEX_LATEST_IMAGE, -1);
    }
    
    /**
     * Set last hash content for user's contact list. 
     * 
     * @param contactHash hash value for last contact list rebuild
     */
    public static void setContactListHash(final int contactHash) {
        setIntPref(KEY_CONTACT_LIST_HASH_LATEST, contactHash);
    }
    
    /**
     * Return last know content hash value for user's contact list.
     * 
     * @return Last know contact List hash. (If none, returns 0)
     */
    public static int getContactListHash() {
        return getIntPref(KEY_CONTACT_LIST_HASH_LATEST, 0);
    }
    
    /**
     * Indicate content observers have been registered for specified mediatype.
     * @param type The MediaType for which the observer has been registered.
     * @param registered Registered state for content observer
     */
    public static void setContentObserverRegistered(final int type, final boolean registered) {
        // The media type number is appended, e.g. "media.content.observer.registered1".
        final String prefKey = KEY_CONTENT_OBSERVER_REGISTERED + type;
        
        
        Logger.logDebug("ClientPreferences", "setContentObserverRegistered: " + type + " " + registered );
                    
        setBooleanPref(prefKey, registered);
    }
    
    /**
     * Check if registration of mediastore media observer is done for the given mediatype.
     * @param type MediaType which we are interested in
     * @return <code>true</code> if observer / mediatype combination is registered.
     */
    public static boolean isContentObserverRegistered(final int type) {
        final String prefKey = KEY_CONTENT_OBSERVER_REGISTERED + type;
        boolean result = false;
        result = getBooleanPref(prefKey, false);
        
        Logger.logDebug("ClientPreferences", "isContentObserverRegistered: " + type + " " + result );
        
        return result;
    }
    
    /**
     * Updates the default sms app name to preferences.
     * 
     * @param smsApp
     *            <code>null</code> or empty {@link String}: no default
     *            application.
     */
    public static void setDefaultSmsApp(final String smsApp) {
        setStringPref(KEY_DEFAULT_SMS_APP, smsApp);
    }
    
    /**
     * Retrieves the default sms app from preferences.
     * 
     * @return default sms app name, empty {@link String}
     *         for no default app set for the messaging app.
     */
    public static String getDefaultSmsApp() {
    	return getStringPref(KEY_DEFAULT_SMS_APP, "");
    }
    
    public static void markFeatureTipsShown() {
        // Stores 2, not a boolean; getFeatureTipsShown returns 0 until then.
        setIntPref(KEY_HAS_SHOWN_FEATURE_TIPS, 2);
    }
    
    public static int getFeatureTipsShown() {
        return getIntPref(KEY_HAS_SHOWN_FEATURE_TIPS, 0);
    }
    
    public static boolean hasEnteredReadOnly() {
        return getBooleanPref(KEY_IAP_DB_HAS_ENTERED_READ_ONLY_STATE, false);
    }
    
    public static void setEnteredReadOnly(final boolean enteredReadOnly) {
        setBooleanPref(KEY_IAP_DB_HAS_ENTERED_READ_ONLY_STATE, enteredReadOnly);
    }
    
    public static long getConfirmedReadOnlyDate() {
        return getLongPref(KEY_IAP_DB_CONFIRMED_READ_ONLY_STATE_DATE, 0L);
    }
    
    public static void setConfirmedReadOnlyDate(final long date) {
        setLongPref(KEY_IAP_DB_CONFIRMED_READ_ONLY_STATE_DATE, date);
    }
}
