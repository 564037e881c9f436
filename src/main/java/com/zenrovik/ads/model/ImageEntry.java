/*
 * Cache entry for an image, keyed by its URL. The file sits in the wudi_ad/image folder under the
 * app cache dir and is named by HashUtils.hash of the URL, with no extension. Unlike ApkEntry, it
 * is not Parcelable and keeps Object equality.
 */
package com.zenrovik.ads.model;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.sdk.HashUtils;

import java.io.File;

public class ImageEntry extends CacheEntry {

    public static final String IMAGE_DIR = "wudi_ad/image";

    public final String url;

    public ImageEntry(String url) {
        this.url = url;
    }

    @Override
    public File getFile() {
        return new File(getImageDirectory(), this.getFileName());
    }

    /**
     * Creates the folder with parents when it is absent, and every path lookup calls it.
     */
    public static String getImageDirectory() {
        final File file = new File(WudiAd.getContext().getCacheDir(), ImageEntry.IMAGE_DIR);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    @Override
    public String getFilePath() {
        final File file = new File(getImageDirectory(), this.getFileName());
        return file.getAbsolutePath();
    }

    @Override
    public String getFileName() {
        return HashUtils.hash(getUrl());
    }

    @Override
    public String getIdentifier() {
        return getUrl();
    }

    public String getUrl() {
        return url;
    }
}
