/*
 * Parsed from server JSON, passed between components as a Parcelable, and used as a CacheEntry
 * whose cached file is the video. The file sits in the app cache directory under wudi_ad/video and
 * is named by HashUtils.hash of the video URL, so the same URL maps to the same file. isValid
 * judges the cache by that file alone.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.sdk.HashUtils;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign's media: the video, cached as a file named by its url, and the end-card texts and
 * images.
 */
public class MediaInfo extends CacheEntry implements Parcelable, JsonModel {

    public static final String VIDEO_DIR = "wudi_ad/video";

    public static final Parcelable.Creator<MediaInfo> CREATOR = new MediaInfoCreator();

    public String videoUrl;
    public String title;
    public String description;
    public String icon;
    public String imageUrl;
    public String buttonText;
    public String endCard;

    public MediaInfo() {
    }

    /**
     * Reads the seven strings in the order writeToParcel writes them; a field added to one must be
     * added to the other at the same position.
     */
    public MediaInfo(Parcel in) {
        this.videoUrl = in.readString();
        this.title = in.readString();
        this.description = in.readString();
        this.icon = in.readString();
        this.imageUrl = in.readString();
        this.buttonText = in.readString();
        this.endCard = in.readString();
    }

    public static String getVideoDirectory() {
        // WudiAd's context is used without a check, so this needs the SDK to have a context set.
        final File file = new File(WudiAd.getContext().getCacheDir(), MediaInfo.VIDEO_DIR);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Override
    public void parseFromJson(String jsonStr, Type type) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // Missing keys become empty strings rather than null, so the getters return "" for absent
        // fields.
        this.videoUrl = jsonObj.optString("video_url");
        this.title = jsonObj.optString("title");
        this.description = jsonObj.optString("description");
        this.icon = jsonObj.optString("icon");
        this.imageUrl = jsonObj.optString("image_url");
        this.buttonText = jsonObj.optString("button_text");
        this.endCard = jsonObj.optString("end_card");
    }

    @Override
    public String getFileName() {
        return HashUtils.hash(getIdentifier());
    }

    @Override
    public String getIdentifier() {
        return videoUrl;
    }

    @Override
    public File getFile() {
        // Built on each call, so the directory is checked and created again if needed.
        return new File(getVideoDirectory(), getFileName());
    }

    @Override
    public String getFilePath() {
        return getFile().getAbsolutePath();
    }

    @Override
    public boolean isValid(File file) {
        // A missing, non-regular or zero-length file counts as not cached.
        return file != null && file.isFile() && file.length() > 0;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getEndCard() {
        return endCard;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(videoUrl);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeString(imageUrl);
        dest.writeString(buttonText);
        dest.writeString(endCard);
    }
}
