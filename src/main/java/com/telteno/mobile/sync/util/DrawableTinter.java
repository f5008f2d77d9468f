package com.telteno.mobile.sync.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.telteno.mobile.sync.R;

/**
 * Colors drawables in place (a null drawable is left alone). The Resources variants use the
 * theme's icon color C3.
 */
public abstract class DrawableTinter {

    public static void tintDrawableColor(Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() keeps the filter off other drawables loaded from the same resource, which
            // otherwise share state. MULTIPLY keeps shading: white becomes the color, black stays
            // black.
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Paints every visible pixel in the color, keeping only the alpha.
     */
    public static void replaceColor(Drawable drawable, int color) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    public static void tintDrawableResources(Drawable drawable, Resources res) {
        tintDrawableColor(drawable, res.getColor(R.color.CONFIG_COLOR_C3));
    }

    /**
     * Tints an image view's image, a check box's button, or else the view's background.
     */
    public static void tintViewColor(View view, int color) {
        if (view instanceof ImageView) {
            tintDrawableColor(((ImageView) view).getDrawable(), color);
        } else if (view instanceof CompoundButton) {
            ((CompoundButton) view).setButtonTintList(ColorStateList.valueOf(color));
        } else {
            // Any other view gets its background tinted; a view without a background is left
            // alone.
            tintDrawableColor(view.getBackground(), color);
        }
    }

    public static void tintViewResources(View view, Resources res) {
        tintViewColor(view, res.getColor(R.color.CONFIG_COLOR_C3));
    }

    public static Drawable getExpandIcon(Context context) {
        final Drawable d = context.getResources().getDrawable(R.drawable.sidebar_expand);
        // getDrawable returns a new drawable on each call, and mutate keeps the tint on this one
        // only.
        tintDrawableResources(d, context.getResources());
        return d;
    }

    public static Drawable getCollapseIcon(Context context) {
        final Drawable d = context.getResources().getDrawable(R.drawable.sidebar_collapse);
        tintDrawableResources(d, context.getResources());
        return d;
    }
}
