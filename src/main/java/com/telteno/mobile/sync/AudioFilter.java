/*
 * Media-selection filter that limits a query to audio items. A static initializer builds a fixed
 * condition string once, when the class loads, from the audio content type value. appendClause
 * splices that string into a caller's builder, and getLabel supplies the localized title.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.sync.cache.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/** Object to assist selecting audios in media selection page. */
public final class AudioFilter extends SelectableItem {

    /**
     * Filled once with each media extension whose type resolves to audio.
     */
    private static ArrayList audioFiles = new ArrayList();

    private static String clause;

    static {
        for (final String ext : (List<String>) FileTypes.getMediaExtensions()) {
            if (FileTypes.fromExtension(ext) == ContentType.MEDIA_AUDIO) {
                audioFiles.add(ext);
            }
        }
        // Yields "(contentType = V)", where V is the audio content type value; the parentheses
        // group it when joined with other text.
        final StringBuilder buf = new StringBuilder("("); //$NON-NLS-1$
        buf.append("contentType = ") //$NON-NLS-1$
                .append(ContentType.MEDIA_AUDIO.getValue());
        buf.append(")"); //$NON-NLS-1$
        clause = buf.toString();
    }

    /**
     * Appends the prebuilt text only, so repeated calls cost no rebuilding.
     */
    @Override
    public final void appendClause(StringBuilder buf) {
        buf.append(clause);
    }

    @Override
    public final String getLabel(Context context) {
        return context.getString(R.string.FILTERS_SELECT_MUSIC_TITLE);
    }
}
