/*
 * Gives the ad page's JavaScript a set of calls, each forwarding its arguments unchanged to the ad
 * view given at construction; getOrientation also hands the view's answer back to the page.
 */
package com.miterix.api.ads;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Carries the ad page's calls to the ad view.
 */
class IaJavascriptBridge {

	private MiterixAdView adView;

	IaJavascriptBridge(MiterixAdView adView, Context context, int screenWidth, int screenHeight) {
		this.adView = adView;
	}

	/**
	 * The annotation is what lets the page's script reach a method on newer Android versions; a
	 * public method without it cannot be called from the page.
	 */
	@JavascriptInterface
	public void show() {
		adView.show();
	}

	@JavascriptInterface
	public void hide() {
		adView.hide();
	}

	@JavascriptInterface
	public void resize(int width, int height) {
		adView.resize(width, height);
	}

	@JavascriptInterface
	public void close() {
		adView.close();
	}

	@JavascriptInterface
	public void open(String url, boolean shouldHideTopBar, boolean shouldShowBottomNavigation, boolean shouldShowOpenBrowser) {
		adView.open(url, shouldHideTopBar, shouldShowBottomNavigation, shouldShowOpenBrowser);
	}

	@JavascriptInterface
	public void openInternal(String url) {
		adView.openInternal(url);
	}

	@JavascriptInterface
	public void expand(String baseUrl) {
		adView.expand(baseUrl);
	}

	@JavascriptInterface
	public void raiseError(String message, String action) {
		adView.raiseError(message, action);
	}

	@JavascriptInterface
	public void broadcastNotification(String message) {
		adView.broadcastNotification(message);
	}

	/**
	 * The int returned here is the value the page's script receives.
	 */
	@JavascriptInterface
	public int getOrientation() {
		return adView.getOrientation();
	}

	@JavascriptInterface
	public void WriteClientIDToFile(String clientId) {
		adView.WriteClientIDToFile(clientId);
	}
}
