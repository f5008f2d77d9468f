/*
 * A selectable filter that limits a query to image content by appending a fixed where-clause
 * fragment. The fragment and a list of image file extensions are both built once, in a static
 * initializer, when the class loads.
 */
package com.telteno.mobile.sync;

import android.content.Context;

import com.telteno.mobile.backend.fsio.ContentType;
import com.telteno.mobile.backend.fsio.FileTypes;
import com.telteno.mobile.sync.cache.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Images filter
 */
public final class ImagesFilter extends SelectableItem
{

    /**
     * Holds the media extensions whose content type is MEDIA_IMAGE, collected at class load.
     */
    private static ArrayList<String>    _extentions = new ArrayList<String>();
	private static String 				_query = null;
	
	static
	{
		List<String> mediaExts = FileTypes.getMediaExtensions();
		
		for(String ext : mediaExts)
		{
			if(FileTypes.fromExtension(ext) == ContentType.MEDIA_IMAGE)
			{
				_extentions.add(ext);
			}
		}

		StringBuilder whereClause = new StringBuilder();
		whereClause.append("(");
		// The fragment takes the form "(contentType = N)", where N is MEDIA_IMAGE's stored value.
		whereClause.append("contentType = ").append(ContentType.MEDIA_IMAGE.getValue());
		whereClause.append(")");
		_query = whereClause.toString();
	}
	
	
   @Override
    public void appendClause(StringBuilder whereClause)
    {
	    // The fragment has no leading AND or OR, so a caller that combines clauses adds its own
	    // connector.
	    whereClause.append(_query);
    }

	@Override
	public String getLabel(Context context)
	{
		return context.getString(R.string.FILTERS_SELECT_PHOTOS_TITLE);
	}
}
