/*
 * OkHttp interceptor that signs GET query strings and form POST bodies. Each request gains
 * timestamp, bundle_id and nonce fields. All names are sorted by plain character order and joined
 * with '&' as name=URL-encoded value pairs, with app_key=key added last and the secret appended.
 * The uppercased MD5 hex of that text is the signature. The request is rebuilt with app_key and
 * signature added; other methods, non-form bodies and any signing failure leave it unchanged.
 */
package com.zenrovik.attribution;

import android.text.TextUtils;

import com.zenrovik.ads.internal.RandomString;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

class SignInterceptor implements Interceptor, Comparator<String> {
    private static final String APP_KEY_NAME = "app_key";
    private final String app_key;
    private final String secret_key;

    SignInterceptor(String app_key, String secret_key) {
        this.app_key = app_key;
        this.secret_key = secret_key;
    }

    private HttpUrl getSignUrl(HttpUrl httpUrl) throws Throwable {
        HttpUrl.Builder builder = httpUrl.newBuilder();
        builder.addQueryParameter("timestamp", String.valueOf(Utils.getTimestamp()))
                .addQueryParameter("bundle_id", Utils.getPackageName())
                .addQueryParameter("nonce", RandomString.randomString());
        httpUrl = builder.build();
        // queryParameterNames is a set, so a repeated name is signed once, with the first value
        // that queryParameter returns.
        Set<String> names = httpUrl.queryParameterNames();
        ArrayList<String> keys = new ArrayList<>(names);
        Collections.sort(keys, this);
        String value;
        String key;
        String appendValue;

        // app_key is added after sorting so it is always the last pair. For a query of a=1, the
        // signed text is a=1&bundle_id=...&nonce=...&timestamp=...&app_key=KEY followed by the
        // secret.
        keys.add(APP_KEY_NAME);
        StringBuilder sb = new StringBuilder();
        for (int i = 0, L = keys.size(); i < L; ++i) {
            key = keys.get(i);
            if (TextUtils.equals(key, APP_KEY_NAME)) {
                sb.append(key).append("=").append(app_key);
            } else {
                value = httpUrl.queryParameter(key);
                if (value == null) {
                    continue;
                }
                // URLEncoder uses form encoding, so a space becomes '+'. The signature covers this
                // encoded value, not the raw one.
                appendValue = URLEncoder.encode(value, "UTF-8");
                sb.append(key).append("=").append(appendValue);
            }
            if (i != L - 1) {
                sb.append("&");
            }
        }
        value = Utils.getStringMD5(sb.toString() + secret_key).toUpperCase();
        // app_key and signature are added after hashing, so the signature pair itself is not part
        // of the signed text.
        return httpUrl.newBuilder().addQueryParameter(APP_KEY_NAME, app_key)
                .addQueryParameter("signature", value).build();
    }

    private FormBody postSignBody(FormBody formBody) throws Throwable {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        // Existing fields are copied in their encoded form so they are not encoded a second time.
        for (int i = 0, L = formBody.size(); i < L; ++i) {
            bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
        }
        bodyBuilder.add("timestamp", String.valueOf(Utils.getTimestamp()))
                .add("bundle_id", Utils.getPackageName())
                .add("nonce", RandomString.randomString());
        formBody = bodyBuilder.build();
        ArrayList<String> keys = new ArrayList<>();
        // Names go into a list and values into a map, so a name sent twice is listed twice and
        // paired each time with the value put last.
        Map<String, String> v = new HashMap<>();
        for (int i = 0, L = formBody.size(); i < L; ++i) {
            String k = formBody.name(i);
            keys.add(k);
            v.put(k, formBody.value(i));
        }
        Collections.sort(keys, this);
        keys.add(APP_KEY_NAME);
        String key;
        String value;
        StringBuilder builder = new StringBuilder();
        for (int i = 0, L = keys.size(); i < L; ++i) {
            key = keys.get(i);
            if (TextUtils.equals(key, APP_KEY_NAME)) {
                builder.append(key).append("=").append(app_key);
            } else {
                value = v.get(key);
                if (value == null) {
                    continue;
                }
                // Values were read in decoded form through value(i) and are re-encoded here, so
                // the signed form follows URLEncoder rather than the body's own encoding.
                value = URLEncoder.encode(value, "UTF-8");
                builder.append(key).append("=").append(value);
            }

            if (i != L - 1) {
                builder.append("&");
            }
        }
        String signValue = Utils.getStringMD5(builder.toString() + secret_key).toUpperCase();
        // Reuses the builder that already holds the copied and added fields, so the sent body is
        // those fields plus app_key and signature.
        return bodyBuilder.add("app_key", app_key).add("signature", signValue).build();
     }

    @NotNull
    @Override
    public Response intercept(@NotNull Chain chain) throws IOException {
        Request request = chain.request();
        String method = request.method();
        // Method names match regardless of case. A signing exception is swallowed and the unsigned
        // request proceeds.
        if ("GET".equalsIgnoreCase(method)) {
            try {
                HttpUrl httpUrl = getSignUrl(request.url());
                request = request.newBuilder().url(httpUrl).build();
            } catch (Throwable ignore) {
            }
        } else if ("POST".equalsIgnoreCase(method)) {
            RequestBody requestBody = request.body();
            // Only FormBody posts are signed; JSON, multipart and other bodies pass through as
            // they are.
            if (requestBody instanceof FormBody) {
                try {
                    requestBody = postSignBody((FormBody) requestBody);
                    request = request.newBuilder().post(requestBody).build();
                } catch (Throwable ignore) {
                }
            }
        }
        return chain.proceed(request);
    }

    /**
     * Orders by UTF-16 char values, then by length, so a prefix sorts first: "nonce" before
     * "timestamp", and "a" before "ab". The sign matches String.compareTo. A null argument is
     * caught and treated as equal.
     */
    @Override
    public int compare(String o1, String o2) {
        try {
            int min = Math.min(o1.length(), o2.length());
            char ch1, ch2;
            for (int i = 0; i < min; ++i) {
                ch1 = o1.charAt(i);
                ch2 = o2.charAt(i);
                if (ch1 < ch2) {
                    return -1;
                } else if (ch1 > ch2) {
                    return 1;
                }
            }
            return o1.length() > min ? 1 : (o2.length() > min ? -1 : 0);
        } catch (Throwable ignore) {
        }
        return 0;
    }
}
