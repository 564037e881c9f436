/*
 * Drives interstitial ads as a lazily created singleton: it requests a campaign list, keeps the
 * playable campaigns, picks one to show and relays player events to registered listeners and a
 * reporter. load clears earlier state and starts the base-class request built by createCall.
 * getDelay processes each response, fills loadedAds, schedules media caching and returns the wait
 * before the next attempt. hasInterstitial, with or without a bid price, picks a random playable
 * campaign into currentAd, and showInterstitial launches it, removes it from loadedAds and clears
 * currentAd. A stale selection makes these methods call restart instead of showing.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiInterstitialListener;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.core.WudiInterstitial;
import com.zenrovik.ads.model.ApiResponse;
import com.zenrovik.ads.model.CacheItem;
import com.zenrovik.ads.model.Campaign;
import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.sdk.ApkDownloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

public class InterstitialAd extends BaseAdvertising<ApiResponse<ApiResponse.Data<List<Campaign>>>> implements WudiInterstitial, PlayerEventListener {

    public static final String TAG = "Interstitial";
    public static volatile InterstitialAd instance;

    /**
     * Filled by getDelay and emptied by load; a campaign leaves it when shown.
     */
    public final List<Campaign> loadedAds = Collections.synchronizedList(new ArrayList<Campaign>());
    public List<WudiInterstitialListener> listeners;
    /**
     * Selection shared by both hasInterstitial methods and showInterstitial; null means nothing is
     * chosen yet.
     */
    public Campaign currentAd;
    /**
     * Set when a bid selected currentAd; showInterstitial reports the win once and then resets it
     * to 0.
     */
    public double bidPrice;
    /**
     * Copied from the last response that had campaigns and passed to each LaunchPlayerTask.
     */
    public int cacheTtl;

    public InterstitialAd(VideoReportListener videoReportListener) {
        super(videoReportListener);
    }

    /**
     * Double-checked lazy creation; instance is volatile, so no thread sees it half made.
     */
    public static InterstitialAd getInstance() {
        if (instance == null) {
            synchronized (InterstitialAd.class) {
                if (instance == null) {
                    instance = new InterstitialAd(new InterstitialReporter());
                }
            }
        }
        return instance;
    }

    @Override
    public void onAdClicked(Activity activity, Campaign campaign) {
        this.onAdClick(campaign, activity);
        Log.d(TAG, "Interstitial clicked.");
        if (listeners != null) {
            // Listeners are notified from the last added to the first, the same order the other
            // callbacks use.
            for (int i = listeners.size() - 1; i >= 0; --i) {
                listeners.get(i).onInterstitialClicked();
            }
        }
    }


    @Override
    public void onAdStarted(Activity activity, Campaign campaign, String userAgent) {
        this.listener.reportImpression(campaign, userAgent);
        Log.d(TAG, "Interstitial started.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; --i) {
                listeners.get(i).onInterstitialStarted();
            }
        }
    }


    @Override
    public void onPlayerError(Activity activity, Campaign campaign, String error, boolean removed) {
        this.listener.reportEvent("PlayerError", error);
        // Cached media is deleted only when the player flags the campaign as removed.
        if (removed && campaign != null) {
            FileDownloader.deleteDownload(campaign.getMedia());
        }
    }

    @Override
    public void onAdClosed(Campaign campaign) {
        Log.d(TAG, "Interstitial closed.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; --i) {
                listeners.get(i).onInterstitialClosed();
            }
        }
    }

    public void addInterstitialListener(WudiInterstitialListener listener) {
        if (listeners == null) {
            listeners = Collections.synchronizedList(new ArrayList<WudiInterstitialListener>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onAdCompleted(Activity activity, Campaign campaign) {
        // restart runs before listeners hear of completion.
        this.restart();
        Log.d(TAG, "Interstitial completed.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; --i) {
                listeners.get(i).onInterstitialCompleted();
            }
        }
    }

    @Override
    public Call<ApiResponse<ApiResponse.Data<List<Campaign>>>> createCall() {
        String cc = ResourceManager.getInstance().getCountryCode();
        String deviceInfo = null;
        // deviceInfo is sent only while the country code is still unknown; the flag is 1 when a code
        // is present, 0 otherwise.
        if (cc == null) {
            deviceInfo = AdUtils.getDeviceInfo();
        }
        // Example: with no stored country code, the call sends flag 0, a null code and the device
        // info; once a code is known, it sends flag 1 and the code, with null device info.
        return ApiClient.getInstance().createService().getInterstitialList(cc == null ? 0 : 1, cc, deviceInfo, IdProvider.IdProviderHolder.getFallbackId());
    }

    @Override
    public long getDelay(ApiResponse<ApiResponse.Data<List<Campaign>>> response) {
        long delay = 0;
        // Example: code 0 with no campaigns returns 120000; campaigns that leave loadedAds empty
        // return 60000; a nonzero code up to 10000 returns 60000; a code above 10000 returns 0.
        // Only code 0 updates the country code and age.
        if (response.getCode() == 0) {
            ResourceManager.getInstance().setCountryCode(response.getCountryCode());
            ResourceManager.getInstance().reportAge(response.getAge());
            List<Campaign> campaigns = null;
            ApiResponse.Data<List<Campaign>> data = response.getData();
            if (data != null) {
                campaigns = data.getList();
            }

            if (campaigns == null || campaigns.size() <= 0) {
                Log.d(TAG, "Interstitial not fill.");
                delay = 120000;
            } else {
                // Campaigns without media are skipped; those whose bundle is already installed are
                // reported in one batch instead of being kept.
                this.cacheTtl = data.getCacheTtl();
                List<Campaign> installedAds = new ArrayList<>();
                for (Campaign campaign : campaigns) {
                    if (campaign.getMedia() != null) {
                        if (ApkDownloader.isInstalled(campaign.getBundleId())) {
                            installedAds.add(campaign);
                        } else {
                            loadedAds.add(campaign);
                            // Each kept campaign's media is queued for caching, and onTaskReady
                            // fires later for each cached item.
                            scheduleTask(campaign.getMedia());
                        }
                    }
                }
                if (installedAds.size() > 0) {
                    this.listener.reportBatch(installedAds);
                }
                // The check covers all of loadedAds, not just the campaigns added from this
                // response.
                if (loadedAds.size() == 0) {
                    Log.d(TAG, "Interstitial not fill.");
                    delay = 60000;
                }

            }
        } else if (response.getCode() <= 10000) {
            delay = 60000;
        }
        Log.d(TAG, "Interstitial load completed. code is " + response.getCode());
        return delay;
    }

    @Override
    public void onTaskReady(CacheItem task) {
        Log.d(TAG, "Interstitial fetch success.");
        if (listeners != null) {
            for (int i = listeners.size() - 1; i >= 0; --i) {
                listeners.get(i).onInterstitialLoadSuccess();
            }
        }
    }

    public boolean hasInterstitial() {
        // An existing selection is kept while it is fresh; a stale one triggers restart and
        // returns false without choosing another.
        if (currentAd != null) {
            if (currentAd.isFresh()) {
                return true;
            } else {
                this.restart();
            }
            return false;
        }
        boolean ready = false;
        try {
            List<Campaign> preparedAds = new ArrayList<>();
            for (Campaign campaign : loadedAds) {
                if (campaign != null && campaign.isPlayable()) {
                    preparedAds.add(campaign);
                }
            }
            ready = preparedAds.size() > 0;
            // Example: with three playable campaigns, nextInt(3) picks index 0, 1 or 2 with equal
            // chance.
            currentAd = ready ? preparedAds.get(new Random().nextInt(preparedAds.size())) : null;
            if (currentAd != null && !currentAd.isFresh()) {
                this.restart();
                return false;
            }
            return ready;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return ready;
    }

    public boolean hasInterstitial(double bidPrice) {
        Log.d(TAG, "WudiAds Interstitial bidding: " + bidPrice);
        boolean ready = false;
        // A non-positive bid returns false and leaves currentAd unchanged.
        if (bidPrice <= 0) {
            return ready;
        }
        try {
            List<Campaign> preparedAds = new ArrayList<>();
            Campaign maxAd = null;
            for (Campaign campaign : loadedAds) {
                if (campaign == null || !campaign.isPlayable()) {
                    continue;
                }
                // preparedAds collects campaigns that accept the bid price; maxAd is replaced
                // whenever the current campaign accepts the previous maxAd.
                if (campaign.accept(bidPrice)) {
                    preparedAds.add(campaign);
                }
                if (campaign.accept(maxAd)) {
                    maxAd = campaign;
                }
            }
            ready = preparedAds.size() > 0;
            // Unlike the no-argument version, this always replaces currentAd, possibly with null.
            currentAd = ready ? preparedAds.get(new Random().nextInt(preparedAds.size())) : null;
            if (currentAd != null && !currentAd.isFresh()) {
                this.restart();
                return false;
            }
            if (currentAd == null) {
                // When no campaign accepts the bid, a lost bid is reported for maxAd, if there is
                // one.
                if (maxAd != null) {
                    listener.reportBidding(maxAd, String.valueOf(bidPrice), false);
                }
            } else {
                this.bidPrice = bidPrice;
            }
            return ready;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return ready;
    }

    @Override
    public void load() {
        // Only runs when the SDK is initialized and no load is in progress; otherwise it logs an
        // error and does nothing.
        if (WudiAd.isSdkInitialized()) {
            if (!isLoading()) {
                currentAd = null;
                // Pending reload messages are dropped before the new request starts, along with
                // the old selection and list.
                handler.removeMessages(MessageCodes.MSG_RELOAD);
                loadedAds.clear();
                super.load();
            } else {
                Log.e(TAG, "[WudiInterstitial.loadInterstitial()] can only be called once.");
            }
        } else {
            Log.e(TAG, "Sdk not Initialized, Can not loadInterstitial!");
        }
    }

    public void removeInterstitialListener(WudiInterstitialListener listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void showInterstitial() {
        // Locks on the class, the same monitor getInstance uses while creating the instance.
        synchronized (InterstitialAd.class) {
            if (currentAd == null) {
                hasInterstitial();
            }
            if (currentAd != null) {
                if (!currentAd.isFresh()) {
                    this.restart();
                } else {
                    if (bidPrice > 0) {
                        // The win is reported once per bid; resetting to 0 stops a later show from
                        // reporting it again.
                        listener.reportBidding(currentAd, String.valueOf(bidPrice), true);
                        bidPrice = 0;
                    }
                    handler.post(new LaunchPlayerTask(currentAd, cacheTtl));
                    // The shown campaign leaves loadedAds and currentAd is cleared, so the next
                    // show picks anew.
                    loadedAds.remove(currentAd);
                    currentAd = null;
                }
            }
        }
    }
}
