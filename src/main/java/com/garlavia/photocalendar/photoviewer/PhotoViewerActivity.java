/*
 * Shows the photos passed in the launching intent as swipeable pages, with a position counter and
 * a date in top and bottom bars that a tap fades in or out. The inner pager adapter reuses four
 * zoomable page views, chosen by position modulo four, and as the page-change listener it keeps
 * mPosition, which share, delete and the slide show all read. The slide show runs a background
 * loop that sleeps two seconds and then posts a page advance to the UI thread, until the last page
 * is reached. Any touch, share, delete or stop shuts the loop down, and a delete rebuilds every
 * page.
 */
package com.garlavia.photocalendar.photoviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavia.photocalendar.MainActivity;
import com.garlavia.photocalendar.R;
import com.garlavia.photocalendar.util.Util;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoViewerActivity extends Activity {
	MyPagerAdapter mAdapter;
	CustomViewPager pager;
	/**
	 * Non-null exactly while a slide show is running, so startSlideShow and the menu handlers test
	 * it to decide whether to stop one.
	 */
	ExecutorService executorService = null;
	/**
	 * Index of the selected page; only onPageSelected assigns it, and share, delete and the slide
	 * show all read it.
	 */
	int mPosition;
	Activity self;
	/**
	 * Set after every confirmed delete, whether or not the delete succeeded.
	 */
	boolean hasDeleted = false;
	private String SLIDE_SHOW,DELETE_PHOTO,SHARE_PHOTO;
	private final static int SHARE = 1234;
	public static final String DELETED_PHOTOS = "deletedPhotos";
	
	
	ArrayList<Photo> photoData;
	 FrameLayout topNav,bottomNav;
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         self = this;
         setContentView(R.layout.photoviewer);
         
         Intent i = getIntent();
         int selectedIndex = i.getIntExtra("index", 0);
         
         // The intent must carry this list; a missing extra makes the adapter and updateNavTitles
         // fail on null.
         photoData = (ArrayList<Photo>) i.getSerializableExtra("photodata");
         pager = (CustomViewPager)findViewById(R.id.photoviewer_pager);
         mAdapter = new MyPagerAdapter(this,photoData);
         pager.setAdapter(mAdapter);
         // Registered before setCurrentItem so that jumping to a non-zero index already fires
         // onPageSelected and sets mPosition and the bar titles.
         pager.setOnPageChangeListener(mAdapter);
         
         pager.setPageMargin(20);
         pager.setCurrentItem(selectedIndex);
         pager.setScrollContainer(true);
         
         // ViewPager does not report selection of page 0 when it is already current, so the
         // selection is reported here for that case only.
         if(selectedIndex == 0) mAdapter.onPageSelected(0);
         	
         SLIDE_SHOW = (String) getText(R.string.slide_show);
         DELETE_PHOTO = (String) getText(R.string.delete_photo);
         SHARE_PHOTO = (String) getText(R.string.share_photo);
         
         topNav = (FrameLayout) findViewById(R.id.nav_top);
         bottomNav = (FrameLayout) findViewById(R.id.nav_bottom);
         
         // Both fade animations are shared by the top and bottom bars and reused by every showNav
         // call.
         fadeIn = new AlphaAnimation( 0, 1 );
         fadeIn.setDuration(300);
         
         fadeOut = new AlphaAnimation( 1, 0 );
         fadeOut.setDuration(300);
         
     }
         
         
     /**
      * Index is zero-based while the text is one-based, so index 0 of 12 reads "1 of 12".
      */
     public void updateNavTitles(int index, int total){
    	 Log.i("updateNavTitles"," updateNavTitles");
    	 TextView  titleTopNav= (TextView) findViewById(R.id.top_nav_title);
	   	  titleTopNav.setText((index+1) + " of " + total);
	   	  
	   	  TextView  titleBottomNav =(TextView) findViewById(R.id.bottom_nav_title);
		  titleBottomNav.setText(Util.getExifDateString(index, this.photoData.get(index).url,this));   	  
     }
         
     
     /**
      * Acts as a toggle: a second call while the loop runs stops it instead of starting another.
      */
     public void startSlideShow(){
    	 if(executorService!=null){
    		 stopSlider();
    		 Log.i("slide"," stoping");
    	 }else{
    	 
    	 pager.requestDisallowInterceptTouchEvent(true);
    	 executorService = Executors.newCachedThreadPool();
    	 // Starts counting from the current page, so the loop makes as many steps as there are
    	 // pages from here to the end.
    	 executorService.submit(new Slider(mPosition,mAdapter.getCount()));
    	 }
     }
     
     
     @Override
     public boolean onCreateOptionsMenu(Menu menu){
    	 // The items get no ids, so onOptionsItemSelected tells them apart by their localized
    	 // titles alone.
    	 menu.add(this.SHARE_PHOTO).setIcon(R.drawable.btn_share);
         menu.add(this.SLIDE_SHOW).setIcon(R.drawable.btn_slide);
         menu.add(DELETE_PHOTO).setIcon(R.drawable.btn_delete);
         return super.onCreateOptionsMenu(menu);
     }
     
    	 @Override
    	  public boolean onOptionsItemSelected(MenuItem item) {
    		 String name = (String) item.getTitle();
         	Log.i("PhotoView", "item name: " + name);
    		 
         	// Relies on the menu titles being exactly the strings loaded in onCreate.
         	if(name.equals(this.SLIDE_SHOW)) {
    			 startSlideShow();
    			
    		 }else if(name.equals(this.DELETE_PHOTO)) {
    			if(executorService!=null){
    	       		 stopSlider();
    	       		 Log.i("slide"," stoping");
    	        	}
    			 deletePhoto();
    		 }else if(name.equals(this.SHARE_PHOTO)){
    			 if(executorService!=null){
     	       		 stopSlider();
     	       		 Log.i("slide"," stoping");
     	        	 }
    			 sharePhoto();
    		 }

    	    return super.onOptionsItemSelected(item);
    	  }
    	 
     
     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
           super.onActivityResult(requestCode, resultCode, data);
          if(requestCode == SHARE) 
          Log.i("PhotoViewer", " onActivityResult");
          
          
           
     }	
    	 
    	 
     public void sharePhoto(){
    	 Photo photo = photoData.get(this.mPosition);
    	 // Treats photo.url as a MediaStore row id and appends it to the external images content
    	 // URI.
    	 Uri imageUri = Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/" + photo.url);
    	 Intent share = new Intent(Intent.ACTION_SEND);
    	 share.setType("image/jpeg");
    	 share.putExtra(android.content.Intent.EXTRA_STREAM , imageUri);
    	 startActivity(Intent.createChooser(share, "Share Image"));
     }
     
     @Override
     public boolean onTouchEvent(MotionEvent event) {
    	 Log.i("PhotoView", "onTouche");
    	 stopSlider();
    
    	return super.onTouchEvent(event);
    	}

     
     public void stopSlider(){
    	 pager.setEnabled(true);
    	 if(executorService!=null){
    		 // shutdownNow interrupts the sleeping Slider, whose catch block then returns and ends
    		 // the loop; clearing the field lets startSlideShow start again.
    		 executorService.shutdownNow();
    		 executorService = null;
    	 }
     }

     @Override
      protected void onStop() {
    	 super.onStop();
    	 Log.i("PhotoViewer", "onStop");
    	 stopSlider();
    	 // Releases the photos in all four pooled views; onRestart loads them again.
    	 mAdapter.destroyAll();
     }
     
     @Override
     protected void onRestart() {
    	 super.onRestart();
    	 // Every page reports POSITION_NONE, so the pager rebuilds its pages and reloads their photos.
    	 mAdapter.notifyDataSetChanged();
     }
     
     
     // Runnable run on the UI thread to advance the slide show by one page
     final class Changer implements Runnable {
    	  /**
    	   * The page index the loop had reached when this step was posted.
    	   */
    	  int index;
    	    public Changer(int idx) {
    	    	index = idx;
    	    }
    	    
    	    public void run() {
    	    	Log.i("slide index",  "" + index);
    	    	 pager.arrowScroll(View.FOCUS_RIGHT);
    	    	 // Example: five photos and a start at page 2; Changer(2) and Changer(3) move to
    	    	 // pages 3 and 4, and then Changer(4) finds nothing to the right and stops the
    	    	 // slider.
    	    	 if(index ==mAdapter.getCount() -1){
    	    		 stopSlider();
    	    	 }
    	    }
      
     };

     /**
      * Background loop that runs on the executor and never touches views itself; it only posts
      * Changer steps to the UI thread.
      */
     class Slider implements Runnable {
    	  int index;
    	  int total;
    	    public Slider(int currIdx, int t) {
    	      index = currIdx;
    	       total = t;
    	    }
    	    public void run() {
    	    	for(int i = index; i<total;i++){
    	    	 try {
    	    		 // The sleep comes before each step, so the first page change happens two
    	    		 // seconds after the slide show starts.
    	    		 Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// Returning on interrupt is how stopSlider ends the loop.
					return;
				}
    	    	
    	    	// The view change must happen on the UI thread, hence the post instead of a direct
    	    	// call.
    	    	runOnUiThread(new Changer(i));
    	    	 
    	    	}
    	    }
     };
     
     private void deletePhoto()
     {

     new AlertDialog.Builder(this)
     .setTitle(getText(R.string.delete_title))
     .setMessage(getText(R.string.delete_msg))
     .setIcon(android.R.drawable.ic_dialog_alert)
     .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int whichButton) {
        	 MainActivity.needReloading();
        	 // The same url field serves as the id that Util.deletePhotobyId takes.
        	 String id = mAdapter.datas.get(PhotoViewerActivity.this.mPosition).url;
        	 if(!Util.deletePhotobyId(id,self)){
        		 Log.e("PhotoDelete", "Error occur");
        	 }else{
        		 // Because getItemPosition returns POSITION_NONE, the change notice makes the
        		 // pager drop and rebuild every page, so the next photo fills this slot.
        		 mAdapter.datas.remove(PhotoViewerActivity.this.mPosition);
        		 mAdapter.notifyDataSetChanged();
        		 Toast.makeText(PhotoViewerActivity.this,"Deleted", Toast.LENGTH_SHORT).show();
        		 // With no photos left there is nothing to show, so the viewer closes.
        		 if(mAdapter.datas.size()<1){
               	  finish();
                	}
        		 else{
        			// The index stays the same, so the pager reports no page change.
        			updateNavTitles(mPosition, mAdapter.datas.size());
        			// One second later, PagerNudger nudges the pager so the rebuilt pages are
        			// drawn.
        			Handler myHandler = new PagerNudger();
        	        Message m = new Message();
        	        m.obj = pager;
        	        myHandler.sendMessageDelayed(m,1000);
        		 }
        	 }
        	 PhotoViewerActivity.this.hasDeleted = true;
             
         }
     })
     .setNegativeButton(android.R.string.no, null).show();    	 
    
     }
     
     // Nudges the pager after a deletion so it refreshes its pages
     class PagerNudger extends Handler {
         @Override
         public void handleMessage(Message msg) {
         ViewPager o = (ViewPager) msg.obj;
         // A one-pixel vertical scroll plus a scroll accessibility event makes the pager redraw
         // without changing the page.
         o.scrollTo(o.getScrollX(), 1);
         o.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SCROLLED);
         }
     }


/**
 * Besides supplying pages, it listens for page changes, zoom changes and taps, and it holds the
 * list of photos that deletions shrink.
 */
private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener ,PhotoViewContainer.OnZoomingListener,View.OnClickListener{
	PhotoViewContainer lastView = null;
	StackManager stackMgr = new StackManager();
	/**
	 * Fixed pool of four views. With ViewPager's default offscreen limit of one, at most three
	 * neighbouring pages are live, so their slots modulo four never clash.
	 */
	private ArrayList<PhotoViewContainer> views = new ArrayList<PhotoViewContainer>();
	ArrayList<Photo> datas;
	Activity mContext;

	public MyPagerAdapter(Activity context, ArrayList<Photo> data){
        // Each view gets this adapter as its click listener, so a tap on a photo toggles the bars.
        views.add(new PhotoViewContainer(context,stackMgr).setOnClickListenerForImageView(this,pager));
        views.add(new PhotoViewContainer(context,stackMgr).setOnClickListenerForImageView(this,pager));
        views.add(new PhotoViewContainer(context,stackMgr).setOnClickListenerForImageView(this,pager));
        views.add(new PhotoViewContainer(context,stackMgr).setOnClickListenerForImageView(this,pager));
        datas = data;
        mContext = context;
   }


    // Always recreate pages so deletions are reflected
    @Override
    public int getItemPosition(Object object) {
    	// Marks every page as changed so notifyDataSetChanged rebuilds all of them.
    	return POSITION_NONE;
    }
    
    @Override
    public void destroyItem(View view, int position, Object object) 
    {
    	// Releases the photo before the view leaves the pager, so a view reused for another
    	// position starts out empty.
    	Log.d("destroy", "from View:" + view + " obj:" + object +" atPosition" +position );
    	((PhotoViewContainer) object).destroyPhoto();
    	((ViewPager) view).removeView((View) object);
    }
    

    @Override
    public void finishUpdate(View arg0) {
    	Log.i("Adapter", "finishUpdate");
    }

    @Override
    public int getCount() 
    {
    	return datas.size();
    }

    @Override
    public Object instantiateItem(View view, int position) 
    {	
    	Log.d( "initView","position:"+ position  + " fixed position: "+ position % 4 );
    	 
       // Returns the pooled view itself as the key object, which is why isViewFromObject compares
       // by identity.
       PhotoViewContainer myView = initView(position);
       ((ViewPager) view).addView(myView);
       return myView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) 
    {
        return view == object;
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1)
    {
    	
    }

    @Override
    public Parcelable saveState()
    {
    	return null;
    }
    

    @Override
    public void startUpdate(View arg0)
    {
    	Log.i("Adapter", "startUpdate");
    }
    
    // Reuses one of the four pooled views for the given position
    public PhotoViewContainer initView(int position)
    { 
    	// Example: position 5 uses slot 1 and position 6 uses slot 2; the tag records which photo
    	// id the view now holds.
    	PhotoViewContainer myView = views.get(position % 4); 
    	  String id = datas.get(position).url;
    	  myView.setTag(id);
          myView.requestPhotoFromId(id);
         
          return myView;
    }
    
    public void destroyAll(){
    	for(PhotoViewContainer v : views){
    		v.destroyPhoto();
    	}
    }


	@Override
	public void onPageScrollStateChanged(int state) {
		Log.i("onPageScrollStateChanged"," "+state);
		
	}


	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		
	}


	@Override
	public void onPageSelected(int position) {
		Log.i("onPageSelected"," "+position);
		
		// Updated here because every feature that acts on the shown photo reads mPosition.
		mPosition = position;
		
		// Resets the zoom of the page being left so it shows unzoomed when the user swipes back.
		if(lastView!=null){
			if(lastView.imageView!=null)
				lastView.imageView.restoreZoom();	
		}
		
		// Valid because the selected page currently occupies its position-modulo-four slot.
		lastView = views.get(mPosition % 4); 
		 
		TextView  titleTopNav = (TextView) findViewById(R.id.top_nav_title);
		titleTopNav.setText((position+1) + " of " + this.getCount());
	   	  
	    TextView  titleBottomNav =(TextView) findViewById(R.id.bottom_nav_title);
	    // Same title logic as updateNavTitles, repeated for every selection after the first.
	    titleBottomNav.setText(Util.getExifDateString(position, this.datas.get(position).url,this.mContext)); 
	}


	@Override
	public void onZooming(boolean zoom) {
		Log.i("onPageSelected"," zooming"+(zoom? " yes":" no"));
		// Swiping is blocked while a photo is zoomed so that drags pan the image instead of
		// changing pages.
		if(zoom==true){
			pager.setPagingEnabled(false);
		}else{
			pager.setPagingEnabled(true);
		}
	}
	
	
	/**
	 * A single tap toggles the bars just as a click does.
	 */
	public void onSingleTap(){
		showNav();

	}


	@Override
	public void onClick(View v) {
		showNav();
	}

	
	
}

	      
	   /**
	    * True while the bars are visible; showNav flips it on each call.
	    */
	   boolean showNav = true;
	   
	   
	   
	   //Animations 
	   AlphaAnimation fadeOut;
	   AlphaAnimation fadeIn;

	      // Toggles the visibility of the top and bottom navigation bars
	      public void showNav(){
	    	  if(showNav){
	    		  topNav.setAnimation(fadeOut);
	    		  bottomNav.setAnimation(fadeOut);
	  	          topNav.startAnimation(fadeOut);
	  	          bottomNav.startAnimation(fadeOut);
	  	          // Hidden right after the fade starts; the animation set on the view still draws
	  	          // the fade-out.
	  	          topNav.setVisibility(View.GONE);
	  	          bottomNav.setVisibility(View.GONE);
	  	          showNav = false;
	  	          
	  	      }
	    	  
	    	  else{
    	  
	    	     // Made visible before the fade-in starts, since a gone view would not show the
	    	     // animation.
	    	     topNav.setVisibility(View.VISIBLE);
	    	     bottomNav.setVisibility(View.VISIBLE);
	    	         
	    	     topNav.setAnimation(fadeIn);
	    	     bottomNav.setAnimation(fadeIn);
	    	          
	    	     topNav.startAnimation(fadeIn);
	    	     bottomNav.startAnimation(fadeIn);  
	    	     showNav = true;
	          } 
	    	  
	      }
	   
	   
	      @Override
	      protected void onDestroy() {
      	  super.onDestroy();
      	  
        }
	    	  
	    	  
	      @Override
	      public void finish() {
	    	  super.finish();
	      }
	   

}
