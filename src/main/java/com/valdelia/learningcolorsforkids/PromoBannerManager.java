/*
 * Fetches remote promotion settings and images in the background, then shows store links as
 * banners over the main layout and may ask the activity to build its quit dialog. startLoading
 * runs BannerLoadTask. On the worker thread, the task reads the banner config, downloads the
 * images it names, then reads the dialog config and its three images. Back on the UI thread, it
 * builds one of three layouts from those results. The fields the loaders set (links, bannerCount,
 * useSingleBanner, bitmaps, promoId, remoteVersion) are the state shared between the two halves,
 * so they must be filled before a layout is built. In rotating mode a Handler keeps re-posting
 * rotateTask to change which banner is visible.
 */
package com.valdelia.learningcolorsforkids;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PromoBannerManager {
	public static String appPackageName = "com.valdelia.learningcolorsforkids" ;	
	public static String promoId; 
	public static Bitmap mainImage; 
	public static Bitmap yesImage; 
	public static Bitmap noImage; 
	/**
	 * Read from the first line of the dialog config, then compared with activity.getCode() and
	 * passed to saveCode. When the config cannot be read it is set to getCode(), which counts as
	 * unchanged.
	 */
	public static int remoteVersion;	
	public static String storeDetailsUrl;
	public static String storeSearchUrl;	

	MainActivity activity;	
	
	String link1, link2, link3;
	Bitmap banner1, banner2, banner3;
		
	String baseUrl = "http://www.promo-server.example/android/";
	String dialogUrl = "http://www.promo-server.example/android/endDialog/";
	String configFileName = "learningcolorsforkids_EN.txt";
		
	/**
	 * Zero selects the single-icon or three-icon layout. Values 1 to 3 come from the mode line and
	 * decide how many rotating banners are downloaded and built.
	 */
	int  bannerCount = 0;
	/**
	 * A 1-based index of the rotating banner that is currently visible.
	 */
	int currentBanner = 1;
	int intervalSeconds = 10;
	
	ImageView bannerView1 = null;
	ImageView bannerView2 = null;
	ImageView bannerView3 = null;
	
	Handler handler = new Handler();
	
	/**
	 * Set only when the mode line is "0".
	 */
	boolean useSingleBanner = false;
	
	public PromoBannerManager(MainActivity act){							
		activity = act; 	
		this.detectStoreUrls();				
	}

	/**
	 * If the store app package is installed, store-scheme URIs are used. Otherwise getPackageInfo
	 * throws and the web URLs are used instead.
	 */
	private void detectStoreUrls() {		
			try {
				activity.getPackageManager().getPackageInfo("com.android.vending", 0);
				storeDetailsUrl = "market://details?id=";
				storeSearchUrl = "market://search?q=pub:Valdelia";
			} catch(Exception e) {
				storeDetailsUrl = "http://play.google.com/store/apps/details?id=";
				storeSearchUrl = "http://play.google.com/store/search?q=pub:Valdelia";
			}	
	}
		
	/**
	 * Returns null on a non-200 response, a connection error or data that cannot be decoded, so
	 * every bitmap field may end up null.
	 */
	private Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;
		try {
			InputStream inputStream = openImageStream(url);
			if (inputStream != null) {
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch(IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Only HTTP(S) URLs get through, and redirects are followed. A non-200 response disconnects
	 * and returns null. Any exception during the request is rethrown as a generic IOException.
	 */
	private InputStream openImageStream(String urlString) throws IOException {
		URLConnection connection = (new URL(urlString)).openConnection();
		if (!(connection instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP connection");
		}
		try {
			HttpURLConnection httpConnection = (HttpURLConnection) connection;
			httpConnection.setAllowUserInteraction(false);
			httpConnection.setInstanceFollowRedirects(true);
			httpConnection.setRequestMethod("GET");
			httpConnection.connect();
			int responseCode = httpConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK)
				return httpConnection.getInputStream();
			httpConnection.disconnect();
			return null;
		} catch (Exception ex) {
			throw new IOException("Error connecting");
		}
	}
	
	public void openStoreApp(String link){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW); 		
		// The link is URI-encoded and used twice, as the id and as the rdid parameter; for
		// example, link "a b" becomes id=a%20b&rdid=a%20b.
		String encodedLink = Uri.encode(link);
		intent.setData(Uri.parse(storeDetailsUrl+encodedLink+"&rdid="+encodedLink)); 
		activity.startActivity(intent); 
	}
	
	/**
	 * Shows the banner view at the given index and hides the others, skipping views that were
	 * never built. An index outside 1 to 3 changes nothing.
	 */
	public void showBannerPage(int index){
		if(index == 1){
			if(bannerView1 != null) bannerView1.setVisibility(View.VISIBLE);
			if(bannerView2 != null) bannerView2.setVisibility(View.GONE);
			if(bannerView3 != null) bannerView3.setVisibility(View.GONE);			
		}
		else if(index == 2){
			if(bannerView1 != null) bannerView1.setVisibility(View.GONE);
			if(bannerView2 != null) bannerView2.setVisibility(View.VISIBLE);
			if(bannerView3 != null) bannerView3.setVisibility(View.GONE);			
		}
		else if(index == 3){
			if(bannerView1 != null) bannerView1.setVisibility(View.GONE);
			if(bannerView2 != null) bannerView2.setVisibility(View.GONE);
			if(bannerView3 != null) bannerView3.setVisibility(View.VISIBLE);			
		}
	}
		
	/**
	 * True when an active network is connected or connecting. The task checks this both before
	 * loading and again before building the UI.
	 */
	public boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Three square icons with a side of bannerHeight sit at the left, center and right of a bottom
	 * strip that is a quarter taller than an icon. For example, bannerHeight 320 gives a 400-high
	 * strip with 160 side padding and 80 bottom padding.
	 */
	public void buildTripleBannerLayout(int bannerHeight){
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.main);
		activity.overlayLayout = new RelativeLayout(activity);
		activity.overlayLayout.setPadding(bannerHeight/2, 0, bannerHeight/2, bannerHeight/4);
				
		ImageView imageView1 = new ImageView(activity);
		imageView1.setImageBitmap(banner1);
		
		ImageView imageView2 = new ImageView(activity);
		imageView2.setImageBitmap(banner2);
		
		ImageView imageView3 = new ImageView(activity);
		imageView3.setImageBitmap(banner3);
		
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStoreApp(link1);
			}
		});
		
		imageView2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStoreApp(link2);
			}
		});
		
		imageView3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStoreApp(link3);
			}
		});
				
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight+bannerHeight/4);
		overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(bannerHeight, bannerHeight);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(bannerHeight, bannerHeight);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(bannerHeight, bannerHeight);
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);		
		layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		activity.overlayLayout.setLayoutParams(overlayLayoutParams);
		imageView1.setLayoutParams(layoutParams1);
		imageView2.setLayoutParams(layoutParams2);
		imageView3.setLayoutParams(layoutParams3);			
		
		activity.overlayLayout.addView(imageView1);
		activity.overlayLayout.addView(imageView2);
		activity.overlayLayout.addView(imageView3);		
		
		layout.addView(activity.overlayLayout);
	}
	
	/**
	 * Rotating mode builds up to bannerCount wide banners, each five times as wide as it is high,
	 * all placed at the same centered spot. Only the first starts visible, and rotateTask switches
	 * between them through showBannerPage.
	 */
	public void buildBannerLayout(int bannerHeight){
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.main);
		activity.overlayLayout = new RelativeLayout(activity);
		activity.overlayLayout.setPadding(bannerHeight/2, 0, bannerHeight/2, bannerHeight/4);
		
		if(bannerCount > 0){
			bannerView1 = new ImageView(activity);
			bannerView1.setImageBitmap(banner1);
			bannerView1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStoreApp(link1);
				}
			});
			
			RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(bannerHeight*5, bannerHeight);
			layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerView1.setLayoutParams(layoutParams1);
		}
		
		if(bannerCount > 1){
			bannerView2 = new ImageView(activity);
			bannerView2.setImageBitmap(banner2);
			bannerView2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStoreApp(link2);
				}
			});
			
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(bannerHeight*5, bannerHeight);
			layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerView2.setLayoutParams(layoutParams2);
		}
		
		if(bannerCount > 2){
			bannerView3 = new ImageView(activity);
			bannerView3.setImageBitmap(banner3);
			bannerView3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openStoreApp(link3);
				}
			});
			
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(bannerHeight*5, bannerHeight);
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);
			bannerView3.setLayoutParams(layoutParams3);
		}
		
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bannerHeight+bannerHeight/4);
		overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);						
		activity.overlayLayout.setLayoutParams(overlayLayoutParams);		
		
		if(bannerView1 != null){
			activity.overlayLayout.addView(bannerView1);
			bannerView1.setVisibility(View.VISIBLE);
		}					
		if(bannerView2 != null){
			activity.overlayLayout.addView(bannerView2);
			bannerView2.setVisibility(View.GONE);
		}					
		if(bannerView3 != null){
			activity.overlayLayout.addView(bannerView3);
			bannerView3.setVisibility(View.GONE);
		}					
		
		layout.addView(activity.overlayLayout);
	}
		
	/**
	 * A single square icon sits in a box an eighth larger than the icon, pinned to the top-left of
	 * the main layout. The top and left padding keep the icon, which is aligned bottom-right, off
	 * the screen edge. For example, bannerSize 240 gives a 270 box with 30 padding.
	 */
	public void buildSingleBannerLayout(int bannerSize){
		RelativeLayout layout = (RelativeLayout)activity.findViewById(R.id.main);
		activity.overlayLayout = new RelativeLayout(activity);
		activity.overlayLayout.setPadding(bannerSize/8, bannerSize/8, 0, 0);
				
		ImageView imageView1 = new ImageView(activity);
		imageView1.setImageBitmap(banner1);
		
		imageView1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStoreApp(link1);
			}
		});
		
		RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(bannerSize+bannerSize/8, bannerSize+bannerSize/8);
		overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		overlayLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(bannerSize, bannerSize);
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);			
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							
		activity.overlayLayout.setLayoutParams(overlayLayoutParams);
		imageView1.setLayoutParams(layoutParams1);			
				
		activity.overlayLayout.addView(imageView1);
		
		layout.addView(activity.overlayLayout);
	}
	
	public void loadBannerImages(){
		
		// Nothing is downloaded unless a third link line was read and the first link is not empty.
		if(link3 == null || "".equals(link1)) return;
		
		// With no rotating banners, the plain .png icons are fetched: only the first in single
		// mode, otherwise all three.
		if(bannerCount == 0){
			banner1 = downloadBitmap(baseUrl + link1 + ".png");
			if(!useSingleBanner){
				banner2 = downloadBitmap(baseUrl + link2 + ".png");
				banner3 = downloadBitmap(baseUrl + link3 + ".png");				
			}
		}
		
		// Rotating mode fetches _banner.png images for as many links as bannerCount.
		if(bannerCount > 0){
			banner1 = downloadBitmap(baseUrl + link1 + "_banner.png");
		}
		if(bannerCount > 1){
			banner2 = downloadBitmap(baseUrl + link2 + "_banner.png");
		}
		if(bannerCount > 2){
			banner3 = downloadBitmap(baseUrl + link3 + "_banner.png");
		}
	}
	
	public void loadDialogImages(){		
		// Skipped when no promo id is known. Each image may still come back null, and the dialog
		// is built only when all three arrive.
		if(promoId == null || "".equals(promoId)) return;		
		
		mainImage = downloadBitmap(dialogUrl + promoId + "_main.png");
		noImage = downloadBitmap(dialogUrl + promoId + "_no.png");
		yesImage = downloadBitmap(dialogUrl + promoId + "_yes.png");
	}
	
	public void loadDialogConfig(){		
		String configFile = dialogUrl + configFileName;
		// The first line must parse as an int and the second line is the promo id. Any failure
		// sets remoteVersion to the activity's code, and promoId then keeps whatever value it
		// already had.
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(configFile).openStream()))) {
	    	remoteVersion = Integer.parseInt(in.readLine());	    
	    	promoId = in.readLine();	    		    	
	    } 
    	catch (Exception e) { remoteVersion = activity.getCode(); };
	}
		
	public void loadBannerConfig(){		
		// Config lines: three links, banner mode, then the rotation interval when banners are used
		String configFile = baseUrl + configFileName;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(configFile).openStream()))) {
			link1 = in.readLine();
			link2 = in.readLine();
			link3 = in.readLine();
			// If the fourth line is missing, bannerMode is null and equals throws, so the catch
			// ends reading with the links already set. A value other than 0 to 3 leaves the
			// defaults, which select the three-icon layout.
			String bannerMode = in.readLine();
			if(bannerMode.equals("0"))
				useSingleBanner = true;				
			if(bannerMode.equals("1"))
				bannerCount = 1;
			if(bannerMode.equals("2"))
				bannerCount = 2;
			if(bannerMode.equals("3"))
				bannerCount = 3;
			if(bannerCount > 0){
				String interval = in.readLine();
				if(interval != null){
					int seconds = Integer.parseInt(interval);
					// The upper bound keeps intervalSeconds*1000 within int range for postDelayed;
					// for example, 30 gives 30000 ms. A zero, negative or too-large value keeps
					// the default of 10, and a non-numeric line throws into the silent catch.
					if(seconds > 0 && seconds <= Integer.MAX_VALUE / 1000)
						intervalSeconds = seconds;
				}
			}
	    } 
    	catch (Exception e) {};
	}
							
	/**
	 * doInBackground runs the loaders in order: the images need the links read just before them,
	 * and the dialog images need the promoId read just before them. onPostExecute then builds the
	 * views on the UI thread.
	 */
	private class BannerLoadTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {}
	
		@Override
		protected Void doInBackground(Void... params) {
			if(isNetworkAvailable()){
				loadBannerConfig();
				loadBannerImages();	
				loadDialogConfig();
				loadDialogImages();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The network is checked again here. If it has dropped, no layout is built, no dialog
			// is offered and saveCode is not called.
			if(isNetworkAvailable()){
				if(bannerCount > 0){					
					// Banners are a sixth of the screen height high. For example, on a 1920-high
					// screen they are 320 high and 1600 wide, and rotation starts after
					// intervalSeconds.
					buildBannerLayout(AppConfig.screenHeight/6);
					handler.postDelayed(rotateTask, intervalSeconds*1000);
				}
				else if(useSingleBanner)
					buildSingleBannerLayout(AppConfig.screenHeight/8);
				else if(link3 != null) buildTripleBannerLayout(AppConfig.screenHeight/6);	
				
				// The overlay is hidden at once whenever AppConfig.screenState is above 0.
				if(AppConfig.screenState > 0 && activity.overlayLayout != null)
					activity.overlayLayout.setVisibility(View.GONE);
				
			// A changed version resets the stored choices and offers the dialog. Otherwise the
			// dialog is offered only while getChoiceType is 0 and getNoCount is below 1.
			if(remoteVersion != activity.getCode()){
				activity.resetChoicePrefs();
				if(mainImage != null && yesImage != null && noImage != null)
				activity.buildQuitDialog();
			}
			else {	
				if(activity.getChoiceType() == 0 && activity.getNoCount() < 1){
					if(mainImage != null && yesImage != null && noImage != null)											
						activity.buildQuitDialog();					
				}	
			}			
			activity.saveCode(remoteVersion);
			}	
		}
	}
	
	Runnable rotateTask = new Runnable() {
		@Override
		public void run() {
			// Cycles 1, 2, up to bannerCount, then back to 1; with 3 banners, 3 becomes 1. It is
			// posted only when bannerCount is above 0, and it re-posts itself each time with
			// nothing in this class removing it.
			currentBanner = (currentBanner % bannerCount) + 1;
			showBannerPage(currentBanner);
			handler.postDelayed(rotateTask, intervalSeconds*1000);
		}
	};
	
	public void startLoading(){		   	
    	// Each call starts a new task, and every completed task adds another overlay to the main
    	// layout.
    	new BannerLoadTask().execute(null, null, null);            	
    }

}
