/*
 * Campaign contract used by PlayerActivity: getters supply the video path, timing and end-card
 * content, and the dispatch methods carry the screen's events back to the campaign.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zenrovik.ads.internal.cache.CacheWebView;

/**
 * What the ad screen asks of the campaign it was started with.
 */
public interface ResourceApi {
	String getUIPlayUrl();

	/**
	 * In seconds; PlayerActivity multiplies it by 1000 for its timer.
	 */
	long getUIPlayTime();

	String getUITitle();

	String getUIDescription();

	String getUIIcon();

	String getUIButtonText();

	boolean isHtmlEndCard();

	CacheWebView getCacheWebView(Context context);

	void loadImage(ImageView view, String url);

	void dispatchPlayerStarted(Activity activity, String userAgent);

	void dispatchPlayerCompleted(Activity activity);

	void dispatchPlayerClicked(Activity activity);

	void dispatchPlayerClosed();

	void dispatchPlayerError(Activity activity, String error, boolean html);
}
