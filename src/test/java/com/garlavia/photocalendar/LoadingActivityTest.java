/*
 * Runs LoadingActivity over photos already in the media store, waits until it finishes itself,
 * then reads the DATE_TAKEN column back to check which date each photo got. The first test also
 * checks the progress the screen was left showing, the finish time saved in shared preferences,
 * and the scan broadcast it sent, then runs the activity again for a photo added later. The second
 * test only checks that the activity still closes when authority "media" has no provider.
 */
package com.garlavia.photocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

public class LoadingActivityTest extends AppTest {
	@Test
	public void loadingScreenWritesExifDatesSavesTheTimeAndCloses() throws Exception {
		// The EXIF DateTime differs from the file time, so the expected DATE_TAKEN shows that the
		// EXIF date wins.
		File dated = photo(folder.getRoot(), "a.jpg", "2020:01:01 08:00:00", ExifInterface.TAG_DATETIME, "2012:05:06 12:30:00");
		// With no EXIF tags, the file time is the date this photo is expected to get.
		File plain = photo(folder.getRoot(), "b.jpg", "2019:03:04 05:06:07");
		mediaStore.scan(folder.getRoot());
		// Read before the launch, so the saved finish time must not be earlier than this.
		long before = System.currentTimeMillis();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(loading::isFinishing);
		long finished = System.currentTimeMillis();

		assertEquals(time("2012:05:06 12:30:00", TimeZone.getDefault()), dateTaken(dated));
		assertEquals(time("2019:03:04 05:06:07", TimeZone.getDefault()), dateTaken(plain));
		// With two photos, the screen is expected to stay at one of two, which is 1 * 100 / 2 = 50
		// on the bar.
		assertEquals("1/2", ((TextView) loading.findViewById(R.id.progress_text)).getText().toString());
		assertEquals(50, ((ProgressBar) loading.findViewById(R.id.progress_bar)).getProgress());
		long saved = loading.getSharedPreferences(LoadingActivity.SHARED_PREF, Context.MODE_PRIVATE).getLong("last_loaded_date", 0);
		// The preference holds seconds, so the lower bound is divided by 1000; for example, 12345
		// ms becomes 12 s.
		assertTrue(saved >= before / 1000);
		Intent scan = shadowOf(loading.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, scan.getData());

		// A photo added after the first run is picked up by the next one.
		waitFor(() -> System.currentTimeMillis() / 1000 > finished / 1000);
		// The clock has already moved past the second the first run finished in, because the saved
		// time is whole seconds. The photo goes in its own folder so that scanning that folder
		// adds only this photo.
		File added = photo(folder.newFolder("new"), "c.jpg", "2021:07:08 09:10:11", ExifInterface.TAG_DATETIME, "2013:06:07 18:00:00");
		mediaStore.scan(added.getParentFile());
		// Some devices leave a new photo's DATE_TAKEN empty.
		clearDateTaken(added);
		// This second run must fill the emptied DATE_TAKEN from the EXIF date.
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(again::isFinishing);
		assertEquals(time("2013:06:07 18:00:00", TimeZone.getDefault()), dateTaken(added));
	}

	@Test
	public void loadingScreenClosesWithoutAMediaStore() {
		// A null provider leaves the activity with no media store to query; waitFor fails after 20
		// seconds if the activity never finishes.
		ShadowContentResolver.registerProviderInternal("media", null);
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		waitFor(loading::isFinishing);
	}
}
