package com.telteno.mobile.backend.oneid;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed discovery response. Both version and providers are required, and either one missing
 * throws JSONException.
 */
public final class ProviderDiscovery {

    private final String version;
    private final ProviderDescriptor[] providers;

    /**
     * Class constructor.
     * @param json : JSONObject
     * @throws JSONException
     */
    public ProviderDiscovery(JSONObject json) throws JSONException {
        String version = json.getString("version");
        ProviderDescriptor[] providers = ProviderParser.parseProviders(json.getJSONArray("providers"));

        this.version = version;
        this.providers = providers;
    }

/**
 * Returns provider descriptor.
 * @return ProviderDescriptor[]: Provider descriptor.
 */
    public final ProviderDescriptor[] getProviders() {
        // Returns the internal array without copying it.
        return providers;
    }
}//end of ProviderDiscovery class
