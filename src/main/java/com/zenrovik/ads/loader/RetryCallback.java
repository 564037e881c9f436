/*
 * On failure, a retry is posted 200 ms later on the main looper. RetryRunnable consumes one unit
 * of retryCount per retry and enqueues a clone with this callback, so a count of 3 allows three
 * retries.
 */
package com.zenrovik.ads.loader;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Call;

public class RetryCallback<T> extends EmptyCallback<T> {

    public int retryCount;

    public RetryCallback(int retryCount) {
        this.retryCount = retryCount;
    }

    public static int getRetryCount(RetryCallback callback) {
        return callback.retryCount;
    }

    public static int decrementRetryCount(RetryCallback callback) {
        // Post-decrement: returns the count as it was before decrementing.
        return callback.retryCount--;
    }

    public void scheduleRetry(Call<T> call) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new RetryRunnable(this, call), 200L);
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        scheduleRetry(call);
    }

}
