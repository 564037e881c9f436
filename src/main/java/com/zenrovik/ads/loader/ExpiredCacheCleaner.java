/*
 * Runnable that passes the wudi_ad folder under the app cache dir to ResourceManager.clearExpired,
 * together with the manager it was built with.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.WudiAd;

import java.io.File;

public class ExpiredCacheCleaner implements Runnable {

    public final ResourceManager adManager;

    public ExpiredCacheCleaner(ResourceManager manager) {
        this.adManager = manager;
    }

    @Override
    public void run() {
        File dir = new File(WudiAd.getContext().getCacheDir(), "wudi_ad");
        // Skips the call when the folder does not exist yet or is not a directory.
        if (dir.exists() && dir.isDirectory()) {
            ResourceManager.clearExpired(this.adManager, dir);
        }
    }
}
