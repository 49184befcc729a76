/*
 * Groups a list of thumbnails into lists keyed by each one's date string. The grouping runs once,
 * in the constructor, and getDateGroup returns that same map.
 */
package com.garlavia.photocalendar.calendar;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailPreLoader {
	ArrayList<Thumbnail> thumbnails; 
	Map<String, ArrayList<Thumbnail>> dateGroup = new HashMap<String, ArrayList<Thumbnail>>();
	Activity mContext;
	
	public ThumbnailPreLoader(Activity context, ArrayList<Thumbnail> thumbs) {
		thumbnails = thumbs;
		mContext = context;
		analyzeDateAndIDs();
	}

	public void analyzeDateAndIDs() {
		// Each group keeps the input order. A null thumbnail list throws here. Thumbnails with a
		// null date string share the null key, which HashMap allows.
		for (int i = 0; i < thumbnails.size (); i++) {

			String date = thumbnails.get(i).getDateStr();
			ArrayList<Thumbnail> idsDate = dateGroup.get(date);
			if (idsDate == null) {
				idsDate = new ArrayList<Thumbnail>();
				dateGroup.put(date, idsDate);
			}
			idsDate.add(thumbnails.get(i));
		}
		Log.i("MSG", "Finished analyzing");
	}

	public Map<String, ArrayList<Thumbnail>> getDateGroup() {
		return dateGroup;
	}
}
