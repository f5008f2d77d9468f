package com.telteno.mobile.sync.thumbnail;

/**
 * One cached size of a media item: width, height and version name its file, and the modification
 * time records when that file was written. Integer.MAX_VALUE for both sides marks the original.
 */
final class CacheKey
{
    /**
     * All fields are final, so a key never changes after construction.
     */
    private final int width;
    private final long version;
    private final int height;
    private final long modified;

    /**
     * Parameter order is width, version, height, modified rather than width then height; swapped
     * ints still compile.
     */
    CacheKey(final int width, final long version, final int height, final long modified)
    {
        this.width = width;
        this.version = version;
        this.height = height;
        this.modified = modified;
    }

    final int getWidth()
    {
        return width;
    }

    final long getVersion()
    {
        return version;
    }

    final int getHeight()
    {
        return height;
    }
}
