package com.garlavia.photocalendar;

import android.app.Activity;
import android.os.Bundle;

/**
 * Info screen opened from MainActivity's options menu; it shows the company information layout.
 */
public class CompanyActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compnay_info);
	}
}
