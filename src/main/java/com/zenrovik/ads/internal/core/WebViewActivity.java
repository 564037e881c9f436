/*
 * Loads the intent's data URI in a JavaScript-enabled WebView inside the app, and leaves the page
 * only for URLs that Preconditions.isMarketUrl accepts.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;

/**
 * The landing page: shows the intent's URL; a market:// link opens the store and ends the page.
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!Preconditions.isMarketUrl(url)) {
					// false lets the WebView follow any other link itself.
					return false;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Throwable e) {
					Log.printStackTrace(e);
				}
				// Finishes even when no app could open the link; that failure is only logged.
				finish();
				return true;
			}
		});
		setContentView(webView);
		webView.loadUrl(getIntent().getDataString());
	}
}
