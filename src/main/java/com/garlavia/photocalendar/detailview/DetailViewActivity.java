/*
 * Lists device photos as date sections of four thumbnails. The "bucketID" or "month" extra can
 * narrow the list to one bucket or one month. startCollecting runs a thumbnailInfoCollector off
 * the UI thread; it queries MediaStore, derives a yyyyMMdd date for each id, and posts a
 * GalleryLoader. GalleryLoader builds a DetailBitmapPreLoader, binds or refreshes the adapter and
 * stores the cursor. That stored cursor is passed to the next collection to be requeried.
 * Collection runs again when the media scanner finishes or, after returning from the photo viewer,
 * when MainActivity reports a reload is needed. onDestroy shuts the preloader's pool and closes
 * the cursor.
 */
package com.garlavia.photocalendar.detailview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdView;
import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.google.ads.AdRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailViewActivity extends Activity {
	ListView list;
	DetailViewAdapter adapter;
	Activity mContext;
	ArrayList<String> thumbIDs;
	ArrayList<String> thumbDates;
	/**
	 * When both extras are set, bucketID wins; with neither set, every external image is listed.
	 */
	String sBucketID = null;
	String monthKey = null;
	/**
	 * Request code used when DetailViewAdapter opens the photo viewer.
	 */
	public static int DETAILVIEW_REQUEST_DELETED_PHOTO = 1;
	boolean hasDataSetChanged = false;
	Cursor cursor = null;
	
	private boolean onFront = false;
	private boolean hasUpdated = false;
	
	DetailBitmapPreLoader preLoader;
	
	AdView caulyView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_view);
		mContext = this;
		
		list=(ListView)findViewById(R.id.list);
		list.setDivider(null);
		list.setDividerHeight(0);
		Intent intent = getIntent();
		sBucketID = intent.getStringExtra("bucketID");
		monthKey = intent.getStringExtra("month");
		String title = intent.getStringExtra("title");
		
		if(title != null)
		{
			TextView titleView = (TextView) findViewById(R.id.detailView_title);
			// Truncate the title with "..." once it gets wider than 320px
			for(int i=0; i<title.length(); i++)
			{
				titleView.setText(title.substring(0, i+1));
				float len = titleView.getPaint().measureText(title.substring(0, i+1), 0, title.substring(0, i+1).length() );
				if(len > 320)
				{
					// substring(0, i) drops the character that pushed the width past 320; if the
					// very first character already does, the title becomes just "...".
					titleView.setText(title.substring(0, i)+"...");
					break;
				}
			}
		}
		startCollecting();
		this.requestAD();
		// Scanner broadcasts carry a file: URI, and a filter without that data scheme would not
		// match them.
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addDataScheme("file");
		registerReceiver(mReceiver, filter);
	}
	
	private void startCollecting()
	{
		// Each call makes its own cached pool, which runs this one collector.
		ExecutorService executorService = Executors.newCachedThreadPool();
		// Passes null on the first run; later runs pass the cursor GalleryLoader stored, and the
		// collector requeries it.
		executorService.submit(new thumbnailInfoCollector(cursor));
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		Log.i("DetailView", "onStop");
		
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("DetailView", "onResume");
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(mReceiver);
		// shutdown stops new submissions, but loads already queued still run.
		if( preLoader != null )
			preLoader.executorService.shutdown();
		if( cursor != null )
		{
			cursor.close();
		}
	}
	
	
	
	class thumbnailInfoCollector implements Runnable
	{
		ArrayList<String> ids = new ArrayList<String>();
		ArrayList<String> dates = new ArrayList<String>();
		Cursor imageCursor = null;
		
		public thumbnailInfoCollector(Cursor c)
		{
			imageCursor = c;
		}
		
		@Override
		public void run() 
		{
			// The case expressions divide timestamps longer than 13 digits by 1000, so a 16-digit
			// value becomes 13 digits; datet is the alias later used for sorting and filtering.
			String[] proj = {
		    		"bucket_id", 
		    		"_id", 
		    		"_data",
		    		"case when length(datetaken)>13 then datetaken/1000 else datetaken end as datet",
		    		"case when length(date_added)>13 then date_added/1000 else date_added end as date_added"
	    	};
		    
		    if( imageCursor != null )
		    {
		    	// Reruns the cursor's original query, so the bucket or month filter stays the
		    	// same.
		    	imageCursor.requery();
		    }
		    else
		    {
		    	if(sBucketID == null && monthKey == null)
			    	imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, "datet");
			    else if(sBucketID != null)
			    {
			    	String[] pred = { sBucketID };
			    	imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
			    									MediaStore.Images.Media.BUCKET_ID+" like ? ", pred, "datet");
			    	
			    }
			    else if(monthKey != null)
			    {
			    	// monthKey is yyyyMM; curDate is the first instant of that month in the
			    	// default time zone.
			    	SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
			    	Date curDate = null;
			    	try {
						curDate = sf.parse(monthKey);
					} catch (ParseException e) {
						e.printStackTrace();
					}
			    	// Date normalises month overflow: for month index 11, 11+1=12 becomes month 0
			    	// of the next year.
			    	Date dateEnd = new Date(curDate.getYear(), curDate.getMonth()+1, 1);
			    	// The range is in milliseconds, matching datet; this branch sorts newest
			    	// first, while the others sort oldest first.
			    	imageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj,
			    									"datet >= " + curDate.getTime() + " and datet < "+ dateEnd.getTime(), 
			    									null, "datet desc ");
			    	
			    	Log.d("DetailView", "monthKey " + monthKey + " " + curDate.getTime() +" "+dateEnd.getTime() );
			    }
		    }
		    		
		    // With no matching rows the activity closes itself.
		    if(imageCursor==null || !imageCursor.moveToFirst() )	// has no photos
		    {
		    	Log.d("DetailView", "Cursor null");
		    	finish();
		    }
		    	
		    else
		    {
		        int thumbsIDCol = imageCursor.getColumnIndex( MediaStore.Images.Media._ID );
		        int thumbsDateTakenCol= imageCursor.getColumnIndex("datet");
		        int thumbsDateAddedCol = imageCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
		        int realPathCol = imageCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
		        int num = 0;
		        do{
		          String thumbsID = imageCursor.getString(thumbsIDCol);
		          String dateTaken = imageCursor.getString(thumbsDateTakenCol);
		          String dateAdded = imageCursor.getString(thumbsDateAddedCol);
		          imageCursor.getString(realPathCol);
		          ExifInterface exif = null;
		          String exifDate = null;
		          
		          if(exif!=null)
		          {
		        	exifDate = getDateFromExif(exif );
		          }
		          
		          num++;
		          // Rows without an id add neither an id nor a date, so the two lists stay aligned
		          // by index.
		          if(thumbsID != null){
		        	  ids.add(thumbsID);
		        	  SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		        	  if(exifDate != null) //1 setting the date from EXIF 
		        	  {
		        		  dates.add(exifDate);
		        	  }
		        	  else		//2 setting date from date_taken 
		        	  {
		        		  // date_added is in seconds and becomes milliseconds: "1000" turns into
		        		  // "1000000".
		        		  if(dateTaken == null)		//3 if date taken is null then date_added, in seconds
		        			  dateTaken=String.valueOf(Long.parseLong(dateAdded) * 1000);
		        		  long takenMillis = Long.parseLong(dateTaken);
		        		  Date resultdate = new Date(takenMillis);
		        		  
		        		  // Formatted in the default time zone as yyyyMMdd, the key
		        		  // DetailBitmapPreLoader groups by.
		        		  dates.add(sdf.format(resultdate));
		        	  }
		          }

		          }while(imageCursor.moveToNext());
		        
		        String numStr = Integer.toString(num);
		        Log.d("TotalThumbCount", numStr);
		        // Frees the cursor's data until the next requery.
		        imageCursor.deactivate();
		        
		        // GalleryLoader changes views, so it runs on the UI thread.
		        runOnUiThread(new GalleryLoader(ids, dates, imageCursor));
		    }
		}
		
		private String getDateFromExif(ExifInterface exif )
		{
			// EXIF DateTime has the form "yyyy:MM:dd HH:mm:ss"; the first ten characters without
			// colons give yyyyMMdd.
			String date = this.getTagString("DateTime", exif );
			String newDate = date.substring(0, 10).replace(":", "");
			Log.d("DateExif", newDate);
			return newDate;
		}

		private String getTagString(String tag, ExifInterface exif) 
		{
			return( exif.getAttribute(tag) );
		}
	}
	
	
	

	/**
	 * A scan start hides the list behind the progress view; a scan finish triggers a new
	 * collection.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() 
	{
	    @Override
	    public void onReceive(Context context, Intent intent) 
	    {
	    	Log.i("onReciever", intent.getAction());
	        if(intent.getAction().equals(
	                Intent.ACTION_MEDIA_SCANNER_STARTED))
	        {
	        	list.setVisibility(View.INVISIBLE);
	        	findViewById(R.id.progressView).setVisibility(View.VISIBLE);
	        } 
	        else if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED))
	        {
	        	Log.i("DetailView", "ACTION_MEDIA_SCANNER_FINISHED");
	        	try 
	        	{
	        		// Waits one second here, and the handler below waits one more, so collection
	        		// starts about two seconds after the broadcast.
	        		Thread.sleep(1000);
				} 
	        	catch (InterruptedException e) {
					e.printStackTrace();
				}
	        	
	        	// Created on the thread handling the broadcast, so startCollecting runs on that
	        	// thread's looper.
	        	Handler myHandler = new Handler()
	        	{
	        		@Override
	        		public void handleMessage(Message msg)
	        		{
	        			DetailViewActivity.this.startCollecting();
	        		}
	        	};
	        	myHandler.sendEmptyMessageDelayed(0, 1000);
	        }
	    }
	};
	
	/**
	 * Receives the ListView in msg.obj, sends it a click accessibility event and scrolls it by 300
	 * pixels.
	 */
	class ListNudger extends Handler
	{
		@Override
		public void handleMessage(Message msg)
		{
			ListView o = (ListView) msg.obj;
			o.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
			
			o.smoothScrollBy(0, 300);
		}
	}
	
	
	/**
	 * Runs on the UI thread with the id and date lists from one collection and the cursor they
	 * came from.
	 */
	class GalleryLoader implements Runnable
	{
		ArrayList<String> ids;
		ArrayList<String> dates;
		Cursor cs;
		
		public GalleryLoader(ArrayList<String> id, ArrayList<String> date, Cursor c)
		{
			ids = id;
			dates = date;
			cs = c;
		}
		
		@Override
		public void run() 
		{
			// A new preloader queues loads for every thumbnail again each time this runs; the
			// previous one's pool ends once its queued loads are done.
			if(preLoader != null)
				preLoader.executorService.shutdown();
			preLoader = new DetailBitmapPreLoader(mContext, ids, dates);
    		// Reusing the adapter keeps the ListView's existing adapter; only its lists are
    		// swapped before notifying.
    		if(adapter!=null)
    		{
    			adapter.data = preLoader.getResultData();
	    		adapter.orderedData = preLoader.getAllData();
	    		adapter.notifyDataSetChanged();
	    		
	    		Log.i("notifyDataSetChanged", "notifyDataSetChanged");
    		}
    		else
    		{
	    		adapter = new DetailViewAdapter( mContext, preLoader.getResultData(), preLoader.getAllData() );
	    		list.setAdapter( adapter );
    		}
    		    		
    		// The list fades in over 700 ms as the progress view is removed.
    		AlphaAnimation fadein = new AlphaAnimation(0.0f, 1.0f);
			fadein.setDuration(700);
			
			list.setAnimation(fadein);
			findViewById(R.id.progressView).setVisibility(View.GONE);
			list.startAnimation(fadein);
			list.setVisibility(View.VISIBLE);
			list.scrollTo(0, 3);
			list.smoothScrollBy(1, 300);
			// Posts a ListNudger carrying the list, to run one second after this load.
			Handler myHandler = new ListNudger();
			Message m = new Message();
			m.obj = list;
			myHandler.sendMessageDelayed(m, 1000);
			// Kept for the next requery and for closing in onDestroy.
			cursor = cs;
		}
	}
	

	/**
	 * Starts a new collection on any message it receives.
	 */
	class Update extends Handler
	{
		@Override
	    public void handleMessage(Message msg) 
	    {  
			DetailViewActivity.this.startCollecting();
	    }  
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads only when MainActivity.isNecessaryReloadingDetail() is true; requestCode and
		// resultCode are not checked.
		if( MainActivity.isNecessaryReloadingDetail() )
			startCollecting();
	}

	/**
	 * A Korean-language locale ("kor") gets an ad view built in code and added once to the bottom
	 * of adlayout; any other locale loads the adView from the layout.
	 */
	public void requestAD() 
	{
		String lang = Locale.getDefault().getISO3Language();
		Log.i("User Locale", lang);
		if(lang.equals("kor"))	//  Caully Ad
		{
			if( caulyView==null )
			{
				AdInfo info = new AdInfo();
				info.initData("YOUR_CAULY_APP_CODE", "cpc", "all", "all", "off", "left_slide", "no", 30, true);
				caulyView = new AdView(this);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
				caulyView.setVisibility(View.VISIBLE);
				caulyView.setLayoutParams(params);
				((FrameLayout) findViewById(R.id.adlayout)).addView( caulyView );
			}
		}
		else				// Admob AD
		{
			com.google.ads.AdView adView = (com.google.ads.AdView) findViewById(R.id.adView);
			adView.setVisibility(View.VISIBLE);
	    	AdRequest re = new AdRequest();
	    	// Only the emulator gets test ads.
	    	re.addTestDevice(AdRequest.TEST_EMULATOR);
	    	adView.loadAd(re);
		}
		
	}

}
