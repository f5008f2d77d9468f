/*
 * Called on the cache's handler thread with each ContentMedia loaded for a key it waited on.
 */
package com.telteno.mobile.sync.cache;

import com.telteno.mobile.backend.fsio.ContentMedia;

public abstract interface MediaLoadListener
{
  public abstract void onMediaLoaded(ContentMedia media);
}
