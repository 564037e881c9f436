// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: prints each call.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    private static void print(String call) {
        System.out.println("FacebookSdk." + call);
    }

    public static void sdkInitialize(Context context) {
        // Only prints. The SDK's sdkInitialize sets up its state.
        print("sdkInitialize");
    }

    public static void setIsDebugEnabled(boolean enabled) {
        print("setIsDebugEnabled(" + enabled + ")");
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        print("addLoggingBehavior(" + behavior + ")");
    }
}
