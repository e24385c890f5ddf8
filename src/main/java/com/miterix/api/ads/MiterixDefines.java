/*
 * Shared log tag, plus the production and test server base URLs for the ad package.
 */
package com.miterix.api.ads;

public class MiterixDefines {
	protected static final String IA = "MiterixAd";
	
	protected static String HOST_URL = "https://wv.inner-active.mobi/simpleM2M/";
	protected static String TEST_HOST_URL = "https://ia-test.inner-active.mobi:8080/simpleM2M/"; // For testing purposes
}
