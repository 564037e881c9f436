// Stand-in for the MoPub SDK's banner view com.mopub.mobileads.MoPubView (inflated from the layout):
// loadAd answers the listener on the main looper (loaded, then the impression), or failed when no
// unit id is set. Nothing is drawn and there is no timed refresh.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mopub.mobileads.factories.AdViewControllerFactory;
import com.mopub.network.ImpressionsEmitter;

public class MoPubView extends FrameLayout implements MoPubAd {
    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private final AdViewController mAdViewController;
    private String mAdUnitId;
    private BannerAdListener mBannerAdListener;

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAdViewController = AdViewControllerFactory.create(context, this);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        mBannerAdListener = listener;
    }

    /**
     * Ignores the flag. The SDK's banner turns its timed refresh on or off with it.
     */
    public void setAutorefreshEnabled(boolean enabled) {
    }

    public void loadAd() {
        final String adUnitId = mAdUnitId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BannerAdListener listener = mBannerAdListener;
                if (listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
                    return;
                }
                mAdViewController.loadAd(adUnitId);
                listener.onBannerLoaded(MoPubView.this);
                ImpressionsEmitter.send(adUnitId, mAdViewController.getAdResponse().getImpressionData());
            }
        });
    }

    public void destroy() {
        mBannerAdListener = null;
    }
}
