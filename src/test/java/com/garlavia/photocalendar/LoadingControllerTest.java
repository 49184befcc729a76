/*
 * Drives MainActivity's start-up scan through its loadingController. Only create() runs before a
 * watcher is hooked to the overlay text, so every text the scan shows is recorded; then start,
 * resume and visible let the scan run. Afterwards it checks the dates written for four kinds of
 * photo, the overlay's first and last texts, the three reload flags, that a start during a running
 * scan keeps that scan, and that stopping asks for no package kill.
 */
package com.garlavia.photocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.ExifInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LoadingControllerTest extends AppTest {
	@Test
	public void startUpScanWritesExifDatesAndShowsProgress() throws Exception {
		File root = folder.getRoot();
		// This photo has a local EXIF DateTime only, which is read in the default time zone.
		File local = photo(root, "local.jpg", "2020:01:01 08:00:00", ExifInterface.TAG_DATETIME, "2012:05:06 12:30:00");
		// This photo has the same DateTime plus a GPS date and time, and the GPS pair is expected
		// to win.
		File gps = photo(root, "gps.jpg", "2020:01:01 08:00:00", ExifInterface.TAG_DATETIME, "2012:05:06 12:30:00",
				ExifInterface.TAG_GPS_DATESTAMP, "2012:05:06", ExifInterface.TAG_GPS_TIMESTAMP, "03:04:05");
		// With no EXIF tags, this photo is expected to keep its file time.
		File none = photo(root, "none.jpg", "2019:03:04 05:06:07");
		// Here the EXIF date equals the file time, so the date must come out unchanged.
		File same = photo(root, "same.jpg", "2018:02:03 14:15:16", ExifInterface.TAG_DATETIME, "2018:02:03 14:15:16");
		mediaStore.scan(root);

		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
		MainActivity main = controller.get();
		TextView overlay = (TextView) main.findViewById(R.id.loading_text);
		List<String> texts = new ArrayList<String>();
		// The watcher only sees changes, so the text set during create() is taken directly.
		texts.add(overlay.getText().toString());
		overlay.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		controller.start().resume().visible();
		waitFor(() -> !main.loadingController.isLoading());

		assertEquals(time("2012:05:06 12:30:00", TimeZone.getDefault()), dateTaken(local));
		// The GPS stamp is read as UTC, which gives 03:04:05 UTC rather than DateTime's 12:30
		// local time.
		assertEquals(time("2012:05:06 03:04:05", TimeZone.getTimeZone("UTC")), dateTaken(gps));
		assertEquals(time("2019:03:04 05:06:07", TimeZone.getDefault()), dateTaken(none));
		assertEquals(time("2018:02:03 14:15:16", TimeZone.getDefault()), dateTaken(same));
		assertEquals("Sorting photos by date", texts.get(0));
		assertTrue(texts.toString(), texts.contains("Sorting photos by date 100%"));
		// After reaching 100%, the overlay ends on "Complete" and is hidden.
		assertEquals("Complete", overlay.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.loading_view).getVisibility());
		assertTrue(MainActivity.isNecessaryReloadingAlbum());
		assertTrue(MainActivity.isNecessaryReloadingMonth());
		assertTrue(MainActivity.isNecessaryReloadingDetail());

		// Only one scan runs at a time: a second start while one runs keeps it.
		main.startBackgroundLoading();
		// The controller is kept so that the next start can be checked for identity.
		LoadingController second = main.loadingController;
		main.startBackgroundLoading();
		// The scan still runs here, so the second start must not replace its controller.
		assertSame(second, main.loadingController);
		waitFor(() -> !second.isLoading());
		main.startBackgroundLoading();
		// Once that scan has finished, a new start builds a new controller.
		assertNotSame(second, main.loadingController);

		// Leaving the app keeps its process.
		waitFor(() -> !main.loadingController.isLoading());
		controller.pause().stop();
		assertNull(killedPackage(main));
	}
}
