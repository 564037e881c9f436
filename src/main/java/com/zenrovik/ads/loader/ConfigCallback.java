package com.zenrovik.ads.loader;

import com.zenrovik.ads.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Treats an HTTP failure, missing body or nonzero code like a network failure and retries.
 */
public class ConfigCallback extends RetryCallback<ApiResponse<String>> {

    public final RewardedVideoReporter loader;

    public ConfigCallback(RewardedVideoReporter loader, int retryCount) {
        super(retryCount);
        this.loader = loader;
    }

    @Override
    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
        ApiResponse body = response.body();
        if (!response.isSuccessful() || body == null || body.getCode() != 0) {
            scheduleRetry(call);
        }
    }

}
