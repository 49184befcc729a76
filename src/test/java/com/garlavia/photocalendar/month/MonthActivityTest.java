/*
 * Tests MonthActivity: photos in three months are scanned, one loses its DATE_TAKEN, and the list
 * must hold one row per month, newest first. Each row shows the month name, the photo count in
 * parentheses and a thumbnail bitmap, and a year heading appears only on a year's first row.
 * Clicking a row must start DetailViewActivity with the month as yyyyMM and a "Month year" title.
 */
package com.garlavia.photocalendar.month;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.photocalendar.AppTest;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.detailview.DetailViewActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MonthActivityTest extends AppTest {
	@Test
	public void oneRowPerMonthNewestFirstWithYearHeadings() throws Exception {
		photo(folder.getRoot(), "a.jpg", "2011:12:24 10:00:00");
		photo(folder.getRoot(), "b.jpg", "2012:01:02 10:00:00");
		photo(folder.getRoot(), "c.jpg", "2012:01:20 10:00:00");
		photo(folder.getRoot(), "d.jpg", "2012:05:06 10:00:00");
		File undated = photo(folder.getRoot(), "e.jpg", "2012:05:01 10:00:00");
		mediaStore.scan(folder.getRoot());
		// A photo with no DATE_TAKEN is dated by DATE_ADDED, the day it was scanned, and comes last.
		clearDateTaken(undated);
		MonthActivity month = Robolectric.buildActivity(MonthActivity.class).setup().get();
		ListView list = (ListView) month.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);

		// Four rows: May, January and December from the dated photos, plus the current month for
		// the undated photo, which sits last at position 3.
		assertEquals(4, list.getAdapter().getCount());
		View scanned = list.getAdapter().getView(3, null, list);
		assertEquals(new SimpleDateFormat("MMMM").format(new Date()),
				((TextView) scanned.findViewById(R.id.list_cell_title)).getText().toString());
		// Columns are title, count and year heading, null where the row shares the year above; May
		// counts 1 because e.jpg is no longer dated in May.
		String[][] expected = { { "May", "(1)", "2012" }, { "January", "(2)", null }, { "December", "(1)", "2011" } };
		View january = null;
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.list_cell_title)).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.list_cell_count)).getText().toString());
			TextView section = (TextView) row.findViewById(R.id.section);
			if (expected[i][2] == null) {
				assertEquals(View.GONE, section.getVisibility());
			} else {
				assertEquals(View.VISIBLE, section.getVisibility());
				assertEquals(expected[i][2], section.getText().toString());
			}
			assertNotNull(((BitmapDrawable) ((ImageView) row.findViewById(R.id.list_cell_thumb)).getDrawable()).getBitmap());
			if (i == 1) {
				january = row;
			}
		}

		// The January row, kept from the loop, must open the detail view for "201201".
		january.performClick();
		Intent detail = shadowOf(month).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("201201", detail.getStringExtra("month"));
		assertEquals("January 2012", detail.getStringExtra("title"));
	}
}
