package com.miterix.api.ads;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * The Class MiterixAdView.
 */
public class MiterixAdView extends WebView {


	final static String MARKET_PORTAL_TEXT = "600";

	final static String MARKET_PORTAL_BANNER = "559";

	/** The app id. */
	private String appID = "";

	/** The distribution id. */
	private String distributionID = "";

	/** The ad type. */
	MiterixAd.IaAdType adType;

	/** The refresh interval. */
	int refreshInterval;

	/** The version. */
	private String version = "2.1.0-Android-3.1.2";
	private static String VERSION_TABLET = "2.1.0-AndroidT-3.1.2";
	private static final String SDK_VERSION = "3.1.2";

	/** The device id. */
	private String deviceID;

	/** The android id. */
	private String androidID;

	/** The metadata string */
	private String metaDataStr = "";

	/** The ad request. */
	String adRequest = "";

	/** Request verbose **/
	private final String VERBOSE = "verbose=true&";

	/** The web client. */
	private IAwebViewClient iaWebClient;

	/** The internal listener */
	IaInternalListener internalListener; 

	private IAwebChromeClient iaChromeClient;

	/** The screen width. */
	int screenWidth;

	/** The screen height. */
	int screenHeight;

	/** The ad layout */
	RelativeLayout adLayout;

	/** The linear full screen. */
	LinearLayout linearFullScreen;

	/** The fullscreen root. */
	FrameLayout rootFrameLayout;

	/** The error code */
	static String errorCode;

	/** The error code Ok */
	private static final String ERROR_CODE_OK = "OK";

	/** The error code house ad */
	private static final String ERROR_CODE_HOUSE_AD = "House Ad";

	/** The error code unknown app id */
	private static final String ERROR_CODE_UNKNOWN_APP_ID = "Unknown App Id";

	/** The error code invalid input */
	private static final String ERROR_CODE_INVALID_INPUT = "Invalid Input";

	/** The error code internal error */
	private static final String ERROR_CODE_INTERNAL_ERROR = "Internal Error";

	/** The error code action */
	private static final String ERROR_ACTION = "action";

	/** The error code message */
	private static final String ERROR_MESSAGE = "message";

	/** The animation duration in milliseconds */
	private static final int ANIMATION_DURATION = 500;

	/** The fade animations */
	Animation fadeInAnimation , fadeOutAnimation;

	/** The key for resize width */
	private static final String RESIZE_WIDTH = "resize_width"; 

	/** The key for resize height */
	private static final String RESIZE_HEIGHT = "resize_height";

	/** The key for expand url */
	private static final String EXPAND_URL = "expand_url";

	/** The UI message handler */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SHOW:
				startCustomAnimation(fadeInAnimation);
				break;
			case MESSAGE_HIDE:
				startCustomAnimation(fadeOutAnimation);
				break;
			case MESSAGE_EXPAND:
				if (mViewState != ViewState.EXPANDED) {
					doExpand();
					mViewState = ViewState.EXPANDED;
				}
				break;
			case MESSAGE_CLOSE:
				if (mViewState == ViewState.EXPANDED) {
					doCollapse();
					mViewState = ViewState.DEFAULT;
				}
				break;
			case MESSAGE_RESIZE:
				ViewGroup.LayoutParams params = getLayoutParams();
				params.width = msg.getData().getInt(RESIZE_WIDTH);
				params.height = msg.getData().getInt(RESIZE_HEIGHT);
				setLayoutParams(params);
				break;
			default:
				super.handleMessage(msg);
			}
		}
	};

	/** The coordinates. */
	static Location coordinates;

	private static final String CLIENT_ID_FILE_NAME = "ClientIDFile";
	static String clientID = "-1";
	private static final Object lock = new Object();

	private static final int MAX_REFRESH_INTERVAL = 300;
	private static final int MIN_REFRESH_INTERVAL = 30;
	private static final int DEFAULT_REFRESH_INTERVAL = 60;

	private static final String DEFAULT_CONTENT_ENCODING = "utf-8";

	/** The app context **/
	Context appContext;

	String responseStr;

	private IaJavascriptBridge iaJavascriptBridge;

	static String userAgent;

	// MRAID support
	private static final int MESSAGE_RESIZE = 1000;
	private static final int MESSAGE_CLOSE = 1001;
	private static final int MESSAGE_HIDE = 1002;
	private static final int MESSAGE_SHOW = 1003;
	private static final int MESSAGE_EXPAND = 1004;
	private static final int MESSAGE_OPEN = 1006;
	private static final int MESSAGE_RAISE_ERROR = 1009;

	String location;

	/** The content encoding of the html response */
	String contentEncoding = "";
	/** The content type of the html response. */
	String contentType = "";

	/** The Constant for default content type*/
	private static final String DEFAULT_CONTENT_TYPE = "text/html";

	private static final int FADE_OUT_MSG = 3;
	private static final int FADE_IN_MSG = 2;

	/**
	 * A static variable to indicate that test mode should be enabled.
	 */
	private static boolean testMode = false;

	boolean isAttachedToWindow;

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if(!hasWindowFocus)
			MiterixAdViewScheduler.getInstance().scheduleTask(null, 0);
		else
			setRefreshInterval(refreshInterval);
	}

	@Override
	protected void onAttachedToWindow() {
		if(!isAttachedToWindow) {
			isAttachedToWindow = true;
		}
		super.onAttachedToWindow();
	}

	/** View state. */
	enum ViewState {

		/** The hidden. */
		HIDDEN,

		/** The default. */
		DEFAULT,

		/** The expanded. */
		EXPANDED
	}

	/** The m view state. */
	ViewState mViewState = ViewState.DEFAULT;

	/** The m init layout height. */
	int mInitLayoutHeight = 0;

	/** The m init layout width. */
	int mInitLayoutWidth = 0;


	final static long GPS_REFRESH_INTERVAL = 3 * 60 * 60; //3 hours
	static long startGPSTime;
	static long startGPSTimeInSec;
	static long lastGPSTime;
	static long lastGPSTimeInSeconds ;
	static boolean isGPSfirstTime;

	/**
	 * MiterixAdView object
	 * 
	 * @param rl the ad layout
	 * @param context of application
	 * @param appId account id
	 * @param adType the type of ad (banner, text or interstitial)
	 * @param refreshInterval time in seconds
	 * @param distributionID the distribution (market portal) id
	 * @param metaDataStr The meta-data string
	 * @param testMode if set (true), requests are sent to the test host in verbose mode.
	 */
	MiterixAdView(RelativeLayout rl, Context context, final String appId, final MiterixAd.IaAdType adType, 
			final int refreshInterval, final String distributionID, final String metaDataStr, final boolean testMode) {
		super(context);
		this.adLayout = rl;
		this.appContext = context;
		this.deviceID = getDeviceID();
		this.androidID = getAndroidDeviceID();


		this.iaChromeClient = new IAwebChromeClient(this);
		this.iaWebClient = new IAwebViewClient(this);

		this.iaWebClient.setHandler(mHandler);

		startGPSTime = System.currentTimeMillis();
		startGPSTimeInSec = TimeUnit.MILLISECONDS.toSeconds(startGPSTime);
		isGPSfirstTime = true;
		
		this.appID = appId;
		this.adType = adType;
		this.refreshInterval = refreshInterval;
		this.distributionID = distributionID;
		this.metaDataStr = metaDataStr;
		MiterixAdView.testMode = testMode;

		// check the version
		if (isTabletDevice())
			version = VERSION_TABLET;
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
			version = version+".1";
		else
			version = version+".0";

		// make sure refresh interval is bigger then minimum refresh interval
		validateRefreshInterval();

		// display the ad
		displayAd(context);
	}

	private void updateScreenWidth() {
		this.screenWidth = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
	}

	private void updateScreenHeight() {
		this.screenHeight = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);


		if (mInitLayoutWidth <=0) {
			if (screenWidth<screenHeight) {
				mInitLayoutWidth = screenWidth;
				mInitLayoutHeight = screenWidth/6;
			} else {
				mInitLayoutWidth = screenHeight;
				mInitLayoutHeight = screenHeight/6;
			}
		}

	}

	/**
	 * Validate refresh interval.
	 */
	private void validateRefreshInterval() {

		// Interstitial does not support refresh
		if (adType == MiterixAd.IaAdType.Interstitial)
			this.refreshInterval = 0;
		else if (this.refreshInterval < 0)
			this.refreshInterval = DEFAULT_REFRESH_INTERVAL;
		else if (this.refreshInterval < MIN_REFRESH_INTERVAL && this.refreshInterval != 0)
			this.refreshInterval = MIN_REFRESH_INTERVAL;
		else if (this.refreshInterval > MAX_REFRESH_INTERVAL || this.refreshInterval == 0)
			this.refreshInterval = MAX_REFRESH_INTERVAL;
	}    


	/**
	 * Checks whether the device has an extra-large screen layout.
	 * @return is tablet
	 */
	private boolean isTabletDevice() {
		boolean isTabletDevice = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// test screen size, use reflection because isLayoutSizeAtLeast is
			// only available since 11
			Configuration con = getResources().getConfiguration();
			try {
				Method isLayoutSizeAtLeast = con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				isTabletDevice = (Boolean) isLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_XLARGE);

			} catch (Exception x) {
				x.printStackTrace();
			}

		}
		return isTabletDevice;
	}

	/**
	 * Broadcast android notifications.
	 *
	 * @param message the message
	 */
	final void broadcastNotification(String message) {
		try {
			Intent updateIntent = new Intent("MiterixAd");
			updateIntent.putExtra("message", message);
			LocalBroadcastManager.getInstance(appContext).sendBroadcast(updateIntent);

		} catch (Exception e) {
		}
	}

	/**
	 * Makes MRAID Display Controller's visible method to return UI thread result.
	 */
	protected void show() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW);      
	}

	/**
	 * Makes MRAID Display Controller's hide method to return UI thread result.
	 */
	protected void hide() {
		mHandler.sendEmptyMessage(MESSAGE_HIDE);
	}

	/**
	 * Makes MRAID Display Controller's resize method to return UI thread result.
	 *
	 * @param width the width
	 * @param height the height
	 */
	protected void resize(int width, int height) {
		Message m = mHandler.obtainMessage(MESSAGE_RESIZE);
		Bundle b = new Bundle();
		b.putInt(RESIZE_WIDTH, width);
		b.putInt(RESIZE_HEIGHT, height);
		m.setData(b);
		mHandler.sendMessage(m);
	}

	/**
	 * Makes MRAID Display Controller's close method to return UI thread result.
	 */
	protected void close() {
		mHandler.sendEmptyMessage(MESSAGE_CLOSE);      
	}

	/**
	 * Makes MRAID Display Controller's open method to return UI thread result.
	 *
	 * @param url the url to be opened in the native browser
	 * @param shouldHideTopBar boolean indicating should hide top bar or not
	 * @param shouldShowBottomNavigation boolean indicating should show bottom bar or not
	 * @param shouldShowOpenBrowser boolean indicating should show open browser or not
	 */
	protected void open(String url, boolean shouldHideTopBar, boolean shouldShowBottomNavigation, boolean shouldShowOpenBrowser) {


		browse(url);
		this.refreshDrawableState();
		broadcastNotification("IaAdClicked");
	}

	/**
	 * Makes MRAID Display Controller's expand method to return UI thread result.
	 *
	 * @param baseUrl the base url
	 */
	protected void expand(String baseUrl) {
		Message m = mHandler.obtainMessage(MESSAGE_EXPAND);
		Bundle b = new Bundle();
		b.putString(EXPAND_URL, baseUrl);
		m.setData(b);
		mHandler.sendMessage(m);      
	}

	/**
	 * Do collapse.
	 */
	final void doCollapse() {
		linearFullScreen.removeView(this);
		linearFullScreen.setVisibility(View.GONE); 
		rootFrameLayout.removeView(linearFullScreen);
		linearFullScreen = null;
		adLayout.addView(this, 0, new ViewGroup.LayoutParams(mInitLayoutWidth,mInitLayoutHeight));      		
	}

	/**
	 * Do expand.
	 */
	final void doExpand() {
		adLayout.removeView(this);
		rootFrameLayout = (FrameLayout) adLayout.getRootView().findViewById(android.R.id.content);
		linearFullScreen = new LinearLayout ( appContext );
		linearFullScreen.setLayoutParams( new ViewGroup.LayoutParams ( screenWidth, screenHeight ) );
		rootFrameLayout.addView(linearFullScreen);	
		linearFullScreen.addView(this, new ViewGroup.LayoutParams(screenWidth, screenHeight));
		linearFullScreen.setVisibility(View.VISIBLE);
	}


	/**
	 * Returns the device ID of the ad view 
	 *
	 * @return the device id
	 */
	private String getDeviceID() {
		try {
			TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
			deviceID = tm.getDeviceId();
		}catch (Exception e) {
		}
		return deviceID;
	}
	/**
	 * Returns the android device ID of the ad view 
	 *
	 * @return the android device id
	 */
	private String getAndroidDeviceID() {
		androidID = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		return androidID;
	}

	/**
	 * Display ad.
	 *
	 * @param context the context
	 */
	protected void displayAd(Context context) {			

		createAdRequest();

		try {
			WebSettings adSettings = this.getSettings();
			userAgent = adSettings.getUserAgentString();
			adSettings.setJavaScriptEnabled(true);

			if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.FROYO){
				adSettings.setPluginState(WebSettings.PluginState.ON);
			}else {
				adSettings.setPluginsEnabled(true) ;
			}
			
			this.setWebChromeClient(iaChromeClient);
			adSettings.setLoadsImagesAutomatically(true);
			adSettings.setJavaScriptCanOpenWindowsAutomatically(true);
			adSettings.setSaveFormData(false);
			adSettings.setSavePassword(false);
			iaJavascriptBridge = new IaJavascriptBridge(this, this.getContext(), screenWidth, screenHeight);
			// below API 17 the page could reach any public method of the bridge through reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				this.addJavascriptInterface(iaJavascriptBridge, "ORMMAUtilityControllerBridge");
				this.addJavascriptInterface(iaJavascriptBridge, "ORMMADisplayControllerBridge");
				this.addJavascriptInterface(iaJavascriptBridge, "ORMMAXControllerBridge");
			}

			this.setWebViewClient(iaWebClient);
			this.setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
			this.setVerticalScrollBarEnabled(false);
			this.setHorizontalScrollBarEnabled(false);
			this.setScrollContainer(false);

			//init the fade in/out animation objects
			fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f); 
			fadeInAnimation = new AlphaAnimation(0.0f, 1.0f); 
			
			this.setBackgroundColor(0);
			this.setPadding(0, 0, 0, 0);
			
			this.requestAd();
		}catch (Exception e) {
		}
	}

	/**
	 * Start custom animation.
	 *
	 * @param animation the animation
	 */
	final void startCustomAnimation(Animation animation) {
		animation.setDuration(ANIMATION_DURATION);
		animation.setFillEnabled(true);
		animation.setFillAfter(true);
		this.startAnimation(animation);
	}

	/**
	 * Returns the display rotation in degrees, or -1 if unknown.
	 *
	 * @return the orientation
	 */
	final int getOrientation() {

		int orientation = -1;
		Display display = ((WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		switch (display.getOrientation()) {
		case Surface.ROTATION_0:
			orientation = 0;
			break;
		case Surface.ROTATION_90:
			orientation = 90;
			break;
		case Surface.ROTATION_180:
			orientation = 180;
			break;
		case Surface.ROTATION_270:
			orientation = 270;
			break;
		}
		return orientation;
	}

	public static Location getCoordinates(final Context context) {
			
		if (coordinates == null && context != null) {

			synchronized (context) {

				boolean isLocationAccessPermitted = false;
				LocationManager locationManager = null;
				String provider = null;

				if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

					isLocationAccessPermitted = true;
					locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

					if (locationManager != null) {

						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_COARSE);
						criteria.setCostAllowed(false);
						// get the best provider (GPS or CellID or whatever)
						provider = locationManager.getBestProvider(criteria, true);
					}
				}

				if (provider == null && context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {

					isLocationAccessPermitted = true;
					locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

					if (locationManager != null) {

						Criteria criteria = new Criteria();
						criteria.setAccuracy(Criteria.ACCURACY_FINE);
						criteria.setCostAllowed(false);
						// get the best provider (GPS or CellID or whatever)
						provider = locationManager.getBestProvider(criteria, true);
					}
				}

				if (isLocationAccessPermitted && provider != null) {
					coordinates = locationManager.getLastKnownLocation(provider);
					locationManager.requestLocationUpdates(provider, 900000, 200, new LocationListener() {
						public void onStatusChanged(String provider, int status, Bundle extras) {
						}

						public void onProviderEnabled(String provider) {
						}

						public void onProviderDisabled(String provider) {
						}

						public void onLocationChanged(final Location loc) {
							coordinates = loc;
							((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
						}
					},	
					context.getMainLooper());
				}
			}
		}
		return coordinates;
	}


	static String getCoordinatesAsString(Context context) {
		String result = null;
		Location coordinates = getCoordinates(context);

		if (coordinates != null)
			result = coordinates.getLatitude() + "," + coordinates.getLongitude();

		return result;
	}

	/**
	 * Requests an ad on a background thread.
	 */
	protected synchronized void requestAd() {
		this.iaWebClient.setDidFinishLoad(false);
		new Thread(){ 
			public void run() { 
				try {
					responseStr = httpGetRaw(adRequest);
					mHandler.post(new Runnable() {
						public void run() { loadDataWithBaseURL(null, responseStr, DEFAULT_CONTENT_TYPE, DEFAULT_CONTENT_ENCODING, null); }
					});
				} catch (IOException e) {
					raiseError("Ad request failed", "AdRequest");
				}
			} 
		}.start(); 
	}

	/**
	 * Performs a GET request and returns the response body as a string.
	 *
	 * @param url the url
	 * @return the response body
	 * @throws IOException if the request fails or the response code is not 200
	 */
	static synchronized String httpGetRaw(String url) throws IOException {
		HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
		urlConnection.setRequestMethod("GET");
		urlConnection.setRequestProperty("User-Agent", userAgent);

		int responseCode = urlConnection.getResponseCode();
		String responseMessage = urlConnection.getResponseMessage();

		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP response code: " + responseCode + responseMessage);
		}

		String contentEncoding = urlConnection.getContentEncoding();
		InputStream is = urlConnection.getInputStream();
		String charset = contentEncoding == null ? DEFAULT_CONTENT_ENCODING : contentEncoding;
		String str = new String(getData(urlConnection), charset);

		if (is != null) {
			is.close();
		}
		return str;
	}

	 
	/**
	 * Gets the data.
	 *
	 * @param connection the connection
	 * @return the data
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	protected static byte[] getData(HttpURLConnection connection) throws IOException {
		InputStream inputStream = null;

		try {
			inputStream = connection.getInputStream();
			int size = connection.getContentLength();
			byte[] content = null;
			if(size>0){
				content = new byte[size];
				new DataInputStream(inputStream).readFully(content);
			}else{

				ByteArrayOutputStream outStream = new ByteArrayOutputStream();
				try {
					int b;
					while ((b = inputStream.read()) != -1) {
						outStream.write(b);
					}
					content = outStream.toByteArray();
				} finally {
					outStream.close();
				}
			}
			return content;
		} finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	/**
	 * Returns the entity content, ungzipped if its content encoding is gzip.
	 * Also stores the content encoding and content type of the response.
	 *
	 * @param entity the http entity
	 * @return the content stream
	 */
	final InputStream getUngzippedContent(HttpEntity entity) {
		try {
			InputStream responseStream = entity.getContent();
			if (responseStream != null) {
				Header encodingHeader = entity.getContentEncoding();
				Header typeHeader = entity.getContentType();
				if (typeHeader != null)
					this.contentType = typeHeader.getValue();
				if (encodingHeader != null) {
					this.contentEncoding = encodingHeader.getValue();
					if (this.contentEncoding != null && this.contentEncoding.contains("gzip"))
						responseStream = new GZIPInputStream(responseStream);
				}
			}
			return responseStream;
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Rethrows the given throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Reads the stream line by line into the response string.
	 *
	 * @param is the input stream
	 */
	final void inputStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		responseStr = sb.toString();
	}

	/**
	 * Creates the ad request.
	 */
	void createAdRequest() {

		if (testMode)
			this.adRequest = MiterixDefines.TEST_HOST_URL;
		else 
			this.adRequest = MiterixDefines.HOST_URL;

		// select ad type call
		if (adType == MiterixAd.IaAdType.Interstitial)
			this.adRequest += "clientRequestWVFullScreenTouch?";		
		else if(adType == MiterixAd.IaAdType.Text)
			this.adRequest += "clientRequestWVTextOnly?";
		else
			this.adRequest += "clientRequestWVBannerOnly?";

		// verbose responses in test mode
		if (testMode)
			this.adRequest += VERBOSE;

		//setting default distributionID code to market portal
		if (this.distributionID  == null || this.distributionID.length() == 0 || this.distributionID.equals(MARKET_PORTAL_TEXT) && adType != MiterixAd.IaAdType.Text 
				|| this.distributionID.equals(MARKET_PORTAL_BANNER) && adType == MiterixAd.IaAdType.Text) {
			if (adType == MiterixAd.IaAdType.Text)
				this.distributionID = MARKET_PORTAL_TEXT;
			else
				this.distributionID = MARKET_PORTAL_BANNER;
		}


		// Get the screen info
		updateScreenWidth();
		updateScreenHeight();

		long endTime = System.currentTimeMillis();
		long endTimeInSec = TimeUnit.MILLISECONDS.toSeconds(endTime);

		// add params
		this.adRequest +=   "aid=" + appID + 
				"&po=" + distributionID +
				"&v="+version+
				"&hid="+deviceID+
				"&osudi="+androidID+
				"&t="+System.currentTimeMillis()+
				"&w="+screenWidth+
				"&h="+screenHeight+
				metaDataStr; 	


		readClientIDFromFile();	
		if (clientID!=null && !clientID.equals("-1") && !clientID.equals("")) {
			adRequest += "&cid="+clientID;
		}

		// Get and print GPS position 
		long timeInSecSinceStart =  endTimeInSec - startGPSTimeInSec;
		if (isGPSfirstTime || timeInSecSinceStart >= GPS_REFRESH_INTERVAL) {
			location = getCoordinatesAsString(appContext);
			startGPSTime = System.currentTimeMillis();      
			startGPSTimeInSec = TimeUnit.MILLISECONDS.toSeconds(startGPSTime);
			isGPSfirstTime = false;
		}
		if (location != null) {
			adRequest += "&lg="+location;
		}
	}

	/**
	 * Write client id to the specific file.
	 *
	 * @param clientId the client id
	 */
	protected void WriteClientIDToFile(String clientId) { 

		try { 

			if ( isFileExists(appContext, CLIENT_ID_FILE_NAME)) {
				appContext.deleteFile(CLIENT_ID_FILE_NAME);	 
			}
			FileOutputStream fos = appContext.openFileOutput(CLIENT_ID_FILE_NAME, Context.MODE_PRIVATE);
			fos.write(clientId.getBytes());
			fos.close();
		} catch(Exception e) {
		}
	}

	/**
	 * Read client id from the specific file.
	 */
	private void readClientIDFromFile() {		
		try {
			FileInputStream fis = appContext.openFileInput(CLIENT_ID_FILE_NAME);
			int size = fis.available();
			byte [] data = new byte[size];
			int numBytesRead = fis.read(data);
			fis.close();
			if (numBytesRead>0) {
				clientID = new String(data);
			}

		} catch (Exception e1) {
		}
	}

	/**
	 * Checks if file exists.
	 *
	 * @param context the application context
	 * @param fileName the file name
	 * @return true, if is file exists
	 */
	private boolean isFileExists(Context context,String fileName) {
		synchronized (lock) {
			File file = context.getFileStreamPath(fileName);
			return file.exists();
		}
	}

	/**
	 * Raise error.
	 *
	 * @param message the error message
	 * @param action the action
	 */
	protected void raiseError(final String message, final String action) {		
		Message m = mHandler.obtainMessage(MESSAGE_RAISE_ERROR);
		Bundle b = new Bundle();
		b.putString(ERROR_MESSAGE, message);
		b.putString(ERROR_ACTION, action);
		m.setData(b);
		mHandler.sendMessage(m);	
	}

	/**
	 * Browse to a given url in OS native browser.
	 *
	 * @param url the url
	 * @return true, if successful
	 */
	final boolean browse(String url) {
		boolean result = false;
		try {

			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			if (this.internalListener != null)
				this.internalListener.closeFullScreen();
			result = true;

		} catch (Exception e) {}
		return result;
	}  

	/**
	 * open the full screen webview 
	 *
	 * @param url the url
	 */
	protected void openInternal(String url) {

		try {
			final Intent intent = new Intent(appContext, MiterixFullScreenView.class);
			intent.putExtra("URL", url);
			intent.putExtra("BROWSER", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(intent);
			
			if (this.internalListener != null)
				this.internalListener.closeFullScreen();
		} catch (Exception e1) {
			// fall back to the native browser
			browse(url);
		}

		this.refreshDrawableState();
		broadcastNotification("IaAdClicked");
	}

	/**
	 * sets the IA internal listener 
	 *
	 * @param listener the IaInternalListener 
	 */
	protected void setInternalListener(IaInternalListener listener) {
		synchronized (this) {
			this.internalListener = listener;
		}

	}



	public synchronized void setRefreshInterval(int refreshInterval) {
		this.refreshInterval = refreshInterval;
		MiterixAdViewScheduler.getInstance().scheduleTask(new MiterixRefreshTask(this), refreshInterval);	

	}


}
