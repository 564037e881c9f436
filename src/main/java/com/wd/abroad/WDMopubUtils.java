/*
 * Wraps the MoPub SDK for a Unity-hosted activity: it loads, shows and reloads rewarded video,
 * interstitial and banner ads, and reports their events through WDUtils.callbackPlatform. The host
 * must call onCreate first, which publishes the singleton, reads unit ids from metadata and
 * creates the shared handler. initSDKA or initSDKB then starts the SDK, and
 * onInitializationFinished and setAdsUnitId together drive the first loads. Failed loads are
 * retried after 8000 ms on the static handler, and closed ads are reloaded at once. An impression
 * listener rewrites each impression's JSON into mImpressionData, which is cleared when a rewarded
 * video starts or an interstitial shows and sent 100 ms after that ad closes; banner impressions
 * are sent immediately.
 */
package com.wd.abroad;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.FacebookAdapterConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.unity3d.player.UnityPlayer;
import com.wd.base.BaseActivity;
import com.wd.base.WDUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own SDK-initialization, interstitial and banner listener, so those SDK callbacks
 * land on the methods below; the rewarded listener is a separate anonymous object.
 */
public class WDMopubUtils implements SdkInitializationListener, MoPubInterstitial.InterstitialAdListener,
        MoPubView.BannerAdListener {

    private static final String TAG = "WDMopubUtils";

    /**
     * Set by onCreate; getInstance returns null until then, and a later onCreate on another
     * instance replaces it.
     */
    private static WDMopubUtils singleInstance;

    public static WDMopubUtils getInstance() {
        return singleInstance;
    }

    private BaseActivity mActivity = null;
    /**
     * Static and created only by the first onCreate, bound to the Looper of the calling thread;
     * every delayed retry and close report posts through it.
     */
    protected static Handler handler;

    private MoPubRewardedVideoListener mRewardedVideoListener = null;
    private MoPubInterstitial mInterstitial = null;
    private MoPubView mMoPubBanner = null;
    private ImpressionListener mImpressionListener = null;

    /**
     * Filled from metadata in onCreate and replaced by setAdsUnitId; a null or empty id stops the
     * load paths for that ad type.
     */
    private String MOPUB_REWARDED_VIDEO_ID = "";
    private String MOPUB_INTERSTITIAL_ID = "";
    private String MOPUB_BANNER_ID = "";
    /**
     * Latest processed impression JSON; emptied when a rewarded video starts or an interstitial
     * shows, so a close sends only data that arrived after that showing began, or an empty string
     * if none did.
     */
    private String mImpressionData = "";

    private boolean mIsImpressioned = false;
    /**
     * Set only by onInitializationFinished; loadRewardedAndInterstitial does nothing until it is
     * true.
     */
    private boolean mIsInitializationFinished = false;
    /**
     * Lets InitMoPubBanner build the banner view only on its first call with a usable id.
     */
    private boolean bannerInited = false;

    /**
     * Written into the impression JSON as network_placement_id when the matching ad unit reports
     * adgroup_type advanced_bidding_network.
     */
    private String REWARD_BIDDING = "YOUR_FB_REWARD_PLACEMENT_ID";
    private String INTER_BIDDING = "YOUR_FB_INTERSTITIAL_PLACEMENT_ID";
    private String BANNER_BIDDING = "YOUR_FB_BANNER_PLACEMENT_ID";

    /**
     * Must run before any other method, because the init, load and retry paths use mActivity and
     * handler.
     */
    public void onCreate(BaseActivity activity) {
        singleInstance = this;
        mActivity = activity;
        MOPUB_REWARDED_VIDEO_ID = WDUtils.getMetaData("MOPUB_VIDEO_ID");
        MOPUB_INTERSTITIAL_ID = WDUtils.getMetaData("MOPUB_INTERSTITIAL_ID");
        Log.e(TAG, "-------激励视频单元id-------" + MOPUB_REWARDED_VIDEO_ID);
        Log.e(TAG, "-------插屏单元id-------" + MOPUB_INTERSTITIAL_ID);
        if (handler == null) {
            handler = new Handler();
        }
        MoPub.onCreate(mActivity);
    }

    /**
     * Each call registers a new listener with the impression emitter; onDestroy removes only the
     * one stored last.
     */
    private void InitMImpressionListener() {
        mImpressionListener = new ImpressionListener() {
            @Override
            public void onImpression(@NonNull String adUnitId, @Nullable ImpressionData impressionData) {
                Log.i(TAG, "impression for adUnitId= " + adUnitId);
                if (impressionData == null) {
                    Log.w(TAG, "impression data not available for adUnitId= " + adUnitId);
                } else {
                    try {

                        mIsImpressioned = true;
                        // Pretty-printed with indent 2 and then reparsed, so obj holds the same
                        // fields as the SDK's JSON.
                        mImpressionData = impressionData.getJsonRepresentation().toString(2);

                        JSONObject obj = new JSONObject(mImpressionData);

                        // A revenue that reads as the text null, which is what getString returns
                        // for a JSON null, is replaced by the string 0.
                        if (obj.has("publisher_revenue")) {
                            String data = obj.getString("publisher_revenue");
                            if (data.equals("null")) {
                                obj.put("publisher_revenue", "0");
                            }
                        }
                        // Banner impressions are sent right away because this class reports no
                        // banner close; rewarded and interstitial data is only stored and later
                        // sent by their close callbacks.
                        if (adUnitId.equals(MOPUB_BANNER_ID)) {
                            if (obj.has("adgroup_type")) {
                                String type = obj.getString("adgroup_type");
                                if (type.equals("advanced_bidding_network")) {
                                    obj.put("network_placement_id", BANNER_BIDDING);
                                }
                            }
                            mImpressionData = obj.toString();
                            WDUtils.callbackPlatform(1, mImpressionData, WDUtils.ACTION_VOID_CALLBACK_BANNER_DISPLAY);
                        }
                        if (adUnitId.equals(MOPUB_REWARDED_VIDEO_ID)) {
                            if (obj.has("adgroup_type")) {
                                String type = obj.getString("adgroup_type");
                                if (type.equals("advanced_bidding_network")) {
                                    obj.put("network_placement_id", REWARD_BIDDING);
                                }
                            }
                        }
                        if (adUnitId.equals(MOPUB_INTERSTITIAL_ID)) {
                            if (obj.has("adgroup_type")) {
                                String type = obj.getString("adgroup_type");
                                if (type.equals("advanced_bidding_network")) {
                                    obj.put("network_placement_id", INTER_BIDDING);
                                }
                            }
                        }
                        // Stored for every ad unit, banners included; a rewarded or interstitial
                        // close sends whatever is stored when its delayed runnable runs.
                        mImpressionData = obj.toString();
                        Log.i(TAG, "处理过后的impression字符串:" + mImpressionData);

                        Log.i(TAG, "impression data adUnitId= " + adUnitId + "data=\n" + impressionData.getJsonRepresentation().toString(2));

                    } catch (JSONException ex) {
                        Log.e(TAG, "Can't format impression data. e=" + ex.toString());
                    }
                }
            }
        };
        ImpressionsEmitter.addListener(mImpressionListener);
    }

    /**
     * Starts the SDK with the given ad unit id and the Facebook adapter set to native_banner true;
     * completion arrives in onInitializationFinished. The impression listener is registered right
     * after the start call, without waiting for completion.
     */
    public void initSDKB(String adsUnitId) {
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder(adsUnitId);

        // Facebook mopub mediation
        Map<String, String> facebookConfig = new HashMap<>();
        facebookConfig.put("native_banner", "true");
        configBuilder.withMediatedNetworkConfiguration(FacebookAdapterConfiguration.class.getName(), facebookConfig);
        configBuilder.withLogLevel(mActivity.isDebugLog() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.INFO);
        MoPub.initializeSdk(mActivity, configBuilder.build(), this);

        InitMImpressionListener();
    }

    /**
     * Like initSDKB, but with an empty ad unit id and no mediated network configuration.
     */
    public void initSDKA() {
        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("");
        configBuilder.withLogLevel(mActivity.isDebugLog() ? MoPubLog.LogLevel.DEBUG : MoPubLog.LogLevel.INFO);
        MoPub.initializeSdk(mActivity, configBuilder.build(), this);
        InitMImpressionListener();
    }

    // 设置广告ID，会自动加载插屏广告和激励视频广告
    public void setAdsUnitId(String rewardedvideoId, String interstitialId) {
        MOPUB_REWARDED_VIDEO_ID = rewardedvideoId;
        MOPUB_INTERSTITIAL_ID = interstitialId;
        Log.e(TAG, "-------设置激励视频单元id-------" + MOPUB_REWARDED_VIDEO_ID);
        Log.e(TAG, "-------设置插屏单元id" + MOPUB_INTERSTITIAL_ID);
        // The rewarded listener is installed before loadRewarded, so load results reach it.
        InitRewardedVideoListener();
        loadRewarded();

        // 插屏id过短时不加载插屏
        if (MOPUB_INTERSTITIAL_ID.length() > 7) {
            // Example: an id of 8 or more characters creates the interstitial, then loads both ad
            // types if initialization has finished; with a 7-character id, mInterstitial keeps its
            // previous value.
            InitMoPubInterstitial();
            loadRewardedAndInterstitial();
        } else {
            Log.e(TAG, "-------不加载插屏");
        }
    }

    /**
     * With a null or empty id, no interstitial is created and mInterstitial keeps its current
     * value.
     */
    protected void InitMoPubInterstitial() {
        if (MOPUB_INTERSTITIAL_ID != null && !MOPUB_INTERSTITIAL_ID.isEmpty()) {
            mInterstitial = new MoPubInterstitial(mActivity, MOPUB_INTERSTITIAL_ID);
            mInterstitial.setInterstitialAdListener(this);
        }
    }

    // Banner广告
    protected void InitMoPubBanner(String banner_adunit_id) {
        // Stored before the guard, so the impression listener matches banner impressions against
        // the id from the latest call.
        MOPUB_BANNER_ID = banner_adunit_id;
        if (MOPUB_BANNER_ID != null && !MOPUB_BANNER_ID.isEmpty()) {

            if (bannerInited)
                return;
            bannerInited = true;
            // Views must be built on the UI thread, so mMoPubBanner stays null until this runnable
            // runs; loadBanner is called only from inside it.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A full-screen FrameLayout is added over the activity content; the inflated
                    // layout supplies the banner view with id adview and its placement.
                    bannerLayout = new FrameLayout(UnityPlayer.currentActivity);
                    UnityPlayer.currentActivity.addContentView(
                            bannerLayout,
                            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT));

                    View layout = UnityPlayer.currentActivity.getLayoutInflater().inflate(
                            R.layout.layout,
                            bannerLayout,
                            false);
                    mMoPubBanner = layout.findViewById(R.id.adview);
                    bannerLayout.addView(layout);

                    // banner视图创建后再配置，避免在UI线程创建前访问
                    mMoPubBanner.setAdUnitId(MOPUB_BANNER_ID);
                    mMoPubBanner.setBannerAdListener(WDMopubUtils.this);

                    // 设置自动刷新
                    mMoPubBanner.setAutorefreshEnabled(true);

                    //加载banner广告
                    loadBanner();
                }
            });
        }
    }

    /**
     * Reached only from the banner runnable, after mMoPubBanner has been assigned.
     */
    private void loadBanner() {
        if (MOPUB_BANNER_ID != null && !MOPUB_BANNER_ID.isEmpty())
            mMoPubBanner.loadAd();
    }

    // 激励视频
    protected void InitRewardedVideoListener() {
        if (MOPUB_REWARDED_VIDEO_ID != null && !MOPUB_REWARDED_VIDEO_ID.isEmpty()) {
            Log.e("test", "-------InitRewardedVideoListener-----------");
            mRewardedVideoListener = new MoPubRewardedVideoListener() {

                /*
                 * 视频是否加载成功或失败回调.
                 * Notified when the video has been successfully loaded and can be played.
                 */
                @Override
                public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                    Log.i(TAG, "-------onRewardedVideoLoadSuccess-----------");
                }

                @Override
                public void onRewardedVideoLoadFailure(@NonNull String adUnitId,
                                                       @NonNull MoPubErrorCode errorCode) {
                    Log.i(TAG, "-------onRewardedVideoLoadFailure-----------" + adUnitId + errorCode);
                    // Retries after 8000 ms with the current MOPUB_REWARDED_VIDEO_ID instead of
                    // adUnitId; the failure is reported immediately, before the retry runs.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.loadRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
                        }
                    }, 8000);
                    WDUtils.callbackPlatform(1, adUnitId, WDUtils.ACTION_VOID_MOPUB_REWARDED_LOAD_FAILED);
                }

                /*
                 * 视频播放状态发生变化回调.
                 * Notified when the video associated with the given {@code adUnitId} has started to play.
                 */
                @Override
                public void onRewardedVideoStarted(@NonNull String adUnitId) {
                    // 视频真正播放成功时,清除之前的impression缓存
                    mIsImpressioned = false;
                    mImpressionData = "";
                    Log.i(TAG, "-------onRewardedVideoStarted-----------");
                    WDUtils.callbackPlatform(1, adUnitId, WDUtils.ACTION_VOID_CALLBACK_VIDEO_START);
                }

                @Override
                public void onRewardedVideoPlaybackError(@NonNull String adUnitId,
                                                         @NonNull MoPubErrorCode errorCode) {
                    // Same 8000 ms reload as a load failure, followed by an immediate play-failure
                    // report.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MoPubRewardedVideos.loadRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
                        }
                    }, 8000);
                    WDUtils.callbackPlatform(1, adUnitId, WDUtils.ACTION_VOID_MOPUB_REWARDED_PLAY_FAILED);
                }

                @Override
                public void onRewardedVideoClicked(@NonNull String adUnitId) {
                    Log.i(TAG, "-------onRewardedVideoClicked-----------");
                }

                /*
                 * 视频播放完成或被关闭回调.
                 * Notified when the user has dismissed the rewarded video ad and the user experience has completed.
                 */
                @Override
                public void onRewardedVideoClosed(@NonNull String adUnitId) {
                    Log.i(TAG, "-------onRewardedVideoClosed-----------");
                    // Reloading right away lets isRewardVideoReady become true again without any
                    // other call.
                    MoPubRewardedVideos.loadRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
                    // 视频播放完被关闭时,等待100ms后回传impresssion事件
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Reads mImpressionData when the runnable runs, not when it was
                            // posted, so an impression that arrives within the 100 ms is included.
                            WDUtils.callbackPlatform(1, mImpressionData, WDUtils.ACTION_VOID_CALLBACK_VIDEO_CLOSE);
                        }
                    }, 100);
                }

                /*
                 * 视频播放完成.
                 * Notified when the rewarded video ad has completedVideo playback.
                 */
                @Override
                public void onRewardedVideoCompleted(
                        @NonNull Set<String> adUnitIds,
                        @NonNull MoPubReward reward) {
                    Log.i(TAG, "-------onRewardedVideoCompleted-----------");
                    // The reward event carries an empty payload; the amount and type in
                    // MoPubReward are not passed on.
                    WDUtils.callbackPlatform(1, "", WDUtils.ACTION_VOID_CALLBACK_VIDEO_REWARD);
                }
            };
            // Replaces any rewarded listener set by an earlier call; onDestroy sets it back to
            // null.
            MoPubRewardedVideos.setRewardedVideoListener(mRewardedVideoListener);
        }
    }

    // 插屏广告回调
    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        Log.i(TAG, "-------onInterstitialLoaded-----------");
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.i(TAG, "==onInterstitialFailed==errorCode=" + errorCode);
        // Retries through loadInterstitial, which does nothing while mInterstitial is null.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadInterstitial();
            }
        }, 8000);
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        Log.i(TAG, "-------onInterstitialShown-----------");
        // 插屏真正展示时,清除之前的impression缓存
        mIsImpressioned = false;
        mImpressionData = "";
        WDUtils.callbackPlatform(1, "", WDUtils.ACTION_VOID_CALLBACK_VIDEO_INTERSTITIAL_START);
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        Log.i(TAG, "-------onInterstitialClicked-----------");
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        Log.i(TAG, "-------onInterstitialDismissed-----------");
        // The reload starts immediately, so isInterstitialReady can become true before the next
        // show.
        loadInterstitial();
        // 插屏被关闭时,等待100ms后回传impresssion事件
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WDUtils.callbackPlatform(1, mImpressionData, WDUtils.ACTION_VOID_CALLBACK_VIDEO_INTERSTITIAL_CLOSE);
            }
        }, 100);
    }

    private void loadInterstitial() {
        if (mInterstitial != null)
            mInterstitial.load();
    }

    public void onResume() {
        MoPub.onResume(mActivity);
    }

    public void onPause() {
        MoPub.onPause(mActivity);
    }

    public void onStart() {
        MoPub.onStart(mActivity);
    }

    public void onStop() {
        MoPub.onStop(mActivity);
    }

    /**
     * Releases the impression listener, the ad objects and the pending handler work, then forwards
     * the lifecycle event to the SDK.
     */
    public void onDestroy() {
        if (mImpressionListener != null) {
            ImpressionsEmitter.removeListener(mImpressionListener);
            mImpressionListener = null;

        }

        if (mInterstitial != null)
            mInterstitial.destroy();

        if (mMoPubBanner != null)
            mMoPubBanner.destroy();

        // Pending reload retries and the rewarded listener would otherwise outlive this activity.
        handler.removeCallbacksAndMessages(null);
        MoPubRewardedVideos.setRewardedVideoListener(null);

        MoPub.onDestroy(mActivity);
    }

    //激励视频是否ok
    public boolean isRewardVideoReady() {
        // True only when the SDK has a loaded video for the current rewarded id.
        return MoPubRewardedVideos.hasRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
    }

    //播放激励视频
    public void playRewardVideo() {
        Log.i(TAG, "-------开始播放视频-----------");
        // Shows through the SDK without checking readiness here; the start, close and reward
        // events then arrive in the rewarded listener.
        MoPubRewardedVideos.showRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
    }

    //播放插屏
    public void showInterstitial() {
        // Does nothing when the interstitial is missing or not yet loaded, so no start event is
        // sent in that case.
        if (mInterstitial != null && mInterstitial.isReady()) {
            Log.i(TAG, "-------开始播放插屏-----------");
            mInterstitial.show();
        }
    }

    //插屏是否ok
    public boolean isInterstitialReady() {
        return mInterstitial != null && mInterstitial.isReady();
    }

    @Override
    public void onInitializationFinished() {
        // If setAdsUnitId ran earlier, the ids it stored are loaded here; if it runs later, it
        // triggers the loads itself.
        mIsInitializationFinished = true;
        loadRewardedAndInterstitial();
    }

    private void loadRewardedAndInterstitial() {
        // Returning early here prevents loads before the SDK is ready; onInitializationFinished
        // calls this again once it is.
        if (!mIsInitializationFinished) {
            return;
        }
        if (MOPUB_REWARDED_VIDEO_ID != null && !MOPUB_REWARDED_VIDEO_ID.isEmpty()) {
            MoPubRewardedVideos.loadRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
        }

        loadInterstitial();
    }

    private void loadRewarded() {
        if (MOPUB_REWARDED_VIDEO_ID != null && !MOPUB_REWARDED_VIDEO_ID.isEmpty()) {
            MoPubRewardedVideos.loadRewardedVideo(MOPUB_REWARDED_VIDEO_ID);
        }
    }

    /**
     * Looks up a class in com.mopub.mobileads by its simple name, so "SomeAdapter" becomes
     * com.mopub.mobileads.SomeAdapter; any lookup error is printed and null is returned.
     */
    Class getCustomEventRewardedVideoClass(String className) {
        final String fullClassName = String.format("com.mopub.mobileads.%s", className);
        try {
            return Class.forName(fullClassName);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Banner容器
    private FrameLayout bannerLayout;

    @Override
    public void onBannerLoaded(@NonNull MoPubView banner) {
        Log.i(TAG, "-------banner广告加载成功-----------");
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        Log.i(TAG, "-------banner广告加载失败-----------" + errorCode.toString());
        // Reloads mMoPubBanner after 8000 ms on the shared handler, alongside the autorefresh
        // enabled at setup.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMoPubBanner.loadAd();
            }
        }, 8000);
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        Log.i(TAG, "-------banner广告点击-----------");
    }

    /**
     * Expand and collapse need no handling here.
     */
    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }


}
