package com.zenrovik.ads.model;

import java.io.File;

public interface CacheItem extends Cacheable {

    String getFileName();

    void setTimestamp(long timestamp);

    /**
     * 是否有效
     * @param file 缓存文件
     */
    boolean isValid(File file);

    String getIdentifier();

    void setContentLength(long contentLength);

    long getTimestamp();

    File getFile();

    String getFilePath();

    long getContentLength();
}
