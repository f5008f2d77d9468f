/*
 * Builds one drawer row view, with child rows marked by isChild.
 */
package com.telteno.mobile.sync.sidedrawer;

import android.view.View;
import android.view.ViewGroup;

interface RowView
{
  View createView(boolean isChild, ViewGroup parent);
}
