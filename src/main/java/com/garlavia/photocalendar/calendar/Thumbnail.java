/*
 * Extends Photo with a media-store id, the date taken, and a date key string that
 * ThumbnailPreLoader uses to group thumbnails.
 */
package com.garlavia.photocalendar.calendar;

import com.garlavia.photocalendar.photoviewer.Photo;

import java.util.Date;

public class Thumbnail extends Photo{
	private String mId;
	private Date dateTaken;
	private String dateStr;
	public Thumbnail(String id, Date date, String dateKey) {
		super(id, 0);
		mId = id;
		dateTaken = date; 
		dateStr = dateKey;
	}
	public String getId() {
		return mId;
	}
	
	public Date getDate() {
		return dateTaken;
	}
	public String getDateStr() {
		return dateStr;
	}

}
