package com.zenrovik.ads.model;

import java.io.File;

public abstract class CacheEntry implements CacheItem {

    public long contentLength;
    public long timestamp;

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setContentLength(long length) {
        this.contentLength = length;
    }

    @Override
    public boolean isValid(File file) {
        return true;
    }

    @Override
    public void reset() {

    }
}
