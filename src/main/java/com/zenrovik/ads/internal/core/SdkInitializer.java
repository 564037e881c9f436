/*
 * Initialization entry point taking a context and a completion listener.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.attribution.SdkInitializedListener;

public interface SdkInitializer {
    void init(Context context, SdkInitializedListener listener);
}
