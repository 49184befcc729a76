package it.sephiroth.android.library.imagezoom;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {

	/**
	 * Reads the image behind a content URI and returns it no larger than maxWidth x maxHeight,
	 * keeping its shape: it decodes with the largest power-of-two sample size that still leaves
	 * enough pixels, then scales the rest of the way. For example, 4000x3000 into 1024x1024
	 * decodes at 1/2 (2000x1500) and is scaled to 1024x768.
	 */
	public static Bitmap loadFromUri( Context context, String uri, int maxWidth, int maxHeight ) throws IOException {
		ContentResolver resolver = context.getContentResolver();
		Uri imageUri = Uri.parse( uri );
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode( resolver, imageUri, options );
		int sampleSize = 1;
		while ( options.outWidth / ( sampleSize * 2 ) >= maxWidth || options.outHeight / ( sampleSize * 2 ) >= maxHeight ) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = decode( resolver, imageUri, options );
		if ( bitmap == null ) {
			throw new IOException( "Cannot decode " + uri );
		}
		return BitmapUtils.resizeBitmap( bitmap, maxWidth, maxHeight );
	}

	private static Bitmap decode( ContentResolver resolver, Uri uri, BitmapFactory.Options options ) throws IOException {
		InputStream in = resolver.openInputStream( uri );
		if ( in == null ) {
			throw new IOException( "Cannot open " + uri );
		}
		try {
			return BitmapFactory.decodeStream( in, null, options );
		} finally {
			in.close();
		}
	}
}
