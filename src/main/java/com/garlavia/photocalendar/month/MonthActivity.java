/*
 * Builds a month-by-month list of the device's images and opens a detail screen for a tapped
 * month. A Collector runs on a worker thread and queries the media store newest first. It turns
 * each row's timestamp into a "yyyyMM" key, then either counts the row into the current cell or
 * starts a new cell with a micro thumbnail, flagging the first cell of each year as a section
 * start. The finished list goes to the UI thread through ListShower. Collection starts in
 * onCreate, and again in onResume when MainActivity.isNecessaryReloadingMonth returns true; each
 * run uses a new Collector, so its per-run state starts empty.
 */
package com.garlavia.photocalendar.month;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.common.ListActivity;
import com.garlavia.photocalendar.common.ListCellData;
import com.garlavia.photocalendar.detailview.DetailViewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MonthActivity extends ListActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Collection runs off the UI thread; each call here and in startCollecting creates a new
		// pool, shut down once its collection ends.
		ExecutorService executorService = Executors.newFixedThreadPool(5);
		executorService.submit(new Collector(cursor));
		executorService.shutdown();
		mlistView.smoothScrollBy(2, 10);
	}
	
	private boolean hasUpdated=false;


	@Override
	public void startCollecting() {
		// shutdown stops the pool from taking new tasks but lets the submitted Collector run to
		// completion.
		ExecutorService executorService = Executors.newCachedThreadPool();
		executorService.submit(new Collector(cursor));
		executorService.shutdown();
	}

	@Override
	public void onClick(View v) {
		// The default tag holds the month key in "yyyyMM" form, as the parse below expects; views
		// without it are ignored.
		String bId = (String)v.getTag();
		String tag = (String) v.getTag(R.id.list_cell_title);
		if(bId != null){
			Intent i = new Intent(this, DetailViewActivity.class);
    		i.putExtra("month", bId);
    		// The key is parsed back to the first day of its month, e.g. "201403" to 1 March 2014,
    		// and reformatted with the detail_date_format resource for the title extra.
    		SimpleDateFormat monthf = new SimpleDateFormat("yyyyMM");
    		Date date = null;
			try {
				date = monthf.parse(bId);
			} catch (ParseException e) {
				e.printStackTrace();
			}
    		SimpleDateFormat f = new SimpleDateFormat(getString(R.string.detail_date_format));
    		String title = f.format(date);
    		i.putExtra("title", title);
    		startActivity(i);
		}
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.i("ListActivity", "onResume");
		if(MainActivity.isNecessaryReloadingMonth())
		{
			startCollecting();
		}
	}

	/**
	 * One collection pass. lastCellData is the cell being counted and lastYear is the year of the
	 * most recently created cell; both start null and carry over from row to row, so rows must
	 * arrive in the query's sorted order.
	 */
	class Collector extends ListActivity.DataCollector implements Runnable {
		ListCellData lastCellData = null;
		String lastYear = null;
		Cursor ImageCursor = null;

		public Collector(Cursor c) {
			super();
			ImageCursor = c;

		}

		@Override
		public void run() {
			ArrayList<ListCellData> resultData = new ArrayList<>();
			Log.i("MSG", "Collecting");

			String[] proj = { MediaStore.Images.Media._ID,
					MediaStore.Images.Media.BUCKET_ID,
					MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
					MediaStore.Images.Media.DATE_TAKEN,
					MediaStore.Images.Media.DATE_ADDED };
			// Sorted by DATE_TAKEN, then DATE_ADDED, both descending; grouping compares each row
			// only with the previous cell, so it relies on this order.
			Cursor imageCursor = 
					managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							proj, // Which columns to return
							null, // Which rows to return (all rows)
							null, // Selection arguments (none)
							MediaStore.Images.Media.DATE_TAKEN + " desc,"+MediaStore.Images.Media.DATE_ADDED + " desc");

			// On an empty result moveToFirst is false, the loop is skipped, and an empty list is
			// still posted below.
			if (imageCursor != null && imageCursor.moveToFirst()) {
				int thumbsIDCol = imageCursor
						.getColumnIndex(MediaStore.Images.Media._ID);
				int thumbstitle = imageCursor
						.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
				int thumbdate = imageCursor
						.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);// getting
																			// the
																			// datetaken
																			// column
																			// index
																			// in
																			// cursor
				int thumbsDateAddedCol = imageCursor
						.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
				
				// pre : 시간 순으로 정렬되어있음
				do {
					String thumbsID = imageCursor.getString(thumbsIDCol);
					String bucketName = imageCursor.getString(thumbstitle);
					String dateTaken = imageCursor.getString(thumbdate);// fetching
																			// the
																			// filedate
																			// value
																			// from
																			// the
																			// cursor
					// 단말기에 따라 dateTaken이 null 일때가 있음
					String dateAdded = imageCursor.getString(thumbsDateAddedCol);
					// Some devices leave DATE_TAKEN null, so DATE_ADDED, in seconds, is used
					// instead as milliseconds; if both are null, Long.parseLong throws and the
					// whole collection stops.
					if (dateTaken == null)
						dateTaken = String.valueOf(Long.parseLong(dateAdded) * 1000);

					long takenMillis = Long.parseLong(dateTaken);
					// Timestamps above 2000000000000 are divided by 1000, e.g. 2500000000000
					// becomes 2500000000, while 1400000000000 is kept as it is.
					if (2000000000000L < takenMillis)
					{
						takenMillis = takenMillis / 1000;
					}
					Log.i("milli", "" + takenMillis);
					Calendar myCal = Calendar.getInstance();
					myCal.setTimeInMillis(takenMillis);
					Date dateText = new Date((myCal.get(Calendar.YEAR) - 1900),
							myCal.get(Calendar.MONTH),
							myCal.get(Calendar.DAY_OF_MONTH),
							myCal.get(Calendar.HOUR_OF_DAY),
							myCal.get(Calendar.MINUTE));
					Log.d("MyApp",
							"DATE: "
									+ DateFormat.format("MM/dd/yyyy hh:mm",
											dateText));

					// The key and the title both come from takenMillis in the default time zone
					// and locale, e.g. a photo from March 2014 gives "201403" and "March".
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
					Date resultdate = new Date(takenMillis);
					String month = sdf.format(resultdate);
					Log.i("MONTH", "Month str:" + month);
					
					SimpleDateFormat monthf = new SimpleDateFormat("MMMM");
					String monthTitle = monthf.format(resultdate);
					createOrCountingCell(month, thumbsID, monthTitle, resultData);
				} while (imageCursor.moveToNext());

			}
			if (imageCursor != null)
				imageCursor.deactivate();
			runOnUiThread(new ListShower(resultData, imageCursor));

		}

		/**
		 * Only consecutive equal keys merge: keys 201405, 201405, 201403 give two cells, the first
		 * having increaseCount called once.
		 */
		private void createOrCountingCell(String bucketId, String thumbId,
				String title, ArrayList<ListCellData> resultData) {
			if (lastCellData != null && lastCellData.getBucketId().equals(bucketId)) {
				lastCellData.increaseCount();
			} else {
				lastCellData = createCellData(bucketId, thumbId, title, resultData);
			}
		}

		/**
		 * A cell's thumbnail comes from the first row of its month, the newest image by the sort
		 * order, and is loaded on this worker thread at ARGB_8888 without density scaling.
		 */
		private ListCellData createCellData(String bucketId, String thumbId,
				String title, ArrayList<ListCellData> resultData) {
			ContentResolver crThumb = context.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;

			long id = Long.parseLong(thumbId);
			Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(crThumb, id,
					MediaStore.Images.Thumbnails.MICRO_KIND, options);
			ListCellData cell = new ListCellData(b, title, bucketId);
			resultData.add(cell);

			checkSectionForYear(bucketId, cell);
			return cell;
		}

		/**
		 * The first four characters of the key are the year. The first cell and every cell whose
		 * year differs from the previous cell's become section starts, e.g. 201403, 201402, 201312
		 * flags the first and third.
		 */
		private void checkSectionForYear(String month, ListCellData cell) {
			String year = month.substring(0, 4);
			Log.i("Month", "year str:" + year);
			if (lastYear == null) {
				cell.setSection(true);
			} else if (lastYear.compareTo(year) != 0) {
				cell.setSection(true);
			}
			lastYear = year;
		}
	}
}
