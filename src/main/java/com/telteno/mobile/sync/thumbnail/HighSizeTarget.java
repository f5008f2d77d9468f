/*
 * Fixes a callback as remote-only, rejecting local media and asking decoders for HIGH size;
 * subclasses cannot change these three answers.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ContentMedia;

public abstract class HighSizeTarget extends AbstractImageTarget
{
    @Override
    public final boolean acceptsLocal(final ContentMedia target)
    {
        return false;
    }

    @Override
    public final boolean isRemote()
    {
        return true;
    }

    @Override
    public final ThumbnailSize getSize()
    {
        return ThumbnailSize.HIGH;
    }
}
