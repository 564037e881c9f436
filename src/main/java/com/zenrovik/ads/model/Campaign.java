/*
 * Ad campaign model filled from server JSON, with its media held in a MediaInfo. It records its
 * creation time to judge freshness and compares by ecpm for the Filter checks. Its UI getters fall
 * back to empty strings when media is missing. It is Parcelable so it can travel inside a
 * CampaignWrapper, and the Parcel constructor reads fields in exactly the order writeToParcel
 * writes them.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.loader.Filter;
import com.zenrovik.ads.internal.model.UICampaign;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements JsonModel, UICampaign, Filter<Campaign> {

	public static final Parcelable.Creator<Campaign> CREATOR = new CampaignCreator();

	/**
	 * Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
	 */
	public static final long EXPIRE_MS = 30 * 60 * 1000;

	public String ecpm;
	public String bundleId;
	public String subTaskId;
	public int endType;
	public String adId;
	public String downloadUrl;
	public String isNormal;
	public String isRedirect;
	public int type;
	public MediaInfo media;
	public long playTime;
	public long createTime;

	public Campaign() {
		// Set for new instances, including those later filled by parseFromJson; the Parcel
		// constructor restores the stored time instead.
		createTime = System.currentTimeMillis();
	}

	public boolean isFresh() {
		// For example, a campaign created at t and checked at t + 1,799,999 ms is fresh; at t +
		// 1,800,000 ms it is not.
		return System.currentTimeMillis() - createTime < EXPIRE_MS;
	}

	public Campaign(Parcel parcel) {
		this.ecpm = parcel.readString();
		this.bundleId = parcel.readString();
		this.subTaskId = parcel.readString();
		this.endType = parcel.readInt();
		this.adId = parcel.readString();
		this.downloadUrl = parcel.readString();
		this.isNormal = parcel.readString();
		this.isRedirect = parcel.readString();
		this.type = parcel.readInt();
		// Reads back null when the media was null at write time.
		this.media = parcel.readParcelable(MediaInfo.class.getClassLoader());
		this.playTime = parcel.readLong();
		this.createTime = parcel.readLong();
	}

	public int getEndType() {
		return endType;
	}

	public MediaInfo getMedia() {
		return media;
	}

	public String getIsRedirect() {
		return isRedirect;
	}

	public int getType() {
		return type;
	}

	public long getCreateTime() {
		return createTime;
	}

	public String getAdId() {
		return adId;
	}

	public String getSubTaskId() {
		return subTaskId;
	}

	public String getEcpm() {
		return ecpm;
	}

	public String getIsNormal() {
		return isNormal;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getBundleId() {
		return bundleId;
	}

	@Override
	public boolean accept(double value) {
		// Ecpm is a string, and a missing or unparseable value counts as 0.0, so such a campaign
		// passes only thresholds of 0.0 or below.
		return AdUtils.parseDouble(getEcpm(), 0.0) >= value;
	}

	@Override
	public boolean accept(Campaign obj) {
		// A null rival is always accepted, and ties are accepted too. For example, "1.5" against
		// "1.5" is true, and "abc" against "0" is true because both count as 0.0.
		return obj == null || AdUtils.parseDouble(getEcpm(), 0.0) >= AdUtils.parseDouble(obj.getEcpm(), 0.0);
	}

	public boolean isPlayable() {
		MediaInfo medium = this.getMedia();
		// A campaign is playable only once its media file is on disk, not merely after parsing.
		return medium != null && medium.getFile().exists();
	}

	public boolean isHtmlEndCard() {
		// End type 7 selects the HTML end card, and LaunchPlayerTask preloads its URL when this is
		// true.
		return getUIEndType() == 7;
	}

	public long getPlayTime() {
		return playTime;
	}

	@Override
	public void parseFromJson(String jsonStr, Type type) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		this.ecpm = jsonObj.optString("ecpm");
		this.bundleId = jsonObj.optString("bundle_id");
		this.subTaskId = jsonObj.optString("sub_task_id");
		this.endType = jsonObj.optInt("end_type");
		this.adId = jsonObj.optString("ad_id");
		this.downloadUrl = jsonObj.optString("download_url");
		this.isNormal = jsonObj.optString("is_normal");
		this.isRedirect = jsonObj.optString("is_redirect");
		this.type = jsonObj.optInt("type");
		// Reuses an existing MediaInfo and parses into it; one is created only when none exists
		// yet.
		if (this.media == null) {
			this.media = new MediaInfo();
		}
		this.playTime = jsonObj.optLong("play_time");
		// A missing media key passes optString's empty string to MediaInfo.parseFromJson.
		this.media.parseFromJson(jsonObj.optString("media"), MediaInfo.class);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		// Plain identity comparison inherited from Object.
		return super.equals(obj);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.getEcpm());
		dest.writeString(this.getBundleId());
		dest.writeString(this.getSubTaskId());
		dest.writeInt(this.getEndType());
		dest.writeString(this.getAdId());
		dest.writeString(this.getDownloadUrl());
		dest.writeString(this.getIsNormal());
		dest.writeString(this.getIsRedirect());
		dest.writeInt(this.getType());
		// The order must match the Parcel constructor field by field, so a new field must go at
		// the same position in both.
		dest.writeParcelable(this.getMedia(), 0);
		dest.writeLong(this.getPlayTime());
		dest.writeLong(this.getCreateTime());
	}

	public String getUITitle() {
		return getMedia() != null ? getMedia().getTitle() : "";
	}

	public String getUIDescription() {
		return getMedia() != null ? getMedia().getDescription() : "";
	}

	public String getUIPlayUrl() {
		return getMedia() != null ? getMedia().getFilePath() : "";
	}

	public String getUIEndCard() {
		return getMedia() != null ? getMedia().getEndCard() : "";
	}

	public String getUIIcon() {
		return getMedia() != null ? getMedia().getIcon() : "";
	}

	public String getUIButtonText() {
		return getMedia() != null ? getMedia().getButtonText() : "";
	}

	public int getUIType() {
		// Any type other than TYPE_INTERSTITIAL is shown as rewarded video.
		switch (getType()) {
			case TYPE_INTERSTITIAL:
				return TYPE_INTERSTITIAL;
			case TYPE_REWARDED_VIDEO:
			default:
				return TYPE_REWARDED_VIDEO;
		}
	}

	public long getUIPlayTime() {
		return getPlayTime();
	}

	public int getUIEndType() {
		return getEndType();
	}
}
