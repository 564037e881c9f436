/*
 * Eagerly created singleton; each init call builds a fresh interceptor and replaces the previous
 * one.
 */
package com.zenrovik.ads.internal.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * Holds the one interceptor every CacheWebView uses; before init nothing is intercepted.
 */
public class WebViewCacheInterceptorInst {
	private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

	/**
	 * volatile so the interceptor set by init is seen on the WebView threads that intercept.
	 */
	private volatile WebViewCacheInterceptor interceptor;

	public static WebViewCacheInterceptorInst getInstance() {
		return INSTANCE;
	}

	public void init(WebViewCacheInterceptor.Builder builder) {
		interceptor = new WebViewCacheInterceptor(builder);
	}

	public WebResourceResponse interceptRequest(WebResourceRequest request) {
		// One read into a local, so a concurrent init cannot change it between the check and the
		// call.
		WebViewCacheInterceptor current = interceptor;
		return current != null ? current.interceptRequest(request) : null;
	}
}
