/*
 * Shows one month of the photo calendar: a navigation bar, a day grid drawn by CalendarBody and a
 * footer for the photos of the picked day. Every month change and every resume goes through
 * initDates, which rebuilds the grid. Building the grid calls back requestThumbnails. That method
 * queries the device's image store for the grid's date range and hands the grouped result to the
 * grid and to dateInfo. Picking a cell calls onSelected, which looks the day up in dateInfo and
 * fills the footer. curMonth is shared with the grid, which resets its day to the first.
 */
package com.garlavia.photocalendar.calendar;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.garlavia.photocalendar.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class CalendarActivity extends Activity implements CalendarBody.CalendarActivityDelegate, View.OnClickListener, CalendarBody.OnItemSelectedListener{
		
	CalendarBody calBody;
	CalendarNav calNav;
	CalendarFooter footer;
	/**
	 * Photos of the shown grid grouped by day key, from the last thumbnail query that found rows;
	 * it stays null until such a query succeeds, and until then onSelected ignores picks.
	 */
	Map<String,ArrayList<Thumbnail>> dateInfo;
	/**
	 * The month on display; CalendarBody.init sets its day to the first in place, so nextMonth and
	 * prevMonth step from day one and a short month cannot roll the date over.
	 */
	Date curMonth;
	Date today;
	CalendarActivity self;
	/**
	 * Holds a date picked in the shown month so initDates can restore it once after a rebuild; it
	 * is cleared straight after use and when the month changes.
	 */
	String selectedDate;
	LinearLayout calBodyHolder;
	
	AlphaAnimation fadeIn;
	AlphaAnimation fadeOut;
	
	/**
	 * Cursor from the last thumbnail query, kept so onDestroy can close it.
	 */
	Cursor cursor = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_layout);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		
		self = this;
		Calendar cal = Calendar.getInstance();
		curMonth = cal.getTime();
		today = cal.getTime();
		
		// nav
		calNav = (CalendarNav) findViewById(R.id.calendar_nav);
		calNav.initView();
		calNav.leftButton.setOnClickListener(this);
		calNav.rightButton.setOnClickListener(this);
		calNav.title.setOnClickListener(this);
		
		// calendar title
		int cellsize = (int) Math.round(width/7.0);
		
		findViewById(R.id.sun).getLayoutParams().width = cellsize-1;
		findViewById(R.id.mon).getLayoutParams().width = cellsize;
		findViewById(R.id.tue).getLayoutParams().width = cellsize;
		findViewById(R.id.wed).getLayoutParams().width = cellsize;
		findViewById(R.id.thu).getLayoutParams().width = cellsize;
		findViewById(R.id.fri).getLayoutParams().width = cellsize;
		findViewById(R.id.sat).getLayoutParams().width = cellsize-2;
		
		// calendar body
		calBodyHolder = (LinearLayout) findViewById(R.id.calendar_body);
		calBody = new CalendarBody(this,width);
		calBody.setOnItemSelectedListener(this);
		calBodyHolder.addView(calBody);
		
		// animation
		fadeIn = new AlphaAnimation(0.0f , 1.0f ) ;
		fadeIn.setDuration(500);
		fadeOut = new AlphaAnimation(1.0f , 1.0f ) ;
		fadeOut.setDuration(500);
		
		// footer
		footer = (CalendarFooter) findViewById(R.id.calendar_calendar_footer);
		
		// initialize dates
		initDates();
	}
	
	public void nextMonth() {
		curMonth.setMonth(curMonth.getMonth()+1);
		initDates();
	}
	
	public void prevMonth() {
		curMonth.setMonth(curMonth.getMonth()-1);
		initDates();
	}
	
	public void goToday() {
		curMonth.setTime(today.getTime());
		initDates();
	}
	
	public void initDates() {
		calBody.setAnimation(fadeOut);
		calBody.startAnimation(fadeOut);
		calNav.setMonthTitle(curMonth);
		footer.initWithPhotos(null);
		// Rebuilding the grid calls requestThumbnails on this thread, and runOnUiThread runs the
		// query at once when already on the UI thread, so dateInfo is filled before the select
		// calls below.
		calBody.init(curMonth);
		
		ViewGroup.LayoutParams params = calBodyHolder.getLayoutParams();
		// mHeight is only known after init, so the holder is resized to the grid's four to six
		// week rows.
		params.height = calBody.mHeight;
		calBodyHolder.setLayoutParams(params);
		
		if(selectedDate != null) {
			calBody.selectDate(selectedDate);
		} else {
			calBody.selectFirstDayOfMonth();
		}
		// Cleared after selecting, because both select calls report back through onSelected, which
		// stores the date again.
		selectedDate = null;
		calBody.setAnimation(fadeIn);
		calBody.startAnimation(fadeIn);
	}
	
	@Override
	public void requestThumbnails(Date startDate, Date endDate) {
		runOnUiThread(new ThumbnailCollector(startDate, endDate, cursor));  
	}
	
	//For response
	private void responseToRequestThumbnail(ThumbnailPreLoader loader ) {
		if (calBody!=null) {
			calBody.displayThumbnails(loader.getDateGroup());
			dateInfo = loader.getDateGroup();
		}
	}
	
	/**
	 * Builds the photo list for one date range from the external image store and passes it back
	 * through responseToRequestThumbnail; nothing is passed back when the query finds no rows.
	 */
	class ThumbnailCollector implements Runnable {
		Cursor imageCursor = null;
    	Date start;
    	Date end;
    	public ThumbnailCollector(Date startDate, Date endDate, Cursor  c) {
    		imageCursor=c;
    		start=startDate;
    		end=endDate;
    	}
    	public void run() {
    		
    		ArrayList<Thumbnail> thumbnails = new ArrayList<Thumbnail>();
    		
    		// Formatting and parsing back with a day-only pattern cuts the start to local
    		// midnight, e.g. 14:30 on the 28th becomes 00:00 on the 28th.
    		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMdd");
    		String formStr = sf.format(start);
    		Log.d("startdate", formStr);
    		
    		Date curDate=null;
    		try {
				curDate = sf.parse(formStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}

    		// Both time columns are normalized: a value longer than 13 digits is divided by 1000
    		// before the selection compares the datet alias with millisecond bounds.
    		String[] proj = { MediaStore.Images.Media._ID,
    				   "case when length(datetaken)>13 then datetaken/1000 else datetaken end as datet",
    				   "case when length(date_added)>13 then date_added/1000 else date_added end as date_added"};

    		// Midnight after the end day, used as an exclusive upper bound so the whole end day is
    		// included.
    		Date dateEnd = new Date(end.getYear(),end.getMonth(),end.getDate()+1);
    		
    		Cursor localImageCursor = null;
    		Log.d("CalActivity",curDate.getTime()+" "+dateEnd.getTime());
    		if (localImageCursor != null) {
    		    localImageCursor.requery();
    		} else {
    		    // managedQuery ties the cursor to this activity; rows come newest first.
    		    localImageCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        proj, "datet >= "+ curDate.getTime() +
					   " and datet < "+ dateEnd.getTime(),
                        null, "datet desc ");
    		}
    		
    		if (localImageCursor != null && localImageCursor.moveToFirst()) {
    			int thumbsIDCol = localImageCursor.getColumnIndex( MediaStore.Images.Media._ID );
    		    int thumbsDateTakenCol = localImageCursor.getColumnIndex( "datet" );
    		    int thumbsDateAddedCol = localImageCursor.getColumnIndex( "date_added" );

    		    int num=0;
    		    // Loop to the put thumbnails in the ArrayList
    		    do {
    		       // GET THUMBNAIL ID
    		       String thumbsID = localImageCursor.getString( thumbsIDCol );

    		       // GET THUM DATE
    		       String dateTaken = localImageCursor.getString( thumbsDateTakenCol );
    		       String dateAdded = localImageCursor.getString( thumbsDateAddedCol );

    		     	Log.d("DetailView", "dateTaken " + dateTaken );

    		       if (thumbsID != null) {
    		    	  
    		       // A photo with no taken time uses its added time for its day key.
    		       if (dateTaken==null)
    		    	   dateTaken = dateAdded;

    		       long takenMillis = Long.parseLong(dateTaken);
    		       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				   Date resultdate = new Date(takenMillis);
    		       
    		       // The yyyyMMdd key matches the keys CalendarBody gives its cells.
    		       thumbnails.add( new Thumbnail( thumbsID,resultdate,sdf.format(resultdate)) );
    		    	  
    		       num++;
    		      }
    		    } while( localImageCursor.moveToNext() );
    		    String numStr = Integer.toString(num);
    		    Log.d("TotalThumbCount", numStr );
    		    
    		    // call an method to pass back thumbnail data
    		    responseToRequestThumbnail(new ThumbnailPreLoader(self, thumbnails));

    		 } else {
    		    Log.d("DetailView", "Cursor null" );
    		 }
    		
    		if (localImageCursor != null)
    			localImageCursor.deactivate();
    		cursor = localImageCursor;
    	}
	}

	@Override
	public void onClick(View v) {
		// A change of month drops the picked date, so the new month selects its first day or today.
		selectedDate = null;
		switch(v.getId()) {
		case R.id.cal_month_right_button:
			nextMonth();
			break;
		case R.id.cal_month_left_button:
			prevMonth();
			break;
		case R.id.cal_month_title:
			goToday();
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onSelected(String dateStr) {
		// A day without photos yields null from the map, so the footer gets null just as initDates
		// passes it.
		if(dateInfo != null) {
			selectedDate = dateStr;
			ArrayList<Thumbnail> photos = dateInfo.get(dateStr);
			footer.initWithPhotos(photos);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(cursor!=null){
			cursor.close();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("ListActivity", "onResume");
		// Rebuilds on each resume, including right after onCreate; a date picked since the last
		// rebuild is selected again.
		initDates();
	}
	
}
