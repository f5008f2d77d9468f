/*
 * Matches any media that is not a folder. OfflineAction uses it to drop folders from the
 * selection.
 */
package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class NonFolderFilter implements MediaFilter
{
    /**
     * References parent object.
     */
    final OfflineAction owner;

    /**
     * Constructor.
     *
     * @param owner the OfflineAction
     */
    NonFolderFilter(final OfflineAction owner)
    {
        // The owner is stored, but matches does not use it.
        this.owner = owner;
    }

    @Override
    public final boolean matches(ContentMedia media)
    {
        return !media.isFolder();
    }
}
