package com.miterix.api.ads;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web client of the ad view: a link clicked in the ad opens in the browser.
 */
class IAwebViewClient extends WebViewClient {

	private MiterixAdView adView;

	private Handler handler;

	/** Whether the last ad finished loading. */
	boolean didFinishLoad;

	IAwebViewClient(MiterixAdView adView) {
		this.adView = adView;
	}

	void setHandler(Handler handler) {
		this.handler = handler;
	}

	void setDidFinishLoad(boolean didFinishLoad) {
		this.didFinishLoad = didFinishLoad;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		setDidFinishLoad(true);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		adView.open(url, false, false, false);
		return true;
	}
}
