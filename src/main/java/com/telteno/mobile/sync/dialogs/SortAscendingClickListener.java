/*
 * On a tap of the ascending control, marks ascending as selected, then reapplies the sort using
 * the sort-by radio button that is currently checked in sortByGroup.
 */
package com.telteno.mobile.sync.dialogs;

import android.view.View;

final class SortAscendingClickListener implements View.OnClickListener
{
    final SortOptionsDialogFragment fragment;

    SortAscendingClickListener(SortOptionsDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v)
    {
        this.fragment.selectAscending();
        SortOptionsDialogFragment.changeSortOrder(this.fragment, this.fragment.sortByGroup.getCheckedRadioButtonId());
    }
}
