package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

import com.telteno.mobile.sync.R;

/**
 * Picks readable text colours using HSV brightness, the V value from 0 to 1.
 */
public abstract class ColorContrast {


    // if Text brightness has more than this compare to background
    // then suitable contrast is met.
    private static final float DIFF_BRIGHTNESS_CHECK = 0.050000012f;

    /**
     * White is kept unless its brightness is within 0.05 of the background's. Only then does the
     * average of R, G and B decide.
     */
    public static int getContrastingTextColor(int bgroundColour) {
        int textColour = Color.WHITE;

        // Is background is good contrast for white text
        // Currently only handed based on brightness
        if (Math.abs(getBrightness(Color.WHITE) - getBrightness(bgroundColour)) <= DIFF_BRIGHTNESS_CHECK) {
            // It's not contrasting enough. Check based on avg RGB value
            int rgb = bgroundColour;
            // Integer division, so for example (200+100+91)/3 gives 130, which selects black.
            float avgRGB = (((rgb >>> 16) & 0x000000FF)
                    + ((rgb >>> 8) & 0x000000FF)
                    + (rgb & 0x000000FF)) / 3 ;

            if (avgRGB > 128) {
                textColour = Color.BLACK;
            } else {
                textColour = Color.WHITE;
            }
        }

        return textColour;
    }

    /**
     * Unreadable only when a colour brighter than 0.95 is shown on a light theme, or one darker
     * than 0.25 on a dark theme.
     */
    public static boolean isColorReadableOnTheme(int widgetColour, Context ctx) {

        boolean bReadable = false;

        // Check if the theme is dark or light
        Resources resources = ctx.getResources();
        boolean bIsDarkTheme = resources.getBoolean(R.bool.BOOL_DARK_THEME_ON);

        float brightness = getBrightness(widgetColour);

        // Definitely readable, if not too light color on light theme bg
        // or too dark color on dark theme bg

        if (!(brightness > 0.95f && !bIsDarkTheme)
                && !(brightness < 0.25f && bIsDarkTheme)) {
            bReadable = true;
        }

        return bReadable;
    }

    private static float getBrightness(int color) {
        float hsv[] = new float[3];
        Color.colorToHSV(color, hsv);

        return hsv[2];
    }
}
