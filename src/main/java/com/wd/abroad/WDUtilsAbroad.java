/*
 * Handles ad and analytics commands that arrive as message codes and routes each one to
 * WDMopubUtils, WDAdsUtils, FireBaseUtils or FaceBookUtils. Void commands come through
 * onHandleMessage, with a string argument read from the message bundle. Queries come through
 * onHandleRetStringMessage and answer "Y" or "N". Multi-part arguments are split on semicolons by
 * position, so callers must send every expected part. playHigherEcpmReward chooses between the two
 * reward sources by comparing the MoPub impression revenue with what WDAdsUtils accepts.
 */
package com.wd.abroad;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wd.base.WDUtils;
import com.wd.base.WDUtilsInterface;
import com.zenrovik.ads.mopub.MoPubUtils;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class WDUtilsAbroad extends WDUtils implements Handler.Callback {
    private final static String TAG = "WDUtilsJava";

    /**
     * Nothing runs at create; MoPub setup happens only when the ACTION_VOID_INIT_MOPUB_SDK_A and
     * _B messages arrive.
     */
    @Override
    protected void onActivityCreate() {
    }

    @Override
    public void start(WDUtilsInterface callback) {
        super.start(callback);
    }

    /**
     * Each lifecycle hook below forwards the matching call to WDMopubUtils, so it sees start,
     * stop, pause, resume and destroy in step with the activity.
     */
    @Override
    protected void onActivityStart() {
        WDMopubUtils.getInstance().onStart();
    }

    @Override
    protected void onActivityStop() {
        WDMopubUtils.getInstance().onStop();
    }

    @Override
    protected void onActivityPause() {
        WDMopubUtils.getInstance().onPause();
    }

    @Override
    protected void onActivityResume() {
        WDMopubUtils.getInstance().onResume();
    }

    @Override
    protected void onActivityDestory() {
        WDMopubUtils.getInstance().onDestroy();
    }

    @Override
    protected boolean onHandleMessage(Message msg) {
        final int what = msg.what;
        // The argument travels under the bundle key "param" and is null when absent, so the
        // handlers that split it need it present.
        final String param = msg.getData().getString("param");
        // Each listed code is handled and returns true; an unknown code falls through to false.
        switch (what) {
            case ACTION_VOID_PLAY_WUDI_ADS:
                playWuDiAds();
                return true;
            case ACTION_VOID_PLAY_MOPUB_REWARD:
                playMoPubReward();
                return true;
            case ACTION_VOID_PLAY_HIGHER_REWARDED:
                playHigherEcpmReward(param);
                return true;
            case ACTION_VOID_TRACK_EVENT:
                trackEvent(param);
                return true;
            case ACTION_VOID_INIT_MOPUB_SDK_A:
                WDMopubUtils.getInstance().initSDKA();
                return true;
            case ACTION_VOID_INIT_MOPUB_SDK_B:
                WDMopubUtils.getInstance().initSDKB(param);
                return true;
            case ACTION_VOID_PLAY_MOPUB_INTERSTITIAL:
                playMoPubInterstitial();
                return true;
            case ACTION_VOID_TRACK_REVENUE:
                worthEvent(param);
                return true;
            case ACTION_VOID_SET_MOPUB_ADS_UNIT_ID:
                setMopubAdUnitsId(param);
                return true;
            case ACTION_VOID_MOPUB_BANNER_INIT:
                initMopubBannerAd(param);
                return true;
        }
        return false;
    }

    @Override
    protected String onHandleRetStringMessage(int what, String param) {
        // Readiness queries answer "Y" or "N" because this channel returns strings.
        switch (what) {
            case ACTION_VOID_WUDI_HAS_REWARDED:
                return isWuDiRewardVideoReady();
            case ACTION_VOID_MOPUB_HAS_REWARDED:
                return isMoPubRewardVideoReady();
            case ACTION_RETSTR_MOPUB_HAS_INTERSTITIAL:
                return isMoPubInterstitialReady();
            case ACTION_VOID_LEAST_ONE_HAS_REWARDED:
                return isLeastOneRewardVideoReady(param);
            case ACTION_RETSTR_GET_APPFLYER_ID:
                return "";
        }
        // null marks an unhandled code, distinct from the empty string returned for the AppsFlyer id.
        return null;
    }

    //mopub 或 wudi 任一激励视频就绪即返回 Y
    public String isLeastOneRewardVideoReady(String param) {
        // param needs at least two semicolon-separated parts, or reading adlist[1] throws; for
        // "1;a,b", init is "1" and listids is "a,b".
        String[] adlist = param.split(";");
        String init = adlist[0];
        String listids = adlist[1];
        // MoPub is checked first, and WuDi is queried only when MoPub is not ready, because ||
        // stops at the first true.
        return ("Y".equals(isMoPubRewardVideoReady()) || "Y".equals(isWuDiRewardVideoReady()))
                ? "Y" : "N";
    }

    public void trackEvent(String param) {
        // The same event string goes to every analytics helper whose getInstance() is non-null; a
        // null one is skipped.
        if (null != FireBaseUtils.getInstance()) {
            FireBaseUtils.getInstance().postLogEvent(param);
        }
        if (null != FaceBookUtils.getInstance()) {
            FaceBookUtils.getInstance().postLogEvent(param);
        }
    }

    public void worthEvent(String param) {
        String[] worthInfos = param.split(";");
        // Expects "payWay;amount", and any other part count does nothing; for "2;0.99" the helpers
        // get payWay 2 and Amount 0.99f.
        if (worthInfos.length == 2) {
            int payWay = 0;
            float Amount = 0;
            try {
                // Parse errors are only printed and the event is still sent: "2;abc" sends 2 and
                // 0, and "x;0.99" sends 0 and 0 because the amount parse is never reached.
                payWay = Integer.parseInt(worthInfos[0]);
                Amount = Float.valueOf(worthInfos[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }

            Log.i(TAG, "-------回传收益到第三方-----------" + payWay + " " + Amount);
            if (null != FireBaseUtils.getInstance()) {
                FireBaseUtils.getInstance().purchaseTrackEvent(payWay, Amount);
            }
            if (null != FaceBookUtils.getInstance()) {
                FaceBookUtils.getInstance().purchaseTrackEvent(payWay, Amount);
            }
        }
    }

    public void playWuDiAds() {
        WDAdsUtils.getInstance().playRewardedAds();
    }

    public void playMoPubReward() {
        WDMopubUtils.getInstance().playRewardVideo();
    }

    public void playMoPubInterstitial() {
        WDMopubUtils.getInstance().showInterstitial();
    }

    public String isMoPubRewardVideoReady() {
        // The readiness helpers map SDK booleans to "Y"/"N", the form that
        // onHandleRetStringMessage returns and playHigherEcpmReward compares.
        return (WDMopubUtils.getInstance().isRewardVideoReady()) ? "Y" : "N";
    }

    public String isMoPubInterstitialReady() {
        return (WDMopubUtils.getInstance().isInterstitialReady()) ? "Y" : "N";
    }

    public String isWuDiRewardVideoReady() {
        return (WDAdsUtils.getInstance().hasRewardedAds()) ? "Y" : "N";
    }

    //设置广告单元id
    public void setMopubAdUnitsId(String param) {
        // Order is rewarded video id then interstitial id; fewer than two parts throws.
        String[] ids = param.split(";");
        String rewardedVideoId = ids[0];
        String interstitialId = ids[1];
        WDMopubUtils.getInstance().setAdsUnitId(rewardedVideoId, interstitialId);
    }

    //初始化banner广告
    public void initMopubBannerAd(String param) {
        // The whole param goes to WDMopubUtils unsplit, unlike the other multi-part setters.
        WDMopubUtils.getInstance().InitMoPubBanner(param);
        Log.i(TAG, "-------初始化banner广告-----------" + param);
    }

    public void playHigherEcpmReward(String param) {
        // param is "openTips;adUnitId", for example "Y;unit1"; only an exact "Y" enables the
        // auction.
        String[] params = param.split(";");
        boolean openTips = params[0].equals("Y");
        String adunitid_ecpm = params[1];
        // The auction runs only when both sources are ready and openTips is set; otherwise the
        // fallback at the end plays whichever source is ready, MoPub first.
        if ("Y".equals(isMoPubRewardVideoReady()) && "Y".equals(isWuDiRewardVideoReady()) && openTips) {
            Log.i(TAG, "-------mopub 和 wudi 开始竞价-----------" + adunitid_ecpm);
            String impressData = MoPubUtils.getRewardedVideoImpressionData(adunitid_ecpm);
            Log.i(TAG, "获取到的impressData:" + impressData);
            // Without impression data there is no price to compare, so MoPub plays if it is still
            // ready, else WuDi.
            if (null == impressData || impressData.equals("")) {
                if ("Y".equals(isMoPubRewardVideoReady())) {
                    Log.i(TAG, "------------------ImpressionData为空");
                    playMoPubReward();
                } else if ("Y".equals(isWuDiRewardVideoReady())) {
                    Log.i(TAG, "-------ImpressionData为空");
                    playWuDiAds();
                }
                return;
            }
            Log.i(TAG, "-------wudi 获取到展示信息-----------" + impressData);
            String price = "";
            double ecpm = 0;
            BigDecimal revenue = null;
            try {
                JSONObject jsonObject = new JSONObject(impressData);
                // A JSON null revenue is read as the string "null" and replaced by 0, so the
                // BigDecimal parse gets a number.
                if ("null".equals(jsonObject.getString("publisher_revenue"))) {
                    jsonObject.put("publisher_revenue", 0);
                }
                price = jsonObject.getString("publisher_revenue");
                revenue = new BigDecimal(price);
                Log.i(TAG, "-------wudi 获取到的价值字符串-----------" + revenue);
                // A JSONException leaves ecpm at 0, so WuDi is then asked with 0.
                ecpm = Double.parseDouble(revenue.toPlainString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Per-impression revenue times 1000 gives the eCPM; for example, 0.0025 becomes 2.5.
            ecpm = ecpm * 1000;
            Log.i(TAG, "-------wudi 获取到3方ecpm-----------" + ecpm);
            // 以 mopub 的 ecpm 询问 wudi 是否有可播放的广告
            boolean ecpmToresult = WDAdsUtils.getInstance().hasRewardedAds(ecpm);
            // true means WDAdsUtils accepted that eCPM, so WuDi wins; otherwise MoPub plays.
            if (ecpmToresult) {
                //播放wudi广告
                Log.i(TAG, "-------wudi竞价成功-播放wudi-----------");
                playWuDiAds();
            } else {
                //播放mopub广告
                Log.i(TAG, "-------mopub竞价成功-播放mopub-----------");
                playMoPubReward();
            }
        } else {
            //兜底模式
            if ("Y".equals(isMoPubRewardVideoReady())) {
                Log.i(TAG, "-------兜底模式播放mopub-----------");
                playMoPubReward();
            } else if ("Y".equals(isWuDiRewardVideoReady())) {
                Log.i(TAG, "-------兜底模式播放wudi-----------");
                playWuDiAds();
            }
        }
    }
}
