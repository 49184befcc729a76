package it.sephiroth.android.library.imagezoom;

import android.graphics.Bitmap;

public class BitmapUtils {
	
	/**
	 * Shrinks the bitmap to fit within the destination size while keeping its aspect ratio. It
	 * never enlarges, and it returns the input itself when no resize is needed.
	 */
	public static Bitmap resizeBitmap( Bitmap input, int destWidth, int destHeight ) {
		int srcWidth = input.getWidth();
		int srcHeight = input.getHeight();
		boolean needsResize = false;
		float p;
		if ( srcWidth > destWidth || srcHeight > destHeight ) {
			needsResize = true;
			// The side that must shrink more drives the scale. For example, 2000x1000 into 500x500
			// gives p=0.25 and a result of 500x250.
			if ( (float) destWidth / srcWidth < (float) destHeight / srcHeight ) {
				p = (float) destWidth / (float) srcWidth;
				destHeight = (int) ( srcHeight * p );
			} else {
				p = (float) destHeight / (float) srcHeight;
				destWidth = (int) ( srcWidth * p );
			}
		} else {
			destWidth = srcWidth;
			destHeight = srcHeight;
		}
		if ( needsResize ) {
			Bitmap output = Bitmap.createScaledBitmap( input, destWidth, destHeight, true );
			return output;
		} else {
			return input;
		}
	}
}
