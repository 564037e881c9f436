// Stand-in for the Facebook SDK's com.facebook.GraphRequest: the "me" request answers, on the main
// looper, with a copy of the profile of the token's test account (null when it has none).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // No Graph call is made, so no error response can come back. The SDK sends the request and
        // may answer with an error.
        System.out.println("GraphRequest me " + parameters);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject object = null;
                try {
                    if (accessToken != null && accessToken.profile() != null) {
                        object = new JSONObject(accessToken.profile().toString());
                    }
                } catch (JSONException ignored) {
                }
                if (callback != null) {
                    callback.onCompleted(object, new GraphResponse());
                }
            }
        });
    }
}
