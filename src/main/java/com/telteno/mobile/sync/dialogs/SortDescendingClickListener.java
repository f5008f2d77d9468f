/*
 * On a tap of the descending control, marks descending as selected, then reapplies the sort using
 * the sort-by radio button that is currently checked in sortByGroup.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class SortDescendingClickListener implements View.OnClickListener
{
    final SortOptionsDialogFragment fragment;

    SortDescendingClickListener(SortOptionsDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        this.fragment.selectDescending();
        SortOptionsDialogFragment.changeSortOrder(this.fragment, this.fragment.sortByGroup.getCheckedRadioButtonId());
    }
}
