/*
 * Supplies default ThumbnailCallback answers: local media is accepted, loading is not remote and
 * results are not full size, until a subclass overrides them.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ContentMedia;

abstract class AbstractImageTarget implements ThumbnailCallback
{
    @Override
    public boolean acceptsLocal(final ContentMedia target)
    {
        return true;
    }

    @Override
    public boolean isRemote()
    {
        return false;
    }

    @Override
    public boolean isFullSize()
    {
        return false;
    }
}
