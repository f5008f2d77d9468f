/*
 * Records the current time as the window's lastRefreshTime and then calls reload, so the timestamp
 * is set before the reload starts.
 */
package com.telteno.mobile.sync.cache;

final class TimestampUpdateTask
  implements Runnable
{
  final CacheWindow listing;

  TimestampUpdateTask(CacheWindow listing)
  {
    this.listing = listing;
  }

  @Override
  public final void run()
  {
    this.listing.lastRefreshTime = System.currentTimeMillis();
    this.listing.reload();
  }
}
