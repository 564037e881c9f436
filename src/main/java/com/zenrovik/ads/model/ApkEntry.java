/*
 * Cache entry for a downloaded APK, keyed by an id string. The file lives in the wudi_ad/apk
 * folder under the app cache dir and is named after a hash of the id plus ".apk". Two entries are
 * equal when their ids match. Parceling carries only the id, so progress and content length from
 * CacheEntry read back as zero.
 */
package com.zenrovik.ads.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.sdk.HashUtils;

import java.io.File;

public class ApkEntry extends CacheEntry implements Parcelable {

    public static final String APK_DIR = "wudi_ad/apk";

    public static final Parcelable.Creator<ApkEntry> CREATOR = new ApkEntryCreator();

    public final String id;

    public ApkEntry(String id) {
        this.id = id;
    }

    /**
     * Creates the folder, with parents, when it does not exist as a directory, then returns its
     * absolute path. Each path getter below calls it.
     */
    public static String getApkDirectory() {
        final File file = new File(WudiAd.getContext().getCacheDir(), ApkEntry.APK_DIR);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Override
    public String getFileName() {
        return HashUtils.hash(getId()) + ".apk";
    }

    @Override
    public String getIdentifier() {
        return getId();
    }

    @Override
    public File getFile() {
        return new File(getApkDirectory(), getFileName());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getFilePath() {
        final File file = new File(getApkDirectory(), getFileName());
        return file.getAbsolutePath();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Ids are compared with TextUtils.equals, so two null ids also match; other types fall
        // back to the superclass check.
        return other instanceof ApkEntry ?
                TextUtils.equals(((ApkEntry) other).getId(), getId()) :
                super.equals(other);
    }

    public File getApkFile() {
        return new File(getApkDirectory(), getFileName());
    }

    public String getId() {
        return id;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the id is written, and the Parcel constructor below reads that single string.
        dest.writeString(id);
    }

    public ApkEntry(Parcel in) {
        this.id = in.readString();
    }
}
