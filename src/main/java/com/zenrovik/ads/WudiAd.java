package com.zenrovik.ads;

import android.annotation.SuppressLint;
import android.content.Context;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.loader.SdkBootstrap;
import com.zenrovik.attribution.SdkInitializedListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * SDK initialization class
 */
public final class WudiAd {
    public static final String TAG = "WudiAd";

    /**
     * The Application context pass from {@link Application}.
     */
    @SuppressLint("StaticFieldLeak") public static Context sContext;

    public static String appKey;
    public static String appSecret;

    public static final AtomicBoolean sdkInitializing = new AtomicBoolean(false);
    public static final AtomicBoolean sdkInitialized = new AtomicBoolean(false);

    /**
     * This method initializes the Ads SDK
     *
     * @param context The context {@link Application}.
     * @param appKey You can get this information from the ads panel.
     * 不建议将字符串硬编码到应用程序中。您可以将字符串值存储到 res/values 文件夹中的 XML 文件。
     * @param appSecret the registered app secret
     */
    public static void init(final Context context, String appKey, String appSecret) {
        init(context, appKey, appSecret, null);
    }

    /**
     * This method initializes the Ads SDK
     *
     * @param context The context {@link Application}.
     * @param appKey You can get this information from the ads panel.
     * 不建议将字符串硬编码到应用程序中。您可以将字符串值存储到 res/values 文件夹中的 XML 文件。
     * @param appSecret the registered app secret
     */
    public static void init(final Context context, String appKey, String appSecret, final SdkInitializedListener listener) {
        // Once initialized, a repeat call only notifies the new listener and returns; keys passed
        // on later calls are ignored.
        if (sdkInitialized.get()) {
            if (listener != null) {
                listener.onInitialized();
            }
            return;
        }

        // While a bootstrap is pending, further calls return silently and their listener is never
        // called.
        if (sdkInitializing.get()) {
            return;
        }

        if (!Preconditions.checkNotEmpty(appKey, "appKey is invalid")
                || !Preconditions.checkNotEmpty(appSecret,"appSecret is invalid")) {
            return;
        }

        // Only the application context is kept in the static field, so no Activity is held for the
        // life of the process.
        sContext = context.getApplicationContext();
        if (sContext == null) {
            Log.e(TAG, "WudiAds init context is null");
            return;
        }

        WudiAd.appKey = appKey;
        WudiAd.appSecret = appSecret;

        // The original context goes to the bootstrap, while the stored one is the application
        // context.
        SdkBootstrap.init(context, new SdkInitializedListener() {
            @Override
            public void onInitialized() {
                sdkInitialized.set(true);

                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
        // The in-progress flag is set only after the bootstrap call returns, so a synchronous
        // callback marks the SDK initialized before it is marked initializing, and the flag is
        // never cleared afterwards.
        sdkInitializing.set(true);
    }

    /**
     * Set the SDK to debug mode
     * 需要知道SDK中的更多信息，尤其是当需要反馈问题时。
     * 在这种情况下，我们可以启用日志记录，在控制台上看到更多，并打印堆栈跟踪。
     */
    public static void setDebug(boolean debug) {
        Log.setDebug(debug);
    }

    public static String getAppKey() {
        // Empty string instead of null, so callers need no null check before init.
        return appKey == null ? "" : appKey;
    }

    public static String getAppSecret() {
        return appSecret == null ? "" : appSecret;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getPackageName() {
        // Empty until init has stored a context.
        return sContext != null ? sContext.getPackageName() : "";
    }

    /**
     * Check whether the SDK is initialized or not.
     * @return if initialized return true. else return false.
     */
    public static boolean isSdkInitialized() {
        return sdkInitialized.get();
    }
}
