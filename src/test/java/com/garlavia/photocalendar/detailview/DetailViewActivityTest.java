/*
 * Tests DetailViewActivity under Robolectric: each test scans JPEG photos from the temporary
 * folder into the media store, opens the activity with a bucketID or month extra, polls until the
 * ListView has an adapter, and reads rows back through getView. The first test checks date
 * headings, rows of up to four thumbnails, and that a thumbnail click starts PhotoViewerActivity
 * with its place in the whole bucket. The second checks that a scanner-finished broadcast reloads
 * the month and that a month with no photos finishes the activity.
 */
package com.garlavia.photocalendar.detailview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.photocalendar.AppTest;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.photoviewer.PhotoViewerActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DetailViewActivityTest extends AppTest {
	@Test
	public void bucketPhotosInRowsOfFourUnderDateHeadings() throws Exception {
		File trips = new File(folder.getRoot(), "Trips");
		// Hours 10 to 14 give five photos on one day, one more than a row holds, so that day spans
		// a headed row of four and a headless row of one.
		for (int hour = 10; hour < 15; hour++) {
			photo(trips, hour + ".jpg", "2012:05:06 " + hour + ":00:00");
		}
		File last = photo(trips, "last.jpg", "2012:05:08 09:00:00");
		File undated = photo(trips, "undated.jpg", "2012:05:01 09:00:00");
		mediaStore.scan(folder.getRoot());
		// A photo with no DATE_TAKEN is dated by DATE_ADDED, the day it was scanned.
		clearDateTaken(undated);
		Intent intent = new Intent().putExtra("bucketID", column(last, "bucket_id")).putExtra("title", "Trips");
		DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		assertEquals("Trips", ((TextView) detail.findViewById(R.id.detailView_title)).getText().toString());
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);

		// Four rows: today's heading for the undated photo, 8 May with one photo, then 6 May split
		// four plus one.
		assertEquals(4, list.getAdapter().getCount());
		// The undated photo's DATE_ADDED is today, the newest date, so its heading leads the list.
		assertRow(list, 0, new SimpleDateFormat(detail.getString(R.string.full_date_format)).format(new Date()), 1);
		assertRow(list, 1, "2012.05.08 Tuesday", 1);
		assertRow(list, 2, "2012.05.06 Sunday", 4);
		assertRow(list, 3, null, 1);

		// Second thumbnail of the first 6 May row; in the flat order (today, 8 May, then 6 May) it
		// is position 3, which the viewer receives as index.
		list.getAdapter().getView(2, null, list).findViewById(R.id.ImageView02).performClick();
		Intent viewer = shadowOf(detail).getNextStartedActivity();
		assertEquals(PhotoViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(3, viewer.getIntExtra("index", -1));
		// The viewer gets all seven bucket photos (5 + 1 + 1), not just the row's four.
		assertEquals(7, ((ArrayList<?>) viewer.getSerializableExtra("photodata")).size());
	}

	@Test
	public void monthPhotosReloadWhenAScanFinishesAndAnEmptyMonthCloses() throws Exception {
		photo(folder.getRoot(), "a.jpg", "2012:05:06 10:00:00");
		photo(folder.getRoot(), "b.jpg", "2012:05:08 10:00:00");
		photo(folder.getRoot(), "c.jpg", "2012:06:01 10:00:00");
		mediaStore.scan(folder.getRoot());
		Intent intent = new Intent().putExtra("month", "201205");
		DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		File more = new File(folder.getRoot(), "more");
		photo(more, "d.jpg", "2012:05:10 10:00:00");
		mediaStore.scan(more);
		// Kept so the test can check that the reload shuts down the first load's executor.
		DetailBitmapPreLoader first = detail.preLoader;
		detail.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED, Uri.fromFile(more)));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertRow(list, 0, "2012.05.10 Thursday", 1);
		// The first load's thumbnail threads end once it is replaced.
		assertTrue(first.executorService.isShutdown());

		intent = new Intent().putExtra("month", "201101");
		DetailViewActivity empty = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		waitFor(empty::isFinishing);
	}

	/**
	 * A null heading means the row must hide its section view; photos is how many thumbnail views,
	 * from the left, must be visible, so 1 expects only ImageView01 shown.
	 */
	private static void assertRow(ListView list, int position, String heading, int photos) {
		View row = list.getAdapter().getView(position, null, list);
		TextView section = (TextView) row.findViewById(R.id.section);
		if (heading == null) {
			assertEquals(View.GONE, section.getVisibility());
		} else {
			assertEquals(heading, section.getText().toString());
		}
		int[] images = { R.id.ImageView01, R.id.ImageView02, R.id.ImageView03, R.id.ImageView04 };
		for (int i = 0; i < 4; i++) {
			assertEquals(i < photos, row.findViewById(images[i]).getVisibility() == View.VISIBLE);
		}
	}
}
