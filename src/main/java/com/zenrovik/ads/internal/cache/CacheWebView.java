/*
 * Enables JavaScript and installs a client that forwards every resource request to the shared
 * interceptor singleton.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView whose resource loads go through the shared WebViewCacheInterceptor.
 */
public class CacheWebView extends WebView {

	public CacheWebView(Context context) {
		super(context);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
				// A null result, such as before init, lets the WebView load the resource itself.
				return WebViewCacheInterceptorInst.getInstance().interceptRequest(request);
			}
		});
	}
}
