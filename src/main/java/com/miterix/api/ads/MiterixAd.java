package com.miterix.api.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The entry point of the ad SDK.
 */
public class MiterixAd {

	/** The ad types. */
	public enum IaAdType {
		Banner, Text, Interstitial
	}

	/**
	 * Puts a self-refreshing ad view into the given layout and shows the layout.
	 *
	 * @param activity the activity
	 * @param layout the layout that holds the ad
	 * @param appId the app id
	 * @param adType the type of ad
	 * @param refreshInterval time in seconds
	 */
	public static void displayAd(Activity activity, LinearLayout layout, String appId, IaAdType adType, int refreshInterval) {
		RelativeLayout rl = new RelativeLayout(activity);
		MiterixAdView adView = new MiterixAdView(rl, activity, appId, adType, refreshInterval, "", "", false);
		int side = Math.min(adView.screenWidth, adView.screenHeight);
		rl.addView(adView, side, side / 6);
		layout.addView(rl);
		layout.setVisibility(View.VISIBLE);
	}
}
