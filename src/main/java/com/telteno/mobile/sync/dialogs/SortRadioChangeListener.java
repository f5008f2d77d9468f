/*
 * Reacts to a new sort-by radio choice by setting a default direction and reapplying the sort with
 * the new choice.
 */
package com.telteno.mobile.sync.dialogs;

import android.widget.RadioGroup;

import com.telteno.mobile.sync.R;

final class SortRadioChangeListener implements RadioGroup.OnCheckedChangeListener
{
    final SortOptionsDialogFragment fragment;

    SortRadioChangeListener(SortOptionsDialogFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int buttonId)
    {
        // The file-name option selects ascending; every other option selects descending.
        if (buttonId == R.id.sortByFileNameOption) this.fragment.selectAscending();
        else this.fragment.selectDescending();

        SortOptionsDialogFragment.changeSortOrder(this.fragment, buttonId);
    }
}
