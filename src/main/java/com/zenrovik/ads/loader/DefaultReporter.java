/*
 * Sends session, event and age-answer reports to the server through the ApiClient service, and
 * queues each request asynchronously with an EmptyCallback. Age reporting also marks the answer as
 * collected in SharedPrefs before its request is queued.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.prefs.SharedPrefs;
import com.zenrovik.ads.internal.Log;

public class DefaultReporter implements Reporter {

    public static final String TAG = "BaseReporter";

    @Override
    public void reportSession() {
        ApiClient.getInstance().createService()
                .registerDevice(AdUtils.getDeviceInfo())
                .enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportEvent(String event, String eventValue) {
        ApiClient.getInstance().createService()
                .sendLog(ResourceManager.getInstance().getCountryCode(), event, eventValue, "")
                .enqueue(new EmptyCallback<>());
    }

    @Override
    public void reportAge(boolean yes) {
        Log.d(TAG, String.format("BaseReporter report click eighteen is %s", yes));
        // Stored before the network call, so the age counts as collected even if the request later
        // fails.
        SharedPrefs.setAgeCollected();
        ApiClient.getInstance().createService()
                .collectRewardVideo(yes ? "1" : "0")
                .enqueue(new EmptyCallback<>());
    }
}
