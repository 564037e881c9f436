// Stand-in for the Facebook SDK's com.facebook.AccessToken: the token of the test account
// (LoginManager.setTestAccount) together with that account's profile.
package com.facebook;

import org.json.JSONObject;

public class AccessToken {
    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public String getToken() {
        return token;
    }

    JSONObject profile() {
        return profile;
    }
}
