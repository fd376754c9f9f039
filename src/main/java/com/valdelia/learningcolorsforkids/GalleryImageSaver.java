/*
 * Writes a bitmap as a JPEG into the shared pictures collection through MediaStore and returns the
 * new item's content URI as a string, or null. saveImage first inserts a row that names a
 * timestamped file path, then streams the compressed image into that row. After that it asks
 * MediaStore for the mini thumbnail and stores a 50 by 50 micro thumbnail scaled from it. The
 * inserted row is deleted again when no bitmap is given or when the insert or write throws. A
 * thumbnail failure is swallowed and the saved image is kept.
 */
package com.valdelia.learningcolorsforkids;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Time;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public class GalleryImageSaver {
	
	 /**
	  * Returns true if the folder under the public pictures directory exists or could be created;
	  * saveImage ignores the result.
	  */
	 private static boolean ensureDirectory(String name)
	    {
	        File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	        return ( (f.exists()) || (f.mkdirs()));
	    }
		
    public static final String saveImage(ContentResolver cr, Bitmap b, 
                           String title, String description)
    {
        // When external storage is not mounted, null is returned without touching MediaStore.
        if(!isExternalStorageMounted()) return null;
        
        ensureDirectory("SampleStudio");
        String url = null;
        
        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();
        // Time.month is zero-based, hence the +1; for example, month index 2, day 5 and time
        // 14:07:09 give a name ending in 0305_140709.jpeg. Two saves within the same second
        // produce the same path.
        String path = String.format(Locale.US, "/SampleStudio/%d%02d%02d_%02d%02d%02d.jpeg", now.year, now.month+1, now.monthDay, now.hour, now.minute, now.second);
        
        ContentValues cv = new ContentValues();        
        cv.put(MediaStore.MediaColumns.TITLE, title);
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, title);
        cv.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        cv.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");        
        // DATA holds the absolute file path, which is the public pictures directory followed by
        // the relative path built above.
        cv.put(MediaStore.MediaColumns.DATA, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + path);
        cv.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis());
        cv.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = null;
        
        try
        {
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
            if(b != null)
            {
                final OutputStream imageOut = cr.openOutputStream(uri);
                try
                {
                    // Quality 50 trades image detail for file size.
                    b.compress(Bitmap.CompressFormat.JPEG, 50, imageOut);
                }
                finally
                {
                    // The finally block closes the stream even if compress throws, and that
                    // exception then reaches the outer catch, which deletes the row.
                    imageOut.close();
                }
                
                long id = ContentUris.parseId(uri);
                try
                {
                    // Wait until MINI_KIND thumbnail is generated.
                    Bitmap bt = MediaStore.Images.Thumbnails.getThumbnail(   cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    // The micro thumbnail is scaled from the mini one to 50 by 50; the returned
                    // bitmap is not used.
                    insertThumbnail(cr, bt, id, 50F, 50F, MediaStore.Images.Thumbnails.MICRO_KIND);
                }
                catch(Exception e)
                {
                    // the image is saved; it stays without its thumbnail
                }
            }
            
            else
            {
                // With no bitmap, the row just inserted is removed so that null is returned with
                // no entry left behind.
                cr.delete(uri, null, null);
                uri = null;
            }
        }
        
        catch(Exception e)
        {
            // Any failure after the insert removes the row, so the method reports null rather than
            // a half-written image.
            if (uri != null)
            {
                cr.delete(uri, null, null);
                uri = null;
            }
        } 
        
        if(uri != null) url = uri.toString();
        return url;
    }
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() );
    }
    
    /**
     * Scales the source by width over source width and height over source height, so a 512 by 384
     * source with 50, 50 gives factors of about 0.098 and 0.130 and a 50 by 50 result. It then
     * inserts a thumbnail row tied to the image id, cast to int, and writes the scaled bitmap at
     * quality 100. It returns the scaled bitmap, or null if the write throws IOException.
     */
    private static final Bitmap insertThumbnail(ContentResolver cr, Bitmap source, long id, float width, float height, int kind)
    {
        Matrix matrix = new Matrix();        
        matrix.setScale(width / source.getWidth(), height / source.getHeight());
        Bitmap b = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        ContentValues values = new ContentValues(4);
        
        values.put(MediaStore.Images.Thumbnails.KIND, kind);
        values.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) id);
        values.put(MediaStore.Images.Thumbnails.HEIGHT, b.getHeight());
        values.put(MediaStore.Images.Thumbnails.WIDTH, b.getWidth());
        Uri url = cr.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, values);
        
        try
        {
            OutputStream thumbOut = cr.openOutputStream(url);
            b.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
            thumbOut.close();
            return b;
        }
        
        catch (IOException e)
        {
            return null;
        }
    }
}
