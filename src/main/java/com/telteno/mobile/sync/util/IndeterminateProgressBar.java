/*
 * ProgressBar that switches itself to indeterminate mode in both constructors, so code and layout
 * inflation get a spinning bar without further setup.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Progress bar that always runs in indeterminate mode.
 */
public class IndeterminateProgressBar extends ProgressBar {

    public IndeterminateProgressBar(final Context context) {
        this(context, null);
    }

    public IndeterminateProgressBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
