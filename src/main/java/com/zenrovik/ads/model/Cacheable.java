package com.zenrovik.ads.model;

/**
 * Anything whose cached download state can be reset.
 */
public interface Cacheable {

    /**
     * Called after the item's progress fields change.
     */
    void reset();
}
