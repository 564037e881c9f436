/*
 * OkHttp callback that turns a finished call into a success flag and a body string. It hands them
 * to WudiAttribution twice: once to the global dispatch under the key, and once to the listener
 * given at construction.
 */
package com.zenrovik.attribution;

import android.util.Log;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

class ApiCallback implements Callback {
    private final String key;
    private final ApiResponseListener mListener;

    ApiCallback(String key, ApiResponseListener listener) {
        this.key = key;
        mListener = listener;
    }

    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {
        // A failure reports an empty body, and the request URL is logged to help with diagnosis.
        WudiAttribution.dispatchApiResponse(key, false, "");
        WudiAttribution.dispatchApiResponse(mListener, key,false, "");
        try {
            HttpUrl httpUrl = call.request().url();
            Log.e("WudiAttribution", httpUrl.toString());
        } catch (Throwable ignore) {}
        e.printStackTrace();
    }

    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
        String body = "";
        boolean succeed = false;
        // The body is read only for a 2xx response that has a body. Try-with-resources closes it
        // either way, and finally still dispatches, with the body left empty, if reading throws.
        try (ResponseBody resp  = response.body()) {
            if (resp != null && response.isSuccessful()) {
                succeed = true;
            }
            if (succeed) {
                body = resp.string();
            }
        } finally {
            WudiAttribution.dispatchApiResponse(key, succeed, body);
            WudiAttribution.dispatchApiResponse(mListener, key, succeed, body);
        }
    }
}
