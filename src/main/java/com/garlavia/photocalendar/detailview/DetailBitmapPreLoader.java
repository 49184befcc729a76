/*
 * Turns parallel lists of image ids and yyyyMMdd dates into the rows DetailViewAdapter shows.
 * analyzeDateAndIDs groups the ids by date and sorts the dates newest first; startGenerating reads
 * that result, so it must run second. startGenerating then splits each date's ids into rows of up
 * to four BitmapContainers. Each row is a single-entry map from a section title to its containers.
 * Every thumbnail load is queued on a five-thread pool at once, and allData holds a flat Photo
 * list in the same order as the containers' indexes.
 */
package com.garlavia.photocalendar.detailview;

import android.app.Activity;
import android.util.Log;

import com.garlavia.photocalendar.photoviewer.Photo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DetailBitmapPreLoader {
	
	Activity mContext;
	ExecutorService executorService;
	ArrayList<String> allIDs;
	ArrayList<String> allDates;
	
	ArrayList<Map<String, ArrayList<BitmapContainer>>> resultData = 
	 		new ArrayList<Map<String, ArrayList<BitmapContainer>>>();

	ArrayList<Photo> allData = new ArrayList<Photo>();
	/**
	 * Within each date, ids keep the order they had in the input list.
	 */
	Map<String, ArrayList<String>> dateGroup = new HashMap<String, ArrayList<String>>();
	List<String> sortedKeys;
	
	public DetailBitmapPreLoader(Activity context, ArrayList<String> ids, ArrayList<String> dates)
	{
		allIDs = ids;
		allDates = dates;
		mContext = context;
		executorService = Executors.newFixedThreadPool(5);
		
		analyzeDateAndIDs();
		startGenerating();
	}
	

    public void analyzeDateAndIDs()
	{
		// ids and dates are read by the same index, so dates must have at least as many entries as
		// ids.
		for(int i=0; i<allIDs.size(); i++)
		{
			String date = allDates.get(i);
			ArrayList<String> idsDate = dateGroup.get(date);
			if( idsDate==null )
			{
				idsDate = new ArrayList<String>();
				dateGroup.put(date, idsDate);
			}
			idsDate.add(allIDs.get(i));
		}
		sortedKeys = asSortedList( dateGroup.keySet() );
		Log.i("MSG", "Finished analyzing");
	}
	
	
	/**
	 * Reverse natural order; with fixed-width yyyyMMdd keys, text order equals day order, so the
	 * latest day comes first.
	 */
	public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> c)
    {
	  List<T> list = new ArrayList<T>(c);
	  Collections.sort(list, Collections.reverseOrder() );
	  return list;
	}
	
	public void startGenerating()
	{
		// Counts across all dates, so each container's index equals its position in allData.
		int index=0;
		for(int i=0; i<sortedKeys.size(); i++)
		{
			
			String date = sortedKeys.get(i);
			ArrayList<String> child = dateGroup.get(date);
			for(int j=0; j<child.size(); j++)
			{
				// Example: a date with 6 ids gives j=0 a new titled row, j=1..3 appended, j=4 a
				// new untitled row, j=5 appended, making rows of 4 and 2.
				int order = j % 4;
				String url = child.get(j);
				Map<String, ArrayList<BitmapContainer>> sectionRow;
				String sectionTitle;
				// Because order==0, j<4 only holds at j==0, the first row of a date; its title is
				// the date.
				if( order==0 && j<4 )
				{
					sectionTitle = date;
					sectionRow = new HashMap<String, ArrayList<BitmapContainer>>();
					ArrayList<BitmapContainer> bitmaps = new ArrayList<BitmapContainer>();
					
					sectionRow.put( sectionTitle, bitmaps );
					resultData.add(sectionRow);
				}
				else if (order==0)
				{
					// An empty title marks a continuation row, and the adapter hides its header.
					sectionTitle = "";
					sectionRow = new HashMap<String, ArrayList<BitmapContainer>>();
					ArrayList<BitmapContainer> bitmaps = new ArrayList<BitmapContainer>();
					
					sectionRow.put( sectionTitle, bitmaps );
					resultData.add(sectionRow);
				}
				else
				{
					sectionRow = this.getLastRow();
				}
				
				// Each row map has exactly one entry, so the first value is the row's container
				// list.
				ArrayList<BitmapContainer> bitmap = (ArrayList<BitmapContainer>) sectionRow.values().toArray()[0];
				BitmapContainer bm = new BitmapContainer(mContext, url);
				executorService.submit(bm.getRunnableTask());
				bm.setExecutorService(executorService);
				bm.setIndex(index);
				bitmap.add(bm);
				allData.add(new Photo(url, index));
				index++;
				
			}
		}
		Log.i("MSG", "Finish generating");
	}
	
	/**
	 * Returns the row opened at the latest multiple of four for the current date.
	 */
	private Map<String, ArrayList<BitmapContainer>> getLastRow()
	{
		int cnt = resultData.size();
		return resultData.get(cnt-1);
	}

	public ArrayList<Map<String, ArrayList<BitmapContainer>>> getResultData() 
	{
		return resultData;
	}


	public ArrayList<Photo> getAllData() {
		return allData;
	}
	

}
