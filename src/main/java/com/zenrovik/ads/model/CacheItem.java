/*
 * Describes a cached download: where its file is, the identifier it is keyed by, and its progress
 * and content length. CacheEntry supplies the progress and length parts.
 */
package com.zenrovik.ads.model;

import java.io.File;

public interface CacheItem extends Cacheable {

    String getFileName();

    void setProgress(long progress);

    /**
     * 是否有效
     * @param file 缓存文件
     */
    boolean isValid(File file);

    String getIdentifier();

    void setContentLength(long contentLength);

    long getProgress();

    File getFile();

    String getFilePath();

    long getContentLength();
}
