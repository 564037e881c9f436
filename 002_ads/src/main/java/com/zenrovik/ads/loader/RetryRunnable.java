package com.zenrovik.ads.loader;

import com.zenrovik.ads.internal.Log;

import retrofit2.Call;

/**
 * Each run consumes one retry and re-enqueues only a call that has never been executed or
 * cancelled.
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
                if (!call.isExecuted() && !call.isCanceled()) {
                    call.enqueue(owner);
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

}
