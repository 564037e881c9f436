// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial: load answers loaded (or
// failed without a unit id) on the main looper; show answers shown, the impression, then
// dismissed. Its controller sits in mAdViewController, read by MoPubUtils by reflection.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mopub.mobileads.factories.AdViewControllerFactory;
import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial implements MoPubAd {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final String mAdUnitId;
    private final AdViewController mAdViewController;
    private InterstitialAdListener mListener;
    private volatile boolean mReady;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
        mAdViewController = AdViewControllerFactory.create(activity, this);
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        mListener = listener;
    }

    public void load() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mAdUnitId == null || mAdUnitId.isEmpty()) {
                    if (mListener != null) mListener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                mAdViewController.loadAd(mAdUnitId);
                mReady = true;
                if (mListener != null) mListener.onInterstitialLoaded(MoPubInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void show() {
        if (!mReady) {
            return;
        }
        mReady = false;
        // No ad appears. Shown, the impression and dismissed all come in one posted task, whereas
        // the SDK waits for the user to close the ad before dismissed.
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onInterstitialShown(MoPubInterstitial.this);
                ImpressionsEmitter.send(mAdUnitId, mAdViewController.getAdResponse().getImpressionData());
                if (mListener != null) mListener.onInterstitialDismissed(MoPubInterstitial.this);
            }
        });
    }

    public void destroy() {
        mListener = null;
        mReady = false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
