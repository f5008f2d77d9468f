/*
 * A GridView subclass that only passes the XML-inflation constructor through to GridView and adds
 * no behaviour of its own.
 */
package com.telteno.mobile.sync;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class SyncGridView extends GridView {

    public SyncGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
