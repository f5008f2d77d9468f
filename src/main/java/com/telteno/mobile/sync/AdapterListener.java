package com.telteno.mobile.sync;

/**
 *         Interface for listening for adapter list updates
 */
public interface AdapterListener {

    /*
     * Called when data set item count changes
     */
    void onCountChanged(final int newItemCount);

    /*
     * Returns true if adapter can load more data
     */
    boolean hasMoreItems();

    /*
     * Returns true if is currently busy
     */
    boolean isBusy();
}
