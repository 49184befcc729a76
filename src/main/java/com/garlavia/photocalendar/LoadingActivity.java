/*
 * Scans the device's external image store on a background thread for photos added since the last
 * recorded run, and copies each readable EXIF capture time into that media row's taken date. The
 * worker posts a progress runnable to the UI thread after every row. Once the loop ends, it saves
 * the current time in shared preferences, so the next scan starts from there. When scanning ends,
 * even with no rows, a finisher runnable on the UI thread sends a media-scanner broadcast and
 * closes the screen.
 */
package com.garlavia.photocalendar;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoadingActivity extends Activity {
	/**
	 * Name of the preference file holding last_loaded_date; MainActivity declares the same string,
	 * so both refer to one file.
	 */
	public static final String SHARED_PREF = "SHARED_PREF";
	/**
	 * Row count of the current scan, written by the worker and passed to every progress update as
	 * the denominator.
	 */
	int totalCnt = 0;
	Cursor cursor=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.loading_activity);
	    
	    Log.i("MSG","onCreate");
	    
	    // A single worker thread runs the scan, so the UI thread only receives the posted progress
	    // and finish runnables; shutdown lets the scan finish and then ends the thread.
	    ExecutorService executorService = Executors.newFixedThreadPool(1);
        executorService.submit(new Collector(cursor));
        executorService.shutdown();
	}
	
	/**
	 * Runs on the UI thread via LoadingFinisher after the scan; it sends a media-scanner broadcast
	 * for the external video URI and then closes this activity.
	 */
	public void loadMainActivity() {    	
		sendBroadcast(new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, MediaStore.Video.Media.EXTERNAL_CONTENT_URI ));
		Log.i("MSG","loadMainActivity");
		finish();
	}    
	
    /**
     * Background scan task; UI work is handed back only through runOnUiThread.
     */
    class Collector implements Runnable {
    	Cursor ImageCursor = null;
    	int cnt = 0;
    	ArrayList<Item> items = new ArrayList<Item>();
    	/**
    	 * Parses EXIF's colon-separated date text in the device's default time zone.
    	 */
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
    	long lastLoadedDate;
    	
    	public Collector(Cursor c){    		
    		ImageCursor = c;
    	}
    	
        @Override
        public void run() {
        	SharedPreferences settings = getSharedPreferences(SHARED_PREF, Context.MODE_MULTI_PROCESS);
	    	// Zero when no scan has finished yet, which makes the selection below match every
	    	// image.
	    	long lastDate = settings.getLong("last_loaded_date", 0);
	    	
	    	Log.i("MSG","Collecting");
	    	String[] proj = { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DATE_TAKEN,
                    MediaStore.Images.Media.DATE_ADDED };
	    	Cursor imageCursor=null;
			// Only rows whose DATE_ADDED exceeds the stored value are fetched, oldest first, so
			// progress runs in insertion order.
			imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
                    MediaStore.Images.Media.DATE_ADDED + ">" + lastDate,   // selection
                    null, 
                    MediaStore.Images.Media.DATE_ADDED + " asc"
                    );
			
			totalCnt = imageCursor != null ? imageCursor.getCount() : 0;
			// When the query returns no rows, moveToFirst is false: nothing is updated, the stored
			// time stays unchanged, and the finisher still runs.
			if(imageCursor!=null && imageCursor.moveToFirst()){
				int thumbsIDCol = imageCursor.getColumnIndex( MediaStore.Images.Media._ID );
				int pathCol = imageCursor.getColumnIndex( MediaStore.Images.Media.DATA );
				int dateCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
				do{
					String thumbsID = imageCursor.getString(thumbsIDCol);
					String dateTaken = imageCursor.getString(dateCol);
					String filePath = imageCursor.getString(pathCol);
					
					long takenMillis = dateTaken != null ? Long.parseLong(dateTaken) : 0;
					if (takenMillis > 2000000000000L) {
					    takenMillis = takenMillis/1000;
					}
					
					ExifInterface exif = null;
					// A file that cannot be opened leaves exif null; the row is then counted for
					// progress but its taken date is kept.
					try {
						exif = new ExifInterface(filePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(exif!=null) {
						Date exifDate = collectExifDate(exif);
						if(exifDate!=null) {
							// Only a successfully parsed EXIF date overwrites DATE_TAKEN; a
							// missing or malformed tag leaves the row as it was.
							updateDateOfPhotoAsExif(exifDate, thumbsID);
						}
					}				 
					// Post-increment makes the first update show 0/total and the last show
					// total-1/total.
					runOnUiThread(new ProgressUpdater(cnt++, totalCnt));
				} while (imageCursor.moveToNext());
				imageCursor.deactivate();
				imageCursor.close();
				
				// Recorded only after every row is handled, in seconds like DATE_ADDED.
				lastLoadedDate = new Date().getTime() / 1000;
			    SharedPreferences.Editor editor = settings.edit();
			    editor.putLong("last_loaded_date", lastLoadedDate);
			    // commit writes synchronously on this worker thread before the finisher is posted.
			    editor.commit();
			}
			
			Log.i("Collector", "finish");
			// Posted regardless of row count, so the activity always closes once the worker
			// returns normally.
			runOnUiThread(new LoadingFinisher());
        }
        
        private void updateItems() {
        	Log.i("updateItems", "...");
            for(Item item:items) {
            	ExifInterface exif = null;
    			try {
    				Log.i("updateItems", ""+cnt);
    				exif = new ExifInterface(item.path);
    			} catch (IOException e) {
    				e.printStackTrace();
    			}    			
    			if(exif!=null) {
    		        Date exifDate = collectExifDate(exif);		        
    				if(exifDate!=null)
    					updateDateOfPhotoAsExif(exifDate, item.id);
    			}
        	}
            Log.i("updateItems", "finish");
        }
        
        /**
         * Reads TAG_DATETIME and returns null when the tag is absent or any exception occurs while
         * parsing; callers treat null as no change.
         */
        private Date collectExifDate(ExifInterface exif) {
        	Log.i("collectExifDate",exif.toString());
        	String dateStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
        	Date date=null;
        	
        	if(dateStr!=null){
        		try {
					date = sdf.parse(dateStr);
				} catch (ParseException e) {
					Log.e("collectExifDate","parse exception", e);
					e.printStackTrace();
				} catch (Exception e) {
					Log.e("collectExifDate","parse exception", e);
				}
        	}
			return date;
        }
        /**
         * Writes the date as milliseconds into DATE_TAKEN of the single row whose _id equals
         * mediaId.
         */
        private void updateDateOfPhotoAsExif(Date date, String mediaId) {
        	long dateLong = date.getTime();
        	ContentValues values = new ContentValues(1);
        	values.put(MediaStore.Images.Media.DATE_TAKEN, dateLong);
            ContentResolver contentResolver = getContentResolver();
            Uri base = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            contentResolver.update(base, values, "_id=" + mediaId, null); 
        }
    }
    /**
     * Value holder pairing a media row id with its file path and a time value.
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
     * Runs on the UI thread to show progress as curr/total text and as a bar percentage. Example:
     * curr 3 of total 12 gives 3*100/12 = 25 in integer division. It is only posted inside the row
     * loop, so total is at least one.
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
    		TextView pv = (TextView) findViewById(R.id.progress_text);
    		pv.setText(""+curr+"/"+total);
    		ProgressBar pb = (ProgressBar) findViewById(R.id.progress_bar);
    		pb.setProgress(curr*100/total);
    	}
    }
    
    /**
     * Posted to the UI thread at the end of Collector.run to hand off to loadMainActivity.
     */
    class LoadingFinisher implements Runnable {
		@Override
		public void run() {
			Log.i("LoadingFinisher","Run");
			loadMainActivity();
		}
    }
}
