package com.telteno.mobile.sync.cast.casting;

import com.telteno.mobile.backend.fsio.ContentMedia;

/**
 * Chromecast URL listener
 */
public interface MediaUrlListener {

    /**
     * Finished fetching encoded stream URL.
     *
     * @param mediaInfo null if data was not present or fetching failed
     */
    void onMediaUrlReceived(ContentMedia mediaInfo);
}
