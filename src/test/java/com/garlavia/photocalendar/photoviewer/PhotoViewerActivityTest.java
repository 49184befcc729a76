/*
 * Tests PhotoViewerActivity as a user reaches it: open() builds a DetailViewActivity for the
 * photo's bucket, clicks a thumbnail, and builds the viewer from the intent that click started,
 * keeping the detail activity, intent and controller in fields for later steps. Gestures are
 * dispatched to the pager as MotionEvents, and time moves by idling Robolectric's main looper,
 * with settle() calling computeScroll each step so page scrolls finish. page() finds a pager child
 * by the tag of the photo it shows, and menu items are chosen by title.
 */
package com.garlavia.photocalendar.photoviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garlavia.photocalendar.AppTest;
import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.detailview.DetailViewActivity;

import java.io.File;
import java.time.Duration;

import it.sephiroth.android.library.imagezoom.BitmapUtils;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The viewer opened from the detail view of a folder with three photos, newest first: c (EXIF
 * DateTime 07:45), b and a (no EXIF).
 */
public class PhotoViewerActivityTest extends AppTest {
	/**
	 * Indexed newest first, which is also the detail view's row order: each photo is on its own
	 * day, so each has its own row.
	 */
	File[] photos = new File[3];
	DetailViewActivity detail;
	Intent opened;
	ActivityController<PhotoViewerActivity> controller;

	@Before
	public void makePhotos() throws Exception {
		File trips = new File(folder.getRoot(), "Trips");
		// Only c.jpg carries an EXIF DateTime, and the bottom bar shows it instead of the scanned
		// date, as the first test asserts.
		photos[0] = photo(trips, "c.jpg", "2012:05:08 09:00:00", ExifInterface.TAG_DATETIME, "2012:05:08 07:45:00");
		photos[1] = photo(trips, "b.jpg", "2012:05:07 10:00:00");
		photos[2] = photo(trips, "a.jpg", "2012:05:06 11:00:00");
		mediaStore.scan(trips);
	}

	/**
	 * Photos named a.jpg, ab.jpg, abc.jpg and so on, each a day older than the one before, in a
	 * folder of their own: the detail view lists them in this order, one to a row.
	 */
	private File[] album(String name, int count) throws Exception {
		File dir = new File(folder.getRoot(), name);
		File[] album = new File[count];
		for (int i = 0; i < count; i++) {
			// For i = 2 this writes abc.jpg dated 2012:05:18; the name string caps count at eight.
			album[i] = photo(dir, "abcdefgh".substring(0, i + 1) + ".jpg", "2012:05:" + (20 - i) + " 10:00:00");
		}
		mediaStore.scan(dir);
		return album;
	}

	private PhotoViewerActivity open(File photo, int index) {
		Intent intent = new Intent().putExtra("bucketID", column(photo, "bucket_id"));
		detail = Robolectric.buildActivity(DetailViewActivity.class, intent).setup().get();
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// Each row here holds one photo, so the first thumbnail of row index is photo index.
		list.getAdapter().getView(index, null, list).findViewById(R.id.ImageView01).performClick();
		opened = shadowOf(detail).getNextStartedActivity();
		controller = Robolectric.buildActivity(PhotoViewerActivity.class, opened).setup();
		return controller.get();
	}

	private PhotoViewerActivity open(int index) {
		PhotoViewerActivity viewer = open(photos[0], index);
		// The current page's ImageViewTouch is not there right after setup, so this polls for it.
		waitFor(() -> page(viewer).imageView != null);
		return viewer;
	}

	private static PhotoViewContainer page(PhotoViewerActivity viewer) {
		// Pages are tagged with the photo's url field; other tests compare that tag with the _id
		// column.
		return page(viewer, viewer.photoData.get(viewer.mPosition).url);
	}

	/**
	 * Returns null when no current pager child carries that tag.
	 */
	private static PhotoViewContainer page(PhotoViewerActivity viewer, String id) {
		for (int i = 0; i < viewer.pager.getChildCount(); i++) {
			if (id.equals(viewer.pager.getChildAt(i).getTag())) {
				return (PhotoViewContainer) viewer.pager.getChildAt(i);
			}
		}
		return null;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void touch(View view, long time, int action, float x) {
		// Events land at the view's vertical middle with no meta state, down time equal to event
		// time.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, view.getHeight() / 2f, 0));
	}

	private static void drag(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		touch(view, start, MotionEvent.ACTION_DOWN, fromX);
		// Ten moves 10 ms apart interpolate the drag; from 50 to 300 they run 75, 100, ... 300,
		// and the up follows at 110 ms.
		for (int i = 1; i <= 10; i++) {
			touch(view, start + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10);
		}
		touch(view, start + 110, MotionEvent.ACTION_UP, toX);
		settle(view);
	}

	/**
	 * Runs a second of frames: Robolectric draws none, and the pager's scroll moves on each frame.
	 */
	private static void settle(View pager) {
		for (int frame = 0; frame < 60; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}

	private static void tap(View view, int taps) {
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < taps; i++) {
			// Taps start 150 ms apart and last 50 ms, so two of them form the double tap the zoom
			// test relies on.
			touch(view, start + i * 150, MotionEvent.ACTION_DOWN, view.getWidth() / 2f);
			touch(view, start + i * 150 + 50, MotionEvent.ACTION_UP, view.getWidth() / 2f);
		}
		// Idling half a second lets delayed tap handling run before the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static void choose(PhotoViewerActivity viewer, String title) {
		// A fresh RoboMenu is filled on each call, and every item with that title is selected.
		Menu menu = new RoboMenu(viewer);
		viewer.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) {
				viewer.onOptionsItemSelected(menu.getItem(i));
			}
		}
	}

	/**
	 * Chooses Delete and answers the dialog with the given button.
	 */
	private static void delete(PhotoViewerActivity viewer, int button) {
		choose(viewer, "Delete");
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipesThroughPhotosWithCounterAndDateAndATapTogglesTheBars() {
		PhotoViewerActivity viewer = open(1);
		// The counter is one-based: position 1 reads "2 of 3".
		assertEquals("2 of 3", text(viewer, R.id.top_nav_title));
		assertEquals("2012:05:07 10:00:00", text(viewer, R.id.bottom_nav_title));

		// Dragging rightward goes back one page, to c.jpg and its EXIF date.
		drag(viewer.pager, 50, 300);
		assertEquals(0, viewer.pager.getCurrentItem());
		assertEquals("1 of 3", text(viewer, R.id.top_nav_title));
		assertEquals("2012:05:08 07:45:00", text(viewer, R.id.bottom_nav_title));

		waitFor(() -> page(viewer).imageView != null);
		// One tap hides both bars; the next shows them again.
		tap(viewer.pager, 1);
		assertEquals(View.GONE, viewer.findViewById(R.id.nav_top).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.nav_bottom).getVisibility());
		tap(viewer.pager, 1);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.nav_top).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.nav_bottom).getVisibility());
	}

	@Test
	public void zoomedPhotoPansInsteadOfPagingAndIsRestoredOnLeaving() {
		PhotoViewerActivity viewer = open(0);
		PhotoViewContainer zoomed = page(viewer);
		// A double tap zooms the current page to 2x.
		tap(viewer.pager, 2);
		assertEquals(2f, zoomed.imageView.getScale(), 0.01f);

		// While zoomed, a leftward drag pans the image and the pager stays on page 0.
		drag(viewer.pager, 300, 50);
		assertEquals(0, viewer.pager.getCurrentItem());
		assertEquals(2f, zoomed.imageView.getScale(), 0.01f);

		viewer.pager.setCurrentItem(1);
		settle(viewer.pager);
		assertEquals("2 of 3", text(viewer, R.id.top_nav_title));
		// Leaving the page resets it to scale 1, and the next leftward drag pages again, from 1 to
		// 2.
		assertEquals(1f, zoomed.imageView.getScale(), 0.01f);
		drag(viewer.pager, 300, 50);
		assertEquals(2, viewer.pager.getCurrentItem());
	}

	@Test
	public void shareSendsThePhotoUriAsJpeg() {
		PhotoViewerActivity viewer = open(1);
		choose(viewer, "Share");
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream URI is the external images URI plus the photo's _id.
		assertEquals(Uri.parse("content://media/external/images/media/" + column(photos[1], "_id")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		// The chooser stops the viewer; back from it, the app still runs and the photo shows again.
		controller.pause().stop();
		assertNull(killedPackage(viewer));
		controller.restart().start().resume();
		waitFor(() -> page(viewer).imageView != null);
	}

	@Test
	public void photosThatFailToLoadLeaveRoomForTheNextAndAMissingFileOrRowIsNoCrash() throws Exception {
		// Six photos, a.jpg to abcdef.jpg; the first four files are deleted while their media
		// store rows stay.
		File[] more = album("More", 6);
		for (int i = 0; i < 4; i++) {
			more[i].delete();
		}
		PhotoViewerActivity viewer = open(more[0], 0);
		// With its file gone, a photo is dated from its row.
		assertEquals("2012:05:20 10:00:00", text(viewer, R.id.bottom_nav_title));
		// Pages 1 to 3 have no file; page 4, abcde.jpg, must still load after them.
		for (int i = 1; i <= 4; i++) {
			viewer.pager.setCurrentItem(i);
			settle(viewer.pager);
		}
		waitFor(() -> page(viewer).imageView != null);

		// With its row gone, a photo has no date, and deleting it deletes nothing.
		mediaStore.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[] { more[5].getPath() });
		viewer.pager.setCurrentItem(5);
		settle(viewer.pager);
		// An empty date, not the file's, once the row is gone.
		assertEquals("", text(viewer, R.id.bottom_nav_title));
		delete(viewer, AlertDialog.BUTTON_POSITIVE);
		assertTrue(more[5].exists());
		assertEquals(6, viewer.pager.getAdapter().getCount());
	}

	@Test
	public void aPageAskedForAnotherPhotoWhileLoadingShowsOnlyTheNewOne() throws Exception {
		File[] more = album("More", 5);
		PhotoViewerActivity viewer = open(more[0], 0);
		// Waits until the neighbouring page of more[1] has loaded before the jumps.
		waitFor(() -> page(viewer, column(more[1], "_id")) != null && page(viewer, column(more[1], "_id")).imageView != null);
		// Page 4 takes the view of page 0, and its photo waits on the main thread while the user
		// goes back to page 1, which gives that view to page 0 again.
		for (int i = 1; i <= 3; i++) {
			viewer.pager.setCurrentItem(i, false);
		}
		PhotoViewContainer reused = page(viewer, column(more[4], "_id"));
		// Busy-waits until the reused view reports showing, then gives its load 200 ms more before
		// the pager goes back.
		while (!reused.showing) {
			Thread.sleep(10);
		}
		Thread.sleep(200);
		viewer.pager.setCurrentItem(2, false);
		viewer.pager.setCurrentItem(1, false);
		// The reused view now carries a.jpg's _id, though its running load was for abcde.jpg.
		assertEquals(column(more[0], "_id"), reused.getTag());
		waitFor(() -> reused.imageView != null);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();

		int shown = 0;
		for (int i = 0; i < reused.getChildCount(); i++) {
			shown += reused.getChildAt(i) instanceof ImageViewTouch ? 1 : 0;
		}
		// One ImageViewTouch child and an empty stackMgr mean the stale load added nothing.
		assertEquals(1, shown);
		assertEquals(0, reused.stackMgr.getCount());
		Bitmap bitmap = ((BitmapDrawable) reused.imageView.getDrawable()).getBitmap();
		// a.jpg is red 5 * 20.
		assertEquals(100, Color.red(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)), 10);
	}

	@Test
	public void resizingFitsBothSidesAndNeverEnlarges() {
		// 600x600 into 500x1000: the smaller of 500/600 and 1000/600 wins, giving 500x500.
		Bitmap square = BitmapUtils.resizeBitmap(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888), 500, 1000);
		assertEquals(500, square.getWidth());
		assertEquals(500, square.getHeight());
		// 2000x1000 into 500x100: min(0.25, 0.1) = 0.1 gives 200x100, keeping the 2:1 shape.
		Bitmap wide = BitmapUtils.resizeBitmap(Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888), 500, 100);
		assertEquals(200, wide.getWidth());
		assertEquals(100, wide.getHeight());
	}

	@Test
	public void slideShowAdvancesToTheLastPhotoAndChoosingItAgainStopsIt() throws Exception {
		PhotoViewerActivity viewer = open(1);
		choose(viewer, "Slide show");
		// The executor is set while the show runs and null once it stops; started at page 1, it
		// stops on page 2, the last.
		assertNotNull(viewer.executorService);
		waitFor(() -> viewer.executorService == null);
		assertEquals(2, viewer.pager.getCurrentItem());
		assertEquals("3 of 3", text(viewer, R.id.top_nav_title));

		viewer.pager.setCurrentItem(0);
		choose(viewer, "Slide show");
		// The second choice stops the show, so after 2.5 s and idling the pager is still on page
		// 0.
		choose(viewer, "Slide show");
		assertNull(viewer.executorService);
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, viewer.pager.getCurrentItem());
	}

	@Test
	public void deleteAfterConfirmingRemovesFileRowAndPageAndClosesWhenNoneIsLeft() {
		PhotoViewerActivity viewer = open(1);
		int place = viewer.pager.getScrollX();
		// Cancelling leaves the file and the page count alone.
		delete(viewer, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(photos[1].exists());
		assertEquals(3, viewer.pager.getAdapter().getCount());

		delete(viewer, AlertDialog.BUTTON_POSITIVE);
		assertFalse(photos[1].exists());
		assertNull(column(photos[1], "_id"));
		// With b.jpg gone, a.jpg moves into position 1, so the bars read "2 of 2" and its date.
		assertEquals(2, viewer.pager.getAdapter().getCount());
		assertEquals("2 of 2", text(viewer, R.id.top_nav_title));
		assertEquals("2012:05:06 11:00:00", text(viewer, R.id.bottom_nav_title));
		assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
		assertTrue(MainActivity.isNecessaryReloadingAlbum());
		assertTrue(MainActivity.isNecessaryReloadingMonth());

		// The nudge a second later keeps the pager on its current item, which the next delete removes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, viewer.pager.getCurrentItem());
		assertEquals(place, viewer.pager.getScrollX());
		delete(viewer, AlertDialog.BUTTON_POSITIVE);
		assertFalse(photos[2].exists());
		assertTrue(photos[0].exists());
		assertEquals("1 of 1", text(viewer, R.id.top_nav_title));

		// Back in the detail view, the list reloads without the deleted photos.
		shadowOf(detail).receiveResult(opened, Activity.RESULT_CANCELED, null);
		ListView list = (ListView) detail.findViewById(R.id.list);
		waitFor(() -> list.getAdapter().getCount() == 1);

		assertFalse(viewer.isFinishing());
		// Deleting the last photo finishes the viewer.
		delete(viewer, AlertDialog.BUTTON_POSITIVE);
		assertTrue(viewer.isFinishing());
	}
}
