/*
 * Decodes one image file in the background and hands the bitmap to a set of ThumbnailCallbacks.
 * The constructors fold the callbacks' answers into one plan: the largest requested ThumbnailSize,
 * and whether any callback is remote. doInBackground then decodes with EXIF rotation and
 * size-based sampling, or at full scale without rotation. onPostExecute notifies every callback
 * and puts the bitmap into ThumbnailCache's memory cache when a full-size callback wants it.
 */
package com.telteno.mobile.sync.thumbnail;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Build;

import com.telteno.mobile.backend.fsio.ContentMedia;
import com.telteno.mobile.sync.util.CompatAsyncTask;
import com.telteno.mobile.sync.util.IoUtils;
import com.telteno.mobile.sync.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class ThumbnailLoadTask extends CompatAsyncTask
{
    /**
     * Logger tag.
     */
    private static final String logTag = ThumbnailLoadTask.class.getSimpleName();

    private final ContentMedia media;

    /**
     * Holds the caller's set itself, not a copy; onPostExecute iterates it as it stands at that
     * time.
     */
    private final Set listeners;

    private final File file;

    private final boolean fromNetwork;

    private ThumbnailSize sizeLimit = ThumbnailSize.LOW;

    private boolean fromRemote = false;

    /**
     * Written in doInBackground and read in onPostExecute; cleared afterwards so the task no
     * longer holds it.
     */
    private Bitmap bitmap;

    @Override
    protected Object doInBackground(final Object[] params)
    {
        // A null file, which ThumbnailCache.load passes when nothing is cached, still reaches
        // onPostExecute and delivers a null bitmap.
        if(file != null)
        {
            if(fromRemote)
            {
                // read & rotate.
                bitmap = decodeWithExif(file, sizeLimit);
            }
            else
            {
                // Local decoding ignores sizeLimit and EXIF orientation: sample size 1, no
                // rotation.
                bitmap = decodeFile(file);
            }
        }
        else
        {
            bitmap = null;
        }

        return null;
    }

    @Override
    protected void onPostExecute(final Object o)
    {
        boolean addToCache = false;
        // Every callback is told, even when the bitmap is null.
        for(final Object obj : listeners)
        {
            final ThumbnailCallback cb = (ThumbnailCallback) obj;
            cb.onLoaded(media, bitmap, fromNetwork);

            // Caching needs a full-size callback and a bitmap. A non-null bitmap also means file
            // was non-null, so file.getName() below always has a file.
            addToCache = addToCache || (cb.isFullSize() && bitmap != null);
        }

        // put to main(small) cache.
        if(addToCache)
        {
            ThumbnailCache.putBitmap(file.getName(), bitmap);
        }

        bitmap = null;
    }

    /**
     * Public ctor.
     */
    public ThumbnailLoadTask(final Set callbacks, final ContentMedia media, final File file, final boolean fromNetwork)
    {
        this.listeners = callbacks;
        this.media = media;
        this.file = file;
        this.fromNetwork = fromNetwork;

        // locate a higher sampling size and set remote if any remote callback.
        for(final Object obj : listeners)
        {
            final ThumbnailCallback cb = (ThumbnailCallback) obj;

            // Example: callbacks of sizes LOW and HIGH, one of them remote, give sizeLimit HIGH
            // and fromRemote true. An empty set leaves LOW and false.
            sizeLimit = sizeLimit.max(cb.getSize());

            if(cb.isRemote())
            {
                fromRemote = true;
            }
        }
    }

    /**
     * Public ctor.
     */
    public ThumbnailLoadTask(final ThumbnailCallback callback, final ContentMedia media, final File file, final boolean fromNetwork)
    {
        // The empty set makes the other constructor's loop do nothing, so the fields are then set
        // from this single callback.
        this(new HashSet(), media, file, fromNetwork);
        listeners.add(callback);
        sizeLimit = callback.getSize();
        fromRemote = callback.isRemote();
    }

    public static Bitmap decodeFile(File file)
    {
        Logger.logDebug(logTag, "readImage");
        // length is 0 for a missing file, which gives null without an attempt to decode.
        return file.length() > 0 ? decodeSampled(file, 1) : null;
    }

    /**
     * Reads & rotates.
     */
    public static Bitmap decodeWithExif(final File file, final ThumbnailSize sizeLimit)
    {
        Logger.logDebug(logTag, "readImageWitExif");

        if(file.length() > 0)
        {
            try
            {
                // check rotation.
                float rotation = 0;
                final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                // Orientations other than the three rotations, such as flips or undefined, leave
                // rotation 0 and the image as stored.
                final int rotationConstant = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

                switch (rotationConstant) {
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        rotation = 90;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        rotation = 180;
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        rotation = 270;
                        break;
                    }

                }

                // first get the image bounds.
                final BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);

                int size = Math.max(bounds.outHeight, bounds.outWidth);

                // compute the sampling coeff.
                final int coeff = (sizeLimit.equals(ThumbnailSize.LOW) || (sizeLimit.equals(ThumbnailSize.HIGH) && size > 2048)) ? 2 : 1;
                // Example: a 4000x3000 image at HIGH has a longest side over 2048, so it is halved
                // to 2000x1500; a 2048x1536 image stays full size. LOW always halves, and ORIGINAL
                // never does.
                final Bitmap bitmap = decodeSampled(file, coeff);

                // rotate if needed.
                return rotation > 0 && bitmap != null ? rotateImage(rotation, bitmap) : bitmap;

            }
            catch (FileNotFoundException e)
            {
                Logger.logError(logTag, "file not found: " + e);
            }
            catch (OutOfMemoryError e)
            {
                Logger.logError(logTag, "Could not load image. Not enough memory.");
            }
            catch (IOException e)
            {
                Logger.logError(logTag, "IO failed: " + Logger.stackTraceOf(e));
            }
        }

        return null;
    }

    private static Bitmap decodeSampled(File file, int sampleSize)
    {
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inTempStorage = new byte[16 * 1024];
            // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha, which halves the
            // decoded size.
            opts.inPreferredConfig = Bitmap.Config.RGB_565;

            // the sampling coeff.
            opts.inSampleSize = sampleSize;

            // GINGERBREAD_MR1 is API level 10. At that level or below, purgeable bitmaps are
            // decoded from a file descriptor, and the finally block closes its stream after
            // decoding.
            if (Build.VERSION_CODES.GINGERBREAD_MR1 >= Build.VERSION.SDK_INT) {
                // purgeable decoding through a file descriptor on API 10 and below.
                opts.inPurgeable = true;
                opts.inInputShareable = true;

                FileInputStream is = null;
                try {
                    is = new FileInputStream(file);
                    return BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
                } finally {
                    IoUtils.closeQuietly(is);
                }
            }

            return BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        }
        catch (OutOfMemoryError e)
        {
            Logger.logError(logTag, "Could not load image. Not enough memory.");
        }
        catch (IOException e)
        {
            Logger.logError(logTag, "IO error: " + Logger.stackTraceOf(e));
        }

        return null;
    }

    private static Bitmap rotateImage(final float rotationDegrees, final Bitmap bitmap)
    {
        final Matrix matrix = new Matrix();
        // Rotates about the origin; createBitmap sizes the result to the rotated bounds, so 90 and
        // 270 degrees swap width and height.
        matrix.preRotate(rotationDegrees);

        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        // The source is recycled, so callers must use only the returned bitmap.
        bitmap.recycle();

        return rotatedBitmap;
    }
}
