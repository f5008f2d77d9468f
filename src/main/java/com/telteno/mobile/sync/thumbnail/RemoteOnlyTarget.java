/*
 * Callback base that rejects local media and reports remote loading, so ThumbnailLoadTask decodes
 * with EXIF rotation; subclasses choose the size.
 */
package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ContentMedia;

public abstract class RemoteOnlyTarget extends AbstractImageTarget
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
}
