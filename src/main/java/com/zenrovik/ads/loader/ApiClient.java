/*
 * Builds the Retrofit services and signed URLs that the ad code uses to reach BASE_URL and to
 * fetch media files. createService returns a client whose SigningInterceptor adds common device
 * and app parameters plus a sign hash to every GET query and every form POST. The jump-URI
 * builders apply the same signing straight to a URL for use outside Retrofit.
 * createTrackingService instead builds an unsigned client rooted at a file's directory, where two
 * interceptors feed byte counts into the task through ProgressResponseBody and ProgressSource.
 * Each service call builds a fresh OkHttpClient and Retrofit.
 */
package com.zenrovik.ads.loader;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.data.converter.ApiConverterFactory;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.sdk.AdUtils;
import com.zenrovik.ads.sdk.HashUtils;
import com.zenrovik.ads.internal.RandomString;
import com.zenrovik.ads.model.CacheItem;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;

public class ApiClient {
    /**
     * Parameter names used in signing: AccessKey is sent with the request, while AccessSecret
     * appears only inside the string that is hashed and is never added to a query or form.
     */
    public static final String ACCESS_KEY = "AccessKey";
    public static final String ACCESS_SECRET = "AccessSecret";
    /**
     * Read once when the class loads; the system property wudi.ads.base.url overrides the default,
     * and the value must end in a slash for Retrofit's baseUrl to accept it.
     */
    public static final String BASE_URL = System.getProperty("wudi.ads.base.url", "https://ad.adserver.example/api/");

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return ApiClientHolder.getInstance();
    }

    /**
     * Builds a new client on each call and reads the app key and secret at that moment, so a
     * service signs with whatever values WudiAd returned when it was created.
     */
    public ApiService createService() {
        String accessKey = WudiAd.getAppKey();
        String accessSecret = WudiAd.getAppSecret();
        Interceptor signingInterceptor = new SigningInterceptor(accessKey, accessSecret);
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(signingInterceptor).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(BASE_URL).client(client).addConverterFactory(new ApiConverterFactory()).build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Returns the signed app-store jump URL as an Android Uri, or null when BASE_URL fails to
     * parse or signing throws (the exception is only printed). This URL never passes through the
     * interceptor, so signUrl is called here to add the common parameters and sign.
     */
    public Uri buildAppStoreJumpUri(String subTaskId, String countryCode) {
        String accessKey = WudiAd.getAppKey();
        String accessSecret = WudiAd.getAppSecret();
        Uri result = null;
        HttpUrl url = HttpUrl.parse(BASE_URL);
        if (url != null) {
            // addPathSegments splits the path at its slash into two segments; String.valueOf turns
            // a null subTaskId into the text null rather than dropping the parameter.
            url = url.newBuilder().addPathSegments(ApiService.APP_STORE_JUMP_PATH)
                    .addQueryParameter("country", countryCode)
                    .addQueryParameter("sub_task_id", String.valueOf(subTaskId)).build();
            try {
                url = new SigningInterceptor(accessKey, accessSecret).signUrl(url);
                result = Uri.parse(url.uri().toString());
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same as buildAppStoreJumpUri but for the interstitial jump path, with the key and secret
     * passed in rather than read from WudiAd.
     */
    public Uri buildInterstitialJumpUri(String accessKey, String accessSecret, String subTaskId, String countryCode) {
        Uri result = null;
        HttpUrl url = HttpUrl.parse(BASE_URL);
        if (url != null) {
            url = url.newBuilder().addPathSegments(ApiService.INTERSTITIAL_JUMP_PATH)
                    .addQueryParameter("country", countryCode)
                    .addQueryParameter("sub_task_id", String.valueOf(subTaskId)).build();
            try {
                url = new SigningInterceptor(accessKey, accessSecret).signUrl(url);
                result = Uri.parse(url.uri().toString());
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Builds an unsigned service for downloadFile, rooted at the directory of the task's
     * identifier: for an identifier ending in /media/clip.mp4 the base ends at /media/, which
     * keeps the trailing slash Retrofit requires. An identifier with no slash gives an empty base,
     * which Retrofit rejects with an exception.
     */
    public ApiService createTrackingService(CacheItem task) {
        String url = task.getIdentifier();
        // The application interceptor wraps the body so bytes are counted as they are read; the
        // network interceptor records the expected length before any of the body is read.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new ProgressBodyInterceptor(task))
                .addNetworkInterceptor(new NetworkProgressInterceptor(task)).build();
        // Callbacks run on FileDownloader.EXECUTOR instead of Retrofit's default callback
        // executor.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url.substring(0, url.lastIndexOf("/") + 1))
                .client(client).callbackExecutor(FileDownloader.EXECUTOR).build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Lazy holder: INSTANCE is created when this class is first initialised, on the first
     * getInstance call, and JVM class initialisation makes that happen once.
     */
    private static final class ApiClientHolder {
        public static final ApiClient INSTANCE = new ApiClient();

        static ApiClient getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Signs GET queries and form POST bodies, and also serves as the comparator that orders
     * parameter names before hashing.
     */
    private static class SigningInterceptor implements Interceptor, Comparator<String> {

        private final String accessKey;
        private final String accessSecret;

        private SigningInterceptor(String accessKey, String accessSecret) {
            this.accessKey = accessKey;
            this.accessSecret = accessSecret;
        }

        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String method = request.method();
            // A GET request gets the common parameters and sign in its URL; if signing throws, the
            // error is logged and the unsigned request is still sent.
            if ("GET".equalsIgnoreCase(method)) {
                try {
                    HttpUrl url = request.url();
                    url = signUrl(url);
                    request = request.newBuilder().url(url).build();
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                RequestBody body = request.body();
                // Only form bodies are signed; a POST with any other body type, and every other
                // method, passes through unchanged.
                if (body instanceof FormBody) {
                    try {
                        FormBody form = signForm((FormBody) body);
                        request = request.newBuilder().post(form).build();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            }
            return chain.proceed(request);
        }

        /**
         * Adds the common parameters, then hashes a sorted name=value string made of every
         * parameter except device_info and ua, plus an AccessSecret pair holding the secret, and
         * appends the result as sign.
         */
        private HttpUrl signUrl(HttpUrl url) throws UnsupportedEncodingException {
            url = url.newBuilder().addQueryParameter("platform", "android")
                    .addQueryParameter("idfa", IdProvider.IdProviderHolder.getId())
                    .addQueryParameter("bundle_id", WudiAd.getPackageName())
                    .addQueryParameter("app_version", String.valueOf(AdUtils.getAppVersion()))
                    .addQueryParameter("sdk_version", String.valueOf(2))
                    .addQueryParameter(ACCESS_KEY, accessKey)
                    .addQueryParameter("nonce", RandomString.randomString())
                    .build();
            // queryParameterNames holds each name once, so a repeated query name is signed with
            // its first value only.
            List<String> names = new ArrayList<>(url.queryParameterNames());
            names.add(ACCESS_SECRET);
            // device_info and ua are still sent but are left out of the signed string.
            names.remove("device_info");
            names.remove("ua");
            // Sorting with compare puts names that start with uppercase first: AccessKey and
            // AccessSecret come before app_version because 'A' is 65 and 'a' is 97.
            Collections.sort(names, this);
            StringBuilder query = new StringBuilder();
            int size = names.size();
            // A parameter added with a null value, such as a null country, has a name but no
            // value, so queryParameter returns null and the pair is left out of the string.
            for (int i = 0; i < size; i++) {
                String name = names.get(i);
                if (TextUtils.equals(name, ACCESS_SECRET)) {
                    query.append(name).append("=").append(accessSecret);
                } else {
                    String value = url.queryParameter(name);
                    if (value == null) {
                        continue;
                    }
                    query.append(name).append("=").append(value);
                }
                if (i != size - 1) {
                    query.append("&");
                }
            }
            // The joined string is URL-encoded as UTF-8, hashed by HashUtils and uppercased; sign
            // is added only after hashing, so it is not part of its own input.
            String sign = HashUtils.hash(URLEncoder.encode(query.toString(), "UTF-8")).toUpperCase();
            return url.newBuilder().addQueryParameter("sign", sign).build();
        }

        /**
         * Copies the original fields with their encoding kept, adds the common fields, then signs
         * the decoded values the same way signUrl does and returns a new body with sign appended.
         */
        private FormBody signForm(FormBody form) throws UnsupportedEncodingException {
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < form.size(); i++) {
                builder.addEncoded(form.encodedName(i), form.encodedValue(i));
            }
            builder.add("platform", "android");
            builder.add("idfa", IdProvider.IdProviderHolder.getId());
            builder.add("bundle_id", WudiAd.getPackageName());
            builder.add("app_version", String.valueOf(AdUtils.getAppVersion()));
            builder.add("sdk_version", String.valueOf(2));
            builder.add(ACCESS_KEY, accessKey);
            builder.add("nonce", RandomString.randomString());

            form = builder.build();
            List<String> names = new ArrayList<>();
            // A field name that is repeated in the form is listed twice, but both entries use its
            // last value, because the map keeps the last put.
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < form.size(); i++) {
                String name = form.name(i);
                names.add(name);
                values.put(name, form.value(i));
            }
            names.add(ACCESS_SECRET);
            names.remove("device_info");
            names.remove("ua");
            Collections.sort(names, this);
            StringBuilder query = new StringBuilder();
            int size = names.size();
            for (int i = 0; i < size; i++) {
                String name = names.get(i);
                if (TextUtils.equals(name, ACCESS_SECRET)) {
                    query.append(name).append("=").append(accessSecret);
                } else {
                    String value = values.get(name);
                    if (value == null) {
                        continue;
                    }
                    query.append(name).append("=").append(value);
                }
                if (i != size - 1) {
                    query.append("&");
                }
            }
            String sign = HashUtils.hash(URLEncoder.encode(query.toString(), "UTF-8")).toUpperCase();
            // The same builder already holds every field, so adding sign and building yields the
            // full signed body.
            return builder.add("sign", sign).build();
        }

        /**
         * Compares char by char on UTF-16 value; a string that is a prefix of a longer one comes
         * first, and equal strings give 0. For example, ab vs abc gives -1 and abc vs ab gives 1.
         * A null argument throws inside the try, is logged and yields 0.
         */
        public int compare(String str1, String str2) {
            int result = 0;
            try {
                int len1 = str1.length(), len2 = str2.length(), min = Math.min(len1, len2);
                for (int i = 0; i < min; i++) {
                    char c1 = str1.charAt(i), c2 = str2.charAt(i);
                    if (c1 < c2) {
                        return -1;
                    } else if (c1 > c2) {
                        return 1;
                    }
                }
                if (len1 <= min) {
                    return len2 > min ? -1 : result;
                } else {
                    return 1;
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            return result;
        }
    }

    /**
     * Application-level interceptor that swaps each response body for a ProgressResponseBody tied
     * to the task, so reading the body advances the task's progress.
     */
    static class ProgressBodyInterceptor implements Interceptor {
        private final CacheItem task;

        ProgressBodyInterceptor(CacheItem task) {
            this.task = task;
        }

        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originResponse = chain.proceed(chain.request());
            return originResponse.newBuilder()
                    .body(new ProgressResponseBody(originResponse.body(), task)).build();
        }
    }

    /**
     * Network-level interceptor; it sees the response before ProgressBodyInterceptor wraps it and
     * records the total length on the task.
     */
    static class NetworkProgressInterceptor implements Interceptor {
        private final CacheItem task;

        NetworkProgressInterceptor(CacheItem task) {
            this.task = task;
        }

        @NotNull
        @Override
        public Response intercept(Chain chain) throws IOException {
            Response originResponse = chain.proceed(chain.request());
            ResponseBody body = originResponse.body();
            if (body != null) {
                // The content length is stored with the bytes already recorded in the task's
                // progress added, e.g. 500 + 200 = 700 when resuming. A length of -1 for an
                // unknown size is stored as -1.
                long length = body.contentLength();
                task.setContentLength(length == -1 ? -1 : length + task.getProgress());
                task.reset();
            }
            return originResponse;
        }
    }

    /**
     * Delegates type and length to the wrapped body and counts bytes only through its source.
     */
    static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody delegate;
        private final CacheItem task;
        private BufferedSource bufferedSource;

        ProgressResponseBody(ResponseBody responseBody, CacheItem task) {
            delegate = responseBody;
            this.task = task;
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @NotNull
        @Override
        public BufferedSource source() {
            // Wrapped once and cached, so repeated source() calls share one ProgressSource and no
            // bytes are counted twice.
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(delegate.source()));
            }
            return bufferedSource;
        }

        @Override
        public long contentLength() {
            return delegate.contentLength();
        }

        private Source wrapSource(Source source) {
            return new ProgressSource(this, source);
        }

        /**
         * Static accessor that lets ProgressSource reach the private task field.
         */
        public static CacheItem getTask(ProgressResponseBody body) {
            return body.task;
        }
    }
}
