/*
 * Binds the preloader's rows to section_item views, one list row per group of up to four
 * thumbnails, with a date header only on each date's first row. GalleryLoader replaces data and
 * orderedData and then calls notifyDataSetChanged. Tapping a thumbnail opens PhotoViewerActivity
 * with the whole ordered Photo list and that container's global index. It uses
 * startActivityForResult, so DetailViewActivity.onActivityResult can decide on a reload.
 */
package com.garlavia.photocalendar.detailview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.photoviewer.Photo;
import com.garlavia.photocalendar.photoviewer.PhotoViewerActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class DetailViewAdapter extends BaseAdapter implements View.OnClickListener{
	
	ArrayList<Map<String, ArrayList<BitmapContainer>>> data;
	ArrayList<Photo> orderedData;
	Activity mContext;
	private LayoutInflater inflater=null;
	
	public DetailViewAdapter( Activity context,
	 		ArrayList<Map<String, ArrayList<BitmapContainer>>> aData,
	 		ArrayList<Photo> order )
	{
	 	data = aData;
		inflater = ( LayoutInflater )context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContext = context;
		orderedData = order;
	}

	@Override
	public int getCount() {
		// One list entry per row of up to four thumbnails, not one per photo.
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// The item is just the position; rows are read from data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if( rowView == null )
			rowView = inflater.inflate( R.layout.section_item, null );
		
		TextView section = (TextView)rowView.findViewById( R.id.section );

		ImageView imgViews[] = new ImageView[4] ;
		imgViews[0] = (ImageView) rowView.findViewById( R.id.ImageView01 );
		imgViews[1] = (ImageView) rowView.findViewById( R.id.ImageView02 );
		imgViews[2] = (ImageView) rowView.findViewById( R.id.ImageView03 );
		imgViews[3] = (ImageView) rowView.findViewById( R.id.ImageView04 );
		// A recycled row may still show the previous row's images, so every slot is cleared and
		// hidden; slots past this row's size stay hidden.
		for( ImageView iv : imgViews )
		{
			iv.setImageBitmap(null);
			iv.setVisibility(View.INVISIBLE);
		}
		
		ImageView frames[] = new ImageView[4] ;
		frames[0] = (ImageView) rowView.findViewById( R.id.frame1 );
		frames[1] = (ImageView) rowView.findViewById( R.id.frame2 );
		frames[2] = (ImageView) rowView.findViewById( R.id.frame3 );
		frames[3] = (ImageView) rowView.findViewById( R.id.frame4 );
		for( ImageView iv : frames )
			iv.setVisibility(View.INVISIBLE);
		
		Map<String, ArrayList<BitmapContainer>> rowData = data.get( position );
		
		// Each row map has one entry: the section title as key and its containers as value.
		String dateKey = (String)rowData.keySet().toArray()[0] ;
		ArrayList<BitmapContainer> bitmaps = (ArrayList<BitmapContainer>)rowData.values().toArray()[0] ;
		
		// An empty key marks a continuation row of the same date, so the header is dropped.
		if( dateKey.equals("") )
		{
			section.setVisibility(View.GONE);
		}
		else
		{
			// Keys are yyyyMMdd and are re-rendered with the full_date_format string resource.
			SimpleDateFormat df = new SimpleDateFormat( "yyyyMMdd" );
			Date date = null;
			try {
				date = df.parse( dateKey );
			} catch (ParseException e) {
				e.printStackTrace();
			}
			SimpleDateFormat df1 = new SimpleDateFormat( mContext.getString(R.string.full_date_format) );
			String dateStr = df1.format( date );
		   	section.setText(dateStr);
			section.setVisibility(View.VISIBLE);
		}
		
		// A row holds at most four containers, matching the four slots; for 2 containers, slots 0
		// and 1 show and slots 2 and 3 stay hidden.
		for( int i=0; i<bitmaps.size(); i++ )
		{
			ImageView view = imgViews[i];
			BitmapContainer bitmap = bitmaps.get(i);
			// Tags the view with the container's id, then draws the cached bitmap or queues a
			// load.
			bitmap.requestThumbFromView( view );
			
			view.setVisibility(View.VISIBLE);
			frames[i].setVisibility(View.VISIBLE);
			
			// Stored under the view's id key so the plain tag, which BitmapContainer compares with
			// the id, is not overwritten.
			view.setTag( view.getId(), bitmap );
			view.setOnClickListener( this );
		}
		return rowView;
	}

	@Override
	public void onClick(View v) {
		// Reads the container stored under the same key in getView.
		BitmapContainer bitmap = (BitmapContainer) v.getTag(v.getId());
		
		Log.i("ThumbClicekd :", ""+bitmap.getIndex() );
		
		Intent i1 = new Intent(mContext, PhotoViewerActivity.class);
		// The index is the container's position in orderedData, so the viewer opens on that photo.
		i1.putExtra("index", bitmap.getIndex());
		i1.putExtra("photodata", orderedData);
		mContext.startActivityForResult(i1, DetailViewActivity.DETAILVIEW_REQUEST_DELETED_PHOTO);
	}

}
