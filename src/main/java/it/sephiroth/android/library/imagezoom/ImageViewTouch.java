package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Shows a bitmap fitted and centred. A pinch or a double tap zooms it, a drag pans it while it is
 * zoomed, and a single tap is a click. While zoomed it keeps drags from its pager, so they pan the
 * photo instead of turning the page.
 */
public class ImageViewTouch extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/**
	 * The pager that holds this view, set by its owner.
	 */
	public ViewPager pager;

	private Bitmap bitmap;
	// baseMatrix fits the bitmap into the view; suppMatrix is the user's zoom and pan on top of it.
	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final GestureDetector gestureDetector;
	private final ScaleGestureDetector scaleDetector;

	public ImageViewTouch( Context context, AttributeSet attrs ) {
		super( context, attrs );
		setScaleType( ScaleType.MATRIX );
		gestureDetector = new GestureDetector( context, new GestureListener() );
		scaleDetector = new ScaleGestureDetector( context, new ScaleListener() );
	}

	public void setImageBitmapReset( Bitmap bm, boolean reset ) {
		bitmap = bm;
		setImageBitmap( bm );
		if ( reset ) {
			suppMatrix.reset();
		}
		fitBitmap();
	}

	public void clear() {
		bitmap = null;
		setImageBitmap( null );
	}

	public void restoreZoom() {
		suppMatrix.reset();
		applyMatrix();
	}

	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues( values );
		return values[Matrix.MSCALE_X];
	}

	@Override
	protected void onLayout( boolean changed, int left, int top, int right, int bottom ) {
		super.onLayout( changed, left, top, right, bottom );
		fitBitmap();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		scaleDetector.onTouchEvent( event );
		if ( !scaleDetector.isInProgress() ) {
			gestureDetector.onTouchEvent( event );
		}
		if ( pager != null && getScale() > 1f ) {
			pager.requestDisallowInterceptTouchEvent( true );
		}
		return true;
	}

	private void fitBitmap() {
		if ( bitmap == null || getWidth() == 0 || getHeight() == 0 ) {
			return;
		}
		baseMatrix.setRectToRect( new RectF( 0, 0, bitmap.getWidth(), bitmap.getHeight() ),
				new RectF( 0, 0, getWidth(), getHeight() ), Matrix.ScaleToFit.CENTER );
		applyMatrix();
	}

	private void applyMatrix() {
		setImageMatrix( displayMatrix() );
	}

	private Matrix displayMatrix() {
		Matrix display = new Matrix( baseMatrix );
		display.postConcat( suppMatrix );
		return display;
	}

	private void zoomTo( float scale, float focusX, float focusY ) {
		float factor = Math.max( 1f, Math.min( MAX_SCALE, scale ) ) / getScale();
		suppMatrix.postScale( factor, factor, focusX, focusY );
		keepInView();
	}

	/**
	 * Moves the photo so that it is centred along a side shorter than the view and leaves no gap
	 * along a longer one.
	 */
	private void keepInView() {
		if ( bitmap != null ) {
			RectF rect = new RectF( 0, 0, bitmap.getWidth(), bitmap.getHeight() );
			displayMatrix().mapRect( rect );
			suppMatrix.postTranslate( offset( rect.left, rect.right, getWidth() ), offset( rect.top, rect.bottom, getHeight() ) );
		}
		applyMatrix();
	}

	private static float offset( float start, float end, int size ) {
		if ( end - start <= size ) {
			return ( size - ( end - start ) ) / 2 - start;
		}
		if ( start > 0 ) {
			return -start;
		}
		return end < size ? size - end : 0;
	}

	class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed( MotionEvent e ) {
			return performClick();
		}

		@Override
		public boolean onDoubleTap( MotionEvent e ) {
			zoomTo( getScale() > 1f ? 1f : DOUBLE_TAP_SCALE, e.getX(), e.getY() );
			return true;
		}

		@Override
		public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
			if ( getScale() > 1f ) {
				suppMatrix.postTranslate( -distanceX, -distanceY );
				keepInView();
			}
			return true;
		}
	}

	class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale( ScaleGestureDetector detector ) {
			zoomTo( getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY() );
			return true;
		}
	}
}
