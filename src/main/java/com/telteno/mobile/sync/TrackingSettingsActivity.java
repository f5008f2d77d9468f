/*
 * Screen that switches tracking on or off. The checkbox starts from
 * ClientPreferences.isTrackingActive, each change writes the new state back and marks the opt-in,
 * and the up button closes the screen. The activity is its own click and checked-change listener
 * and dispatches on the view id.
 */
package com.telteno.mobile.sync;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.telteno.mobile.sync.util.ClientPreferences;

import junit.framework.Assert;

public class TrackingSettingsActivity extends FragmentActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tracking_settings);
        
        findViewById(R.id.trackingSettingsUpButton).setOnClickListener(this);
        
        CheckBox checkBox = (CheckBox) findViewById(R.id.trackingSettingsEnableCheckbox); 
        checkBox.setChecked(ClientPreferences.isTrackingActive());
        // The listener is attached after setChecked, so setting the initial state does not write
        // preferences.
        checkBox.setOnCheckedChangeListener(this);
        
        View poweredByLogo = findViewById(R.id.poweredByLogo);
        // The logo is made INVISIBLE rather than GONE, so it keeps its space in the layout when
        // the resource flag is false.
        if (!getResources().getBoolean(R.bool.BOOL_SHOW_POWERED_BY_LOGO))
        {
            poweredByLogo.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.trackingSettingsUpButton:
            finish();
            break;
            
        default:
            // Any other id fails an assertion, so this listener must only be attached to the up
            // button.
            Assert.assertTrue("Unhandled onClick event", false);
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        switch (buttonView.getId())
        {
        case R.id.trackingSettingsEnableCheckbox:
            // Both branches call markTrackingOptIn, so the opt-in mark is set whichever way the
            // box is toggled.
            if (isChecked)
            {
                ClientPreferences.setTrackingActive(true);
                ClientPreferences.markTrackingOptIn();
            }
            else
            {
                ClientPreferences.setTrackingActive(false);
                ClientPreferences.markTrackingOptIn();
            }
            break;
            
        default:
            Assert.assertTrue("Unhandled onCheckedChanged event", false);
            break;
        }
    }
}
