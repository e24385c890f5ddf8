package com.beltetor.sdk.rewards;

import android.webkit.JavascriptInterface;

/**
 * What the rewards page's script may call (as window.GetJarSDK). The calls come on the WebView's
 * script thread and block it while the context is authorized.
 */
public class GetJarJavaScriptInterface {
	private final GetJarWebViewActivity mActivity;

	GetJarJavaScriptInterface(GetJarWebViewActivity activity) {
		this.mActivity = activity;
	}

	/**
	 * Reloads the page with the current authorization, or with a new one when reauthorize is set.
	 */
	@JavascriptInterface
	public void reloadView(boolean reauthorize) {
		mActivity.showPage(reauthorize);
	}
}
