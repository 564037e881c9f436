/*
 * Base for cache entries that keeps download progress and total content length in public fields
 * with plain getters and setters. isValid accepts any file and reset does nothing, unless a
 * subclass overrides them.
 */
package com.zenrovik.ads.model;

import java.io.File;

public abstract class CacheEntry implements CacheItem {

    public long contentLength;
    public long progress;

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void setProgress(long progress) {
        this.progress = progress;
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
