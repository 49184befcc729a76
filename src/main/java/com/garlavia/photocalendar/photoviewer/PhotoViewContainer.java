/*
 * Shows one media store photo in a zoomable view, with a progress view until the image arrives.
 * requestPhotoFromId records the wanted id, then either starts a load at once or, when
 * StackManager refuses, registers as a demander and waits for onDemandAvailable. A load runs
 * PhotoReceiver on a background thread, which reads the stored orientation, decodes and rotates
 * the image and posts a PhotoSetter to the UI thread. PhotoSetter installs an ImageViewTouch only
 * if the view's tag still equals the loaded id. A load calls stackMgr.added when it starts, and
 * stackMgr.finished when its bitmap is null, is discarded or is shown.
 */
package com.garlavia.photocalendar.photoviewer;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.garlavia.photocalendar.R;

import it.sephiroth.android.library.imagezoom.ImageLoader;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoViewContainer extends FrameLayout implements StackManager.ManagedStack
{
	Activity mContext;
	ImageViewTouch imageView;
	private LayoutInflater inflater = null;
	long size;
	int orientation;
	StackManager stackMgr;
	PhotoViewContainer self;
	AlphaAnimation anim;
	AlphaAnimation anim_out;
	/**
	 * True once a load for the current id has completed or been shown; onDemandAvailable then
	 * declines to start another.
	 */
	boolean showing;
	ExecutorService executorService;
	/**
	 * The photo most recently requested; loads compare their own id with it and with the tag to
	 * detect that the view was reused.
	 */
	String imgID;
	View.OnClickListener onClickListener;
	String imgPath;
	ViewPager pager;
	
	public PhotoViewContainer(Activity context , StackManager sm)
	{
		super(context);
		mContext = context;
		self = this;
		stackMgr = sm;
		anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(800);
		
		anim_out = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(800);
		
	     inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
	     
	     progressView = inflater.inflate(R.layout.progressview, null); 
	}
	View progressView;
	
	/**
	 * Each request clears the current image and shows the progress view first. A load starts at
	 * once only if the manager allows it and the tag already equals the id; if the manager
	 * refuses, the request waits as a demander.
	 */
	public void requestPhotoFromId(String id)
	{
		imgID = id;
		addView(progressView);
		showing = false;
		if(imageView != null)
			imageView.clear();
		if(!stackMgr.validCreate())
		{
			stackMgr.addDemander(this);
		}
		else
		{
			if(imgID.equals(getTag()))
			{
				stackMgr.added(this);
				executorService = Executors.newCachedThreadPool();
				executorService.submit(new PhotoReceiver());
			}
		}
	}
	
	/**
	 * shutdownNow interrupts the thread of the latest load, and the view is emptied of its
	 * progress and image views.
	 */
	public void destroyPhoto()
	{
		removeAllViews();
		if(imageView != null)
		{
			imageView.clear();
			imageView = null;
		}
		if(executorService != null)
			executorService.shutdownNow();
	}

	/**
	 * Called by the manager when a slot frees up. It declines when the view now shows another id
	 * or this id has already finished, so a stale or finished view takes no slot.
	 */
	@Override
	public void onDemandAvailable() {
		if(!(imgID.equals(self.getTag() ) ) || showing)
			return;
		stackMgr.added(this);
		executorService = Executors.newCachedThreadPool();
		executorService.submit(new PhotoReceiver());
	}
	
	class PhotoReceiver implements Runnable{
		// The id wanted when this load starts; the page may be asked for another photo meanwhile.
		String id = imgID;

		@Override
		public void run() {
			
			int orien = getOrientation(id);
			
			Bitmap bitmap = null;
			
			
            Uri imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI+"/"+id);
            
            try {
				// Decoded through ImageLoader with 1024 and 1024 as the size arguments; an
				// IOException leaves bitmap null.
				bitmap = ImageLoader.loadFromUri(mContext, imageUri.toString(), 1024, 1024);
			} catch (IOException e) {
				final String message = e.toString();
				// Toasts must be shown from the UI thread
				mContext.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
					}
				});
			}
			
			// Set even when loading fails, so onDemandAvailable will not retry this view; a load
			// for an id the page no longer wants leaves it alone.
			if(id.equals(imgID))
				showing = true;
			if(bitmap == null) {
				// A failed load gives its slot back, so waiting pages can load.
				stackMgr.finished(self);
				return;
			}
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();		// 결과 이미지
			
			// A 90 or 270 degree orientation is applied only to a landscape bitmap, e.g. 1024 by
			// 768 with orientation 90 becomes 768 by 1024; 180 always rotates, and other values
			// never do.
			boolean wide = w > h;
			
			if(orien == 90 && wide)
			{
				bitmap = rotateBitmap(bitmap, 90);
			}
			else if(orien == 270 && wide)
			{
				bitmap = rotateBitmap(bitmap, 270);
			}
			else if(orien == 180)
				bitmap = rotateBitmap(bitmap, 180);
			Log.i("PhotoReciever", "received");
			mContext.runOnUiThread(new PhotoSetter(bitmap, id));		//setting Viewer
		}
		
		/**
		 * Returns a new filtered bitmap drawn through a rotation matrix; for 90 and 270 its width
		 * and height are swapped.
		 */
		private Bitmap rotateBitmap(Bitmap bitmap, int degree) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();	
			Matrix mtx = new Matrix();
			mtx.postRotate(degree);
			Bitmap rotatedBMP = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
			return rotatedBMP;

		}

		/**
		 * Looks up the single row whose _ID equals the id and returns its ORIENTATION in degrees,
		 * or 0 when no row matches.
		 */
		private int getOrientation(String thumbID)
		{
			int ori = 0;
			String[] proj={ MediaStore.Images.Media._ID,
					MediaStore.Images.Media.ORIENTATION};
			// The cursor is closed below, so the activity does not manage it.
			Cursor imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj,MediaStore.Images.Media._ID+"=?", new String[] { thumbID }, null);

			if (imageCursor != null && imageCursor.moveToFirst()) {
				if(imageCursor.getCount()>0)
				{
					int imgOri =imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
					ori = imageCursor.getInt(imgOri);
				}
			}
			imageCursor.close();
			return ori;
		}
		
		/**
		 * Returns the DATA column's file path, or null when no row matches, and also stores the
		 * row's size and orientation in the container's fields from this background thread.
		 */
		private String getImageInfo(String thumbID)
		{
			String imageDataPath = null;
			
			String[] proj={ MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA, 
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.ORIENTATION};
			Cursor imageCursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					proj,MediaStore.Images.Media._ID+"=?", new String[] { thumbID }, null);

			if (imageCursor != null && imageCursor.moveToFirst()) {
				if(imageCursor.getCount()>0)
				{
					int imgData = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
					int imgSize =imageCursor.getColumnIndex(MediaStore.Images.Media.SIZE);
					int imgOri =imageCursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
					imageDataPath = imageCursor.getString(imgData);
					size = imageCursor.getInt(imgSize);
					orientation = imageCursor.getInt(imgOri);
				}
			}
			imageCursor.close();
			return imageDataPath;
		}
	}
	
	class PhotoSetter implements Runnable{
		Bitmap bitmap;
		String id;
		public PhotoSetter(Bitmap bm, String bitmapId) {
			bitmap = bm;
			id = bitmapId;
		}

		@Override
		public void run() {
			Log.i("PhotoSetter", "received");
			// Checks the bitmap's id against the tag on the UI thread, because the page may have
			// been reused while the bitmap was loading. A stale result is discarded, and its slot
			// is given back without touching the newer load.
			if(id.equals(self.getTag() ) )
			{
				// Each shown photo gets a fresh ImageViewTouch, which takes the click listener and
				// pager at this point.
				imageView = new ImageViewTouch(mContext, null);
				removeView(progressView);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				imageView.setImageBitmapReset(bitmap, true);
				imageView.setOnClickListener(onClickListener);
				imageView.pager = pager;
				addView(imageView, params);
				showing = true;
				self.setAnimation(anim);
				self.startAnimation(anim);
				stackMgr.finished(self);
				Log.i("TagEqual", "received");
				postInvalidate();
			}
			else
			{
				stackMgr.finished(self);
			}
		}
	}
	/**
	 * Callbacks for zoom state changes and single taps; setOnZoomingListener stores one and
	 * returns this so setters can be chained.
	 */
	public interface OnZoomingListener
	{
		abstract public void onZooming(boolean zoomed);
		abstract public void onSingleTap();
	}
	OnZoomingListener onZoomingListener;
	public PhotoViewContainer setOnZoomingListener(OnZoomingListener listener)
	{
		onZoomingListener = listener;
		return this;
	}
	/**
	 * Both values are read only when a photo is shown, so they must be set before a load completes
	 * to reach its image view.
	 */
	public PhotoViewContainer setOnClickListenerForImageView(OnClickListener listener, CustomViewPager vp) {
		pager = vp;
		onClickListener = listener;
		return this;
	}
}
