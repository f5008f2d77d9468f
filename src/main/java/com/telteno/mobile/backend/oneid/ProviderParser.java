/*
 * Turns the "providers" array of a discovery reply into ProviderDescriptor objects, each holding
 * its parsed ProviderMethod entries, in the order the JSON lists them.
 */
package com.telteno.mobile.backend.oneid;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProviderParser {

    static ProviderDescriptor[] parseProviders(JSONArray json) throws JSONException {
        // Parse providers
        final int providerCount = json.length();
        // Arrays are sized to the JSON length, so an empty providers array gives an empty result.
        ProviderDescriptor[] providers = new ProviderDescriptor[providerCount];
        for (int i = 0; i < providerCount; ++i) {
            JSONObject jsonProvider = json.getJSONObject(i);
            String display_name = jsonProvider.optString("name", null);
            // A missing "type" or "methods" throws JSONException and aborts the whole parse;
            // "name" may be absent and then becomes null.
            String vendor = jsonProvider.getString("type");

            JSONArray jsonMethods = jsonProvider.getJSONArray("methods");
            final int methodCount = jsonMethods.length();
            ProviderMethod[] methods = new ProviderMethod[methodCount];
            for (int j = 0; j < methodCount; ++j) {
                JSONObject jsonMethod = jsonMethods.getJSONObject(j);
                // "authorize" and "protocol" are required; the other five method fields default to
                // null when absent.
                String authorizeUrl = jsonMethod.getString("authorize");
                String protcol = jsonMethod.getString("protocol");
                String protocolVersion = jsonMethod.optString("version", null);
                String grantType = jsonMethod.optString("grant_type", null);
                String then = jsonMethod.optString("callback", null);
                String relogin = jsonMethod.optString("relogin", null);
                String logout = jsonMethod.optString("logout", null);

                methods[j] = new ProviderMethod(authorizeUrl, 
                        protcol, protocolVersion, grantType, 
                        then, relogin, logout);
            }

            providers[i] = new ProviderDescriptor(display_name, vendor, methods);
        }

        return providers;
    }//end of parseProviders method

}//end of ProviderParser class
