/*
 * Static entry point: init stores the application context, server domain, key pair and AppsFlyer
 * UID, then reads the advertising ID on a background thread. Once all six fields are non-null,
 * each public call builds a form POST to DOMAIN plus a fixed path. It sends the POST through a new
 * OkHttpClient carrying a SignInterceptor built from the key pair, and gives the result to an
 * ApiCallback tagged with the method name. Listener notifications are posted through sHandler,
 * which uses the looper of the thread that called init, or the main looper if that thread had
 * none. Calls made before the background thread sets IDFA are dropped with an error log.
 */
package com.zenrovik.attribution;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class WudiAttribution {

    static final String TAG = "WudiAttribution";

    @SuppressLint("StaticFieldLeak")
    static Context sContext;
    /**
     * Handler that runs listener callbacks. It is created in init when the calling thread has a
     * looper; otherwise it is created lazily on the main looper.
     */
    static Handler sHandler;
    /**
     * Global listener used by the three-argument dispatchApiResponse.
     */
    static ApiResponseListener responseListener;

    /**
     * These three fields are set together, only when all three init arguments are non-empty.
     */
    private static String DOMAIN;
    private static String APP_KEY;
    private static String SECRET_KEY;
    /**
     * AF_ID is set on the init thread; IDFA is set later by the background thread.
     */
    private static String AF_ID;
    private static String IDFA;

    public static void init(Context context, String domain, String appKey, String secretKey) {
        init(context, domain, appKey, secretKey, null);
    }

    public static void init(Context context, String domain, String appKey, String secretKey, final SdkInitializedListener listener) {
        if (context == null) {
            Log.e(TAG, "[WudiAttribution.init] error, context is null.");
            return;
        }
        // The application context is kept instead of the caller's context, so an Activity is not
        // held statically. It is stored even if later checks fail.
        sContext = context.getApplicationContext();
        // Invalid arguments are only logged: init keeps going, and any earlier DOMAIN, APP_KEY and
        // SECRET_KEY stay in place.
        if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(secretKey)) {
            Log.e(TAG, String.format("[WudiAttribution.init] error, (domain is %s) (app_key is %s) (secret_key is %s).",
                    String.valueOf(domain), String.valueOf(appKey),
                    TextUtils.isEmpty(secretKey) ? String.valueOf(secretKey) : "***"));
        } else {
            DOMAIN = domain;
            APP_KEY = appKey;
            SECRET_KEY = secretKey;
        }

        Looper looper = Looper.myLooper();
        // myLooper is null on a thread without a looper. sHandler then keeps its previous value,
        // and the dispatch methods fall back to the main looper when it is null.
        if (looper != null) {
            sHandler = new Handler(looper);
        }

        // The caller's original context is passed here, not the application context.
        String afId = Utils.getAppsFlyerId(context);
        if (TextUtils.isEmpty(afId)) {
            Log.e(TAG, "[WudiAttribution.init] error, please add AppsFlyer sdk.");
            // Returning here skips the background thread, so the init listener is never called and
            // isInitialized stays false.
            return;
        }
        AF_ID = afId;

        // The advertising id lookup must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdvertisingId.Holder.create();
                // The success log and the listener run whatever value is read here; a null value
                // keeps isInitialized false.
                IDFA = AdvertisingId.Holder.getAdvertisingTrackingId();

                Log.d(TAG, "WudiAttribution init success.");
                dispatchSdkInitialized(listener);
            }
        }).start();
    }

    public static boolean isInitialized() {
        // IDFA is assigned last, on the background thread, so this returns false until that thread
        // has finished.
        return sContext != null && DOMAIN != null && APP_KEY != null && SECRET_KEY != null && AF_ID != null && IDFA != null;
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * Replaces the global listener; passing null turns off global notifications.
     */
    public static void setApiResponseListener(ApiResponseListener listener) {
        responseListener = listener;
    }

    static void dispatchSdkInitialized(final SdkInitializedListener listener) {
        if (listener == null) {
            return;
        }
        // A main-looper handler is created if init ran on a thread without a looper or has not
        // run.
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInitialized();
            }
        });
    }

    static void dispatchApiResponse(String method, boolean success, String msg) {
        dispatchApiResponse(responseListener, method, success, msg);
    }

    /**
     * The listener runs on sHandler's thread, not the calling thread; a null listener means
     * nothing is posted.
     */
    static void dispatchApiResponse(final ApiResponseListener listener, final String methodName, final boolean success, final String msg) {
        if (listener == null) {
            return;
        }
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onApiResponse(methodName, success, msg);
            }
        });
    }

    public static void reportLogin() {
        reportLogin(null);
    }

    public static void reportLogin(ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.reportLogin] error, please call [WudiAttribution.init] first.");
            return;
        }
        // The version is sent as the decimal string of the version code, and the timezone as an ID
        // such as "Europe/Paris".
        Request request = new Request.Builder()
                .url(String.format("%s/api/login", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("idfa", IDFA)
                        .add("version", String.valueOf(Utils.getAppVersionCode()))
                        .add("timezone", Utils.getTimeZone())
                        .build())
                .build();

        // A new client is built for every request; enqueue returns at once and the outcome goes to
        // the ApiCallback with this method name and listener.
        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("reportLogin", listener));
    }

    public static void reportImpression(String adPlatform, String impressionData) {
        reportImpression(adPlatform, impressionData, null);
    }

    public static void reportImpression(String adPlatform, String impressionData, ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.reportImpression] error, please call [WudiAttribution.init] first.");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("%s/api/ad_worth", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("impression_data", String.valueOf(impressionData))
                        .add("type", String.valueOf(adPlatform))
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("reportImpression", listener));
    }

    public static void getConfiguration(String key) {
        getConfiguration(key, null);
    }

    public static void getConfiguration(String key, ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.getConfiguration] error, please call [WudiAttribution.init] first.");
            return;
        }
        // TextUtils.isEmpty refuses both null and an empty key before any request is built.
        if (TextUtils.isEmpty(key)) {
            Log.e(TAG, "[WudiAttribution.getConfiguration] error, key is null.");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("%s/api/configuration", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("key", key)
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("getConfiguration", listener));
    }

    public static void sendVerifyCode(String phone, String countryCode) {
        sendVerifyCode(phone, countryCode, null);
    }

    public static void sendVerifyCode(String phone, String countryCode, ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.sendVerifyCode] error, please call [WudiAttribution.init] first.");
            return;
        }
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(countryCode)) {
            Log.e(TAG, String.format("[WudiAttribution.sendVerifyCode] error, (phone is %s) (country_code is %s).",
                    String.valueOf(phone), String.valueOf(countryCode)));
            return;
        }
        // Only the phone number and country code are posted; the AppsFlyer and advertising IDs are
        // not sent here.
        Request request = new Request.Builder()
                .url(String.format("%s/api/send_verify", DOMAIN))
                .post(new FormBody.Builder()
                        .add("phone", phone)
                        .add("country_code", countryCode)
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("sendVerifyCode", listener));
    }

    public static void cashApply(String json) {
        cashApply(json, null);
    }

    public static void cashApply(String json, ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.cashApply] error, please call [WudiAttribution.init] first.");
            return;
        }
        if (TextUtils.isEmpty(json)) {
            Log.e(TAG, "[WudiAttribution.cashApply] error, param is null.");
            return;
        }
        // Each top-level JSON value is sent as its string form; text that does not parse is
        // refused without a request.
        FormBody.Builder formBuilder = new FormBody.Builder();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // optString gives each value's string form, so {"amount":1.5} sends amount=1.5 and
                // a nested object is sent as JSON text.
                formBuilder.add(next, jsonObject.optString(next));
            }
        } catch (Throwable e) {
            Log.e(TAG, "[WudiAttribution.cashApply] error, param is not json.");
            return;
        }
        // These fields are appended after the JSON fields, so a JSON key named af_id produces two
        // af_id fields in the body.
        formBuilder.add("af_id", AF_ID);
        formBuilder.add("idfa", IDFA);

        Request request = new Request.Builder()
                .url(String.format("%s/api/cash_apply", DOMAIN))
                .post(formBuilder.build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("cashApply", listener));
    }

    public static void getCashTypes() {
        getCashTypes(null);
    }

    public static void getCashTypes(ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.getCashTypes] error, please call [WudiAttribution.init] first.");
            return;
        }
        // An empty form body is posted, so no app or device identifiers are sent.
        Request request = new Request.Builder()
                .url(String.format("%s/api/cash_types", DOMAIN))
                .post(new FormBody.Builder().build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("getCashTypes", listener));
    }

    public static void getCashApplyList() {
        getCashApplyList(null);
    }

    public static void getCashApplyList(ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.getCashApplyList] error, please call [WudiAttribution.init] first.");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("%s/api/cash_apply_list", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("idfa", IDFA)
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("getCashApplyList", listener));
    }

    public static void saveSetting(String content) {
        saveSetting(content, null);
    }

    /**
     * Unlike the other methods, empty content is sent as is; only null content is refused.
     */
    public static void saveSetting(String content, ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.saveSetting] error, please call [WudiAttribution.init] first.");
            return;
        }
        if (content == null) {
            Log.e(TAG, "[WudiAttribution.saveSetting] error, content is null.");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("%s/api/save_setting", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("idfa", IDFA)
                        .add("content", content)
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("saveSetting", listener));
    }

    public static void getSetting() {
        getSetting(null);
    }

    public static void getSetting(ApiResponseListener listener) {
        if (!isInitialized()) {
            Log.e(TAG, "[WudiAttribution.getSetting] error, please call [WudiAttribution.init] first.");
            return;
        }
        Request request = new Request.Builder()
                .url(String.format("%s/api/get_setting", DOMAIN))
                .post(new FormBody.Builder()
                        .add("af_id", AF_ID)
                        .add("idfa", IDFA)
                        .build())
                .build();

        new OkHttpClient.Builder()
                .addInterceptor(new SignInterceptor(APP_KEY, SECRET_KEY))
                .build()
                .newCall(request)
                .enqueue(new ApiCallback("getSetting", listener));
    }
}
