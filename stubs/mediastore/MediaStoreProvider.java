/*
 * Stand-in for the device's media store, which Robolectric does not have: a ContentProvider for
 * authority "media" that serves content://media/external/images/media and .../media/<id> from one
 * SQLite table of images. The app's projections, selections and sort orders run on it unchanged.
 * scan() fills it from a folder of JPEG photos the way a device's media scanner does when it reads
 * no EXIF date: datetaken is the file's time, date_modified * 1000, and date_added the time of the
 * scan in seconds.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "images";
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " _display_name TEXT, _size INTEGER, mime_type TEXT, date_added INTEGER,"
				+ " date_modified INTEGER, datetaken INTEGER, bucket_id INTEGER,"
				+ " bucket_display_name TEXT, orientation INTEGER)");
		return true;
	}

	/**
	 * Adds one row for every JPEG file in the folder and its subfolders.
	 */
	public void scan(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) {
				scan(file);
			} else if (file.getName().toLowerCase(Locale.ROOT).matches(".*\\.jpe?g")) {
				add(file);
			}
		}
	}

	private void add(File file) {
		long modified = file.lastModified() / 1000;
		File folder = file.getParentFile();
		ContentValues values = new ContentValues();
		values.put("_data", file.getAbsolutePath());
		values.put("_display_name", file.getName());
		values.put("_size", file.length());
		values.put("mime_type", "image/jpeg");
		values.put("date_added", System.currentTimeMillis() / 1000);
		values.put("date_modified", modified);
		values.put("datetaken", modified * 1000);
		values.put("bucket_id", folder.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode());
		values.put("bucket_display_name", folder.getName());
		values.put("orientation", degrees(file));
		db.insert(TABLE, null, values);
	}

	private static int degrees(File file) {
		try {
			switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/**
	 * content://media/external/images/media/<id> names one photo.
	 */
	private static boolean isItem(Uri uri) {
		return uri.getPathSegments().size() == 4;
	}

	private static String where(Uri uri, String selection) {
		if (!isItem(uri)) {
			return selection;
		}
		return selection == null ? "_id=?" : "(" + selection + ") AND _id=?";
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs) {
		if (!isItem(uri)) {
			return selectionArgs;
		}
		List<String> args = new ArrayList<String>();
		if (selectionArgs != null) {
			args.addAll(Arrays.asList(selectionArgs));
		}
		args.add(uri.getLastPathSegment());
		return args.toArray(new String[0]);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query(TABLE, projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, where(uri, selection), whereArgs(uri, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		return isItem(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = query(uri, new String[] { "_data" }, null, null, null);
		try {
			if (!isItem(uri) || !cursor.moveToFirst()) {
				throw new FileNotFoundException("No photo at " + uri);
			}
			return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.MODE_READ_ONLY);
		} finally {
			cursor.close();
		}
	}
}
