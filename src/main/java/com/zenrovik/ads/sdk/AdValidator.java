package com.zenrovik.ads.sdk;

import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.model.CacheItem;

public class AdValidator {

    /**
     * True for an item whose identifier is an http(s) url that can be downloaded.
     */
    public static boolean isValid(CacheItem item) {
        // A null item is invalid; only the identifier is inspected.
        return item != null && Preconditions.isHttpUrl(item.getIdentifier());
    }
}
