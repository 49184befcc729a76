/*
 * Holds a month header made of left and right button views and a title. setMonthTitle fills the
 * title with a month formatted by a date pattern from a string resource.
 */
package com.garlavia.photocalendar.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavia.photocalendar.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarNav extends LinearLayout {
	Context mContext; 
	TextView title;
	View leftButton;
	View rightButton; 
	
	public CalendarNav(Context context) {
		this(context, null);
	}

	public CalendarNav(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context; 
		initView();
	}

	public void initView() {
		// Looks up the buttons and the title by id among this layout's children.
		leftButton = findViewById(R.id.cal_month_left_button);
		rightButton = findViewById(R.id.cal_month_right_button);
		title = (TextView)findViewById(R.id.cal_month_title);
	}
	public void setMonthTitle(Date month) {
		// Builds a new formatter on every call from the detail_date_format resource.
		SimpleDateFormat sf = new SimpleDateFormat(mContext.getString(R.string.detail_date_format));
		String monthTitle = sf.format(month);
		title.setText(monthTitle);
		
	}

}
