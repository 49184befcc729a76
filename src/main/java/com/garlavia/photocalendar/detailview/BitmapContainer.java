/*
 * Keeps one MediaStore image id (held in url) and its micro thumbnail, which is loaded on a worker
 * thread and then drawn on the UI thread. requestThumbFromView tags an ImageView with the id and
 * remembers it as lastContainer. It then either draws the cached bitmap or submits a LoadBitmap,
 * which decodes the thumbnail and posts a Displayer. The Displayer draws only if the view's tag
 * still equals the id, so a recycled view never shows another row's image. setExecutorService must
 * come before requestThumbFromView whenever the bitmap is still null.
 */
package com.garlavia.photocalendar.detailview;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.concurrent.ExecutorService;

public class BitmapContainer implements Serializable
{
	private static final long serialVersionUID = 1L;
	/**
	 * Written by LoadBitmap.run on a worker thread; stays null until that load finishes.
	 */
	Bitmap bitmap;
	private int index;
	
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * The view most recently bound to this container; the finished load posts its image here.
	 */
	ImageView lastContainer = null;
	Activity mContext;
	String url;
	ExecutorService executorService;
	
	public BitmapContainer(Activity context, String aUrl)
	{
		mContext = context;
		url = aUrl;
	}
	
	/**
	 * Draws the cached bitmap only when the view is already tagged with this id, then claims the
	 * view as the load target.
	 */
	public void displayImageInView(ImageView img) 
	{
		Object tag = img.getTag();
		if (tag != null && img.getTag().equals(url) )
		{
			if(bitmap != null)
			{
				img.setImageBitmap(bitmap);
			}
		}
			
		lastContainer = img;
		lastContainer.setTag(url);
	}
	
	public LoadBitmap getRunnableTask()
	{
		return new LoadBitmap(url);
	}
	
	public void setExecutorService(ExecutorService exec)
	{
		executorService = exec;
	}
	public void requestThumbFromView(ImageView view)
	{
		view.setTag(url);
		lastContainer = view;
		if(bitmap != null)
			view.setImageBitmap(bitmap);
		else
			executorService.submit(getRunnableTask());
			
	}

	public class LoadBitmap implements Runnable
	{
		String bmpUrl = null;
		public LoadBitmap(String aUrl)
		{
			bmpUrl = aUrl;
		}
		
		public void run()
		{
			ContentResolver crThumb = mContext.getContentResolver();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inScaled = false;
			// bmpUrl must be the decimal MediaStore row id; any other text makes parseLong throw
			// and the task ends without a bitmap.
			long id = Long.parseLong(bmpUrl);
			bitmap = MediaStore.Images.Thumbnails.getThumbnail(crThumb, id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
			// Views may only be changed on the UI thread, so drawing goes through runOnUiThread.
			if(	lastContainer != null )
				mContext.runOnUiThread(new Displayer(bitmap, lastContainer));
		}
	}
	
	class Displayer implements Runnable
	{
		Bitmap bm=null;
		ImageView last=null;
		public Displayer( Bitmap b, ImageView lv )
		{
			bm = b;
			last = lv;
		}
		
		public void run()
		{
			display(last);
		}
		
		private void display(ImageView img) 
		{
			Object tag = img.getTag();
			// A list row reused for another container carries that container's id as its tag, so
			// the mismatch skips drawing here.
			if (tag != null && img.getTag().equals(url) )
			{
				if(bitmap != null)
				{
					img.setImageBitmap(bitmap);
				}
			}
				
			lastContainer = img;
			lastContainer.setTag(url);
		}
	}
}
