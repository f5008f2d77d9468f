package com.telteno.mobile.sync.sidedrawer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telteno.mobile.sync.R;

/**
 * Item in the drawer that acts a divider between two other view "groups".
 */
final class DividerItem implements RowView

{
  /**
   * This is not a SideDrawerItem, so it gets id 0 and is skipped by id lookups and selection.
   */
  DividerItem(SideDrawerAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public final View createView(boolean isChild, ViewGroup parent) {
    return LayoutInflater.from(adapter.context).inflate(R.layout.side_drawer_divider, parent, false);
  }

  final SideDrawerAdapter adapter;
}
