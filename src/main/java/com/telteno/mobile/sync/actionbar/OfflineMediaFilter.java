/*
 * Matches media whose access level is 1 or 2. OfflineAction uses it to count selected items for
 * the stop-offline part of its info message.
 */
package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.ContentMedia;

final class OfflineMediaFilter implements MediaFilter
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
    OfflineMediaFilter(final OfflineAction owner)
    {
        // The owner is stored, but matches does not use it.
        this.owner = owner;
    }

    @Override
    public final boolean matches(ContentMedia media)
    {
        // Any other access level, including 0, does not match.
        return (media.getAccessLevel() == 2 || media.getAccessLevel() == 1);
    }
}
