package com.zenrovik.ads.core;

import com.zenrovik.attribution.SdkInitializedListener;

/**
 * Keeps the listener a subclass hands on once its own work is done.
 */
public abstract class InitListenerBase implements SdkInitializedListener {

    /**
     * Stored as given, null included; the subclass decides when to call it.
     */
    private final SdkInitializedListener listener;

    public InitListenerBase(SdkInitializedListener listener) {
        this.listener = listener;
    }

    public SdkInitializedListener getListener() {
        return listener;
    }
}
