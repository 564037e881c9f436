/*
 * Retries an interstitial click report through RetryCallback.scheduleRetry when the HTTP call
 * fails, the body is missing or its code is not 0.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

public class InterstitialClickCallback extends RetryCallback<ApiResponse<String>> {
    public final InterstitialReporter owner;

    public InterstitialClickCallback(InterstitialReporter owner, int retryCount) {
        super(retryCount);
        this.owner = owner;
    }

    @Override
    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
        ApiResponse<String> body = response.body();
        // A successful response whose code is 0 ends the callback with no further action.
        if (!response.isSuccessful() || body == null || body.getCode() != 0) {
            scheduleRetry(call);
        }
    }
}
