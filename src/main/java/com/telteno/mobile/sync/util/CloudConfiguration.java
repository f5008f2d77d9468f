/*
 * Reads feature flags and endpoint settings for analytics (Omniture, TelteNo stats, data pipeline)
 * and in-app purchase from the cloud configuration JSON returned by ClientPreferences. Each getter
 * first resolves a feature block through getFeatureConfig, then reads one field, usually from a
 * named sub-object of that block. Most getters memoize their result in one static map keyed by the
 * method name. The key carries no version, so the first computed value is returned for every
 * version until clearCache empties the map. The ConfigurationAvailable checks call the string
 * getters, so they fill those getters' cache entries as a side effect.
 */
package com.telteno.mobile.sync.util;

import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CloudConfiguration {
    
    /**
     * Holds Boolean, String or Integer values, and null is stored as a real entry; callers use
     * containsKey rather than get, so a cached null counts as a hit and the configuration is not
     * read again.
     */
    private static HashMap cache = new HashMap();

    /**
     * Nothing else ever removes entries, so without this call getters keep returning values
     * computed from an earlier configuration.
     */
    public static void clearCache() {
        cache.clear();
    }
    
    /**
     * Yields Boolean.TRUE or FALSE from analytics.omniture.enabled, or null when the analytics
     * block, the omniture object or a readable enabled value is missing; that null is cached like
     * any other result.
     */
    public static Boolean isOmnitureEnabled(String version) {
        
        Boolean enabled = null;

        if (cache.containsKey("isOmnitureEnabled")) {
            enabled = getCachedBoolean("isOmnitureEnabled");
        } else {  
            JSONObject analytics = getFeatureConfig("analytics", version);

            if ((analytics != null)
                    && hasJsonObject(analytics, "omniture")) {
                JSONObject omniture = getJsonObject(analytics, "omniture");
                try {
                    // getBoolean throws for a missing key or a value org.json cannot coerce to a
                    // boolean; that path logs and leaves enabled null.
                    enabled = Boolean.valueOf(omniture.getBoolean("enabled"));
                } catch (JSONException e) {
                    Logger.logDebug("CloudConfiguration", "Invalid cloud configuration entry for key isOmnitureEnabled");
                } 
            }

            putCached("isOmnitureEnabled", enabled);
        }

        return enabled;
    }
    
    /**
     * True only when url, account and type are all non-empty. Because && short-circuits, an empty
     * URL means account and type are never read on this call and stay uncached.
     */
    public static boolean isOmnitureConfigurationAvailable(String version) {
        
        boolean availability;

        if (cache.containsKey("isOmnitureConfigurationAvailable")) {
            availability = getCachedBoolean("isOmnitureConfigurationAvailable").booleanValue();
        } else {
            // TextUtils.isEmpty treats null and "" the same, so an absent field and an empty
            // string both make the check fail.
            Boolean isUrlAvailable =
                    (TextUtils.isEmpty(getOmnitureUrl(version)) == false)
                    && (TextUtils.isEmpty(getOmnitureAccount(version)) == false)
                    && (TextUtils.isEmpty(getOmnitureTaggingConfiguration(version)) == false);

            // Only this method writes this key, and it always writes a non-null Boolean, so the
            // unboxing on the cached path cannot meet null.
            putCached("isOmnitureConfigurationAvailable", Boolean.valueOf(isUrlAvailable)); 

            availability = isUrlAvailable.booleanValue();
        }

        return availability;
    }
    
    /**
     * Unlike the Boolean getters, this caches only when an analytics block exists: with no
     * analytics block nothing is stored and every call reads the configuration again, while an
     * analytics block without an omniture object caches null.
     */
    public static String getOmnitureUrl(String version) {

        String url = null;

        if (cache.containsKey("getOmnitureUrl")) {
            url = getCachedString("getOmnitureUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "omniture")) {
                    JSONObject config = getJsonObject(analytics,
                            "omniture");
                    // Yields null when url is absent; org.json's getString turns non-string values
                    // such as numbers into their text.
                    url = getJsonString(config, "url");
                }

                putCached("getOmnitureUrl", url);
            }
        }

        return url;
    }
    
    /**
     * Same caching rules as getOmnitureUrl, reading omniture.account.
     */
    public static String getOmnitureAccount(String version) {

        String account = null;

        if (cache.containsKey("getOmnitureAccount")) {
            account = getCachedString("getOmnitureAccount");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "omniture")) {
                    JSONObject config = getJsonObject(analytics,
                            "omniture");
                    account = getJsonString(config, "account");
                }

                putCached("getOmnitureAccount", account);
            }
        }

        return account;
    }
    
    /**
     * Reads omniture.type, which the availability check treats as the tagging configuration.
     */
    public static String getOmnitureTaggingConfiguration(String version) {

        String type = null;  

        if (cache.containsKey("getOmnitureTaggingConfiguration")) {
            type = getCachedString("getOmnitureTaggingConfiguration");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "omniture")) {
                    JSONObject config = getJsonObject(analytics,
                            "omniture");
                    type = getJsonString(config, "type");
                }

                putCached("getOmnitureTaggingConfiguration", type);
            }

        }

        return type;
    }
    
    /**
     * Reads omniture.user_profile_service_url; the Omniture availability check does not consider
     * this value.
     */
    public static String getOmnitureUserProfileServiceUrl(String version) {

        String url = null;

        if (cache.containsKey("getOmnitureUserProfileServiceUrl")) {
            url = getCachedString("getOmnitureUserProfileServiceUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "omniture")) {
                    JSONObject config = getJsonObject(analytics,
                            "omniture");
                    url = getJsonString(config, "user_profile_service_url");
                }

                putCached("getOmnitureUserProfileServiceUrl", url);
            }
        }

        return url;
    }
    
    /**
     * Same pattern as isOmnitureEnabled, applied to the "telteno" block. A null result is cached
     * as well.
     */
    public static Boolean isTelteNoStatsEnabled(String version) {
        Boolean enabled = null;

        if (cache.containsKey("isTelteNoStatsEnabled")) {
            enabled = getCachedBoolean("isTelteNoStatsEnabled");
        } else {            
            JSONObject analytics = getFeatureConfig("analytics", version);

            if ((analytics != null)
                    && hasJsonObject(analytics, "telteno")) {
                JSONObject telteno = getJsonObject(analytics, "telteno");
                try {
                    enabled = Boolean.valueOf(telteno.getBoolean("enabled"));
                } catch (JSONException e) {
                    Logger.logDebug("CloudConfiguration", "Invalid cloud configuration entry for key isTelteNoStatsEnabled");
                }
            }

            putCached("isTelteNoStatsEnabled", enabled);
        }

        return enabled;
    }
    
    /**
     * Requires only a non-empty telteno url and type; the user profile service URL is not part of
     * this check.
     */
    public static boolean isTelteNoStatsConfigurationAvailable(String version) {
        
        boolean availability;

        if (cache.containsKey("isTelteNoStatsConfigurationAvailable")) {
            availability = getCachedBoolean("isTelteNoStatsConfigurationAvailable").booleanValue();
        } else {
            Boolean isUrlAvailable =
                    (TextUtils.isEmpty(getTelteNoStatsUrl(version)) == false)
                    && (TextUtils.isEmpty(getTelteNoStatsTaggingConfiguration(version)) == false);

            putCached("isTelteNoStatsConfigurationAvailable", Boolean.valueOf(isUrlAvailable)); 

            availability = isUrlAvailable.booleanValue();
        }

        return availability;
    }
    
    /**
     * Same caching rules as getOmnitureUrl, reading telteno.url instead.
     */
    public static String getTelteNoStatsUrl(String version) {

        String url = null;

        if (cache.containsKey("getTelteNoStatsUrl")) {
            url = getCachedString("getTelteNoStatsUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "telteno")) {
                    JSONObject config = getJsonObject(analytics,
                            "telteno");
                    url = getJsonString(config, "url");
                }

                putCached("getTelteNoStatsUrl", url);
            }
        }

        return url;
    }
    
    public static String getTelteNoStatsTaggingConfiguration(String version) {

        String type = null;  

        if (cache.containsKey("getTelteNoStatsTaggingConfiguration")) {
            type = getCachedString("getTelteNoStatsTaggingConfiguration");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "telteno")) {
                    JSONObject config = getJsonObject(analytics,
                            "telteno");
                    type = getJsonString(config, "type");
                }

                putCached("getTelteNoStatsTaggingConfiguration", type);
            }

        }

        return type;
    }
    
    public static String getTelteNoStatsUserProfileServiceUrl(String version) {

        String url = null;

        if (cache.containsKey("getTelteNoStatsUserProfileServiceUrl")) {
            url = getCachedString("getTelteNoStatsUserProfileServiceUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "telteno")) {
                    JSONObject config = getJsonObject(analytics,
                            "telteno");
                    url = getJsonString(config, "user_profile_service_url");
                }

                putCached("getTelteNoStatsUserProfileServiceUrl", url);
            }
        }

        return url;
    }

    
    /**
     * Same lookup and null caching as isOmnitureEnabled, reading datapipeline.enabled.
     */
    public static Boolean isDataPipelineEnabled(String version) {
        Boolean enabled = null;

        if (cache.containsKey("isDataPipelineEnabled")) {
            enabled = getCachedBoolean("isDataPipelineEnabled");
        } else {            
            JSONObject analytics = getFeatureConfig("analytics", version);

            if ((analytics != null)
                    && hasJsonObject(analytics, "datapipeline")) {
                JSONObject datapipeline = getJsonObject(analytics, "datapipeline");
                try {
                    enabled = Boolean.valueOf(datapipeline.getBoolean("enabled"));
                } catch (JSONException e) {
                    Logger.logDebug("CloudConfiguration", "Invalid cloud configuration entry for key isDataPipelineEnabled");
                }
            }

            putCached("isDataPipelineEnabled", enabled);
        }

        return enabled;
    }
    
    /**
     * Stricter than the other two checks: url, type and user_profile_service_url must be non-empty
     * and batch_size must parse. For example, batch_size "abc" makes getDataPipelineBatchSize
     * return null, so the result is false and false is cached.
     */
    public static boolean isDataPipelineConfigurationAvailable(String version) {
        
        boolean availability;

        if (cache.containsKey("isDataPipelineConfigurationAvailable")) {
            availability = getCachedBoolean("isDataPipelineConfigurationAvailable").booleanValue();
        } else {
            Boolean isUrlAvailable =
                    (TextUtils.isEmpty(getDataPipelineUrl(version)) == false)
                    && (TextUtils.isEmpty(getDataPipelineTaggingConfiguration(version)) == false)
                    && (TextUtils.isEmpty(getDataPipelineUserProfileServiceUrl(version)) == false)
                    && (getDataPipelineBatchSize(version) != null);

            putCached("isDataPipelineConfigurationAvailable", Boolean.valueOf(isUrlAvailable)); 

            availability = isUrlAvailable.booleanValue();
        }

        return availability;
    }

    public static String getDataPipelineUrl(String version) {

        String url = null;

        if (cache.containsKey("getDataPipelineUrl")) {
            url = getCachedString("getDataPipelineUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "datapipeline")) {
                    JSONObject config = getJsonObject(analytics,
                            "datapipeline");
                    url = getJsonString(config, "url");
                }

                putCached("getDataPipelineUrl", url);
            }
        }

        return url;
    }
    
    public static String getDataPipelineTaggingConfiguration(String version) {

        String type = null;  

        if (cache.containsKey("getDataPipelineTaggingConfiguration")) {
            type = getCachedString("getDataPipelineTaggingConfiguration");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "datapipeline")) {
                    JSONObject config = getJsonObject(analytics,
                            "datapipeline");
                    type = getJsonString(config, "type");
                }

                putCached("getDataPipelineTaggingConfiguration", type);
            }

        }

        return type;
    }
    
    /**
     * Caches null as well, including when batch_size is absent or not numeric.
     */
    public static Integer getDataPipelineBatchSize(String version) {
        Integer batchSize = null;

        if (cache.containsKey("getDataPipelineBatchSize")) {
            Object o = cache.get("getDataPipelineBatchSize");
            // The instanceof check turns a cached null into a null return instead of casting it.
            if (o instanceof Integer) {
                batchSize = (Integer)o;
            }
        } else {            
            JSONObject analytics = getFeatureConfig("analytics", version);

            if ((analytics != null)
                    && hasJsonObject(analytics, "datapipeline")) {
                JSONObject datapipeline = getJsonObject(analytics, "datapipeline");
                try {
                    // getInt throws for a missing or non-numeric value; the int is autoboxed to
                    // Integer on success.
                    batchSize = datapipeline.getInt("batch_size");
                } catch (JSONException e) {
                    Logger.logDebug("CloudConfiguration", "Invalid cloud configuration entry for key getDataPipelineBatchSize");
                }
            }

            putCached("getDataPipelineBatchSize", batchSize);
        }

        return batchSize;
    }
    
    public static String getDataPipelineUserProfileServiceUrl(String version) {

        String url = null;

        if (cache.containsKey("getDataPipelineUserProfileServiceUrl")) {
            url = getCachedString("getDataPipelineUserProfileServiceUrl");
        } else {
            JSONObject analytics = getFeatureConfig("analytics", version);

            if (analytics != null) {
                if (hasJsonObject(analytics, "datapipeline")) {
                    JSONObject config = getJsonObject(analytics,
                            "datapipeline");
                    url = getJsonString(config, "user_profile_service_url");
                }

                putCached("getDataPipelineUserProfileServiceUrl", url);
            }
        }

        return url;
    }

    /**
     * Not cached: each call reads the configuration again, so a changed configuration is seen
     * without clearCache. It reads enabled directly from the in_app_purchase block, with no
     * sub-object in between, and returns null when the block or the value is missing.
     */
    public static Boolean isInAppPurchaseEnabled(String version) {

        Boolean enabled = null;

        JSONObject inapp = getFeatureConfig("in_app_purchase", version);
        if (inapp != null) {
            try {
                enabled = Boolean.valueOf(inapp.getBoolean("enabled"));
                Logger.logDebug("CloudConfiguration", "read value from json: " + enabled);
            } catch (JSONException e) {
                Logger.logDebug("CloudConfiguration", "Invalid cloud configuration entry");
            }
        } else {
            Logger.logDebug("CloudConfiguration", "inapp config was null ");
        }

        return enabled;
    }

    /**
     * Looks under android first: android.<version>.features.<feature>, and only if android has no
     * <version> object, android.all_categories.features.<feature>. If that gives nothing, it
     * repeats the same two steps under common. For example, with version V, if android.V exists
     * but its features lack analytics, android.all_categories is skipped and the lookup goes
     * straight to common.
     */
    private static JSONObject getFeatureConfig(String feature, String version) {

        JSONObject featureConfig = null;
        JSONObject cloudConfig = ClientPreferences.getCloudConfiguration();
        if (cloudConfig != null) {
            try {
                if (hasJsonObject(cloudConfig, "android")) {
                    JSONObject android = cloudConfig.getJSONObject("android");

                    JSONObject versionConfig = null;
                    if (hasJsonObject(android, version)) {
                        // Android version specific settings
                        versionConfig = android.getJSONObject(version);
                    } else if (hasJsonObject(android, "all_categories")) {
                        // Default Android settings
                        versionConfig = android
                                .getJSONObject("all_categories");
                    }

                    if ((versionConfig != null) && hasJsonObject(versionConfig, "features")) {
                        JSONObject features = versionConfig.getJSONObject("features");
                        if (hasJsonObject(features, feature)) {
                            featureConfig = features.getJSONObject(feature);
                        }
                    }
                }

                // If Android-specific, version-specific was not defined, use common settings
                if (featureConfig == null) {
                    JSONObject common = null;
                    if (hasJsonObject(cloudConfig, "common")) {
                        common = cloudConfig.getJSONObject("common");
                    }

                    if (common != null) {
                        JSONObject versionConfig = null;
                        if (hasJsonObject(common, version)) {
                            versionConfig = common.getJSONObject(version);
                        } else if (hasJsonObject(common, "all_categories")) {
                            versionConfig = common
                                    .getJSONObject("all_categories");
                        }

                        if ((versionConfig != null) && hasJsonObject(versionConfig, "features")) {
                            JSONObject features = versionConfig.getJSONObject("features");
                            if (hasJsonObject(features, feature)) {
                                featureConfig = features.getJSONObject(feature);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // Every getJSONObject call that can throw comes before featureConfig is assigned,
                // so this path returns null.
                Logger.logDebug("CloudConfiguration", "No valid cloud feature configuration found for key " + feature);
            }
        }

        return featureConfig;
    }

    /**
     * True only when the key exists and the class of its value is JSONObject itself or a supertype
     * of it. Strings, arrays, numbers and booleans give false, so callers can then use
     * getJSONObject without a type mismatch.
     */
    private static boolean hasJsonObject(JSONObject jsonObject, String name) {
        boolean hasObject = false;
        try {
            hasObject = jsonObject.has(name)
                    && jsonObject.get(name).getClass().isAssignableFrom(JSONObject.class);
        } catch (JSONException e) {
            // Ignore
        }

        return hasObject;
    }

    // Searches from the given JSONobject for the element with the given name
    private static JSONObject getJsonObject(JSONObject jsonElement,
            String fieldName) {
        // Returns null instead of throwing when the field is absent or is not an object.
        JSONObject returnObject = null;
        try {
            returnObject = jsonElement.getJSONObject(fieldName);
        } catch (JSONException exception) {
            // Ignore
        }

        return returnObject;
    }

    private static String getJsonString(JSONObject jsonElement,
            String fieldName) {
        // Returns null when the field is absent instead of throwing.
        String returnString = null;

        try {
            returnString = jsonElement.getString(fieldName);
        } catch (JSONException exception) {
            // Ignore
        }

        return returnString;
    }

    /**
     * Returns null both for a cached null and for an entry of another type.
     */
    private static Boolean getCachedBoolean(String key) {
        Object o = cache.get(key);
        Boolean b = null;
        if (o instanceof Boolean) {
            b = (Boolean)o;
        }
        return b;
    }

    private static String getCachedString(String key) {
        Object o = cache.get(key);
        String b = null;
        if (o instanceof String) {
            b = (String)o;
        }
        return b;
    }

    private static void putCached(String key, Object val) {
        cache.put(key, val);
    }
}
