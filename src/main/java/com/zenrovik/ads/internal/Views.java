/*
 * Small static view helpers for the ad code: a toast that may be requested from any thread, and
 * detaching a view from its parent.
 */
package com.zenrovik.ads.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.zenrovik.ads.WudiAd;

public final class Views {

    private Views() {
    }

    /**
     * Shows a short toast with WudiAd's context on the main thread; nothing before init.
     */
    public static void toast(final String message) {
        final Context context = WudiAd.getContext();
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needed before adding a view elsewhere, since addView throws when the child already has a
     * parent; null views and non-ViewGroup parents are left alone.
     */
    public static void removeFromParent(View view) {
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
        }
    }
}
