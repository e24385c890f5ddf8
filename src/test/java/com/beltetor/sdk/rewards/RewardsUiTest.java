/*
 * Drives the rewards UI under Robolectric. GetJarWebViewActivity must load its page with the
 * context's authorization token appended, and must load it again with a new token when the
 * GetJarSDK JavaScript interface calls reloadView(true). updateUrlWithAuthorization must replace a
 * stale token. PackageMonitor's success notification must name the package and open
 * NotificationUIMsg, which finishes as soon as it is created. awaitUrl bridges the WebView's
 * asynchronous loads by idling the main looper until the loaded URL changes.
 */
package com.beltetor.sdk.rewards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;
import com.beltetor.sdk.data.metadata.PackageMonitor;
import com.beltetor.standin.RewardsService;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class RewardsUiTest {
	/**
	 * Polls up to 200 times at 25 ms, idling the main looper so posted loads run, until the last
	 * loaded URL differs from previous. String.valueOf turns null into "null", so a null previous
	 * waits for the first load.
	 */
	private static String awaitUrl(ShadowWebView webView, String previous) throws InterruptedException {
		for (int i = 0; i < 200 && String.valueOf(webView.getLastLoadedUrl()).equals(String.valueOf(previous)); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return webView.getLastLoadedUrl();
	}

	/** The page loads with the token; the page's reloadView(true) loads it with a new one. */
	@Test
	public void webViewLoadsThePageWithTheAuthorization() throws Exception {
		RewardsService.start();
		Application app = RuntimeEnvironment.getApplication();
		CommContext context = CommManager.createContext("app key", app, null, false);
		// The id, name, description and price extras reappear as query parameters of the loaded
		// page, as page below spells out.
		Intent intent = new Intent(app, GetJarWebViewActivity.class).putExtra("getjarContext", context.getCommContextId())
				.putExtra("sdkUrl", "http://rewards.example/offer").putExtra("id", "p1").putExtra("name", "n")
				.putExtra("description", "d").putExtra("price", 10L);
		GetJarWebViewActivity activity = Robolectric.buildActivity(GetJarWebViewActivity.class, intent).setup().get();
		// The WebView is the first child of the activity's content view.
		ShadowWebView webView = shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		String page = "http://rewards.example/offer?id=p1&name=n&description=d&price=10&override.header.Authorization=";
		String url = awaitUrl(webView, null);
		assertEquals(page + context.getAuthToken(), url);

		final GetJarJavaScriptInterface script = (GetJarJavaScriptInterface) webView.getJavascriptInterface("GetJarSDK");
		// reloadView is called off the main thread, as a call from the page would be; join waits
		// at most 20 seconds for it.
		Thread scriptThread = new Thread(new Runnable() {
			public void run() {
				script.reloadView(true);
			}
		});
		scriptThread.start();
		scriptThread.join(20000);
		String reloaded = awaitUrl(webView, url);
		// The reload must bring a different URL, and its token must be the context's current one.
		assertNotEquals(url, reloaded);
		assertEquals(page + context.getAuthToken(), reloaded);

		// The old Authorization parameter is removed with its separator, a=1 keeps its place, and
		// the current token is appended last.
		assertEquals("http://x/p?a=1&override.header.Authorization=" + context.getAuthToken(),
				GetJarWebViewActivity.updateUrlWithAuthorization("http://x/p?override.header.Authorization=old&a=1", context));
	}

	/** The success notification names the package and opens NotificationUIMsg. */
	@Test
	public void successNotificationOpensNotificationUIMsg() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// pushSuccessNotification is private, so it is reached by reflection with its exact
		// parameter types.
		Method push = PackageMonitor.class.getDeclaredMethod("pushSuccessNotification", CommContext.class, String.class, long.class);
		push.setAccessible(true);
		push.invoke(new PackageMonitor(), new CommContext("app key", app, null), "test.package.succeeded", 13L);
		Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertTrue(shadowOf(notification).getContentText().toString().contains("test.package.succeeded"));
		// The notification's content intent must target NotificationUIMsg by class name.
		assertEquals(NotificationUIMsg.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** NotificationUIMsg finishes as soon as it is created. */
	@Test
	public void notificationUIMsgFinishesAtOnce() {
		assertTrue(Robolectric.buildActivity(NotificationUIMsg.class).create().get().isFinishing());
	}
}
