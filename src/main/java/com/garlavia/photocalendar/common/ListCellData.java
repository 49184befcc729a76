/*
 * Holds one list cell's thumbnail, title and bucket id, a count that starts at 1 and can be
 * incremented, and whether the cell starts a section.
 */
package com.garlavia.photocalendar.common;

import android.graphics.Bitmap;

public class ListCellData {
	Bitmap thumb;
	String title;
	int count;
	String bucketId; 
	/**
	 * False until setSection is called; when true, ListAdapter shows a year header above the cell.
	 */
	boolean hasSection = false; 
	public ListCellData(Bitmap bitmap, String title, String bucketId) {
		super();
		this.thumb = bitmap;
		this.title = title;
		this.bucketId = bucketId; 
		this.count = 1; 
	}
	public Bitmap getThumb() {
		return thumb;
	}
	public String getTitle() {
		return title;
	}
	public int getCount() {
		return this.count;
	}
	public String getBucketId() {
		return bucketId;
	}
	
	public String getFormattedCount() {
		// For example, a count of 3 gives "(3)".
		return "("+ this.count+")"; 
	}
	public void increaseCount() {
		this.count++; 
	}
	public void setSection(boolean section) {
		hasSection = section; 
	}
	public boolean hasSection() {
		return hasSection;
	}
}
