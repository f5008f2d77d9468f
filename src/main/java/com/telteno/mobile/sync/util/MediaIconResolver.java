/*
 * Maps a media item's content type to an icon. getIconFor picks a grid drawable resource id from
 * the type, with extra rules for folders and starred lists, and fetches the drawable through a
 * static cache keyed by resource id. It then tints folder, list and collaboration icons with a
 * text color checked for readability on the current theme. getFullscreenIconRes only returns a
 * resource id for the fullscreen variant, with no loading or tinting. getDefaultIcon builds a
 * faded copy of the generic icon on first use and returns that same object afterwards.
 */
package com.telteno.mobile.sync.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.backend.fsio.ContentType;

import com.telteno.mobile.sync.R;

public abstract class MediaIconResolver {
    
    /**
     * Created once and shared by all calls. It is consulted only for device folders, and is given
     * the drawable class and the "ic_grid_filetype_folder_" name prefix to resolve an id from.
     */
    private static final FileTypeIconResolver folderIconResolver = 
            new FileTypeIconResolver( R.drawable.class, "ic_grid_filetype_folder_" );
    
    /**
     * Maps a resource id to its loaded drawable. A non-null drawable is stored on first load, and
     * that same instance is returned for the id on every later call, so all callers share it.
     */
    private static final SparseArray<Drawable> iconCache = new SparseArray<Drawable>();
    /**
     * Null until getDefaultIcon first runs; after that it is kept in this static field.
     */
    private static Drawable defaultIcon; 
    
    public static Drawable getIconFor( final ContentMedia media, final Context context ) {

        // Stays in place when media is null, when the type is FILE_UNKNOWN, or when the type has
        // no case below.
        int res = R.drawable.ic_grid_filetype_other;
        
        if (media != null) {
        
            switch(media.type) {
            
                case FOLDER:
                    // The own-uploads check runs before the device-folder check, so a folder
                    // matching both gets the uploads icon. Folders matching neither get the plain
                    // folder icon.
                    if ( media.isOwnUploadsFolder() )
                        res = R.drawable.ic_grid_filetype_folder_uploads;
                    else if ( media.isDeviceFolder() )
                        res = folderIconResolver.getIconResId(media);
                    else
                        res = R.drawable.ic_grid_filetype_folder;
                    break;
                    
                case FILE_EXCEL:
                    res = R.drawable.ic_grid_filetype_excel;
                    break;
                case FILE_SPREADSHEET:
                    res = R.drawable.ic_grid_filetype_spreadsheet;
                    break;
                case FILE_POWERPOINT:
                    res = R.drawable.ic_grid_filetype_powerpoint;
                    break;
                case FILE_PRESENTATION:
                    res = R.drawable.ic_grid_filetype_presentation;
                    break;
                case FILE_DOCUMENT:
                    res = R.drawable.ic_grid_filetype_documents;
                    break;
                case FILE_WORD:
                    res = R.drawable.ic_grid_filetype_word;
                    break;
                case FILE_PDF:
                    res = R.drawable.ic_grid_filetype_pdf;
                    break;
                case FILE_WEB:
                    res = R.drawable.ic_grid_filetype_web;
                    break;
                case FILE_ARCHIVE:
                    res = R.drawable.ic_grid_filetype_compressed;
                    break;
                case FILE_EMAIL:
                    res = R.drawable.ic_grid_filetype_email;
                    break;
                case FILE_SYSTEM:
                    res = R.drawable.ic_grid_filetype_system;
                    break;
                    
                case MEDIA_PLAYLIST:
                    res = R.drawable.ic_grid_filetype_playlist;
                    break;
                    
                case MEDIA_AUDIO:
                    res = R.drawable.ic_grid_filetype_music;
                    break;
                    
                case MEDIA_IMAGE:
                    res = R.drawable.ic_grid_filetype_images;
                    break;
                    
                case MEDIA_VIDEO:
                    res = R.drawable.ic_grid_filetype_videos;
                    break;

                case FSIO_LIST:
                    res = R.drawable.ic_grid_filetype_collection;
                    // Only a starred list at one of three exact paths gets a dedicated icon; all
                    // others keep the collection icon. For example, a starred list at
                    // "/locallist/favorites" shows the favorite icon, while an unstarred list at
                    // that same path, or a starred one at "/locallist/other", shows the collection
                    // icon.
                    if (media.isStarred()) {
                        if (media.path.equals( "/locallist/favorites" )) {
                            res = R.drawable.ic_grid_filetype_favorite;
                        } else if ( media.path.equals( "/locallist/shared" ) ) {
                            res = R.drawable.ic_grid_filetype_shared;
                        } else if ( media.path.equals( "/locallist/offline" ) ) {
                            res = R.drawable.ic_grid_filetype_offline;
                        }
                    }
                    break;

                case FSIO_COLLABORATION:
                    res = R.drawable.ic_grid_filetype_my_group_space;
                    break;
                    
                case FILE_UNKNOWN:
                default: /* fall through */
                    break;
            }
        }
        
        // Use the drawable cache
        Drawable d = iconCache.get( res );
        
        // On a cache miss the drawable is loaded from resources. A null result is not stored, so
        // the next call for that id tries loading again.
        if (d == null) {
            d = context.getResources().getDrawable( res );
            if (d != null) {
                iconCache.put( res, d );
            }
        }
        
        //Some icons can be placed in grids with white bg. Let's use readable color for those. ColorC3 is default
        int textColor = context.getResources().getColor( R.color.CONFIG_COLOR_C3 );
        // ColorContrast judges the color against this context's theme. The contrasting color
        // replaces the default only when the default is judged unreadable.
        if( !ColorContrast.isColorReadableOnTheme( textColor, context )){
            textColor = context.getResources().getColor( R.color.CONFIG_COLOR_CONTRASTING_TEXT_IN_VIEW );  
        }
        
        /*
         * Collections, shared content and folders use the theme color in icons.
         */
        if( media != null && (media.getType() == ContentType.FSIO_COLLABORATION ||
                media.getType() ==  ContentType.FSIO_LIST || media.getType() ==  ContentType.FOLDER) ){
            // d is the object kept in iconCache, so any change DrawableTinter makes here is shared
            // with every other caller that gets the same resource id.
            DrawableTinter.replaceColor( d, textColor );
        }
        
        return d;
    }
    
    public static int getFullscreenIconRes( final ContentMedia media ) {
        
        // Null media is treated as FILE_UNKNOWN, so it yields the generic fullscreen icon instead
        // of throwing.
        final ContentType type = (media != null ? media.type : ContentType.FILE_UNKNOWN);
        
        // Unlike the grid mapping, FOLDER, FSIO_LIST and FSIO_COLLABORATION have no case here and
        // get the generic fullscreen icon from the default branch.
        switch(type) {
                
            case FILE_EXCEL:
                return R.drawable.ic_fullscreen_filetype_excel;
                
            case FILE_SPREADSHEET:
                return R.drawable.ic_fullscreen_filetype_spreadsheet;
                
            case FILE_POWERPOINT:
                return R.drawable.ic_fullscreen_filetype_powerpoint;
                
            case FILE_PRESENTATION:
                return R.drawable.ic_fullscreen_filetype_presentation;
                
            case FILE_DOCUMENT:
                return R.drawable.ic_fullscreen_filetype_documents;
                
            case FILE_WORD:
                return R.drawable.ic_fullscreen_filetype_word;
                
            case FILE_PDF:
                return R.drawable.ic_fullscreen_filetype_pdf;
                
            case FILE_WEB:
                return R.drawable.ic_fullscreen_filetype_web;
                
            case FILE_ARCHIVE:
                return R.drawable.ic_fullscreen_filetype_compressed;
                
            case FILE_EMAIL:
                return R.drawable.ic_fullscreen_filetype_email;
                
            case FILE_SYSTEM:
                return R.drawable.ic_fullscreen_filetype_system;
                
            case MEDIA_PLAYLIST:
                return R.drawable.ic_fullscreen_filetype_playlist;
                
            case MEDIA_AUDIO:
                return R.drawable.ic_fullscreen_filetype_music;
                
            case MEDIA_IMAGE:
                return R.drawable.ic_fullscreen_filetype_images;
                
            case MEDIA_VIDEO:
                return R.drawable.ic_fullscreen_filetype_videos;
                
            case FILE_UNKNOWN:
            default: /* fall through */
                return R.drawable.ic_fullscreen_filetype_other;
        }
    }
    
    public static Drawable getDefaultIcon(Context context) {
      
        // Built on the first call only; later calls ignore their context argument and return the
        // same object.
        if (defaultIcon == null) {
            // mutate() gives this drawable its own state, so the alpha set next does not change
            // other drawables loaded from the same resource, such as the one kept in iconCache.
            defaultIcon = context.getResources().getDrawable( R.drawable.ic_grid_filetype_other ).mutate();
            defaultIcon.setAlpha( context.getResources().getInteger( R.integer.Alpha20PercentOpaque ) );
        }
        
        return defaultIcon;
    }
}
