/*
 * On whichever thread runs it, calls IdProviderHolder.getInstance() before notifying the listener;
 * a null listener is skipped.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.attribution.SdkInitializedListener;

public class SdkInitRunnable implements Runnable {

    public final ResourceManager manager;

    public final SdkInitializedListener listener;

    public SdkInitRunnable(ResourceManager manager, SdkInitializedListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void run() {
        IdProvider.IdProviderHolder.getInstance();
        if (listener != null) {
            listener.onInitialized();
        }
    }

}
