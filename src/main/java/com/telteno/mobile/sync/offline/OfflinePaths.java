package com.telteno.mobile.sync.offline;

import com.telteno.mobile.backend.fsio.ContentMedia;

import java.io.File;

/**
 * Helper class to get the file of a content in the offline folder.
 */
public final class OfflinePaths {
    /**
     * Returns the file of the content in its offline folder. Uses the same
     * OfflineState.getMediaPath as the offline service.
     */
    public static File getOfflineFile(ContentMedia pMedia)
    {
        final String mediaOffPath = OfflineState.getMediaPath(pMedia);
        // Same path that OfflineService builds for the download target, so both see the same file.
        return new File(mediaOffPath + File.separator + pMedia.displayName);
    }
}
