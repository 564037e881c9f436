/*
 * Hosts the Unity game activity and wires in third-party SDKs. initSdk starts the MoPub, Wudi ad,
 * Firebase and Facebook helpers, then registers the Facebook login callback. Commands arrive as
 * Messages in onBeforeHandleMessage, which can load a Wudi rewarded video, start a Facebook login,
 * or set up IronSource and MoPub. A login result comes back through onActivityResult into the
 * shared fbCallbackManager, and its callback fetches the user profile from the Graph API. Login
 * outcomes are reported to the Unity object "Facebook" as OnLoginSuccess, OnLoginCancel or
 * OnLoginError.
 */
package com.midatix.plinko.coin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.IronSourceAdapterConfiguration;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;
import com.wd.abroad.FaceBookUtils;
import com.wd.abroad.FireBaseUtils;
import com.wd.abroad.WDAdsUtils;
import com.wd.abroad.WDMopubUtils;
import com.wd.abroad.WDUtilsAbroad;
import com.wd.base.BaseActivity;
import com.zenrovik.ads.WudiRewardedVideos;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity<WDUtilsAbroad> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {                        //save method----------
        // Called before super.onCreate, so it runs ahead of anything the base class's onCreate
        // does.
        SavesRestoringPortable.DoSmth(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected WDUtilsAbroad getWDUtilsInstance() {
        return new WDUtilsAbroad();
    }


	@Override
    protected void initSdk(WDUtilsAbroad utils) {

        new WDMopubUtils().onCreate(this);

        new WDAdsUtils().onCreate(this, "YOUR_WUDI_APP_ID", "YOUR_WUDI_APP_KEY");

        new FireBaseUtils().onCreate(this);
        // The Facebook SDK is initialised here, before initFbCallbackManager registers with
        // LoginManager on the next line.
        new FaceBookUtils().onCreate(this);
        initFbCallbackManager();

    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        // Returns true only for the Wudi load and Facebook login codes; every other code returns
        // false, including the IronSource one after its setup.
        if (msg.what == ACTION_VOID_CALLBACK_LOAD_WUDI_ADS) {
            WudiRewardedVideos.loadRewardedVideo();
            return true;
        } else if (msg.what == ACTION_VOID_FB_LOGIN) {
            facebookLogin();
            return true;
        }else if (msg.what == ACTION_IRONSOURCE){

            // IronSource is started in demand-only mode for rewarded video and interstitial units
            // before MoPub is given it as a mediated network.
            IronSource.initISDemandOnly(this, "YOUR_IRONSOURCE_APP_KEY", IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.INTERSTITIAL);
            final String ADAPTER_CONFIGURATION_APPKEY = "applicationKey";
            Map<String, String> ironSourceParams = new HashMap<>();
            ironSourceParams.put(ADAPTER_CONFIGURATION_APPKEY, "YOUR_IRONSOURCE_APP_KEY");
            // The MoPub ad unit id is read from the message's "param" extra, and the IronSource
            // adapter receives the app key under "applicationKey".
            final SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(msg.getData().getString("param"))
                    .withMediatedNetworkConfiguration(IronSourceAdapterConfiguration.class.getName(), ironSourceParams)
                    .build();
            // The shared WDMopubUtils instance is passed as the listener that MoPub notifies when
            // initialization finishes.
            MoPub.initializeSdk(this, sdkConfiguration, WDMopubUtils.getInstance());
            return false;
        }

        return false;
    }

    @Override
    public String onBeforeHandleRetStringMessage(final int cmdid, String param) {
        // No string-returning command is handled here, so every cmdid gives null.
        return null;
    }


    // region facebook login

    private static final int ACTION_VOID_CALLBACK_LOAD_WUDI_ADS = 1001;
    /**
     * These codes, together with 1001 above, are the msg.what values matched in
     * onBeforeHandleMessage.
     */
    private static final int ACTION_VOID_FB_LOGIN = 1002;
    private static final int ACTION_IRONSOURCE = 1003;
    private static String LOG_TAG_FACEBOOK = "Facebook";
    /**
     * Stays null until initFbCallbackManager runs from initSdk; onActivityResult uses it without a
     * check, so initSdk must run before any activity result arrives.
     */
    private CallbackManager fbCallbackManager;

    private void fbLog(String log) {
        Log.d(LOG_TAG_FACEBOOK, log);
    }

    private void facebookLogin() {
        fbLog("facebookLogin()");
        // Asks for public_profile and email; the outcome returns through onActivityResult to the
        // callback registered in initFbCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void initFbCallbackManager() {
        fbCallbackManager = CallbackManager.Factory.create();
        // Success goes on to the Graph profile request, while cancel and error are sent to Unity
        // at once, the error carrying the SDK's message text.
        LoginManager.getInstance().registerCallback(fbCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                fbLog("onSuccess");
                fetchFacebookUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                fbLog("onCancel");
                UnityPlayer.UnitySendMessage("Facebook", "OnLoginCancel", "");
            }

            @Override
            public void onError(FacebookException e) {
                fbLog("onError:" + e.getMessage());
                UnityPlayer.UnitySendMessage("Facebook", "OnLoginError", e.getMessage());
            }

        });
    }

    private void fetchFacebookUserInfo(final AccessToken accessToken) {
        System.out.println("fetchFacebookUserInfo");
        // The /me request runs asynchronously, and its callback sends at most one Unity message.
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        try {
                            // A Graph API error is forwarded as OnLoginError; a response without
                            // an error is acted on only for HTTP 200, so any other status sends
                            // nothing.
                            if (response.getError() != null) {
                                String msg = response.getError().getErrorMessage();
                                fbLog("onError:" + msg);
                                UnityPlayer.UnitySendMessage("Facebook", "OnLoginError", response.getError().getErrorMessage());
                            } else if (response.getConnection().getResponseCode() == 200) {
                                // A destroyed activity or a missing JSON body also ends the login
                                // without any Unity message.
                                if (MainActivity.this.isDestroyed()) return;
                                if (object == null) return;
                                // Adds the access token string to the profile JSON so that Unity
                                // receives both in one OnLoginSuccess payload.
                                object.put("token", accessToken.getToken());
                                fbLog("User Info:" + object.toString());
                                UnityPlayer.UnitySendMessage("Facebook", "OnLoginSuccess", object.toString());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception thrown above, such as a JSONException from put, is
                            // turned into OnLoginError with the exception's text.
                            UnityPlayer.UnitySendMessage("Facebook", "OnLoginError", e.toString());
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // These are the profile fields requested from /me, and they shape the JSON that is later
        // sent to Unity.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook gets the result first so that its login callback runs, and then the base class
        // sees the same result.
        fbCallbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // endregion
}
