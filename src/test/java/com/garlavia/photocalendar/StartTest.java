package com.garlavia.photocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TabWidget;

import com.garlavia.photocalendar.album.AlbumActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void startShowsThreeTabsWithTheAlbumOpen() throws Exception {
		photo(folder.getRoot(), "a.jpg", "2012:05:06 12:30:00");
		mediaStore.scan(folder.getRoot());
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = main.getTabHost();
		TabWidget widget = tabs.getTabWidget();
		assertEquals(3, widget.getTabCount());
		String[] labels = { "Album", "Month", "Calendar" };
		for (int i = 0; i < 3; i++) {
			SubTabView tab = (SubTabView) widget.getChildTabViewAt(i);
			assertEquals(labels[i], ((TextView) tab.getChildAt(1)).getText().toString());
		}
		assertTrue(main.getLocalActivityManager().getActivity("tab1") instanceof AlbumActivity);
		assertTrue(main.findViewById(R.id.camera_btn).isShown());
		waitFor(() -> !main.loadingController.isLoading());
	}
}
