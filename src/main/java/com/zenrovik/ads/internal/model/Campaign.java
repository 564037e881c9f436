/*
 * Holds one ad campaign from the server, filled from JSON by parseFromJson or restored from a
 * Parcel, and serves as a data holder for the reporters, a UICampaign source and a Filter that
 * ranks campaigns by ecpm. fetch_time is stamped at construction and carried through parceling,
 * and it drives the 30-minute expiry in isValid. The Parcel constructor and writeToParcel must
 * keep one field order, and media details are delegated to a nested MediaInfo.
 */
package com.zenrovik.ads.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zenrovik.ads.loader.Filter;
import com.zenrovik.ads.model.JsonModel;
import com.zenrovik.ads.model.MediaInfo;
import com.zenrovik.ads.sdk.AdUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements JsonModel, UICampaign, Filter<Campaign> {
    private String ecpm;
    private String bundle_id;
    private String sub_task_id;
    private int end_type;
    private String ad_id;
    private String download_url;
    private String is_normal;
    private String is_redirect;
    private String unique_track_id;
    private String track_type;
    private String land_page;
    private int type;
    private long play_time;
    private MediaInfo media;

    private long fetch_time;
    /**
     * 1000 × 60 × 30 = 1,800,000 ms, which is 30 minutes.
     */
    private static final long ADVERTISING_TIMEOUT = 1000L * 60 * 30;

    public Campaign() {
        // Only this constructor stamps a fresh time, and parseFromJson leaves it alone, so age
        // counts from creation and a parcelled copy keeps the original time.
        fetch_time = System.currentTimeMillis();
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    public Campaign(Parcel parcel) {
        ecpm = parcel.readString();
        bundle_id = parcel.readString();
        sub_task_id = parcel.readString();
        end_type = parcel.readInt();
        ad_id = parcel.readString();
        download_url = parcel.readString();
        is_normal = parcel.readString();
        is_redirect = parcel.readString();
        unique_track_id = parcel.readString();
        track_type = parcel.readString();
        land_page = parcel.readString();
        type = parcel.readInt();
        // media sits between type and play_time here and in writeToParcel; moving it on either
        // side alone would shift every later field.
        media = parcel.readParcelable(MediaInfo.class.getClassLoader());
        play_time = parcel.readLong();
        fetch_time = parcel.readLong();
    }

    public boolean isValid(){
        // Fetched at time t, the campaign is valid up to t + 1,799,999 ms and invalid from t +
        // 1,800,000 on.
        return !(System.currentTimeMillis() - fetch_time >= ADVERTISING_TIMEOUT);
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getSub_task_id() {
        return sub_task_id;
    }

    public MediaInfo getMedia() {
        return media;
    }

    public int getEnd_type() {
        return end_type;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getIs_normal() {
        return is_normal;
    }

    public String getIs_redirect() {
        return is_redirect;
    }

    public String getUnique_track_id() {
        return unique_track_id;
    }

    public String getTrack_type() {
        return track_type;
    }

    public String getLand_page() {
        return land_page;
    }

    public int getType() {
        return type;
    }

    public long getPlay_time() {
        return play_time;
    }

    public long getFetch_time() {
        return fetch_time;
    }

    @Override
    public void parseFromJson(String json, Type type) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optString and optInt return "" and 0 for missing keys, so absent fields become empty
        // strings or zero, not null.
        ecpm = object.optString("ecpm");
        bundle_id = object.optString("bundle_id");
        sub_task_id = object.optString("sub_task_id");
        end_type = object.optInt("end_type");
        ad_id = object.optString("ad_id");
        download_url = object.optString("download_url");
        is_normal = object.optString("is_normal");
        is_redirect = object.optString("is_redirect");
        unique_track_id = object.optString("unique_track_id");
        track_type = object.optString("track_type");
        land_page = object.optString("land_page");
        this.type = object.optInt("type");
        // A MediaInfo is created only when none exists, so parsing again overwrites the same
        // object.
        if (media == null) {
            this.media = new MediaInfo();
        }
        play_time = object.optLong("play_time");
        // The nested media value is handed over as its JSON text for MediaInfo to parse itself.
        media.parseFromJson(object.optString("media"), MediaInfo.class);
    }

    @Override
    public boolean isPlayable() {
        MediaInfo media = getMedia();
        return media != null && media.getFile().exists();
    }

    @Override
    public int getUIType() {
        int type = getType();
        // Only the two known types pass through; any other stored type falls back to
        // TYPE_REWARDED_VIDEO.
        return type == TYPE_REWARDED_VIDEO ? TYPE_REWARDED_VIDEO : type == TYPE_INTERSTITIAL ? TYPE_INTERSTITIAL : TYPE_REWARDED_VIDEO;
    }

    @Override
    public int getUIEndType() {
        return getEnd_type();
    }

    @Override
    public long getUIPlayTime() {
        return getPlay_time();
    }

    @Override
    public String getUIEndCard() {
        // This and the other media-backed UI getters return "" when media is null instead of
        // throwing.
        return getMedia() != null ? getMedia().getEndCard() : "";
    }

    @Override
    public String getUIIcon() {
        return getMedia() != null ? getMedia().getIcon() : "";
    }

    @Override
    public String getUITitle() {
        return getMedia() != null ? getMedia().getTitle() : "";
    }

    @Override
    public String getUIDescription() {
        return getMedia() != null ? getMedia().getDescription() : "";
    }

    @Override
    public String getUIButtonText() {
        return getMedia() != null ? getMedia().getButtonText() : "";
    }

    @Override
    public String getUIPlayUrl() {
        return getMedia() != null ? getMedia().getFilePath() : "";
    }

    @Override
    public boolean isHtmlEndCard() {
        return getUIEndType() == 7;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getEcpm());
        dest.writeString(getBundle_id());
        dest.writeString(getSub_task_id());
        dest.writeInt(getEnd_type());
        dest.writeString(getAd_id());
        dest.writeString(getDownload_url());
        dest.writeString(getIs_normal());
        dest.writeString(getIs_redirect());
        dest.writeString(getUnique_track_id());
        dest.writeString(getTrack_type());
        dest.writeString(getLand_page());
        dest.writeInt(getType());
        dest.writeParcelable(getMedia(), 0);
        dest.writeLong(getPlay_time());
        dest.writeLong(getFetch_time());
    }

    public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel source) {
            return new Campaign(source);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    @Override
    public boolean accept(Campaign other) {
        // A null rival is always accepted; otherwise both ecpm strings go through
        // AdUtils.parseDouble with 0 as the second argument, and ties pass, so "2.5" against "1.0"
        // or "2.5" gives true.
        return other == null || AdUtils.parseDouble(getEcpm(), 0) >= AdUtils.parseDouble(other.getEcpm(), 0);
    }

    @Override
    public boolean accept(double other) {
        // An ecpm of "1.2" passes a floor of 1.2 but not 1.3.
        return AdUtils.parseDouble(getEcpm(), 0) >= other;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Defers to Object.equals, so two campaigns are equal only when they are the same
        // instance, whatever their fields hold.
        return super.equals(obj);
    }
}
