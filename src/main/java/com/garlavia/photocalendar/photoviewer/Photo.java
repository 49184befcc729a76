/*
 * Serializable value pairing a photo's URL string with a position index that may be changed after
 * construction.
 */
package com.garlavia.photocalendar.photoviewer;

import java.io.Serializable;

public class Photo implements Serializable {
	String url;
	int index;
	public Photo(String aUrl, int idx) {
		url = aUrl;
		index = idx;
	}
	
	public String getUrl() {
		return url;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int idx) {
		index = idx;
	}
	
}
