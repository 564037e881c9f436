/*
 * A call counts as failed when the HTTP status is unsuccessful, the body is missing or its code is
 * nonzero, and it is then retried within the inherited retry budget.
 */
package com.zenrovik.ads.loader;

import com.zenrovik.ads.model.ApiResponse;

import retrofit2.Call;
import retrofit2.Response;

public class RewardedClickCallback extends RetryCallback<ApiResponse<String>> {

    public final RewardedVideoReporter reporter;

    public RewardedClickCallback(RewardedVideoReporter reporter, int retryCount) {
        super(retryCount);
        this.reporter = reporter;
    }

    @Override
    public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
        ApiResponse body = response.body();
        if (!response.isSuccessful() || body == null || body.getCode() != 0) {
            scheduleRetry(call);
        }
    }

}
