package com.garlavia.photocalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import mediastore.MediaStoreProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric host glue shared by the start and the tests. Robolectric's built-in TabHost, TabSpec
 * and TabActivity shadows fake the tabs and start no child activity; the empty shadows here replace
 * them, so the real TabHost and LocalActivityManager start the tab activities, and the sdk sandbox
 * check answers that no intent is meant for the sandbox. Thumbnails decode only in NATIVE graphics.
 * Each test gets the media-store stand-in registered for authority "media" and a folder for photos.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { AppTest.RealTabHost.class, AppTest.RealTabSpec.class, AppTest.RealTabActivity.class,
		AppTest.NoSandbox.class })
public abstract class AppTest {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected MediaStoreProvider mediaStore;

	@Before
	public void registerMediaStore() {
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		mediaStore = Robolectric.buildContentProvider(MediaStoreProvider.class).create(info).get();
		// Native graphics looks up its JNI classes on first use; a first use on a worker thread can
		// abort the JVM ("Class not found: java/nio/FloatBuffer"), so the main thread goes first.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
	}

	@After
	public void clearReloadFlags() {
		MainActivity.isNecessaryReloadingAlbum();
		MainActivity.isNecessaryReloadingMonth();
		MainActivity.isNecessaryReloadingDetail();
	}

	/**
	 * Runs the main looper until the condition holds, while the app's worker threads go on.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Writes a JPEG whose file time is fileTime (local "yyyy:MM:dd HH:mm:ss") and whose EXIF holds
	 * the given tag and value pairs.
	 */
	public static File photo(File dir, String name, String fileTime, String... exif) throws Exception {
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(name.length() * 20, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		if (exif.length > 0) {
			ExifInterface tags = new ExifInterface(file.getPath());
			for (int i = 0; i < exif.length; i += 2) {
				tags.setAttribute(exif[i], exif[i + 1]);
			}
			tags.saveAttributes();
		}
		file.setLastModified(time(fileTime, TimeZone.getDefault()));
		return file;
	}

	/**
	 * The column of the photo's row in the media store, or null when it has no row.
	 */
	protected String column(File photo, String column) {
		try (Cursor row = mediaStore.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { column },
				"_data=?", new String[] { photo.getAbsolutePath() }, null)) {
			return row.moveToFirst() ? row.getString(0) : null;
		}
	}

	/**
	 * Empties the photo's DATE_TAKEN, as some devices leave it.
	 */
	protected void clearDateTaken(File photo) {
		ContentValues noDate = new ContentValues();
		noDate.putNull(MediaStore.Images.Media.DATE_TAKEN);
		mediaStore.update(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, noDate, "_data=?", new String[] { photo.getPath() });
	}

	/**
	 * The package the app asked the activity manager to kill, or null.
	 */
	public static String killedPackage(Context context) {
		return shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage();
	}

	protected long dateTaken(File photo) {
		return Long.parseLong(column(photo, "datetaken"));
	}

	public static long time(String text, TimeZone zone) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
		format.setTimeZone(zone);
		return format.parse(text).getTime();
	}
}
