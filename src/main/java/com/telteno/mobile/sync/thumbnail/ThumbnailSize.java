package com.telteno.mobile.sync.thumbnail;

/**
 * Enumerates all cached image sizes.
 */
public enum ThumbnailSize
{
    LOW,
    HIGH,
    ORIGINAL;

    /**
     * Returns the larger size by declaration order, so LOW < HIGH < ORIGINAL. Reordering the
     * constants changes the result.
     */
    public final ThumbnailSize max(final ThumbnailSize c)
    {
        return ordinal() > c.ordinal() ? this : c;
    }
}
