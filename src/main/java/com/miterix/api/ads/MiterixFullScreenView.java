package com.miterix.api.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

/**
 * This class is used to show a full screen view. It shows either an
 * interstitial ad or a browser
 */
public class MiterixFullScreenView extends Activity implements
		IaInternalListener {

	// This flag holds info regarding the type of the full screen view.
	// - If set to true, we generate a browser view with only the web view.
	// - If set to false, we generate a ad view with the content of the ad
	// received
	private boolean isBrowser;

	/**
	 * Close the full screen only if this is the browser
	 */
	@Override
	public void onBackPressed() {
		// Close full screen only if this is the browser
		if (isBrowser) {
			finish();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Create the core view
		RelativeLayout coreView = new RelativeLayout(this);
		RelativeLayout.LayoutParams viewContentLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		
		// Get the intent parameters
		Intent intent = getIntent();
		isBrowser = intent.getBooleanExtra("BROWSER", false);		
		if (isBrowser) {
			// The full screen is actually a browser, so create a web view
			WebView webView = new WebView(this);
			coreView.addView(webView, viewContentLayoutParams);
			
			// Define the settings for the web view
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setPluginState(WebSettings.PluginState.ON);
			settings.setLoadsImagesAutomatically(true);
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setSaveFormData(false);
			settings.setSavePassword(false);
			
			// Load the url
			webView.loadUrl(intent.getStringExtra("URL"));
			
			// Handle redirects
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {		
					// Load the requested url in this same web view
					view.loadUrl(url);
					
					return true;   
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					finish();			
				}
				
			});		
		}
		else {
			// The full screen is actually an ad view, so create one
			MiterixAdView adView = new MiterixAdView(coreView, this, intent.getStringExtra("APP_ID"), MiterixAd.IaAdType.Interstitial, 0, intent.getStringExtra("DIST_ID"), intent.getStringExtra("OPT_PARAMS"), intent.getBooleanExtra("TEST", false));
			adView.setInternalListener(this);
			adView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			coreView.addView(adView);
		}
		
		// Show the core view
		this.setContentView(coreView);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// As we are in full screen mode, we have just to take care of the back button
		boolean handled;
		
		// Check if the key event was the Back button
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// Close full screen only if this is the browser
			if (isBrowser) {
				finish();
			}
			
			handled = true;
		}
		else {
			// Pass the event to the parent
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}
	
	/**
	 * Close the full screen view when triggered by the ad
	 */
	@Override
	public void closeFullScreen() {
		finish();
	}
	
}
