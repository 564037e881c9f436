/*
 * Bridges the Wudi rewarded-video SDK to the game. onCreate sets debug logging from the activity,
 * initialises the SDK with the given id and key, and registers this object as the video listener,
 * so it must run before the play method. Playback is started on the UI thread. The start, close
 * and completion events are forwarded through WDUtils.callbackPlatform with their own action
 * codes, while load success and clicks are only logged.
 */
package com.wd.abroad;

import android.util.Log;

import com.wd.base.BaseActivity;
import com.wd.base.WDUtils;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;

public class WDAdsUtils implements WudiRewardedVideoListener {

	private static final String TAG = "WDAdsUtils";
	/**
	 * Set by onCreate, so getInstance returns null before that call.
	 */
	private static WDAdsUtils singleInstance = null;

	private BaseActivity mActivity = null;

    public static WDAdsUtils getInstance() {
        return singleInstance;
    }

    public void onCreate(final BaseActivity activity, String appID, String appKey) {
        singleInstance = this ;
        mActivity = activity;
        WudiAd.setDebug(mActivity.isDebugLog());
        WudiAd.init(activity.getApplicationContext(), appID, appKey);
        WudiRewardedVideos.addRewardedVideoListener(this);
    }

	public boolean hasRewardedAds() {
		return WudiRewardedVideos.hasRewardedVideo();
	}

	public boolean hasRewardedAds(double eCPM) {
		// Passes the eCPM value straight to the SDK's availability check.
		return WudiRewardedVideos.hasRewardedVideo(eCPM);
	}

	public void playRewardedAds() {
		// Posted to the UI thread, so the show call runs there whatever thread calls this method.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "-------播放wudi广告-----------");
				WudiRewardedVideos.showRewardedVideo();
			}
		});
	}

    @Override
    public void onRewardedVideoLoadSuccess() {
        Log.i(TAG, "-------onRewardedVideoLoadSuccess-----------");
    }

	@Override
	public void onRewardedVideoStarted() {
		Log.i(TAG, "-------onRewardedVideoStarted-----------");
		WDUtils.callbackPlatform(2, "", WDUtils.ACTION_VOID_CALLBACK_VIDEO_START);
	}

	@Override
	public void onRewardedVideoClosed() {
		Log.i(TAG, "-------onRewardedVideoClosed-----------");
		WDUtils.callbackPlatform(2, "", WDUtils.ACTION_VOID_CALLBACK_VIDEO_CLOSE);
	}

    @Override
    public void onRewardedVideoClicked() {
        Log.i(TAG, "-------onRewardedVideoClicked-----------");
    }

	@Override
	public void onRewardedVideoCompleted() {
		Log.i(TAG, "-------onRewardedVideoCompleted-----------");
		// Completion is the event that forwards the reward action code; closing the video sends
		// only the close code.
		WDUtils.callbackPlatform(2, "", WDUtils.ACTION_VOID_CALLBACK_VIDEO_REWARD);
	}

}
