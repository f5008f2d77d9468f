package com.telteno.mobile.sync.sidedrawer;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telteno.mobile.sync.R;

/**
 * Item in the drawer that can be marked as selected.
 */
class SelectableItem extends SideDrawerItem
{
  /**
   * @param adapter the owning adapter
   * @param iconRes icon resource id, or 0 for none
   * @param titleRes title resource id, also the item id
   */
  public SelectableItem(SideDrawerAdapter adapter, int iconRes, int titleRes)
  {
    super(adapter, iconRes, titleRes);
    adapter2 = adapter;
  }

  /**
   * @param adapter the owning adapter
   * @param iconRes icon resource id, or 0 for none
   * @param title visible text
   * @param titleRes id of the item
   */
  public SelectableItem(SideDrawerAdapter adapter, int iconRes, String title, int titleRes) {
    super(adapter, iconRes, title, titleRes);
    adapter2 = adapter;
  }

  @Override
  public View createView(boolean isChild, ViewGroup parent) {
    View rv = super.createView(isChild, parent);
    checkedImage = (ImageView)rv.findViewById(R.id.side_drawer_item_checked_image);
    // setSelected may run before any view exists, so the stored state is reapplied to each new
    // view.
    setSelected(selected);
    return rv;
  }
  
  public final void setSelected(boolean selected) {
    this.selected = selected;
    // Until createView has run, only the flag is stored and the background waits for the next
    // view. checkedImage serves only to tell that a view exists; the image itself is not changed.
    if (checkedImage != null) {
      Resources resources = adapter2.context.getResources();
      if (this.selected) {
        if (view != null) view.setBackgroundDrawable(resources.getDrawable(R.drawable.sidebar_item_active_background_selector));
      } else {
        if (view != null) view.setBackgroundDrawable(resources.getDrawable(R.drawable.sidebar_item_background_selector));
      }
    }
  }

  public final boolean isSelected() {
    return selected;
  }
  
  private boolean selected = false;
  private ImageView checkedImage;
  
  final SideDrawerAdapter adapter2;
}
