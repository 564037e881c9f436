// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubRewardedVideoManager: loads and shows
// rewarded units, answering the listener on the main looper (load: success, or failure without a
// unit id; show: started, the impression, completed, closed; show with nothing loaded: playback
// error). Delivered ads sit where MoPubUtils reads them by reflection:
// sInstance.rewardedAdsLoaders.mAdUnitToAdLoader.get(unit).mLastDeliveredResponse.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

import com.mopub.common.MoPubReward;
import com.mopub.network.AdResponse;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class MoPubRewardedVideoManager {
    static final MoPubRewardedVideoManager sInstance = new MoPubRewardedVideoManager();

    static class RewardedAdsLoaders {
        private final Map<String, AdLoader> mAdUnitToAdLoader = new ConcurrentHashMap<>();
    }

    static class AdLoader {
        private volatile AdResponse mLastDeliveredResponse;
        private volatile boolean mReady;
    }

    private final RewardedAdsLoaders rewardedAdsLoaders = new RewardedAdsLoaders();
    private volatile MoPubRewardedVideoListener mListener;

    void setListener(MoPubRewardedVideoListener listener) {
        mListener = listener;
    }

    void load(final String adUnitId) {
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = mListener;
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                AdLoader loader = rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId);
                if (loader == null) {
                    loader = new AdLoader();
                    rewardedAdsLoaders.mAdUnitToAdLoader.put(adUnitId, loader);
                }
                loader.mLastDeliveredResponse = new AdResponse(adUnitId);
                loader.mReady = true;
                if (listener != null) listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    boolean has(String adUnitId) {
        AdLoader loader = adUnitId == null ? null : rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId);
        return loader != null && loader.mReady;
    }

    void show(final String adUnitId) {
        final boolean ready = has(adUnitId);
        final AdLoader loader = ready ? rewardedAdsLoaders.mAdUnitToAdLoader.get(adUnitId) : null;
        if (ready) {
            loader.mReady = false;
        }
        // No video plays. Started, the impression, completed and closed all arrive in one task,
        // whereas the SDK reports them as the video plays and the user closes it. The reward here
        // carries no label or amount.
        post(new Runnable() {
            @Override
            public void run() {
                MoPubRewardedVideoListener listener = mListener;
                if (!ready) {
                    if (listener != null) listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                    return;
                }
                if (listener != null) listener.onRewardedVideoStarted(adUnitId);
                ImpressionsEmitter.send(adUnitId, loader.mLastDeliveredResponse.getImpressionData());
                if (listener != null) listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
                if (listener != null) listener.onRewardedVideoClosed(adUnitId);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
