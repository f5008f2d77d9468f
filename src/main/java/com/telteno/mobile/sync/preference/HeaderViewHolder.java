/*
 * Holds the icon and title views that HeaderAdapter.getView finds once and keeps in the row's tag;
 * the icon stays null for separator rows.
 */
package com.telteno.mobile.sync.preference;

import android.widget.ImageView;
import android.widget.TextView;

final class HeaderViewHolder {
    
    private ImageView icon;
    private TextView title;

    HeaderViewHolder() {
        // Empty constructor
    }

    public ImageView getIcon() {
        return icon;
    }

    public void setIcon(final ImageView value) {
        icon = value;
    }

    public TextView getTitle() {
        return title;
    }

    public void setTitle(final TextView value) {
        title = value;
    }
    
}
