package com.telteno.mobile.sync.thumbnail;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.backend.fsio.ThumbnailSpec;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;

public abstract class ThumbnailCache2 {



    /**
     * Failing to create the directory is only logged; callers carry on.
     */
    public static void ensureDirectory(File directory) {
        if (!directory.exists()) {
            if (!directory.mkdirs()) {
                Logger.logError("Cache", "Thumbnail cache cannot be created");
            }
        }
    }

    /**
     * Return a variant that is eligible to be shown as a thumbnail for an image. Variants whose type is not image, or which are tagged
     * "crop", are not selected. Of the eligible variants, the one whose larger dimension is closest to the required size is returned.
     *
     * @param variants the array of variants
     * @param requiredSize the size required
     * @return the eligible variant closest to the required size, or null if there is none
     */
    public static ThumbnailSpec selectBestVariant(ThumbnailSpec[] variants, int requiredSize) {

        // On ties the later variant wins because of >=. For a required size of 200, sizes 150 and
        // 250 both differ by 50, so 250 is kept.
        ThumbnailSpec eligible = null;
        for (ThumbnailSpec variant : variants) {
            if (variant != null) {
                boolean eligibleIfNULL = FileTypes.fromExtension(variant.getExtension()) == ContentType.MEDIA_IMAGE;
                if (eligibleIfNULL) {
                    eligibleIfNULL = (variant.getTag() == null || !variant.getTag().equals("crop"));
                }
                if (eligibleIfNULL) {
                    if (eligible == null) {
                        eligible = variant;
                    } else {
                        int ciw = eligible.getWidth();
                        int cih = eligible.getHeight();

                        int niw = variant.getWidth();
                        int nih = variant.getHeight();

                        int c = Math.max(cih, ciw);
                        int n = Math.max(nih, niw);

                        if (Math.abs(requiredSize - c) >= Math.abs(requiredSize - n)) {
                            eligible = variant;
                        }
                    }
                }
            }
        }

        return eligible;
    }

    /**
     * For example, "abc", 1000, 2 and 3 give "abc_1000_2x3".
     */
    public static String buildCacheKey(String folderKey, long timestamp, int variant, int qualityTier) {
        return folderKey + "_" + timestamp + "_" + variant + "x" + qualityTier;
    }

}
