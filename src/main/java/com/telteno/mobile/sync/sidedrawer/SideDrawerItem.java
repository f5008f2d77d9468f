package com.telteno.mobile.sync.sidedrawer;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telteno.mobile.sync.R;
import com.telteno.mobile.sync.util.ClientPreferences;
import com.telteno.mobile.sync.util.FileUtils;

/**
 * Item in the side drawer listing.
 */
public class SideDrawerItem implements RowView

{
  /**
   * @param adapter the owning adapter
   * @param iconRes icon resource id, or 0 for none
   * @param aTitleRes title resource id, also the item id
   */
  public SideDrawerItem(SideDrawerAdapter adapter, int iconRes, int aTitleRes) {
    this.adapter = adapter;

    Resources resources = adapter.context.getResources();

    titleRes = aTitleRes;
    // The title is resolved once, so a language change needs new items.
    title = resources.getString(aTitleRes);
    setIcon(iconRes);

    // Store the current device name for comparing it against the item title.
    tag = ClientPreferences.getFormattedDeviceName();
  }

  /**
   * Create an item with custom text and icon.
   * @param adapter the owning adapter
   * @param iconRes icon resource id, or 0 for none
   * @param title visible text
   * @param titleRes id of the item
   */
  public SideDrawerItem(SideDrawerAdapter adapter, int iconRes, String title, int titleRes) {
    this.adapter = adapter;
    this.titleRes = titleRes;
    this.title = title;
    setIcon(iconRes);
    tag = ClientPreferences.getFormattedDeviceName();
  }

  private void setIcon (int iconRes) {
    Resources resources = adapter.context.getResources();
    // 0 means no icon, and the layout's image view is left as inflated.
    if (iconRes != 0) {
      this.icon = resources.getDrawable(iconRes);
    } else {
      this.icon = null;
    }
  }

  /**
   * Creates the view for the item.
   */
  @Override
  public View createView(boolean child, ViewGroup parent) {
    View rv = LayoutInflater.from(adapter.context).inflate(R.layout.side_drawer_item, parent, false);
    // Child rows show the spacer to indent them under their header.
    if (child) {
      rv.findViewById(R.id.side_drawer_item_child_spacer).setVisibility(View.VISIBLE);
    }
    if (icon != null) {
      ImageView iconView = (ImageView)rv.findViewById(R.id.side_drawer_item_image);
      iconView.setImageDrawable(icon);
    }
    TextView titleView = (TextView)rv.findViewById(R.id.side_drawer_item_title);
    titleView.setText(title);
    // See whether the item is the current device's item in the sources group
    if (title.equals(tag) && adapter.isHeaderAt(titleRes))
    {
      // The && order matters: isHeaderAt runs only for a title equal to the device name, because
      // it throws for ids outside the headers. The device name is the one read when this item was
      // built.
      titleView.setTextAppearance(titleView.getContext(), R.style.maH7);
    }
    String contextString = FileUtils.appendButtonRole(title, adapter.context, false);
    rv.setContentDescription(contextString);
    // The last view is kept so SelectableItem.setSelected can restyle it later.
    view = rv;
    return rv;
  }
  
  public final int getTitleRes() {
    return titleRes;
  }

  public final String getTitle() {
    return title;
  }

  /** Optional icon shown in front of the text. */
  private Drawable icon;
  /** Visible text */
  private final String title;
  /** Title resource id, also used as the id of the item. */
  private final int titleRes;
  /** Name of the current device. */
  private final String tag;
  protected View view;
  final SideDrawerAdapter adapter;
}
