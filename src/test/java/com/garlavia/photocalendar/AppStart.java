package com.garlavia.photocalendar;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as its launcher starts it, in Robolectric (not part of the plain test run): the
 * media store is filled from the folder of photos named by -Dphotos, MainActivity is launched and
 * its start-up scan finishes; then what the screen shows is printed and the window is written to
 * the PNG named by -Dpng (target/app-start.png by default).
 */
public class AppStart extends AppTest {
	@Test
	public void start() throws Exception {
		File photos = new File(System.getProperty("photos", ""));
		if (!photos.isDirectory()) {
			throw new IllegalArgumentException("-Dphotos must name a folder of photos, not " + photos);
		}
		MainActivity main = launch(mediaStore, photos);
		System.out.println(screen(main));

		View window = main.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File png = new File(System.getProperty("png", "target/app-start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to " + png.getAbsolutePath());
	}

	static MainActivity launch(MediaStoreProvider mediaStore, File photos) {
		mediaStore.scan(photos);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> !main.loadingController.isLoading());
		return main;
	}

	/**
	 * The tab labels, the loading overlay's last text and the Album tab's rows.
	 */
	static String screen(MainActivity main) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		StringBuilder screen = new StringBuilder("Tabs:");
		for (int i = 0; i < tabs.getTabCount(); i++) {
			screen.append(" [").append(((TextView) ((SubTabView) tabs.getChildTabViewAt(i)).getChildAt(1)).getText()).append(']');
		}
		screen.append("\nOverlay: ").append(((TextView) main.findViewById(R.id.loading_text)).getText());
		Activity album = main.getLocalActivityManager().getActivity("tab1");
		ListView list = (ListView) album.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		screen.append("\nAlbum tab:");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			screen.append("\n  ").append(((TextView) row.findViewById(R.id.list_cell_title)).getText())
					.append(' ').append(((TextView) row.findViewById(R.id.list_cell_count)).getText());
		}
		return screen.toString();
	}
}
