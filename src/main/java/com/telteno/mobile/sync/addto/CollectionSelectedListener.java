/*
 * Callback that receives the key of a newly created collection, together with the activity that
 * started the flow.
 */
package com.telteno.mobile.sync.addto;

import android.support.v4.app.FragmentActivity;

public interface CollectionSelectedListener {
    public void onCollectionSelected(String collectionKey, FragmentActivity activity);
}
