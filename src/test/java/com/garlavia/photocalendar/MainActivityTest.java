/*
 * Covers three parts of MainActivity: the camera button, the Info item of the options menu, and ad
 * set-up. The camera starts only while external storage is mounted and shows a toast otherwise.
 * Info opens CompanyActivity, which is then built from that same intent. The ads are checked in
 * the default locale and again under Locale.KOREA, for MainActivity and for DetailViewActivity.
 */
package com.garlavia.photocalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.garlavia.photocalendar.detailview.DetailViewActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
	@Test
	public void cameraButtonStartsTheCameraOnlyWithStorageMounted() {
		// Robolectric lets the test set the storage state that the button checks.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.camera_btn).performClick();
		Intent camera = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, camera.getAction());
		// The camera is asked to write into the external image content URI.
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		main.findViewById(R.id.camera_btn).performClick();
		// With storage unmounted, no activity may start and only the toast is left.
		assertNull(shadowOf((Activity) main).getNextStartedActivity());
		assertEquals("NO SDCard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoMenuOpensTheCompanyInfo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A RoboMenu stands in for the menu the system would pass to onCreateOptionsMenu.
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals("Info", menu.getItem(0).getTitle().toString());
		main.onOptionsItemSelected(menu.getItem(0));
		Intent info = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(CompanyActivity.class.getName(), info.getComponent().getClassName());
		// CompanyActivity is built from the intent MainActivity sent, so the screen under test is
		// the one the menu opens.
		CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, info).setup().get();
		// A drawable on this ImageView shows that the company info layout inflated with its image.
		assertNotNull(((ImageView) company.findViewById(R.id.compnay_info)).getDrawable());
	}

	@Test
	public void adMobGetsTestDevicesOutsideKoreanAndCaulyIsAddedOnceInKorean() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AdRequest request = ((AdView) main.findViewById(R.id.adView)).getRequest();
		// Outside Korean, the AdMob request names the emulator as its only test device.
		assertEquals(Collections.singleton(AdRequest.TEST_EMULATOR), request.getTestDevices());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
		DetailViewActivity detailAd = Robolectric.buildActivity(DetailViewActivity.class).setup().get();
		request = ((AdView) detailAd.findViewById(R.id.adView)).getRequest();
		assertEquals(Collections.singleton(AdRequest.TEST_EMULATOR), request.getTestDevices());

		// The default locale is saved and restored in finally, so later tests do not run in
		// Korean.
		Locale english = Locale.getDefault();
		Locale.setDefault(Locale.KOREA);
		try {
			ActivityController<MainActivity> korean = Robolectric.buildActivity(MainActivity.class).setup();
			// The extra pause and resume must not add a second Cauly view.
			korean.pause().resume();
			assertEquals(1, caulyViews((FrameLayout) korean.get().findViewById(R.id.adlayout)));
			// Under Korean, no AdMob request is made.
			assertNull(((AdView) korean.get().findViewById(R.id.adView)).getRequest());
			// The month extra is given as year and month, "201205".
			Intent month = new Intent().putExtra("month", "201205");
			DetailViewActivity detail = Robolectric.buildActivity(DetailViewActivity.class, month).setup().get();
			// Even after requestAD is called again, the layout must hold exactly one Cauly view.
			detail.requestAD();
			assertEquals(1, caulyViews((FrameLayout) detail.findViewById(R.id.adlayout)));
		} finally {
			Locale.setDefault(english);
		}
	}

	/**
	 * Counts only the direct children of the ad layout that are Cauly AdViews. The class is
	 * written in full because AdView here refers to the Google one.
	 */
	private static int caulyViews(FrameLayout adLayout) {
		int count = 0;
		for (int i = 0; i < adLayout.getChildCount(); i++) {
			if (adLayout.getChildAt(i) instanceof com.cauly.android.ad.AdView) {
				count++;
			}
		}
		return count;
	}
}
