/*
 * Wraps a Campaign so the player screen can receive it as a Parcelable inside an Intent and query
 * it without reaching the ad manager directly. The getters read the wrapped campaign and fall back
 * to defaults when it is null. The dispatch and helper methods forward to the ResourceManager
 * singleton, passing along the wrapped campaign where a call needs it. Parceling writes only the
 * campaign, and the Parcel constructor reads it back with this class's loader.
 */
package com.zenrovik.ads.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.zenrovik.ads.model.Campaign;
import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.core.ResourceApi;

public class CampaignWrapper implements ResourceApi, Parcelable {

    /**
     * The platform uses this to rebuild instances from a Parcel, and it calls the
     * CampaignWrapper(Parcel) constructor below.
     */
    public static final Creator<CampaignWrapper> CREATOR = new CampaignWrapperCreator();

    /**
     * May be null, so the getters check it before reading.
     */
    public final Campaign campaign;

    public CampaignWrapper(Campaign campaign) {
        this.campaign = campaign;
    }

    public boolean isPlayable() {
        // False when no campaign is wrapped; otherwise Campaign checks that its media file exists
        // on disk.
        return campaign != null && campaign.isPlayable();
    }

    public void launchAppInstaller(Object object) {
        ResourceManager.getInstance().installIfApk(object);
    }

    public void loadImage(ImageView view, String url) {
        ResourceManager.getInstance().loadImage(view, url);
    }

    public void reportAge(boolean yes) {
        ResourceManager.getInstance().reportAge(yes);
    }

    public boolean isAgeCollected() {
        return ResourceManager.getInstance().isAgeCollected();
    }

    public void dispatchPlayerClosed() {
        ResourceManager.getInstance().onAdClosed(campaign);
    }

    public void dispatchPlayerClicked(Activity activity) {
        ResourceManager.getInstance().onAdClicked(activity, campaign);
    }

    public void dispatchPlayerError(Activity activity, String error, boolean html) {
        ResourceManager.getInstance().onPlayerError(activity, campaign, error, html);
    }

    public void dispatchPlayerStarted(Activity activity, String userAgent) {
        ResourceManager.getInstance().onAdStarted(activity, campaign, userAgent);
    }

    public void dispatchPlayerCompleted(Activity activity) {
        ResourceManager.getInstance().onAdCompleted(activity, campaign);
    }

    public CacheWebView getCacheWebView(Context context) {
        return ResourceManager.getInstance().getCacheWebView(context);
    }

    public String getUITitle() {
        return campaign != null ? campaign.getUITitle() : null;
    }

    public String getUIDescription() {
        return campaign != null ? campaign.getUIDescription() : null;
    }

    public String getUIPlayUrl() {
        return campaign != null ? campaign.getUIPlayUrl() : null;
    }

    public String getUIEndCard() {
        return campaign != null ? campaign.getUIEndCard() : null;
    }

    public String getUIIcon() {
        return campaign != null ? campaign.getUIIcon() : null;
    }

    public String getUIButtonText() {
        return campaign != null ? campaign.getUIButtonText() : null;
    }

    public int getUIType() {
        // Without a campaign, the type falls back to rewarded video and the play time in the next
        // getter falls back to 5.
        return campaign != null ? campaign.getUIType() : Campaign.TYPE_REWARDED_VIDEO;
    }

    public long getUIPlayTime() {
        return campaign != null ? campaign.getUIPlayTime() : 5;
    }

    public int getUIEndType() {
        return campaign != null ? campaign.getUIEndType() : 0;
    }

    public boolean isHtmlEndCard() {
        return campaign != null && campaign.isHtmlEndCard();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flag 0 is passed for the nested parcelable. The Parcel constructor below must read
        // exactly this one value.
        dest.writeParcelable(campaign, 0);
    }

    public CampaignWrapper(Parcel in) {
        // This class's loader is given so the Campaign type can be resolved when another component
        // reads the Parcel. A null campaign written above reads back as null.
        this.campaign = in.readParcelable(CampaignWrapper.class.getClassLoader());
    }
}
