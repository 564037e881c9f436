/*
 * Fetches rewarded video campaigns, keeps those that can still be shown and picks one to play.
 * createCall builds the list request, and getDelay turns each response into adList entries with
 * queued media caching and returns a wait in milliseconds. hasRewardedVideo picks currentAd at
 * random among playable campaigns, and showRewardedVideo posts the player launch and removes that
 * campaign. Player events routed here by ResourceManager are reported and passed on to the
 * registered listeners.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.core.WudiRewardedVideo;
import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.sdk.ApkDownloader;
import com.zenrovik.ads.model.ApiResponse;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.Campaign;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

public class RewardedVideoManager extends BaseAdvertising<ApiResponse<ApiResponse.Data<List<Campaign>>>> implements WudiRewardedVideo, PlayerEventListener {

    public static final String TAG = "RewardedVideo";

    public static volatile RewardedVideoManager instance;

    /**
     * Candidates filled by getDelay and emptied by load; a shown campaign is removed so it is not
     * offered twice.
     */
    public final List<Campaign> adList = Collections.synchronizedList(new ArrayList<Campaign>());

    public List<WudiRewardedVideoListener> listeners;

    /**
     * Choice made by the last availability check; cleared by load and after each show.
     */
    public Campaign currentAd;

    public int rewardAmount;

    /**
     * Set by a successful hasRewardedVideo(double); showRewardedVideo reports it once as a win and
     * then resets it to 0.
     */
    public double bidPrice;

    public RewardedVideoManager(VideoReportListener listener) {
        super(listener);
    }

    public static RewardedVideoManager getInstance() {
        // Double-checked locking; the volatile field lets other threads see only a fully built
        // instance.
        if (instance == null) {
            synchronized (RewardedVideoManager.class) {
                if (instance == null) {
                    instance = new RewardedVideoManager(new RewardedVideoReporter());
                }
            }
        }
        return instance;
    }

    @Override
    public Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> createCall() {
        // Until a country code is known, the request sends flag 0 with full device info; after
        // that it sends flag 1 with the code and no device info.
        final String countryCode = ResourceManager.getInstance().getCountryCode();
        return ApiClient.getInstance().createService().getRewardVideoList(
            countryCode == null ? 0 : 1,
            countryCode,
            countryCode == null ? AdUtils.getDeviceInfo() : null,
            IdProvider.IdProviderHolder.getFallbackId()
        );
    }

    @Override
    public long getDelay(ApiResponse<ApiResponse.Data<List<Campaign>>> response) {
        long delay = 0L;
        // Only code 0 carries campaigns and updates the country code. An empty list waits 120 s.
        // Otherwise campaigns without media are dropped, installed bundles are reported together
        // and skipped, and the rest are queued for caching. For example, three campaigns, one
        // installed and one without media, add one campaign and return 0.
        if (response.getCode() == 0) {
            ResourceManager.getInstance().setCountryCode(response.getCountryCode());
            ResourceManager.getInstance().setLoadTimeout(response.getLoadTimeout());
            ApiResponse.Data<List<Campaign>> data = response.getData();
            List<Campaign> list = data != null ? data.getList() : null;
            if (list == null || list.size() <= 0) {
                delay = 120 * 1000L;
                Log.d(TAG, "Rewarded video not fill.");
            } else {
                rewardAmount = data.getRewardAmount();
                List<Campaign> installedCampaigns = new ArrayList<>();
                Iterator<Campaign> itr = list.iterator();
                while (itr.hasNext()) {
                    Campaign campaign = itr.next();
                    if (campaign.getMedia() == null) continue;
                    if (ApkDownloader.isInstalled(campaign.getBundleId())) {
                        installedCampaigns.add(campaign);
                    } else {
                        adList.add(campaign);
                        scheduleTask(campaign.getMedia());
                    }
                }
                if (installedCampaigns.size() > 0) {
                    listener.reportBatch(installedCampaigns);
                }
                // If no campaign survived, the next attempt waits 60 s.
                if (adList.size() == 0) {
                    delay = 60 * 1000L;
                    Log.d(TAG, "Rewarded video not fill.");
                }
            }
        } else if (response.getCode() > 10000L) {
            // codes above 10000 are reloaded without delay
        } else {
            // Any other code, including negative ones, waits 60 s.
            delay = 60 * 1000L;
        }
        Log.d(TAG, "Rewarded video load completed. code is " + response.getCode());
        return delay;
    }

    @Override
    public void onAdClosed(Campaign campaign) {
        Log.d(TAG, "Rewarded video closed.");
        if (listeners != null) {
            // Listeners are walked from the end, so one that removes itself during its callback
            // does not cause another to be skipped; the same loop is used below.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onRewardedVideoClosed();
            }
        }
    }

    @Override
    public void onAdClicked(Activity activity, Campaign campaign) {
        onAdClick(campaign, activity);
        Log.d(TAG, "Rewarded video clicked.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onRewardedVideoClicked();
            }
        }
    }

    @Override
    public void onAdCompleted(Activity activity, Campaign campaign) {
        restart();
        Log.d(TAG, "Rewarded video completed.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onRewardedVideoCompleted();
            }
        }
    }

    @Override
    public void onAdStarted(Activity activity, Campaign campaign, String userAgent) {
        listener.reportImpression(campaign, userAgent);
        Log.d(TAG, "Rewarded video started.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onRewardedVideoStarted();
            }
        }
    }

    @Override
    public void onPlayerError(Activity activity, Campaign campaign, String error, boolean autoClose) {
        listener.reportEvent("PlayerError", error);
        // Cached media is deleted only when the player closes itself on the error.
        if (autoClose && campaign != null) {
            FileDownloader.deleteDownload(campaign.getMedia());
        }
    }

    @Override
    public void onTaskReady(CacheItem result) {
        Log.d(TAG, "Rewarded video fetch success.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                listeners.get(i).onRewardedVideoLoadSuccess();
            }
        }
    }

    /**
     * A fresh currentAd is reused without a new draw; a stale one triggers restart and returns
     * false. With no currentAd, one playable campaign is drawn uniformly (three playable give each
     * a 1-in-3 chance), and a stale pick also restarts and returns false. An exception is logged
     * and the flag computed so far is returned.
     */
    public boolean hasRewardedVideo() {
        if (currentAd != null) {
            if (currentAd.isFresh()) {
                return true;
            }
            restart();
        } else {
            boolean available = false;
            try {
                List<Campaign> playable = new ArrayList<>();
                for (Campaign campaign : adList) {
                    if (campaign == null) continue;
                    if (campaign.isPlayable()) {
                        playable.add(campaign);
                    }
                }
                int count = playable.size();
                available = count > 0;
                currentAd = available ? playable.get(new Random().nextInt(count)) : null;
                if (currentAd != null && !currentAd.isFresh()) {
                    restart();
                    available = false;
                }
                return available;
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            return available;
        }
        return false;
    }

    /**
     * Unlike the plain check, this always redraws currentAd, using only playable campaigns that
     * accept the bid. A bid of zero or less returns false at once. If none accepts, the campaign
     * kept by the accept(Campaign) comparison is reported as a lost bid. Example: with a bid of
     * 1.5 and two playable campaigns where one accepts, that one is chosen and 1.5 is stored.
     */
    public boolean hasRewardedVideo(double bidding) {
        Log.d(TAG, "WudiAds RewardedVideo bidding: " + bidding);
        if (bidding <= 0) return false;
        boolean available = false;
        try {
            List<Campaign> playable = new ArrayList<>();
            Campaign max = null;
            for (Campaign campaign : adList) {
                if (campaign == null) continue;
                if (campaign.isPlayable()) {
                    if (campaign.accept(bidding)) {
                        playable.add(campaign);
                    }
                    max = campaign.accept(max) ? campaign : max;
                }
            }
            int count = playable.size();
            available = count > 0;
            currentAd = available ? playable.get(new Random().nextInt(count)) : null;
            if (currentAd != null && !currentAd.isFresh()) {
                restart();
                return false;
            }
            if (currentAd == null) {
                // report the highest priced playable campaign as the losing bid
                if (max != null) {
                    listener.reportBidding(max, String.valueOf(bidding), false);
                }
            } else {
                bidPrice = bidding;
            }
            return available;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return available;
    }

    public void showRewardedVideo() {
        // The class lock serializes shows, and a plain availability check runs first when nothing
        // is chosen yet. A stored bid is reported once and cleared. The campaign then leaves
        // adList and currentAd is reset, so the next show draws again.
        synchronized (RewardedVideoManager.class) {
            if (currentAd == null) {
                hasRewardedVideo();
            }
            if (currentAd != null) {
                if (currentAd.isFresh()) {
                    if (bidPrice > 0) {
                        listener.reportBidding(currentAd, String.valueOf(bidPrice), true);
                        bidPrice = 0.0D;
                    }
                    handler.post(new LaunchPlayerTask(currentAd, rewardAmount));
                    adList.remove(currentAd);
                    currentAd = null;
                } else {
                    restart();
                }
            }
        }
    }

    public void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        // The synchronized list is created on first use, and a listener that is already registered
        // is not added twice.
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<WudiRewardedVideoListener>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void load() {
        // Runs only after SDK initialization and when no load is in progress. It discards the
        // previous choice, any pending reload message and all candidates before the base load
        // starts.
        if (WudiAd.isSdkInitialized()) {
            if (!isLoading()) {
                currentAd = null;
                handler.removeMessages(MessageCodes.MSG_RELOAD);
                adList.clear();
                super.load();
            } else {
                Log.e(TAG, "[WudiRewardedVideos.loadRewardedVideo()] can only be called once.");
            }
        } else {
            Log.e(TAG, "Sdk not Initialized, Can not loadRewardedVideo!");
        }
    }

}
