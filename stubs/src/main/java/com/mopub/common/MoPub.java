// Stand-in for the MoPub SDK's com.mopub.common.MoPub: init answers onInitializationFinished on the
// main looper; the lifecycle calls have nothing to do.
package com.mopub.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPub {
    public static void initializeSdk(Context context, SdkConfiguration configuration, final SdkInitializationListener listener) {
        System.out.println("MoPub.initializeSdk");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    /**
     * These do nothing here; the real calls pass the activity lifecycle on to the SDK.
     */
    public static void onCreate(Activity activity) {}

    public static void onStart(Activity activity) {}

    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}

    public static void onStop(Activity activity) {}

    public static void onDestroy(Activity activity) {}
}
