package com.beltetor.sdk.rewards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.beltetor.sdk.comm.CommContext;
import com.beltetor.sdk.comm.CommManager;

/**
 * Shows the rewards page (extra "sdkUrl") for a product (extras "id", "name", "description",
 * "price") to the user of a communication context (extra "getjarContext", its id). The page is
 * loaded once the context is authorized, with its token in the URL; the page's script can reload
 * it, after a new authorization if it asks, through GetJarJavaScriptInterface.
 */
public class GetJarWebViewActivity extends Activity {
	private static final String AUTHORIZATION_PARAMETER = "override.header.Authorization";

	private WebView mWebView;
	private GetJarJavaScriptInterface mJavaScriptInterface;
	private CommContext mCommContext;
	private String mUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mCommContext = CommManager.retrieveContext(intent.getStringExtra("getjarContext"));
		mUrl = Uri.parse(intent.getStringExtra("sdkUrl")).buildUpon()
				.appendQueryParameter("id", intent.getStringExtra("id"))
				.appendQueryParameter("name", intent.getStringExtra("name"))
				.appendQueryParameter("description", intent.getStringExtra("description"))
				.appendQueryParameter("price", Long.toString(intent.getLongExtra("price", 0L))).build().toString();

		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mJavaScriptInterface = new GetJarJavaScriptInterface(this);
		mWebView.addJavascriptInterface(mJavaScriptInterface, "GetJarSDK");
		setContentView(mWebView);

		new Thread(new Runnable() {
			public void run() {
				showPage(false);
			}
		}, "GetJarWebViewActivity page").start();
	}

	/**
	 * Blocks until the context is authorized (anew when reauthorize is set), then loads the page.
	 */
	void showPage(boolean reauthorize) {
		try {
			if (reauthorize) {
				CommManager.reauthorizeContext(mCommContext);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return;
		}
		mCommContext.waitForAuthorization();
		loadUrlInWebView(mWebView, updateUrlWithAuthorization(mUrl, mCommContext));
	}

	private void loadUrlInWebView(final WebView webView, final String url) {
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadUrl(url);
			}
		});
	}

	/**
	 * Sets the query parameter override.header.Authorization to the context's token, in place of
	 * any value it had.
	 */
	static String updateUrlWithAuthorization(String url, CommContext commContext) {
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon().clearQuery();
		for (String name : uri.getQueryParameterNames()) {
			if (!AUTHORIZATION_PARAMETER.equals(name)) {
				for (String value : uri.getQueryParameters(name)) {
					builder.appendQueryParameter(name, value);
				}
			}
		}
		return builder.appendQueryParameter(AUTHORIZATION_PARAMETER, commContext.getAuthToken()).build().toString();
	}
}
