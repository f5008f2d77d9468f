/*
 * Key-value storage; a null Boolean default lets callers tell unset keys from false.
 */
package com.telteno.ups;

public interface PreferenceStore {
    Boolean getBoolean(String key, Boolean defaultValue);
    void putBoolean(String key, Boolean value);

    String getString(String key, String defaultValue);
    void putString(String key, String value);
}
