/*
 * A generic base activity that pairs the Unity host activity with a WDUtils subclass from
 * getWDUtilsInstance, starts it with this activity as its callback, and hands it to initSdk.
 * Lifecycle calls are forwarded to that instance. The instance stays null when the superclass
 * closed the activity at create, so every hook checks it first.
 */
package com.wd.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

public abstract class BaseActivity<T extends WDUtils> extends WDUnityPlayerActivity implements WDUtilsInterface {
    private T wdutils = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == mUnityPlayer) {
            // 已有 Unity 活动在运行，本活动已结束，不再初始化
            return;
        }
        // start(this) runs before initSdk, so subclasses receive an instance that has already been
        // started.
        wdutils = getWDUtilsInstance();
        wdutils.start(this);
        initSdk(wdutils);
    }

    protected abstract void initSdk(T wdutils);

    @Override
    protected void onStart() {
        super.onStart();
        if (null != wdutils) {
            wdutils.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // The helper resumes before Unity does, and it pauses, stops and is destroyed before super
        // does the same to Unity.
        if (null != wdutils) {
            wdutils.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (null != wdutils) {
            wdutils.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (null != wdutils) {
            wdutils.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (null != wdutils) {
            wdutils.onDestory();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean isDebugLog() {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void unityCallback(int who, String what, int state) {
        // Results go back to Unity through WDLibraryAndroidUnity.android_callback.
        WDLibraryAndroidUnity.android_callback(who, what, state);
    }

    @Override
    public boolean onBeforeHandleMessage(Message msg) {
        return false;
    }

    @Override
    public String onBeforeHandleRetStringMessage(int what, String param) {
        return null;
    }

    protected abstract T getWDUtilsInstance();

}
