package com.zenrovik.ads.loader;

import com.zenrovik.ads.SdkInitializedListener;

public class SdkInitRunnable implements Runnable {

    public final ResourceManager manager;

    public final SdkInitializedListener listener;

    public SdkInitRunnable(ResourceManager manager, SdkInitializedListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        IdProvider.INSTANCE.loadAdvertisingId();
        if (listener != null) {
            listener.onInitialized();
        }
    }

}
