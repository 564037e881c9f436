package com.zenrovik.ads.loader;

import com.zenrovik.ads.internal.Log;

import retrofit2.Call;

/**
 * Each run consumes one retry and enqueues a fresh copy of the call unless it was cancelled.
 */
public class RetryRunnable implements Runnable {

    public final RetryCallback owner;

    public final Call call;

    public RetryRunnable(RetryCallback owner, Call call) {
        this.owner = owner;
        this.call = call;
    }

    @Override
    public void run() {
        int retryCount = RetryCallback.getRetryCount(owner);
        if (retryCount > 0) {
            RetryCallback.decrementRetryCount(owner);
            try {
                if (!call.isCanceled()) {
                    call.clone().enqueue(owner);
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

}
