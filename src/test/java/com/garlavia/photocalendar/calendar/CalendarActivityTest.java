/*
 * Fills the media store with photos on two days of the current month, one in the previous month
 * and one on the first of the next, then opens CalendarActivity. It reads the grid's private
 * constructedCells map, keyed yyyyMMdd, to check thumbnails and cell frames. It also checks the
 * footer list for the selected day, touch and onSelected selection, opening PhotoViewerActivity
 * from a row, month navigation with the arrows and the title, and opening with no media store at
 * all.
 */
package com.garlavia.photocalendar.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.garlavia.photocalendar.AppTest;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.photoviewer.PhotoViewerActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

public class CalendarActivityTest extends AppTest {
	@Test
	public void monthGridWithThumbnailsDayListAndNavigation() throws Exception {
		Calendar now = Calendar.getInstance();
		Calendar other = (Calendar) now.clone();
		// The other day is the 1st, or the 2nd when today is the 1st, so it is always another day
		// of the same month.
		other.set(Calendar.DAY_OF_MONTH, now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		SimpleDateFormat day = new SimpleDateFormat("yyyy:MM:dd");
		photo(folder.getRoot(), "a.jpg", day.format(now.getTime()) + " 09:15:00");
		photo(folder.getRoot(), "b.jpg", day.format(now.getTime()) + " 18:40:00");
		photo(folder.getRoot(), "c.jpg", day.format(other.getTime()) + " 12:00:00");
		Calendar last = (Calendar) now.clone();
		last.set(Calendar.DAY_OF_MONTH, 10);
		last.add(Calendar.MONTH, -1);
		// The 10th of last month moves to the 11th when it falls on a Sunday, so it never lies in
		// the Sunday column.
		if (last.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			last.add(Calendar.DAY_OF_MONTH, 1);
		}
		photo(folder.getRoot(), "d.jpg", day.format(last.getTime()) + " 10:00:00");
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.DAY_OF_MONTH, 1);
		next.add(Calendar.MONTH, 1);
		// A photo on the first day of next month, which that month's first day must list.
		photo(folder.getRoot(), "e.jpg", day.format(next.getTime()) + " 08:00:00");
		mediaStore.scan(folder.getRoot());
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		TextView title = (TextView) calendar.findViewById(R.id.cal_month_title);
		SimpleDateFormat monthTitle = new SimpleDateFormat("MMMM yyyy");
		assertEquals(monthTitle.format(now.getTime()), title.getText().toString());

		// The grid keeps its cells in a private map, so reflection reads it.
		Map<String, CalendarCell> cells = ReflectionHelpers.getField(calendar.calBody, "constructedCells");
		SimpleDateFormat key = new SimpleDateFormat("yyyyMMdd");
		assertNotNull(cells.get(key.format(now.getTime())).thumb);
		assertNotNull(cells.get(key.format(other.getTime())).thumb);
		Calendar empty = (Calendar) now.clone();
		// The empty day is the 3rd, or the 6th when today is the 3rd or earlier, so it avoids both
		// photo days. For example, today the 10th gives the 3rd, and today the 2nd gives the 6th.
		empty.set(Calendar.DAY_OF_MONTH, 3 + (now.get(Calendar.DAY_OF_MONTH) <= 3 ? 3 : 0));
		assertNull(cells.get(key.format(empty.getTime())).thumb);

		// Today is selected first and lists its photos, latest first.
		CalendarFooter footer = (CalendarFooter) calendar.findViewById(R.id.calendar_calendar_footer);
		assertEquals(2, footer.getAdapter().getCount());
		assertEquals("18:40", rowTitle(footer, 0));
		// The 18:40 photo comes before the 09:15 one.
		assertEquals("09:15", rowTitle(footer, 1));

		Rect frame = cells.get(key.format(other.getTime())).getFrame();
		// Only an ACTION_DOWN at the centre of the other day's cell is sent, and that is enough to
		// select the day.
		MotionEvent touch = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_DOWN, frame.centerX(), frame.centerY(), 0);
		calendar.calBody.dispatchTouchEvent(touch);
		assertEquals(1, footer.getAdapter().getCount());
		assertEquals("12:00", rowTitle(footer, 0));

		// Selects today again by its key so its two photos are listed.
		calendar.onSelected(key.format(now.getTime()));
		footer.getAdapter().getView(1, null, footer).performClick();
		Intent viewer = shadowOf(calendar).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// Row 1 is the 09:15 photo, so the viewer opens at index 1 with both of today's photos.
		assertEquals(1, viewer.getIntExtra("index", -1));
		assertEquals(2, ((ArrayList<?>) viewer.getSerializableExtra("photodata")).size());
		PhotoViewerActivity photos = Robolectric.buildActivity(PhotoViewerActivity.class, viewer).setup().get();
		// The viewer's title counts from one, so index 1 of 2 reads "2 of 2".
		assertEquals("2 of 2", ((TextView) photos.findViewById(R.id.top_nav_title)).getText().toString());

		Calendar month = (Calendar) now.clone();
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.add(Calendar.MONTH, 1);
		// The right arrow moves to next month, whose first day holds e.jpg.
		calendar.findViewById(R.id.cal_month_right_button).performClick();
		assertEquals(monthTitle.format(month.getTime()), title.getText().toString());
		// The day picked before is dropped: the new month's first day lists its photo.
		assertEquals(1, footer.getAdapter().getCount());
		assertEquals("08:00", rowTitle(footer, 0));
		// Two months back from next month is last month, reached by two clicks on the left arrow.
		month.add(Calendar.MONTH, -2);
		calendar.findViewById(R.id.cal_month_left_button).performClick();
		calendar.findViewById(R.id.cal_month_left_button).performClick();
		assertEquals(monthTitle.format(month.getTime()), title.getText().toString());
		// After a change of month the cells stay a seventh of the window's width (CalendarBody rounds
		// up), and a day lies under its weekday.
		shadowOf(Looper.getMainLooper()).idle();
		// The map is read again after the month changes instead of reusing the earlier one.
		cells = ReflectionHelpers.getField(calendar.calBody, "constructedCells");
		int window = calendar.getWindow().getDecorView().getWidth();
		for (CalendarCell cell : cells.values()) {
			// Each cell is at most the window's width over seven, rounded up, and starts inside
			// the window; for example, 1080 / 7 = 154.3 gives 155.
			assertTrue(cell.getFrame().width() <= Math.ceil(window / 7.0) && cell.getFrame().left < window);
		}
		int[] weekdays = { R.id.sun, R.id.mon, R.id.tue, R.id.wed, R.id.thu, R.id.fri, R.id.sat };
		// DAY_OF_WEEK counts from 1 for Sunday, so subtracting 1 indexes the array that starts at
		// R.id.sun.
		View column = calendar.findViewById(weekdays[last.get(Calendar.DAY_OF_WEEK) - 1]);
		frame = cells.get(key.format(last.getTime())).getFrame();
		assertTrue(frame.centerX() >= column.getLeft() && frame.centerX() < column.getRight());
		assertNotNull(cells.get(key.format(last.getTime())).thumb);
		// Clicking the title goes back to the current month, whose selected day lists today's two
		// photos again.
		title.performClick();
		assertEquals(monthTitle.format(now.getTime()), title.getText().toString());
		assertEquals(2, footer.getAdapter().getCount());
		assertNull(killedPackage(calendar));
		// A grid inflated from a layout has no activity to ask for thumbnails.
		assertNull(new CalendarBody(calendar, (AttributeSet) null).delegate);
	}

	@Test
	public void calendarOpensWithoutAMediaStore() {
		// The provider for "media" is removed, so the activity must still open, with an empty
		// footer.
		ShadowContentResolver.registerProviderInternal("media", null);
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
		assertEquals(0, ((CalendarFooter) calendar.findViewById(R.id.calendar_calendar_footer)).getAdapter().getCount());
	}

	/**
	 * Builds the footer row at the given position and returns its title text, which is the photo's
	 * time of day.
	 */
	private static String rowTitle(CalendarFooter footer, int position) {
		View row = footer.getAdapter().getView(position, null, footer);
		return ((TextView) row.findViewById(R.id.list_cell_title)).getText().toString();
	}
}
