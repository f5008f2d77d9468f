/*
 * Renders PreferenceActivity headers as two view types. Headers with either of two fixed ids
 * become disabled list separators, drawn as plain TextViews. Every other header becomes an enabled
 * row inflated from preference_header_item, with an icon and a title. getView builds a
 * HeaderViewHolder once per new view and stores it in the view's tag, so recycled views skip the
 * lookups. getItemViewType and getView both take the type from getHeaderViewType, which keeps
 * recycling and the enabled state consistent.
 */
package com.telteno.mobile.sync.preference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceActivity.Header;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DrawableTinter;

import java.util.List;

public final class HeaderAdapter extends ArrayAdapter {
    
    private final LayoutInflater inflater;
    
    public HeaderAdapter(final Context context, final List objects) {
        // Resource id 0 is passed because getView builds every row itself.
        super(context, 0, objects);
        
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Returns 0 for separators and 1 for rows; both stay within the two types that
     * getViewTypeCount declares, which view recycling relies on.
     */
    private static int getHeaderViewType(final Header header) {
    	// headers with these ids are shown as list separators
        return (header.id == 2131427745L || header.id == 2131427748L) ? 0 : 1;
    }
    
    @Override
    public int getItemViewType(final int position) {
        final Header header = (Header) getItem(position);
        return getHeaderViewType(header);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each row, so separators can't be
        // clicked.
        return false;
    }

    @Override
    public boolean isEnabled(final int position) {
        return getItemViewType(position) != 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    @Override
    public boolean hasStableIds() {
        return true;
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        
        final Header header = (Header) getItem(position);
        final int viewType = getHeaderViewType(header);
        
        HeaderViewHolder holder;

        // A fresh view gets a holder matching its type; a recycled convertView has the same type
        // because getItemViewType agrees with this method.
        if (null == view) {
            holder = new HeaderViewHolder();

            switch (viewType) {
            // Separator views have no icon, so the holder's icon stays null.
            case 0:
                view = new TextView(
                            getContext(),
                            null,
                            android.R.attr.listSeparatorTextViewStyle
                );
                
                holder.setTitle((TextView) view);
                break;
                
            case 1: {
                view = inflater.inflate(R.layout.preference_header_item, parent, false);
                holder.setIcon((ImageView) view.findViewById(R.id.icon));
                holder.setTitle((TextView) view.findViewById(R.id.title));
                
                // Rows get the full padding dimension on the left and right, and half of it on the
                // top and bottom.
                final int leftRight = getContext().getResources().getDimensionPixelSize(R.dimen.PADDING_DIM);
                final int topBottom = getContext().getResources().getDimensionPixelSize(R.dimen.PADDING_DIM_HALF);
                
                view.setPadding(leftRight, topBottom, leftRight, topBottom);
            } break;

            default:
                view = inflater.inflate(R.layout.preference_header_item, parent, false);
                holder.setIcon((ImageView) view.findViewById(R.id.icon));
                holder.setTitle((TextView) view.findViewById(R.id.title));
                break;
            }

            view.setTag(holder);
        } else {
            holder = (HeaderViewHolder) view.getTag();
            
            // A recycled row's old icon is cleared first; separators have a null icon and skip
            // this.
            if (null != holder.getIcon()) {
                holder.getIcon().setImageDrawable(null);
            }            
        }
        
        switch (viewType) {
        case 0:
            holder.getTitle().setText(header.getTitle(getContext().getResources()));
            break;
            
        case 1:            
            // A header without an icon (iconRes 0) gets the sidebar_ext drawable, tinted with the
            // app resources, instead of an empty image.
            if (header.iconRes == 0) {
                Drawable drawable = getContext().getResources().getDrawable(R.drawable.sidebar_ext);
                DrawableTinter.tintDrawableResources(drawable, getContext().getResources());
                holder.getIcon().setImageDrawable(drawable);
            } else {
                holder.getIcon().setImageResource(header.iconRes);
            }
            
            holder.getTitle().setText(header.getTitle(getContext().getResources()));
            break;
        
        default:
            holder.getIcon().setImageResource(header.iconRes);
            holder.getTitle().setText(header.getTitle(getContext().getResources()));
            break;
        }

        return view;
    }
    
    
}
