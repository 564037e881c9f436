// Stand-in for the Unity engine's player view (com.unity3d.player.UnityPlayer): no game runs here;
// messages meant for the game are printed and kept in sentMessages for tests.
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;
    /** Each entry is {gameObject, methodName, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }

    /**
     * These calls do nothing here; in Unity they drive the engine's lifecycle.
     */
    public void destroy() {}

    public void pause() {}

    public void resume() {}

    public void start() {}

    public void stop() {}

    public void lowMemory() {}

    public void configurationChanged(Configuration newConfig) {}

    public void windowFocusChanged(boolean hasFocus) {}

    /** The game takes every input event it is given. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
