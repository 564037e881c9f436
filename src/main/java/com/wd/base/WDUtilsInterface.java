package com.wd.base;

import android.app.Activity;
import android.os.Message;

/**
 * What the host activity offers WDUtils: its activity, the way back to the game, and hooks that
 * see messages before WDUtils does.
 */
public interface WDUtilsInterface {
    boolean isDebugLog();

    /**
     * The activity WDUtils works with; the host decides which one it returns.
     */
    Activity getActivity();

    void unityCallback(int who, String what, int state);

    boolean onBeforeHandleMessage(Message msg);

    String onBeforeHandleRetStringMessage(int what, String param);
}
