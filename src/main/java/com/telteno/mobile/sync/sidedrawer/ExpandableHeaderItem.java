/*
 * A drawer header row with an expand/collapse arrow. The adapter passes each group's expanded
 * state to setExpanded, and createView reapplies the remembered state to the newly inflated arrow
 * image.
 */
package com.telteno.mobile.sync.sidedrawer;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telteno.mobile.sync.R;

final class ExpandableHeaderItem extends SelectableItem {

  /**
   * @param aAdapter the owning adapter
   * @param resTitle title resource id, also the item id
   */
  public ExpandableHeaderItem(SideDrawerAdapter aAdapter, int resTitle) {
    super(aAdapter, R.drawable.sidebar_spacer, resTitle);
    adapter3 = aAdapter;
  }

  @Override
  public View createView(boolean isChild, ViewGroup parent) {
    View rv = super.createView(isChild, parent);
    expandImage = (ImageView)rv.findViewById(R.id.side_drawer_item_expand_image);
    expandImage.setVisibility(View.VISIBLE);
    // Before the first createView, setExpanded only stores the flag because expandImage is null,
    // so the stored state is applied here.
    setExpanded(expanded);
    return rv;
  }

  public final void setExpanded(boolean expanded) {
    this.expanded = expanded;
    if (expandImage != null) {
      Resources resources = adapter3.context.getResources();
      if (this.expanded) {
        expandImage.setImageDrawable(resources.getDrawable(R.drawable.sidebar_collapse));
      } else {
        expandImage.setImageDrawable(resources.getDrawable(R.drawable.sidebar_expand));
      }
    }
  }

  private boolean expanded = false;
  private ImageView expandImage;
  
  final SideDrawerAdapter adapter3;
}
