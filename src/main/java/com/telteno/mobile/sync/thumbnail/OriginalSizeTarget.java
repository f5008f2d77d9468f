/*
 * Callback base that asks for ORIGINAL size and full-size results, which ThumbnailLoadTask keeps
 * in the memory cache.
 */
package com.telteno.mobile.sync.thumbnail;

public abstract class OriginalSizeTarget extends AbstractImageTarget
{
    @Override
    public final ThumbnailSize getSize() { return ThumbnailSize.ORIGINAL; }

    @Override
    public final boolean isFullSize()
    {
        return true;
    }
}
