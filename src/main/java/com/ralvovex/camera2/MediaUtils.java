/*
 * Static helpers that keep no state between calls. Bitmap helpers fit an image into a box under a
 * centred overlay or write it as a JPEG. Database helpers add, find and delete video rows in
 * CustomContentProvider.CONTENT_URI, except deleteMovVideos, which uses the system external video
 * table. File helpers build folder chains under the external storage root, empty a directory, and
 * list .mov files as VideoFile records sorted newest first.
 */
package com.ralvovex.camera2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Video;
import android.util.Log;

import com.ralvovex.provider.CustomContentProvider;
import com.ralvovex.videocamillusionpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Vector;

public final class MediaUtils {

    /**
     * Returns a new bitmap holding the original fitted into width by height without distortion,
     * with video_overlay drawn on top as a centred square.
     */
    public static Bitmap scaleAndOverlay(Bitmap bitmapOriginal, Context context, int width, int height) {

        final float scaleX = ((float)width) / height;
        final float scaleY = ((float)bitmapOriginal.getWidth()) / bitmapOriginal.getHeight();

        // The smaller aspect ratio limits the fit. For a 200x100 box and a 400x400 image, 2.0 >
        // 1.0, so width becomes 400*100/400 = 100 and the result is 100x100.
        if(scaleX > scaleY) {
            width =  (int)(((float)bitmapOriginal.getWidth()) * height / bitmapOriginal.getHeight());
        } else {
            height = (int)(((float)bitmapOriginal.getHeight()) * width / bitmapOriginal.getWidth());
        }


        int newWidth = width;
        int newHeight = height;

        Bitmap.Config conf = Bitmap.Config.ARGB_8888;

        int imageWidth = bitmapOriginal.getWidth();
        int imageHeight = bitmapOriginal.getHeight();

        Rect src = new Rect(0, 0, imageWidth, imageHeight);
        Rect dst = new Rect(0, 0, newWidth, newHeight);
        Bitmap newBitmapSmall = Bitmap.createBitmap(newWidth, newHeight, conf);

        Canvas canvas = new Canvas(newBitmapSmall);

        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmapOriginal, src, dst, paint);

        Bitmap overlayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_overlay);

        int overlayWidth = overlayBitmap.getWidth();
        int overlayHeight = overlayBitmap.getHeight();
        Rect oldSrc = new Rect(0, 0, overlayWidth, overlayHeight);

        // The overlay side is half the new width and is used on both axes, so the overlay is
        // always square: a 100x100 output gives a square from 25,25 to 75,75.
        int newRatio = newWidth/2;

        int left = newWidth/2 - newRatio/2;
        int top = newHeight/2 - newRatio/2;
        int right = newWidth/2 + newRatio/2;
        int bottom = newHeight/2 + newRatio/2;
        Rect newSrc = new Rect(left, top, right, bottom);

        canvas.drawBitmap(overlayBitmap, oldSrc, newSrc, paint);

        return newBitmapSmall;

    }

    /**
     * Fills MediaStore video columns from the file on disk, with size in bytes and dates in epoch
     * milliseconds, inserts them into the app's provider and returns the Uri it gives back. A null
     * name is stored as "null".
     */
    public static Uri insertVideoEntry(Context context, String file_path, String name) {
    	
		ContentValues values = new ContentValues();

		values.put(Video.Media.DISPLAY_NAME, ""+name);
		values.put(Video.Media.TITLE, ""+name);
		values.put(Video.Media.MIME_TYPE, "video/mov");
		File file = new File(file_path);
		values.put(Video.Media.SIZE, file.length());

		long current_time = file.lastModified();
		values.put(Video.Media.DATE_ADDED, current_time);
		values.put(Video.Media.DATE_TAKEN, current_time);
		values.put(Video.Media.DATE_MODIFIED, current_time);
		values.put(Video.Media.DATA, file_path);

		Uri video = context.getContentResolver().insert(
				CustomContentProvider.CONTENT_URI,
				values);
		
		Log.i("vid", "saveVideoEntry "+video);
		return video;    
    	
    }
    
    /**
     * Returns the _ID of the first row whose DATA equals path ignoring case, or null when none
     * matches; an exception while reading ends the scan quietly.
     */
    public static String findVideoId(Context context, String path) {
    	String id = null;
    	Cursor c = context.getContentResolver().query(CustomContentProvider.CONTENT_URI, null, null, null, null);
    	Log.i("vid", "checkVideoInDB "+c.getCount());
    	try {
    		if(c.moveToFirst()) {
    			do{
    				String s = c.getString(c.getColumnIndexOrThrow(Video.Media.DATA));
    				if(s.equalsIgnoreCase(path)) {
    					id = c.getString(c.getColumnIndexOrThrow(Video.Media._ID));
    					// Jumping to the last row makes the following moveToNext fail, so the loop
    					// stops at the first match.
    					c.moveToLast();
    				}
    			} while(c.moveToNext());
    		}
    		
    	} catch(Exception e) {
    		
    	} finally { c.close(); }
    	
    	Log.i("vid", "CHECKED OK "+id);
    	return id;
    }
    
    /**
     * Deletes external video rows whose DATA ends in ".mov", matched case-sensitively, unlike
     * listMovVideos. Ids are collected and the cursor is closed before any delete, and ids read
     * before an error are still deleted.
     */
    public static void deleteMovVideos(Context context) {
    	
    	ContentResolver cr = context.getContentResolver();
		Vector<String> ids = new Vector<String>();
		Cursor c = cr.query(Video.Media.EXTERNAL_CONTENT_URI,		 
				new String[] {Video.Media.DATA, Video.Media._ID}, 
				null, null, null);
		
		try {
			if(c.moveToFirst()) {
				do {
					String s = c.getString(0);
					if(s.endsWith(".mov")) {
						Log.i("vid","found "+s);
						ids.add(c.getString(1));
					}
					
				} while ( c.moveToNext());
			}
			
		} catch(Exception e) {
			Log.i("vid","ERROR INSIDE CHECK");
		} finally {
			c.close();
		}
		
        for (int i=0;i<ids.size();i++) {
        	String id = ((String)ids.elementAt(i));
            context.getContentResolver().delete(Uri.withAppendedPath(Video.Media.EXTERNAL_CONTENT_URI, id), null, null);
            
        }
        
        Log.i("vid","DELETED "+ids.size());
        
        
    }
    
    
	/**
	 * Creates each missing folder between the external storage root and path. path must lie below
	 * that root, because the upward walk stops only there.
	 */
	public static void createFolders(String path) {
		Log.i("vid","createFolderStructure "+path);
		if (!isStorageMounted()) return;
		
		Vector<File> folders = new Vector<File>();
		File file = new File(path);
		// For root /sdcard and path /sdcard/a/b this collects /sdcard/a/b, then /sdcard/a.
		while(!file.getAbsolutePath().equalsIgnoreCase(getExternalStoragePath())) {
			folders.add(file);
			file = new File(file.getParent());			
		}
		
		// Going backwards creates outer folders first, since mkdir makes one level and fails when
		// the parent is missing.
		for(int i=folders.size()-1;i>=0;i--) {
			
			if(!new File(folders.get(i).getAbsolutePath()).exists() ){
				final String s = folders.get(i).getAbsolutePath();
	       		Log.i("vid","creating "+s);
	       		new File(s).mkdir();
	       		Log.i("vid","Creating folder... "+folders.get(i).getAbsolutePath());
			}
		}
	
	} 
	
	/**
	 * Writes a JPEG at quality 70, creating the file if needed; any exception is caught here and
	 * not passed on.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) {
		
		FileOutputStream fos = null;
		File file = new File(path);
		try {
			if(!file.exists()) file.createNewFile();
			if (file.canWrite()) fos = new FileOutputStream(file);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);

			fos.flush();
			fos.close();

		} catch(Exception e) {}
		
	}	

	public static boolean isStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
	}
	
	
    /**
     * In-place exchange sort that puts the largest lastModified first and returns the same array;
     * an empty array passes through untouched.
     */
    private static VideoFile[] sortByDateDesc(VideoFile[] array) {
    	if(array.length==1) return array;
    	for(int i=0;i<array.length;i++) {
    		for(int j=i+1;j<array.length;j++) {
    			if(array[i].lastModified < array[j].lastModified) {
    				VideoFile aux = array[i];
    				array[i] = array[j];
    				array[j] = aux;
    			}
    		}
    	}
    	return array;
    }
	
    /**
     * Addresses the row both by Uri and by an _ID selection, and returns the provider's count of
     * deleted rows.
     */
    public static int deleteVideoById(Context context, String id) {
    	ContentResolver cr = context.getContentResolver();
    	Uri url = Uri.withAppendedPath(CustomContentProvider.CONTENT_URI, id);	    	
    	Log.i("vid","A borrar "+url);	    	
    	return cr.delete(url, "_ID="+id, null);
    }
    
	public static String getExternalStoragePath() {
	    File path = Environment.getExternalStorageDirectory();
	    return (path != null) ? path.getAbsolutePath() : "/sdcard";
	    
	}
	  /**
	   * Deletes each direct entry and returns true whenever path is a directory, even if some
	   * deletes fail; non-empty subfolders remain, since File.delete fails on them. Returns false
	   * for a non-directory or on exception.
	   */
	  public static boolean clearDirectory(String path) {
	        try {
	            File dir = new File(path);
	            if (dir.isDirectory()) {
	                String[] children = dir.list();
	                for (int i = 0; i < children.length; i++) {
	                    new File(dir, children[i]).delete();
	                }
	                return true;
	            }
	        } catch (Exception e) {

	        }
	        return false;
	    }
	
	  
    /**
     * Lists entries whose lowercased name ends in ".mov", without searching subfolders; a missing
     * folder gives an empty array.
     */
    public static VideoFile[] listMovVideos(String mediaFolder) {
    	
    	Vector<File> files = new Vector<File>();
    	
    	Log.i("vid","Searching files in "+mediaFolder);
    	
		File f = new File(mediaFolder);
		if (f.exists()) {
			final File[] flist = f.listFiles();
			for (int j = 0; j < flist.length; j++) {
				
				try {
					
					final String filestr = flist[j].getName().toLowerCase();
	
					if (filestr.endsWith(".mov")) {
						files.add(flist[j]);
					}
					
				} catch (Exception e) {
				
					e.printStackTrace();
				}
			}
		}
		VideoFile[] albums = new VideoFile[files.size()];
		String sizeText = "";
		// A whole value prints without a decimal point, so 2048 bytes gives "2 KB".
		DecimalFormat df = new DecimalFormat("###.#");
		
		for(int i=0;i<albums.length;i++) {
			File file = (File)files.get(i);
			long size = ((File)files.get(i)).length();
			// Below 1 MiB sizes are shown in KB, below 1 GiB in MB, else in GB, with at most one
			// decimal. For example, 1536 bytes gives "1.5 KB".
			if(size < 1048576) sizeText = df.format(size/1024d)+" KB";
			else if(size < 1073741824) sizeText = df.format(size/(1024*1024d))+" MB";
			else sizeText = df.format(size/(1024*1024*1024d))+" GB";
			
			albums[i] = new VideoFile(file.getName(), sizeText, size, file.lastModified());

		}
		
		return sortByDateDesc(albums);

    } 
	  
	  
	  
	  /**
	   * Returns 32 lowercase hex digits of the MD5 of s's default-charset bytes, or s itself if
	   * MD5 is unavailable.
	   */
	  public static String md5(final String s) {
			final String MD5 = "MD5";
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest
						.getInstance(MD5);
				digest.update(s.getBytes());
				byte messageDigest[] = digest.digest();

				// Create Hex String
				StringBuilder hexString = new StringBuilder();
				for (int i = 0; i < messageDigest.length; i++) {
					// Masking turns each signed byte into 0 to 255, so -1 prints as "ff".
					hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
				}
				return hexString.toString();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return s;
		}
	  
	  
}
