/*
 * Shows one settings section, chosen by a section string: the network connectivity checkboxes or
 * the privacy tracking option, each from its own preference XML and stored in the client
 * preferences file. The section comes from the fragment arguments when they are present, otherwise
 * from saved state, otherwise from the constructor. It is written back when the state is saved, so
 * a re-created fragment shows the same section. The arguments can also ask for the powered-by
 * footer.
 */
package com.telteno.mobile.sync.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.ClientPreferences;

public class SettingsPreferenceFragment extends PreferenceFragment {
    
    private static final String TAG = SettingsPreferenceFragment.class.getName();
    
    private boolean showFooter = false;
    private String section = "";
    
    /**
     * Used when the framework re-creates the fragment; the section then has to come from the
     * arguments or from saved state.
     */
    public SettingsPreferenceFragment() {
        // Keep only for re-creation, FragmentManager should handle this
    }
    
    public SettingsPreferenceFragment(final String section) {
        this.section = section;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must run before addPreferencesFromResource, so the checkboxes read and write the client
        // preferences file rather than the default one.
        getPreferenceManager().setSharedPreferencesName(ClientPreferences.getPrefsFileName(getActivity()));
        
        // Arguments take priority, and saved state is read only when there are none; if the
        // arguments lack the key, section becomes null and no preferences are added.
        if (null != getArguments()) {
            section = getArguments().getString(getActivity().getString(R.string.SETTINGS_BUNDLE_KEY));
            showFooter = getArguments().getBoolean("show.footer", false);
        } else if (null != savedInstanceState) {
            section = savedInstanceState.getString("settings", section);
        }
        
        if (getActivity().getString(R.string.SETTINGS_NETWORK).equals(section)) {
            addPreferencesFromResource(R.xml.connectivity_preferences);
            // set on preference change listeners
            final CheckBoxPreference wifiOnlyPreference = (CheckBoxPreference) getPreferenceManager()
                    .findPreference("wifi.only");

            final CheckBoxPreference roamingOnlyPreference = (CheckBoxPreference) getPreferenceManager()
                    .findPreference("roaming.enabled");

           
            // Wi-Fi-only changes broadcast an offline-state update through
            // ConnectivityPreferenceListener, and roaming changes go to OfflineStateListener.
            wifiOnlyPreference.setOnPreferenceChangeListener(new ConnectivityPreferenceListener(this));                                            
            roamingOnlyPreference.setOnPreferenceChangeListener(new OfflineStateListener(this));

            
            
            
        } else if (getActivity().getString(R.string.SETTINGS_PRIVACY).equals(section)) {
            addPreferencesFromResource(R.xml.privacy_preferences);
            final CheckBoxPreference trackingPreference = (CheckBoxPreference) getPreferenceManager()
                    .findPreference("tracking.active");
            
            // When users may not change tracking, the checkbox is removed from the screen;
            // otherwise each change goes to TrackingPreferenceListener.
            if (!getResources().getBoolean(R.bool.BOOL_TRACKING_SETTING_AVAILABLE_FOR_USER)) {
                if (null != trackingPreference) {
                    getPreferenceScreen().removePreference(trackingPreference);
                }    
            } else {
                trackingPreference.setOnPreferenceChangeListener(new TrackingPreferenceListener(this));
            }            
        }
    }
    
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final ViewGroup ret = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        
        // The footer needs both the show.footer argument and the powered-by configuration flag.
        if (showFooter && getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO)) {
            ret.addView(inflater.inflate(R.layout.poweredby_logo, container, false));
        }
        
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under settings, the key onCreate reads when there are no arguments.
        outState.putString("settings", section);
    }

    
}
