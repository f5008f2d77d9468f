/*
 * Preference whose row carries a button from its own widget layout; the button is wired to the
 * preference through ButtonPreferenceClickListener each time the row view is bound.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;

import com.telteno.mobile.sync.R;

/**
 * Preference row with a button; tapping the button fires the preference's click listener.
 */
public class ButtonPreference extends Preference {

    public ButtonPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_button_layout);
    }

    @Override
    protected void onBindView(final View view) {
        super.onBindView(view);
        // The widget layout must contain preferenceButton, or findViewById returns null and this
        // call throws.
        view.findViewById(R.id.preferenceButton).setOnClickListener(new ButtonPreferenceClickListener(this));
    }
}
