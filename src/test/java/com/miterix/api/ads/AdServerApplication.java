package com.miterix.api.ads;

import android.app.Application;

/**
 * The tests' application (robolectric.properties names it): points the ad view at the ad server
 * stand-in before a test starts the game, whose banner requests an ad.
 */
public class AdServerApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		AdServer.start();
	}
}
