/*
 * Drives an in-place loading overlay while a worker thread corrects the taken dates of photos in
 * the external image store. Constructing the controller immediately shows the overlay and starts
 * the worker. The worker posts percentage updates and, at the end, a finisher runnable back to the
 * owning activity's UI thread; that finisher hides the overlay and clears the loading flag. Each
 * candidate row gets its DATE_TAKEN set from EXIF, GPS stamp first and then DateTime, and its
 * DATE_MODIFIED set to the current time in seconds. After rows are processed, the tabs are flagged
 * to reload through MainActivity.needReloading.
 */
package com.garlavia.photocalendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadingController {
	/**
	 * True from startLoading until finishedLoading runs on the UI thread; MainActivity checks it
	 * to avoid starting a second scan.
	 */
	private boolean loading = false;
	LinearLayout msgBox;
	TextView msgView;
	Activity mContext;
	AlphaAnimation fadeIn;
	AlphaAnimation fadeOut;
	
	public LoadingController(LinearLayout mBox, Activity context) {
		msgBox = mBox;
		msgView = (TextView) mBox.findViewById(R.id.loading_text);
		mContext = context;
		
		// Both fades last 300 ms, and the same instances are reused for every show and hide.
		fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setDuration(300);
		fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setDuration(300);
	    
	    // Loading starts as a side effect of construction, so creating a controller is what begins
	    // a scan.
	    startLoading();
	}
	
	private void startLoading() {
	    loading = true;
	    
	    // Raised above its siblings so the overlay is drawn over the tab content.
	    msgBox.getParent().bringChildToFront(msgBox);
	    
	    String msg = mContext.getString(R.string.loading_title);
		msgView.setText(msg);
	    msgBox.setAnimation(fadeIn);
	    msgBox.startAnimation(fadeIn);
	    msgBox.setVisibility(View.VISIBLE);
	    
	    // Each scan gets its own single-thread executor, shut down once the scan ends; the overlay
	    // text is changed only on the UI thread, through runOnUiThread.
	    ExecutorService executorService = Executors.newFixedThreadPool(1);
	    executorService.submit(new Collector());
	    executorService.shutdown();
	}
	/**
	 * Called only from LoadingFinisher on the UI thread; it sets the completion text, starts the
	 * fade-out, hides the box and then allows a new scan.
	 */
	private void finishedLoading() {
	    String msg = mContext.getString(R.string.loading_comp);
		msgView.setText(msg);
	    msgBox.setAnimation(fadeOut);
	    msgBox.startAnimation(fadeOut);
	    
		msgBox.setVisibility(View.GONE);
		loading = false;
	}
	
	public boolean isLoading() {
		return loading;
	}
	
	class Collector implements Runnable {
		long lastLoadedDate;
		ArrayList<Item> items = new ArrayList<Item>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		
		public Collector() {
		}
		
		@Override
		public void run() {
			String[] proj0 = { MediaStore.Images.Media.DATA };
			// The count of all images is the base for progress, so percentages cover the whole
			// library, not only the rows that need work.
			Cursor allImageCursor = mContext.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj0, null, null, null);
			int totalCnt = allImageCursor != null ? allImageCursor.getCount() : 0;
			SharedPreferences settings = mContext.getSharedPreferences(MainActivity.SHARED_PREF, Context.MODE_MULTI_PROCESS);
			settings.getLong("last_loaded_date", 0);
			
			// Dates stored in milliseconds are read back as seconds
			String[] proj = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
					"case when length(datetaken)>13 then datetaken/1000 else datetaken end as datetaken",
					"case when length(date_added)>13 then date_added/1000 else date_added end as date_added",
					MediaStore.Images.Media.DATE_MODIFIED };
			// Only photos whose taken date was never corrected yet. The cursor is closed below, so the
			// activity does not manage it.
			Cursor imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
					"datetaken= (date_modified * 1000)",
					null,
					MediaStore.Images.Media.DATE_ADDED + " asc");
			// Progress starts at the number of rows already handled. Example: 500 images with 20
			// candidates start at 480, so the first update shows (480+1)/500 = 96%.
			int cnt = imageCursor != null ? totalCnt - imageCursor.getCount() : 0;
			Log.i("MSG", "Collecting " + totalCnt);
			// An empty candidate set skips the loop, the stored time and the reload flags, but the
			// finisher below still hides the overlay.
			if(imageCursor!=null && imageCursor.moveToFirst()){
				int thumbsIDCol = imageCursor.getColumnIndex(MediaStore.Images.Media._ID);
				int pathCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
				int dateCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				int addedCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				int modiCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED);
				do {
					String thumbsID = imageCursor.getString(thumbsIDCol);
					String dateTaken = imageCursor.getString(dateCol);
					String filePath = imageCursor.getString(pathCol);
					String dateAdded = imageCursor.getString(addedCol);
					String dateModi = imageCursor.getString(modiCol);
					Log.i("DATES", "taken " + dateTaken + " added " + dateAdded + " modi " + dateModi);
					
					ExifInterface exif = null;
					// A file ExifInterface cannot open leaves exif null, and the row gets no
					// update at all, so it still matches the selection on the next scan.
					try {
						exif = new ExifInterface(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					long date_origin = Long.parseLong(dateTaken);
					if(exif!=null) {
						Date exifDate = collectExifDate(exif);
						if(exifDate!=null) {
							long date_exif = exifDate.getTime();
							// Both values are brought to seconds for the log below when above the
							// threshold. Example: 1234567890123 becomes 1234567890.
							if(date_exif > 1000000000000L) {
								date_exif /= 1000;
							}
							if(date_origin > 1000000000000L) {
								date_origin /= 1000;
							}
							// Whether or not the dates differ, the row gets the EXIF date in
							// milliseconds and DATE_MODIFIED set to now in seconds; that normally
							// breaks the datetaken = date_modified*1000 equality, so the row drops
							// out of the next scan.
							updateDateOfPhotoAsExif(exifDate, thumbsID);
							Log.i("DATES", "date_exif " + date_exif + " date_origin " + date_origin);
						} else {
							// Without a usable EXIF date the stored taken value is passed back,
							// and the row is still marked as handled through DATE_MODIFIED.
							updateDateOfPhotoAsExif(new Date(date_origin), thumbsID);
						}
					}
					// cnt is passed before incrementing and ProgressUpdater adds one, so the last
					// row reports 100%.
					mContext.runOnUiThread(new ProgressUpdater(cnt++, totalCnt));
				} while (imageCursor.moveToNext());
				imageCursor.deactivate();
				imageCursor.close();
				
				lastLoadedDate = new Date().getTime();
				// The current time is converted to seconds before it is saved.
				lastLoadedDate = lastLoadedDate > 1000000000000L ? lastLoadedDate / 1000 : lastLoadedDate;
				Log.i("lastLoadedDate", "lastLoadedDate :" + lastLoadedDate);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("last_loaded_date", lastLoadedDate);
				editor.commit();
				// Raises the three static reload flags so each view reloads once on its next
				// check.
				MainActivity.needReloading();
			}
			
			Log.i("Collector", "finish");
			// Posted even when no rows were found, so the overlay always closes once run returns
			// normally.
			mContext.runOnUiThread(new LoadingFinisher());
		}
		
		/**
		 * When both GPS tags exist, a failed GPS parse returns null without falling back to
		 * DateTime; otherwise DateTime is parsed in the default zone, and any parse failure also
		 * yields null.
		 */
		private Date collectExifDate(ExifInterface exif) {
			String utcDate = exif.getAttribute("GPSDateStamp");
			String utcTime = exif.getAttribute("GPSTimeStamp");
			Date date = null;
			
			// GPS stamps are in UTC and preferred over the local camera time
			if(utcDate!=null && utcTime!=null) {
				// HH reads the 24-hour GPS time, and the UTC zone makes the resulting instant
				// independent of the device zone.
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
				simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
				try {
					date = simpleDateFormat.parse(utcDate + " " + utcTime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
				if(dateStr!=null){
					try {
						date = sdf.parse(dateStr);
					} catch (ParseException e) {
						Log.e("collectExifDate","parse exception", e);
						e.printStackTrace();
					} catch (Exception e) {
					}
				}
			}
			return date;
		}
		
		/**
		 * Always sets DATE_MODIFIED to now in seconds; DATE_TAKEN is written only when the date is
		 * non-null and its time is not zero, otherwise the stored taken value is left as it is.
		 */
		private void updateDateOfPhotoAsExif(Date date, String mediaId) {
			long dateMod = new Date().getTime();
			long time;
			if(date != null) {
				time = date.getTime();
			} else {
				time = 0;
			}
			if(dateMod > 1000000000000L) {
				dateMod /= 1000;
			}
			ContentValues values = new ContentValues(2);
			if(time != 0) {
				values.put(MediaStore.Images.Media.DATE_TAKEN, time);
			}
			values.put(MediaStore.Images.Media.DATE_MODIFIED, dateMod);
			ContentResolver contentResolver = mContext.getContentResolver();
			Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Targets the one row whose _id equals mediaId; the returned row count is not checked.
			contentResolver.update(base, values, "_id=" + mediaId, null);
		}
	}
	
	/**
	 * Value holder for a media row id, its path and a time value.
	 */
	class Item {
		String id;
		String path;
		long milli;
		public Item(String id_, String path_, long milli_){
			id = id_;
			path = path_;
			milli = milli_;
		}
	}
	
	/**
	 * Posted by the worker so that finishedLoading runs on the UI thread.
	 */
	class LoadingFinisher implements Runnable {
		@Override
		public void run() {
			finishedLoading();
		}
	}
	
	/**
	 * Shows the loading title plus a percentage. Example: curr 4 of total 10 gives (4+1)/10*100 =
	 * 50%. Total counts all images, which is at least the number of candidate rows, so it is never
	 * zero here.
	 */
	class ProgressUpdater implements Runnable {
		int curr;
		int total;
		public ProgressUpdater(int c, int t) {
			curr = c;
			total = t;
		}
		
		@Override
		public void run() {
			String msg = mContext.getString(R.string.loading_title);
			int per = (int) ((curr + 1.0f) / total * 100.0f);
			msgView.setText(msg + " " + per + "%");
		}
	}
}
