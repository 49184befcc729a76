/*
 * Hosts three tabs for the album, month and calendar activities next to a camera button, and shows
 * a banner ad chosen by the device language. It starts the background date-correction scan on
 * creation. Scans run through LoadingController, and only one is active at a time. When a scan
 * finishes updating rows it calls needReloading, which raises three static flags. Each
 * isNecessaryReloading method returns true once and clears its own flag, so one reader per flag
 * sees each completed scan.
 */
package com.garlavia.photocalendar;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdView;
import com.garlavia.photocalendar.album.AlbumActivity;
import com.garlavia.photocalendar.calendar.CalendarActivity;
import com.garlavia.photocalendar.month.MonthActivity;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends TabActivity implements View.OnClickListener, AdListener {
    /**
     * Request code for the camera activity; onActivityResult only logs, whatever the code.
     */
    private final static int CAMERA_RESULT = 0;
	public final static String HAS_DATA_LOADED="HAS_DATA_LOADED";
	/**
	 * Same preference file name LoadingActivity uses; LoadingController reads it from here.
	 */
	public static final String SHARED_PREF = "SHARED_PREF";


	/**
	 * Read-and-clear flags raised together by needReloading, one per view that may need to
	 * re-query media.
	 */
	private static boolean NEED_TO_RELOAD_ALBUM = false;
	private static boolean NEED_TO_RELOAD_MONTH = false;
	private static boolean NEED_TO_RELOAD_DETAIL = false;
	
	
	AdView caulyView;
	
	/**
	 * The current or last scan controller; it is replaced only when no scan is running.
	 */
	LoadingController loadingController;
	
	/**
	 * Gates requestAD: no ad setup happens unless it is true.
	 */
	boolean isViewloaded=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    loadViews();
	    // Clears the flag loadViews set after its own requestAD call, so later requestAD calls
	    // from onResume do nothing while it stays false.
	    isViewloaded = false;
	    startBackgroundLoading();
	}

	/**
	 * Builds the tab host from the tab layout, wires the camera button, sizes the tabs and
	 * requests an ad; setContentView must come first because every lookup below uses its views.
	 */
	protected void loadViews(){
		setContentView(R.layout.tab);
	    
	    Context context = getApplicationContext();
	    TabHost tabHost = getTabHost();
	    TabHost.TabSpec spec;  // Resusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    tabHost.getTabWidget().setStripEnabled(false);
	    
	    View cameraButton = findViewById(R.id.camera_btn);
	    cameraButton.setOnClickListener(this);
	    
	    WindowManager w = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
    	Display display = w.getDefaultDisplay();
    	int width = display.getWidth();
        
	    // Create an Intent to launch an Activity for the tab (to be reused)
	    intent = new Intent(context, AlbumActivity.class);
	    // Initialize a TabSpec for each tab and add it to the TabHost
	    spec = tabHost.newTabSpec("tab1").setIndicator(new SubTabView(context, R.drawable.tab_selector, (String)this.getText(R.string.album))).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Do the same for the other tabs
	    intent = new Intent(context, MonthActivity.class);
	    spec = tabHost.newTabSpec("tab2").setIndicator(new SubTabView(context, R.drawable.tab_selector, (String)this.getText(R.string.month))).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // Do the same for the other tabs
	    intent = new Intent(context, CalendarActivity.class);
	    spec = tabHost.newTabSpec("tab3").setIndicator(new SubTabView(context, R.drawable.tab_selector, (String)this.getText(R.string.calendar))).setContent(intent);
	    tabHost.addTab(spec);
	    
	    // The three tabs share the screen width left beside the camera button, whose width is read
	    // from its layout because it is not laid out yet. Example: a 480 px screen and a 60 px
	    // button give (480-60)/3 = 140 px per tab.
	    int tabWidth = (width - cameraButton.getLayoutParams().width)/3;
	    tabHost.getTabWidget().getChildAt(0).getLayoutParams().width = tabWidth;
	    tabHost.getTabWidget().getChildAt(1).getLayoutParams().width = tabWidth;
	    tabHost.getTabWidget().getChildAt(2).getLayoutParams().width = tabWidth;
		isViewloaded = true;
		
		requestAD();
	}

	@Override
	protected void onStop(){
		super.onStop();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.camera_btn:
			openCamera();
			break;
		}		
	}
	
	public void openCamera() {
		// The camera is launched only when external storage is mounted; otherwise a toast is
		// shown.
		boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED); 
		if( !isSDCard){ 
		    Toast.makeText(this, "NO SDCard", 1000).show();
		}else{
			 Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		     // Devices matched by hasImageCaptureBug get a fixed file path as EXTRA_OUTPUT; all
		     // others get the external images content URI.
		     if (hasImageCaptureBug()) {
		            camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/tmp")));
		        } else {
		            camera.putExtra(MediaStore.EXTRA_OUTPUT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		        }
		        startActivityForResult(camera, CAMERA_RESULT);
	    }
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("MainActivity","onActivityResult");
    }
	
	/**
	 * Compares the running device's brand/product/device string exactly against a fixed list; any
	 * device not listed returns false.
	 */
	public boolean hasImageCaptureBug() {
        Log.i("Device",Build.BRAND+"/"+Build.PRODUCT+"/"+Build.DEVICE);
        // list of known devices that have the bug
        ArrayList<String> devices = new ArrayList<String>();
        devices.add("android-devphone1/dream_devphone/dream");
        devices.add("generic/sdk/generic");
        devices.add("vodafone/vfpioneer/sapphire");
        devices.add("tmobile/kila/dream");
        devices.add("verizon/voles/sholes");
        devices.add("google_ion/google_ion/sapphire");

        return devices.contains(Build.BRAND + "/" + Build.PRODUCT + "/"
                + Build.DEVICE);
    }
	

	@Override
	protected void onResume() {
		super.onResume();
		// Re-requests an ad whenever the activity returns to the foreground, subject to
		// isViewloaded.
		requestAD();
	}
	
	@Override
	public void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
		
	}


	@Override
	public void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public void onReceiveAd(Ad arg0) {
		
	}

	/**
	 * Chooses the ad network by the default locale's three-letter language: kor uses a Cauly view,
	 * created once and added to the ad layout, and every other language loads an AdMob request
	 * into the layout's adView.
	 */
	public void requestAD() {
		if(isViewloaded) {
			String lang = Locale.getDefault().getISO3Language();
			Log.i("User Locale",lang);
			if(!lang.equals("kor")) {
				com.google.ads.AdView adView = (com.google.ads.AdView)findViewById(R.id.adView);
				adView.setAdListener(this);
				adView.setVisibility(View.VISIBLE);
			    AdRequest re = new AdRequest();  
			    // Only the emulator is registered as a test device, so AdMob serves it test ads and
			    // users' devices real ones.
			    re.addTestDevice(AdRequest.TEST_EMULATOR);
			    adView.loadAd(re);
			} else {
				// caulyView is created only once per activity instance; later calls find it set
				// and do nothing.
				if(caulyView==null){
					AdInfo adInfo = new AdInfo();
					adInfo.initData("YOUR_CAULY_CODE",
									"cpc",
									"all",
									"all",
									"off",
									"left_slide",
									"yes",
									30,
									true );
					
					caulyView = new AdView(this);
					FrameLayout.LayoutParams params =new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
					caulyView.setVisibility(View.VISIBLE);
					caulyView.setLayoutParams(params);
					((FrameLayout)this.findViewById(R.id.adlayout)).addView(caulyView);
				}
			}
		}
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(getText(R.string.info)).setIcon(R.drawable.btn_info);
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Items are told apart by title; anything other than the info entry starts a background
		// scan.
		if(item.getTitle().equals(getText(R.string.info))) {
			Intent intent = new Intent(this, CompanyActivity.class);
        	startActivity(intent);
		} else {
			startBackgroundLoading();
		}
        return super.onOptionsItemSelected(item);
	}

	/**
	 * A new controller, which starts scanning in its constructor, is made only when none exists or
	 * the previous one has finished, so repeated calls during a scan are ignored.
	 */
	public void startBackgroundLoading(){
		if(loadingController==null || !loadingController.isLoading()) {
			loadingController = new LoadingController((LinearLayout) findViewById(R.id.loading_view), this);
		}
	}
	
	/**
	 * Called by LoadingController after a scan updates rows; it raises all three flags at once.
	 */
	public static void needReloading() {
		NEED_TO_RELOAD_ALBUM = true;
		NEED_TO_RELOAD_MONTH = true;
		NEED_TO_RELOAD_DETAIL = true;
	}
	
	/**
	 * Returns true once per needReloading call and clears the flag, so a second call returns false
	 * until the next scan. The flags are statics shared by all instances.
	 */
	public static boolean isNecessaryReloadingAlbum() {
		boolean result = false;
		if(NEED_TO_RELOAD_ALBUM) {
			NEED_TO_RELOAD_ALBUM = false;
			result = true;
		}
		return result;
	}
	/**
	 * Same read-and-clear rule as the album flag, for the month view.
	 */
	public static boolean isNecessaryReloadingMonth() {
		boolean result = false;
		if(NEED_TO_RELOAD_MONTH) {
			NEED_TO_RELOAD_MONTH = false;
			result = true;
		}
		return result;
	}
	/**
	 * Same read-and-clear rule, for the detail view.
	 */
	public static boolean isNecessaryReloadingDetail() {
		boolean result = false;
		if(NEED_TO_RELOAD_DETAIL) {
			NEED_TO_RELOAD_DETAIL = false;
			result = true;
		}
		return result;
	}
	
	
}
