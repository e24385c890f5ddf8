package com.miterix.api.ads;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the ad view.
 */
class IAwebChromeClient extends WebChromeClient {

	private MiterixAdView adView;

	IAwebChromeClient(MiterixAdView adView) {
		this.adView = adView;
	}
}
