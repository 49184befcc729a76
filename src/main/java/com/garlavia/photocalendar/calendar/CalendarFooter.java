/*
 * Shows a list of photo rows, each with a micro thumbnail from the media store and its date
 * formatted by a pattern from a string resource. initWithPhotos hands the data to the inner
 * adapter. The adapter's getView fills each row, loads its bitmap through getBitmap, and tags the
 * row with its Thumbnail. A tap on a row reads that tag and opens the photo viewer at the row's
 * position, passing the whole list.
 */
package com.garlavia.photocalendar.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.photoviewer.PhotoViewerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CalendarFooter extends ListView {
	Context mContext; 
	/**
	 * Starts empty, so the field is non-null before initWithPhotos runs.
	 */
	ArrayList<Thumbnail> photoIDs = new ArrayList<Thumbnail> ();
	SimpleDateFormat sf; 
	ListAdapter adapter; 

	public CalendarFooter(Context context) {
		this(context, null);
	}

	public CalendarFooter(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarFooter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context; 
		// The pattern is read from a string resource, so the context given must have the app's
		// resources.
		sf= new SimpleDateFormat(mContext.getString(R.string.time_format));
	}
	public void initWithPhotos(ArrayList<Thumbnail> photos) {
		// A null list becomes an empty one, so getCount returns 0 rather than throwing. Each call
		// builds a new adapter, so earlier rows are dropped.
		photoIDs = (photos == null) ? new ArrayList<Thumbnail>() : photos;
		adapter = null; 
		adapter = new ListAdapter(photoIDs);  
		setAdapter(adapter);
	}
	private Bitmap getBitmap(String idStr) {
		ContentResolver crThumb = mContext.getContentResolver();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
		options.inScaled = false;
		
		// The id is parsed outside the try, so an id that is not a number throws
		// NumberFormatException to the caller. Only failures in the thumbnail query are caught;
		// they return null, which leaves the row's image empty.
		long id = Long.parseLong(idStr);
		Bitmap bitmap = null; 
		try {
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap; 
	}
	public class ListAdapter extends BaseAdapter implements OnClickListener {

		private LayoutInflater inflater = null;
		/**
		 * Holds the same list object passed to the constructor.
		 */
		ArrayList<Thumbnail> mitems = new ArrayList<Thumbnail>();

		public ListAdapter(ArrayList<Thumbnail> items) {
			mitems = items;
			this.inflater = ( LayoutInflater )mContext.
					getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return mitems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Thumbnail; callers that need the data read
			// mitems directly.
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
				view = inflater.inflate(R.layout.cal_list_cell, null);
				// The listener is attached only when a row is first inflated; recycled rows
				// already have it.
				view.setOnClickListener(this);
			}
			ImageView thumbView = (ImageView)view.findViewById(R.id.list_cell_thumb);
			TextView titleView = (TextView)view.findViewById(R.id.list_cell_title);

			Thumbnail t = mitems.get(position);
			// Records the row's position on the Thumbnail so onClick can send it as the viewer's
			// start index.
			t.setIndex(position);
			view.setTag(t);
			String title = sf.format(t.getDate());
			// Shorten the title with an ellipsis once it grows wider than the cell allows
			for (int i = 0; i < title.length(); i++) {
				titleView.setText(title.substring(0, i+1));
				float length = titleView.getPaint().measureText(title.substring(0, i+1), 0, title.substring(0, i+1).length());
				// Example: if the first 12 characters are the first prefix to measure over 250
				// pixels, the cell shows the first 11 followed by "...". A title that never passes
				// the limit is left whole by the last pass of the loop.
				if(length  > 250) {
					titleView.setText(title.substring(0, i)+"...");
					break;
				}
			}
			// The bitmap is fetched on the calling thread every time a row is bound, with no
			// caching.
			thumbView.setImageBitmap(getBitmap(mitems.get(position).getId()));
			return view;
		}
		@Override
		public void onClick(View v) {
			Thumbnail thumb = (Thumbnail)(v.getTag());
			Intent i = new Intent(mContext, PhotoViewerActivity.class);
			i.putExtra("index", thumb.getIndex());
			// The viewer receives the adapter's full list plus the tapped index, not a single
			// photo.
			i.putExtra("photodata", mitems);
			mContext.startActivity(i);
		}
	}

}
