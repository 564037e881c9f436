// Stand-in for the Facebook SDK's com.facebook.login.LoginManager: a login answers the registered
// callback on the main looper -- onCancel, unless a test has called setTestAccount(token, profile),
// then onSuccess with that account's token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile String sTestToken;
    private static volatile JSONObject sTestProfile;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Only tests call this; it stands for a user who signs in with this account. */
    public static void setTestAccount(String token, JSONObject profile) {
        sTestToken = token;
        sTestProfile = profile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the real SDK routes the login result through it.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        System.out.println("LoginManager.logInWithReadPermissions(" + permissions + ")");
        final FacebookCallback<LoginResult> cb = callback;
        final String token = sTestToken;
        final JSONObject profile = sTestProfile;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (cb == null) {
                    return;
                }
                if (token == null) {
                    cb.onCancel();
                } else {
                    cb.onSuccess(new LoginResult(new AccessToken(token, profile)));
                }
            }
        });
    }
}
