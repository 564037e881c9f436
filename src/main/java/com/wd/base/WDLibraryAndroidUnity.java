package com.wd.base;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands callbacks to the game: one UnitySendMessage each, with who, what and state in one JSON
 * object, so a what holding JSON or separators arrives whole.
 */
public class WDLibraryAndroidUnity {
    public static final String GAME_OBJECT = "WDLibrary";
    public static final String METHOD = "android_callback";

    public static void android_callback(int who, String what, int state) {
        JSONObject message = new JSONObject();
        try {
            message.put("who", who);
            // A null what removes the key, so the game then receives only who and state.
            message.put("what", what);
            message.put("state", state);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // GAME_OBJECT and METHOD must match a GameObject and a method name in the Unity scene, or
        // the message is not delivered.
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
    }
}
