package com.telteno.mobile.sync.cache;

/**
 * Preloads media cache around given index. Then applies the result through the cache's handler.
 */
final class CacheLoaderThread extends Thread
{
  /**
   * Starts a CacheLoadTask for the given position.
   */
  final ContentMediaCache owner;

  public CacheLoaderThread(ContentMediaCache contentMediaCache, int position)
  {
    super(new CacheLoadTask(contentMediaCache, position));
    this.owner = contentMediaCache;
  }
}
