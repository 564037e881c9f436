/*
 * Shared contract of an ad format: start a load and tell whether one is running.
 */
package com.zenrovik.ads.internal.core;

public interface Advertising {
    void load();

    boolean isLoading();
}
