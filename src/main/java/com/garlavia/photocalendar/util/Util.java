/*
 * Static helpers convert sizes between pixels and density-independent units, delete images from
 * the external MediaStore image table and from storage, and produce a photo's display date.
 * getExifDateString looks up a photo's file path and DATE_TAKEN by id. It first asks
 * getDateFromExif for a date read from the file, and if there is none it formats DATE_TAKEN
 * instead. Both routes use the detail_photo_date_format string resource, so callers get one text
 * format.
 */
package com.garlavia.photocalendar.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import com.garlavia.photocalendar.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Util {
	private static final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	
	// px 값을 dp 값으로 변환을 해준다.
	public static int dpFromPx(int px, Activity ac) {

		DisplayMetrics metrics = new DisplayMetrics();
		ac.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		float logicalDensity=metrics.density;
		// The physical size is divided by the display density, e.g. 300 px at density 2.0 rounds
		// to 150.
		int dp = Math.round(px/logicalDensity);
		return dp;
	}
	
	 public static int DPFromPixel(int pixel, Context c) {
         float scale = c.getResources().getDisplayMetrics().density;
         // The pixel count is scaled relative to a 1.5 density baseline, e.g. 300 at density 3.0
         // gives (300/1.5)*3 = 600, truncated toward zero.
         return (int) ((pixel/DEFAULT_HDIP_DENSITY_SCALE) * scale);
	 }
	 
	public static int PixelFromDP(int DP, Context c) {
        float scale = c.getResources().getDisplayMetrics().density;
        // This undoes DPFromPixel's scaling, e.g. 600 at density 3.0 gives (600/3)*1.5 = 300.
        return (int) ( (DP/scale) * DEFAULT_HDIP_DENSITY_SCALE);
	}
	
	public static boolean deletePhotobyId(String imgId, Activity c)
    {
            Uri imageUri=Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI+"/"+imgId);
            String[] proj= { MediaStore.Images.Media.DATA};
            // A managed query leaves the cursor's lifecycle to the activity, so it is not closed
            // here.
            Cursor actualimagecursor = c.managedQuery(imageUri,proj,null,null,null);
            int actual_image_column_index=actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // With no row for the id there is no file to delete, and nothing is removed.
            if(!actualimagecursor.moveToFirst()) return false;
            String img_path = actualimagecursor.getString(actual_image_column_index);
            Log.e("PhotoDelete","file path "+img_path);
            File file = new File(img_path);
            boolean success;
            try {
                success = file.delete();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // The media-store row is removed even when the file delete failed, and the return
            // value reflects only the file deletion. parseInt throws for a non-numeric id.
            Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Integer.parseInt(imgId));
            c.getContentResolver().delete(uri, null, null);
            return success;
    }
	
	public static void RemoveAllForPaths(String[] paths, Context context) {

	    // The Audio constants name the same shared media columns as the image table, so they work
	    // in this image query.
	    String[] FIELDS = new String[]{
	            MediaStore.Audio.Media._ID,
	            MediaStore.Audio.Media.DATA,
	            MediaStore.Audio.Media.TITLE
	    };

	    if (paths == null || paths.length == 0) {
	        return;
	    }

	    String select = "";
	    // One placeholder is added per path, so two paths give "_data=? OR _data=?", with the
	    // paths bound as the arguments.
	    for (String s : paths) {
	        if (!select.equals("")) {
	            select += " OR ";
	        }
	        select += MediaStore.Audio.Media.DATA + "=?";
	    }


	    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    Cursor ca = context.getContentResolver().query(uri, FIELDS, select, paths, null);

	    // On an empty result the cursor is after the last row at once, and the loop deletes
	    // nothing.
	    ca.moveToFirst();
	    for (;!ca.isAfterLast();ca.moveToNext()) {
	        int id = ca.getInt(ca.getColumnIndex(MediaStore.Audio.Media._ID));

	        Uri uri2 = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            context.getContentResolver().delete(uri2, null, null);
	    }

	    ca.close();
	}
	
	public static void removePhotoAtMediaStore(String id, Context context) {
	    ContentResolver cr = context.getContentResolver();
	    Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	    // Only the media-store row is deleted here, with no file deletion.
	    cr.delete(uri, "_id=?", new String[] { id });
	}
	
	public static String getExifDateString(int index, String id, Activity mContext) {

		String imageDataPath = null;
		String dateMilli = null;

		String[] proj = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_TAKEN };
		// The cursor is closed below, so the activity does not manage it.
		Cursor imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
				"_ID=?", new String[] { id }, null);
		
		// If there is no matching row, both imageDataPath and dateMilli stay null, and null is
		// returned.
		if (imageCursor != null && imageCursor.moveToFirst()) {
			if (imageCursor.getCount() > 0) {
				final int imgData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				final int dateCol = imageCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN);
				
				imageDataPath = imageCursor.getString(imgData);
				dateMilli = imageCursor.getString(dateCol);
			}
		}
		imageCursor.close();
		
		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imageDataPath);
		} catch (Exception e) {
			Log.d("Exif", "Not avaliable");
		}

		// A date read from the file's EXIF tags takes priority over the media-store value.
		String exifDate = exif != null ? getDateFromExif(exif, mContext) : null;

		// 만약 exifDate 가 없다면 dateMilli 로부터 날자를 계산한다.
				if (exifDate == null && dateMilli != null) {

					String dateFormat = (String) mContext.getText(R.string.detail_photo_date_format);
					SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);

					long takenMillis = Long.parseLong(dateMilli);
					// Values above 10^13 are divided by 1000, e.g. 15000000000000 becomes
					// 15000000000, before being used as epoch milliseconds.
					if (takenMillis > 10000000000000L) {
						takenMillis = takenMillis / 1000;
					}
					Date resultdate = new Date(takenMillis);

					exifDate = sdf.format(resultdate);
				}
		
		return exifDate;
	}
	
	public static String getDateFromExif(ExifInterface exif, Context c) {
		Date date=null;
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat(c.getString(R.string.detail_photo_date_format));
		String utcDate=exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);
		String utcTime=exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
		// GPS date and time are used only when both are present, and they are read as UTC.
		if ((utcDate!=null) && (utcTime!=null)) {
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			try {
				date=simpleDateFormat.parse(utcDate+" "+utcTime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		} else { // use the standard time
			String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (dateStr != null) {
				
				try {
					// A tag that does not match the format leaves date null, so the method returns
					// null.
					date = simpleDateFormat.parse(dateStr);
				} catch (ParseException e) {
					Log.e("collectExifDate" , "parse exception", e);
					e.printStackTrace();
				} catch (Exception e){
					
				}

			}
		}
		
		// The parsed date is re-formatted with the same format, and in the GPS branch that uses
		// the UTC zone set above.
		return date != null ? simpleDateFormat.format(date) : null;
	}

	/**
	 * This returns the raw attribute text for the given tag.
	 */
	private String getTagString(String tag, ExifInterface exif) {
		return (exif.getAttribute(tag));
	}
}
