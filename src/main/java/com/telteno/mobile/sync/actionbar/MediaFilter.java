package com.telteno.mobile.sync.actionbar;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * A filter specifies criteria for constructing subsets of a given media container.
 */
interface MediaFilter
{
    /**
     * @param media the media object examined
     * @return true if examined media matches the filter's criteria, false otherwise
     */
    boolean matches(ContentMedia media);
}
