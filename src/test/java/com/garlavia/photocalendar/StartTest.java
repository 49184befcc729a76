/*
 * Launches the app through AppStart over three photos in two folders and checks the text
 * AppStart.screen builds: the three tab labels, the overlay's "Complete", and one Album row per
 * folder with its photo count. It also checks that tab1 holds AlbumActivity, that the camera
 * button is shown, and the width of each tab.
 */
package com.garlavia.photocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garlavia.photocalendar.album.AlbumActivity;

import java.io.File;

import org.junit.Test;

public class StartTest extends AppTest {
	@Test
	public void startShowsThreeTabsWithTheAlbumOpenAndFinishesTheScan() throws Exception {
		photo(new File(folder.getRoot(), "Trips"), "a.jpg", "2012:05:06 12:30:00");
		photo(new File(folder.getRoot(), "Trips"), "b.jpg", "2012:05:07 12:30:00");
		photo(new File(folder.getRoot(), "Home"), "c.jpg", "2012:05:08 12:30:00");
		MainActivity main = AppStart.launch(mediaStore, folder.getRoot());
		String screen = AppStart.screen(main);

		assertTrue(screen, screen.startsWith("Tabs: [Album] [Month] [Calendar]\nOverlay: Complete\nAlbum tab:\n"));
		assertTrue(screen, screen.contains("\n  Trips (2)"));
		assertTrue(screen, screen.contains("\n  Home (1)"));
		assertTrue(main.getLocalActivityManager().getActivity("tab1") instanceof AlbumActivity);
		assertTrue(main.findViewById(R.id.camera_btn).isShown());
		// The tabs share what the camera button leaves of the window's width.
		int window = main.getWindowManager().getDefaultDisplay().getWidth();
		// Integer division drops any remainder; for example, a 1080-wide window and a 150-wide
		// button give (1080 - 150) / 3 = 310 per tab.
		int tab = (window - main.findViewById(R.id.camera_btn).getWidth()) / 3;
		for (int i = 0; i < 3; i++) {
			assertEquals(tab, main.getTabWidget().getChildAt(i).getLayoutParams().width);
		}
	}
}
