/*
 * Selectable search filter for files of unknown content type. It supplies both a query clause and
 * a display label. A static block builds the clause once when the class loads, so every instance
 * appends the same text. The same block also copies the media extensions into `ignoredTypes`.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.sync.cache.SelectableItem;

import java.util.ArrayList;
import java.util.List;

public final class OtherFileTypeFilter extends SelectableItem {

        private static ArrayList ignoredTypes = new ArrayList();
        
        private static String summary;
        
        static {
            for(String s: (List<String>) FileTypes.getMediaExtensions()) {
                ignoredTypes.add(s);
            }
    
            // Sort out part of statement for "others"
            StringBuilder notStatement = new StringBuilder("(");
            // For example, if `FILE_UNKNOWN` has value 7, `summary` becomes "(contentType = 7)".
            notStatement.append("contentType = ").append(ContentType.FILE_UNKNOWN.getValue());
            notStatement.append(")");
            summary = notStatement.toString();            
        }
        
	/**
	 * Add statement to constructed query string.
	 */
	@Override
	public void appendClause(StringBuilder querySoFar) {
	    // Only the parenthesized clause is appended, with no joining keyword or spaces around it.
	    querySoFar.append(summary);
	}

	@Override
	public String getLabel(Context context) {
		return context.getString(R.string.FILTERS_SELECT_OTHER_TITLE);
	}
}
