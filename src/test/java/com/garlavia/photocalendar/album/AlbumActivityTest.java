/*
 * Builds AlbumActivity over photos in two folders and waits for its list adapter. It then checks
 * for one row per folder with its count and thumbnail, and that clicking a row starts
 * DetailViewActivity with that folder's title and bucket id. Finally it checks that a folder added
 * later appears only after MainActivity.needReloading() and a resume.
 */
package com.garlavia.photocalendar.album;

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
import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.detailview.DetailViewActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AlbumActivityTest extends AppTest {
	@Test
	public void oneRowPerFolderOpensItsDetailViewAndReloadsWhenFlagged() throws Exception {
		File trips = new File(folder.getRoot(), "Trips");
		photo(trips, "a.jpg", "2012:05:06 10:00:00");
		photo(trips, "b.jpg", "2012:05:07 10:00:00");
		photo(new File(folder.getRoot(), "Home"), "c.jpg", "2012:05:08 10:00:00");
		mediaStore.scan(folder.getRoot());
		ActivityController<AlbumActivity> controller = Robolectric.buildActivity(AlbumActivity.class).setup();
		AlbumActivity album = controller.get();
		ListView list = (ListView) album.findViewById(R.id.list);
		// The adapter is set only after the folders load, so the main looper is run until it is
		// there.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, album.findViewById(R.id.progressView).getVisibility());

		// Rows are keyed by title, so the test does not depend on row order; two rows with the
		// same title would count as one.
		Map<String, View> rows = rows(list);
		assertEquals(2, rows.size());
		assertEquals("(2)", ((TextView) rows.get("Trips").findViewById(R.id.list_cell_count)).getText().toString());
		assertEquals("(1)", ((TextView) rows.get("Home").findViewById(R.id.list_cell_count)).getText().toString());
		ImageView thumb = (ImageView) rows.get("Trips").findViewById(R.id.list_cell_thumb);
		// A decoded bitmap in the row shows that the folder's thumbnail loaded.
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());

		rows.get("Trips").performClick();
		Intent detail = shadowOf(album).getNextStartedActivity();
		assertEquals(DetailViewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("Trips", detail.getStringExtra("title"));
		// The bucket id sent is the one kept in the row's tag.
		assertEquals(rows.get("Trips").getTag(), detail.getStringExtra("bucketID"));

		File later = new File(folder.getRoot(), "Later");
		photo(later, "d.jpg", "2012:05:09 10:00:00");
		mediaStore.scan(later);
		// Without the reload flag, a resume keeps the old two rows even though the new folder is
		// in the media store.
		controller.pause().resume();
		assertEquals(2, rows(list).size());
		// With the flag set, the next resume reloads the list, and the new row arrives only after
		// the reload completes.
		MainActivity.needReloading();
		controller.pause().resume();
		waitFor(() -> rows(list).size() == 3);
		assertEquals("(1)", ((TextView) rows(list).get("Later").findViewById(R.id.list_cell_count)).getText().toString());
	}

	/**
	 * Each row is built fresh with no view to reuse, so its texts reflect the adapter's current
	 * data.
	 */
	private static Map<String, View> rows(ListView list) {
		Map<String, View> rows = new HashMap<String, View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.put(((TextView) row.findViewById(R.id.list_cell_title)).getText().toString(), row);
		}
		return rows;
	}
}
