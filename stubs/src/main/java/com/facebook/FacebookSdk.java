// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps each call in `calls` and prints it.
package com.facebook;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FacebookSdk {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    private static void keep(String call) {
        calls.add(call);
        System.out.println("FacebookSdk." + call);
    }

    public static void sdkInitialize(Context context) {
        keep("sdkInitialize");
    }

    public static void setIsDebugEnabled(boolean enabled) {
        keep("setIsDebugEnabled(" + enabled + ")");
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        keep("addLoggingBehavior(" + behavior + ")");
    }
}
