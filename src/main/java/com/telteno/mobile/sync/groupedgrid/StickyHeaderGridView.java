/*
 * Wraps the grouped grid with a floating header for the group at the top of the grid. The
 * constructor inflates the layout and wires the header's click and long click listeners, which
 * read the listener field and the group position kept in the header's tag. setAdapter must run
 * before updateStickyHeader, which reads sections from the adapter, walks the visible rows to
 * choose the group and the header offset, then fills in the name, count and icon.
 */
package com.telteno.mobile.sync.groupedgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.DisplayUtils;
import com.telteno.mobile.sync.util.DrawableTinter;

public class StickyHeaderGridView extends RelativeLayout {
    private final GroupedGridView gridView;
    
    /**
     * Package-visible so the click listeners can read its tag.
     */
    final RelativeLayout headerLayout;
    private final TextView nameView;
    private final TextView countView;
    private final ImageView expandImage;
    
    private GroupedGridAdapter adapter;
    
    private int headerHeight;

	/**
	 * Package-visible because both header click listeners read it; setListener also hands it to
	 * the grid as its scroll listener.
	 */
	StickyHeaderActionListener listener;

	public StickyHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		View.inflate(context, R.layout.grouped_grid, this);
		gridView = (GroupedGridView) findViewById(R.id.grid);
		
		headerLayout = (RelativeLayout) findViewById(R.id.sticky_header_layout);
		headerLayout.setOnClickListener( new StickyHeaderClickListener(this) );
		headerLayout.setOnLongClickListener( new StickyHeaderLongClickListener(this) );
		// The bar alpha comes from a percentage config string, converted to a byte and applied to
		// the header background.
		headerLayout.getBackground().setAlpha( DisplayUtils.percentToByte( getResources().getString( R.string.CONFIG_BAR_ALPHA_PERCENTAGE)) );
		
		nameView = (TextView) headerLayout.findViewById(R.id.sticky_header_name);
		countView = (TextView) headerLayout.findViewById(R.id.sticky_header_count);
		expandImage = (ImageView) headerLayout.findViewById(R.id.sticky_header_expand_image);
		// Height of a title row, also used as the header height when checking which rows lie under
		// it.
		headerHeight = this.getResources().getDimensionPixelSize(R.dimen.TITLE_ROW_HEIGHT);
	}

	public final void setListener( StickyHeaderActionListener listener ) {
		this.listener = listener;
		gridView.setScrollListener( listener );
	}

	public final void setAdapter(GroupedGridAdapter adapter) {
        this.adapter = adapter;
        gridView.setAdapter( adapter );
    }

	public final GroupedGridView getGridView() {
		return gridView;
	}

	// Shows the group at the top of the grid in the sticky header and pushes the header up
	// when the next group's title row reaches it.
	public final void updateStickyHeader() {
        int headerMarginTop = gridView.getPaddingTop();

        // Starts from the first visible group; a title row scrolled above the top padding replaces
        // it below.
        Integer headerId = gridView.getFirstVisibleGroup();
        
        if(headerId != AdapterView.INVALID_POSITION) {
            int i = 0;
            View theView = gridView.getChildAt(i);
            
            while (theView != null) {
                // Only rows whose top is above the header's bottom edge can lie under it; lower
                // rows are always made visible.
                if (theView.getTop() < (gridView.getPaddingTop() + headerHeight)) {
                    if (theView.findViewById(R.id.category_layout) != null)
                    {
                        // Example with top padding 0 and header height 48: a title row at top 20
                        // stays visible and sets the margin to -28, pushing the header up so it
                        // ends where the row begins. A title row at -10 is hidden behind the
                        // header, and its group becomes the one shown.
                        if (theView.getTop() < (gridView.getPaddingTop() + headerHeight) && theView.getTop() >= gridView.getPaddingTop()) {
                            theView.setVisibility(View.VISIBLE);
                            headerMarginTop = theView.getTop() - headerHeight;
                        } else {
                            theView.setVisibility(View.INVISIBLE);
                            long pos = gridView.getExpandableListPosition(gridView.getPositionForView(theView));
                            headerId = ExpandableListView.getPackedPositionGroup(pos);
                        }
                    }
                } else {
                    theView.setVisibility(View.VISIBLE);
                }
                i++;
                theView = gridView.getChildAt(i);
            }
            
            GroupSection group = adapter.getSection( headerId );
            // No header is shown for a missing group, an empty one or one that hides its header.
            if( group == null || !group.isShowingHeader() || group.getCount() == 0 ) {
            	headerLayout.setVisibility( GONE );
            }
            else {
        		headerLayout.setVisibility( VISIBLE );

                if( group.isPinned() ) {
                    // Pinned headers get no long click action.
                    headerLayout.setOnLongClickListener( null );
                }
                else {
                    // The listener is set again on each update, because an earlier update may have
                    // cleared it for a pinned group.
                    headerLayout.setOnLongClickListener( new StickyHeaderLongClickListener(this) );
                }

        		if( group.isPinned() ) {
    				nameView.setText( group.getKey() );	
    				expandImage.setVisibility( GONE );
              	    countView.setText( getResources().getString(R.string.COLLECTIONS_SHOW_ALL) + " ("+group.getCount() + ")");
              	    countView.setVisibility( VISIBLE );
        		}
        		else {
        			nameView.setText( group.getKey() + " ("+group.getCount() + ")" );
        			expandImage.setVisibility( VISIBLE );
        			if(group.isExpanded()) {
         				expandImage.setImageDrawable(DrawableTinter.getCollapseIcon(headerLayout.getContext()));
        			} else {
        				expandImage.setImageDrawable(DrawableTinter.getExpandIcon(headerLayout.getContext()));
        			}
        			countView.setVisibility( GONE );
        		}

                // The tag is written only when the header is shown; the click listeners read it as
                // the group position.
                headerLayout.setTag(headerId);
            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) headerLayout.getLayoutParams();
            // The top margin is applied even when the header is hidden, and the other margins are
            // kept.
            layoutParams.setMargins(layoutParams.leftMargin, headerMarginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
            headerLayout.setLayoutParams(layoutParams);
        }
    }
}
