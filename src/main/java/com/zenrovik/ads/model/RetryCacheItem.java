/*
 * Decorator around a CacheItem with its own retry counter. The counter lives here, while every
 * progress, length and file call lands on the origin, so download state written through the
 * wrapper stays on the original item.
 */
package com.zenrovik.ads.model;

import java.io.File;

/**
 * Wraps a CacheItem for another download attempt; every CacheItem call goes to the origin.
 */
public class RetryCacheItem implements CacheItem {

    public final CacheItem origin;
    public int retries;

    /**
     * The count is taken as given, e.g. 3 allows three consumeRetry calls before it reaches 0.
     */
    public RetryCacheItem(CacheItem item, int retries) {
        this.origin = item;
        this.retries = retries;
    }

    public CacheItem getOrigin() {
        return origin;
    }

    public int getRemainingRetries() {
        return retries;
    }

    public void consumeRetry() {
        // No lower bound: called at 0 it gives -1.
        retries--;
    }

    @Override
    public String getFileName() {
        return origin.getFileName();
    }

    @Override
    public void setProgress(long progress) {
        origin.setProgress(progress);
    }

    @Override
    public boolean isValid(File file) {
        return origin.isValid(file);
    }

    @Override
    public String getIdentifier() {
        return origin.getIdentifier();
    }

    @Override
    public void setContentLength(long contentLength) {
        origin.setContentLength(contentLength);
    }

    @Override
    public long getProgress() {
        return origin.getProgress();
    }

    @Override
    public File getFile() {
        return origin.getFile();
    }

    @Override
    public String getFilePath() {
        return origin.getFilePath();
    }

    @Override
    public long getContentLength() {
        return origin.getContentLength();
    }

    @Override
    public void reset() {
        origin.reset();
    }
}
