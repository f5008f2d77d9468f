package com.telteno.mobile.sync.util;

import android.content.res.Resources;

import com.telteno.mobile.sync.R;

public abstract class DisplayUtils {
    
    /**
     * Set only by computeTileWidth; both getters return 0 until it has run.
     */
    private static int columnCount = 0;
    private static int tileWidth = 0;
    
    public static int percentToByte( final String percent ) {
        // Integer.valueOf throws NumberFormatException on non-numeric text. Example: "50" gives 50
        // * 255 / 100 = 127 by integer division, and the result is clamped to 0..255.
        return Math.max( 0, Math.min( 255, (Integer.valueOf( percent ) * 255 / 100) ) );
    }
    
    public static int getColumnCount() {
        return columnCount;
    }
    
    public static int getTileWidth() {
        return tileWidth;
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
    
    public static int computeTileWidth( final Resources res ) { 
        
        columnCount = res.getInteger( R.integer.GRID_COLUMN_COUNT ) + ClientPreferences.getGridZoom();
        
        // Scale the column count by the display aspect ratio so that the tiles
        // are not wider in landscape than in portrait
        // 
        // Math.ceil will round up to next biggest integer
        final int displayHeight = res.getDisplayMetrics().heightPixels;
        final int displayWidth = res.getDisplayMetrics().widthPixels;
        final float displayRatio =  (float) displayWidth / (float) displayHeight;
        // Example: 3 columns on a 1920x1080 screen gives a ratio of about 1.78 and ceil(5.33) = 6.
        // In portrait the ratio is below 1, so max keeps 3. columnCount must stay positive, since
        // it divides the width below.
        columnCount = (int) Math.max( columnCount, Math.ceil( (displayRatio * columnCount) ) ); 
        
        // Set an absolute maximum of 9 columns
        columnCount = Math.min(columnCount, 9);
        
        tileWidth = res.getDisplayMetrics().widthPixels / columnCount;
        
        // Cap the tile width at 512 px
        if (tileWidth > 512) {
            tileWidth = 512;
        }
        
        return tileWidth;
    }
}
