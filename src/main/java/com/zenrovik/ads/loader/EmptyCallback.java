/*
 * Retrofit callback that ignores both responses and failures, for requests whose outcome is not
 * needed.
 */
package com.zenrovik.ads.loader;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmptyCallback<T> implements Callback<T> {
    @Override
    public void onResponse(Call<T> call, Response<T> response) {

    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {

    }
}
