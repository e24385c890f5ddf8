/*
 * Tests the ad view against AdServer, a local HTTP server that records the last request path and
 * counts requests. A banner is added to a plain activity through MiterixAd.displayAd. The test
 * waits until the view's web view loads the returned HTML, then drives the refresh task, the focus
 * changes and each JavaScript bridge call, and checks the view, its layout and the intents and
 * local broadcasts it produces. Further tests cover the full-screen activity's ad and browser
 * modes, reading a body that arrives in pieces, leaving out the bridge on older API levels, and
 * the one-time location listener.
 */
package com.miterix.api.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MiterixAdsTest {

	/** Waits until the view shows an answer other than the old one. */
	static ShadowWebView.LoadDataWithBaseURL shown(MiterixAdView view, ShadowWebView.LoadDataWithBaseURL old) throws InterruptedException {
		// Up to 500 rounds of 10 ms, idling the main looper each time. The comparison is by
		// identity, so a new load of the same page still counts.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			ShadowWebView.LoadDataWithBaseURL l = shadowOf(view).getLastLoadDataWithBaseURL();
			if (l != null && l != old)
				return l;
			Thread.sleep(10);
		}
		throw new AssertionError("no ad shown");
	}

	static View content(Activity a) {
		// The first child of the first view the activity placed in its content frame.
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void bannerRequestsShowsRefreshesAndAnswersItsBridge() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout layout = new LinearLayout(activity);
		activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		MiterixAd.displayAd(activity, layout, "APP1", MiterixAd.IaAdType.Banner, 10);
		RelativeLayout rl = (RelativeLayout) layout.getChildAt(0);
		MiterixAdView view = (MiterixAdView) rl.getChildAt(0);
		// Asked for a 10 second refresh, the view reports 30.
		assertEquals(30, view.refreshInterval);

		ShadowWebView.LoadDataWithBaseURL first = shown(view, null);
		String request = AdServer.lastRequest;
		// The request carries the app id, po=559 and the version string, and its w and h match the
		// view's screen size.
		assertTrue(request, request.startsWith("/simpleM2M/clientRequestWVBannerOnly?aid=APP1&po=559&v=2.1.0-Android-3.1.2.1&"));
		assertTrue(request, request.contains("&w=" + view.screenWidth + "&h=" + view.screenHeight));
		assertEquals(AdServer.page(request), first.data);
		assertEquals("text/html", first.mimeType);

		// the client id the page writes goes with the next request; losing focus pauses the refresh only
		IaJavascriptBridge bridge = (IaJavascriptBridge) shadowOf(view).getJavascriptInterface("ORMMAUtilityControllerBridge");
		bridge.WriteClientIDToFile("c77");
		view.onWindowFocusChanged(false);
		view.onWindowFocusChanged(true);
		// Focus lost and regained leaves the interval at 30.
		assertEquals(30, view.refreshInterval);
		int before = AdServer.requests;
		// Running the refresh task directly issues exactly one request, which carries the client
		// id written through the bridge as &cid=c77.
		new MiterixRefreshTask(view).run();
		shown(view, first);
		assertEquals(before + 1, AdServer.requests);
		assertTrue(AdServer.lastRequest, AdServer.lastRequest.endsWith("&cid=c77"));
		view.setRefreshInterval(1);
		int refreshed = AdServer.requests + 2;
		// With a 1 second interval, waits up to about 4 seconds for two more requests; losing
		// focus afterwards stops the refreshing.
		for (int i = 0; i < 400 && AdServer.requests < refreshed; i++)
			Thread.sleep(10);
		view.onWindowFocusChanged(false);
		assertTrue(AdServer.requests >= refreshed);

		bridge.hide();
		// Bridge calls take effect on the main thread, so the looper is idled before each check.
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view.fadeOutAnimation, view.getAnimation());
		assertEquals(500, view.getAnimation().getDuration());
		bridge.show();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(view.fadeInAnimation, view.getAnimation());

		bridge.resize(200, 50);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200, view.getLayoutParams().width);
		assertEquals(50, view.getLayoutParams().height);

		bridge.expand("");
		shadowOf(Looper.getMainLooper()).idle();
		// Expanding moves the view into linearFullScreen, which is added to the activity's content
		// frame; close puts it back into the original RelativeLayout.
		assertSame(view.linearFullScreen, view.getParent());
		assertSame(activity.findViewById(android.R.id.content), view.linearFullScreen.getParent());
		bridge.close();
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(rl, view.getParent());

		final List<String> messages = new ArrayList<String>();
		// Ad events go out as local broadcasts with the action "MiterixAd" and their text in the
		// extra "message".
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				messages.add(i.getStringExtra("message"));
			}
		}, new IntentFilter("MiterixAd"));
		String url = AdServer.start() + "click";
		// The client takes over the load and starts ACTION_VIEW for the URL itself.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		// Opening inside the app starts MiterixFullScreenView in browser mode, with the URL as an
		// extra.
		bridge.openInternal(url);
		Intent internal = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiterixFullScreenView.class.getName(), internal.getComponent().getClassName());
		assertEquals(url, internal.getStringExtra("URL"));
		assertTrue(internal.getBooleanExtra("BROWSER", false));
		shadowOf(Looper.getMainLooper()).idle();
		// Both clicks, through the web view client and through the bridge, broadcast IaAdClicked;
		// idling delivers them in order.
		assertEquals(List.of("IaAdClicked", "IaAdClicked"), messages);
	}

	@Test
	public void interstitialShowsTheAdAndClosesThroughCloseFullScreen() throws Exception {
		// APP_ID without URL starts the full-screen activity in ad mode, which does not refresh.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiterixFullScreenView.class).putExtra("APP_ID", "APP2").putExtra("OPT_PARAMS", "");
		Activity activity = Robolectric.buildActivity(MiterixFullScreenView.class, intent).setup().get();
		MiterixAdView view = (MiterixAdView) content(activity);
		assertEquals(0, view.refreshInterval);
		assertTrue(shown(view, null).data.contains("Full-screen ad"));
		assertTrue(AdServer.lastRequest, AdServer.lastRequest.startsWith("/simpleM2M/clientRequestWVFullScreenTouch?aid=APP2&po=559&"));
		activity.onBackPressed();
		// Back alone does not leave the full-screen ad.
		assertFalse(activity.isFinishing());
		IaJavascriptBridge bridge = (IaJavascriptBridge) shadowOf(view).getJavascriptInterface("ORMMAXControllerBridge");
		// Opening a link through the full-screen bridge finishes the activity.
		bridge.open(AdServer.start() + "click", false, false, false);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void browserShowsThePageAndBackClosesIt() throws Exception {
		String url = AdServer.start() + "click";
		// URL with BROWSER set shows that page in a plain WebView, and back finishes the activity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiterixFullScreenView.class).putExtra("URL", url).putExtra("BROWSER", true);
		Activity activity = Robolectric.buildActivity(MiterixFullScreenView.class, intent).setup().get();
		assertEquals(url, shadowOf((WebView) content(activity)).getLastLoadedUrl());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/** A connection whose body comes three bytes a read, with nothing ever waiting. */
	static HttpURLConnection slow(final String body, final int length) throws Exception {
		// Never connects to the network; only the overridden methods are used. getContentLength
		// returns whatever length is given, and -1 stands for an unknown length.
		return new HttpURLConnection(new URL("http://127.0.0.1/")) {
			public InputStream getInputStream() {
				return new ByteArrayInputStream(body.getBytes()) {
					// Hands out at most 3 bytes per read and always reports 0 available, so a
					// reader has to loop until the end of the stream.
					public int read(byte[] b, int off, int len) { return super.read(b, off, Math.min(len, 3)); }
					public int available() { return 0; }
				};
			}
			public int getContentLength() { return length; }
			public void disconnect() {}
			public boolean usingProxy() { return false; }
			public void connect() {}
		};
	}

	@Test
	public void answerArrivingInPiecesIsReadWhole() throws Exception {
		String body = AdServer.page("clientRequestWVBannerOnly");
		// The whole body must come back both with a known length and with length -1.
		assertEquals(body, new String(MiterixAdView.getData(slow(body, body.length()))));
		assertEquals(body, new String(MiterixAdView.getData(slow(body, -1))));
	}

	@Test
	public void bridgeIsLeftOutBelowApi17() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is static and shared by later tests, so the finally block puts the real value
		// back.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.JELLY_BEAN);
		try {
			MiterixAdView view = new MiterixAdView(new RelativeLayout(activity), activity, "APP3", MiterixAd.IaAdType.Banner, 30, "", "", false);
			// At API 16 no utility bridge is added to the web view.
			assertNull(shadowOf(view).getJavascriptInterface("ORMMAUtilityControllerBridge"));
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void locationListenerSetsTheCoordinatesAndIsRemoved() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = app.getSystemService(LocationManager.class);
		// coordinates is static, so it is cleared before and after the test.
		MiterixAdView.coordinates = null;
		// The first call has no fix yet; it registers a location listener with the manager.
		assertNull(MiterixAdView.getCoordinates(app));
		LocationListener listener = shadowOf(manager).getLocationUpdateListeners().get(0);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(1);
		fix.setLongitude(2);
		listener.onLocationChanged(fix);
		// A fix of latitude 1 and longitude 2 gives "1.0,2.0", and the listener removes itself
		// after the one fix.
		assertEquals("1.0,2.0", MiterixAdView.getCoordinatesAsString(app));
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		MiterixAdView.coordinates = null;
	}
}
