/*
 * Base activity for screens that list cells with a thumbnail, title, count and an optional year
 * header. onCreate loads the layout and the list view. Results arrive through a ListShower run on
 * the UI thread: the first non-null result creates the adapter, and later ones swap its items. The
 * activity itself is the click listener for every cell. onFront records whether it is in the
 * foreground, and the cursor last handed to a ListShower is closed in onDestroy.
 */
package com.garlavia.photocalendar.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.photocalendar.R;

import java.util.ArrayList;

public abstract class ListActivity extends Activity implements View.OnClickListener {

	public Context context;
	public ListView mlistView;
	ListAdapter mAdapter;
	protected Cursor cursor = null; 
	protected boolean onFront; 
	ArrayList<ListCellData> mlistItems; 
	public View.OnClickListener clickListener; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Stored so the adapter can attach this activity's onClick to each cell.
		clickListener = this; 
		onFront = true;
		loadViews();
	}

	public void loadViews() {
		setContentView(R.layout.main);
		mlistView = (ListView)findViewById(R.id.list);
		mlistView.setDivider(null);
		mlistView.setDividerHeight(0);
	}

	/**
	 * Empty here; onActivityResult calls it to reload the list after a deletion.
	 */
	public void startCollecting() {
	}

	
	public class DataCollector implements Runnable {
		@Override
		public void run() {
			didFinishCollect();
		}
		public void didFinishCollect() {
			// Posts an empty result, so the list stays unchanged and the stored cursor becomes
			// null.
			ListActivity.this.runOnUiThread(new ListShower(null, null));
		}
	}

	public class ListShower implements Runnable {
		ArrayList<ListCellData> resultData; 
		Cursor cs; 
		public ListShower(ArrayList<ListCellData> data, Cursor cursor) {
			resultData = data;
			cs = cursor;
		}
		@Override
		public void run() {
			Log.i("MSG", "ListShower");
			// Null data leaves the adapter and the progress view as they are; only the cursor is
			// replaced.
			if(resultData!=null) {
				if(mAdapter==null) {
					mAdapter = new ListAdapter(resultData);
					mlistView.setAdapter(mAdapter);
				} else {
					// Later results replace the existing adapter's items and refresh the rows; no
					// new adapter is created.
					mAdapter.mitems = resultData;  
					mAdapter.notifyDataSetChanged();
				}
				Log.i("MSG mad", mAdapter.toString());
				// Hidden on the first non-null result and never shown again by this class.
				findViewById(R.id.progressView).setVisibility(View.GONE);
			}
			// Stored so onDestroy can close it.
			cursor = cs; 
		}
	}


	public class ListAdapter extends BaseAdapter {
		ArrayList<ListCellData> mitems;
		private LayoutInflater inflater = null;
		public ListAdapter(ArrayList<ListCellData> items) {
			mitems = items;
			this.inflater = ( LayoutInflater )context.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mitems.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView; 
			if(view==null) {
				view = inflater.inflate(R.layout.list_cell, null);
			}
			ImageView thumbView = (ImageView)view.findViewById(R.id.list_cell_thumb);
			TextView titleView = (TextView)view.findViewById(R.id.list_cell_title);
			TextView countView = (TextView)view.findViewById(R.id.list_cell_count);

			ListCellData data = mitems.get(position);
			// The untagged slot holds the bucket id and the keyed slot holds the title, so a click
			// handler can read both from the view.
			view.setTag(data.getBucketId());
			view.setOnClickListener(clickListener);
			
			view.setTag(R.id.list_cell_title, data.getTitle());
			String title = data.getTitle();
			// Shorten the title with an ellipsis once it grows wider than the cell allows
			for (int i = 0; i < title.length(); i++) {
				titleView.setText(title.substring(0, i+1));
				float length = titleView.getPaint().measureText(title.substring(0, i+1), 0, title.substring(0, i+1).length());
				// Same prefix measuring as elsewhere, but with a 240-pixel limit: the first prefix
				// wider than 240 pixels is cut back by one character and "..." is appended.
				if(length  > 240) {
					titleView.setText(title.substring(0, i)+"...");
					break;
				}
			}
			thumbView.setImageBitmap(data.getThumb());
			countView.setText(data.getFormattedCount());
			
			TextView sec = (TextView)view.findViewById(R.id.section);
			if (data.hasSection()) {
				// Uses the first four characters of the bucket id as the year, so a cell with a
				// section needs a bucket id of at least four characters, or substring throws.
				String year = data.getBucketId().substring(0, 4);
				sec.setText(year);
				sec.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly because a recycled view may still show a section from an
				// earlier row.
				sec.setVisibility(View.GONE);
			}
			
			
			return view;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ListAct", "onDestroy");	
		// Only the cursor last handed to a ListShower is closed.
		if(cursor!=null) {
			cursor.close();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onFront stays true from creation or resume until the next pause or stop.
		onFront = true;
	}
	@Override
	protected void onPause() {
		super.onPause();
		onFront = false;	
	}
	@Override
	protected void onStop() {
		super.onStop();
		onFront = false; 
	}
	public void onClick(View v) {
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("ListActivity", "onActivityResult"+intent);
		if(resultCode == RESULT_OK && intent != null) {
			// Reloads only when the result is OK and the intent reports HAS_DELETED as true;
			// canceled results and a null intent are ignored.
			if(intent.getBooleanExtra("HAS_DELETED", false))
			startCollecting();
		}
	}
}
