/*
 * Hosts a UnityPlayer as the whole content view of a title-less activity and relays lifecycle,
 * memory, configuration, focus and input events to it. If another Unity activity is still alive at
 * create, this one finishes without making a player. mUnityPlayer then stays null, and every later
 * forward checks for that, using the plain Activity behavior where there is one.
 */
package com.wd.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.unity3d.player.UnityPlayer;

public class WDUnityPlayerActivity extends Activity
{
    /**
     * Created in onCreate and released in onDestroy; BaseActivity reads it to tell whether setup
     * went ahead.
     */
    protected UnityPlayer mUnityPlayer;

    // Setup activity layout
    @Override protected void onCreate (Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this comes before
        // setContentView below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); // Hide the title bar
        super.onCreate(savedInstanceState);

        // Another Unity activity is still alive: close this one
        if (null != UnityPlayer.currentActivity && (!UnityPlayer.currentActivity.isFinishing()) && (!UnityPlayer.currentActivity.isDestroyed())){
            finish();
            return;
        }

        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    @Override protected void onNewIntent(Intent intent) {
        // Storing the new intent makes later getIntent calls return it instead of the launch
        // intent.
        this.setIntent(intent);
    }

    @Override protected void onDestroy ()
    {
        if (null != mUnityPlayer) {
            mUnityPlayer.destroy();
        }
        super.onDestroy();
    }

    // Pause Unity
    @Override protected void onPause()
    {
        super.onPause();
        if (null != mUnityPlayer) {
            mUnityPlayer.pause();
        }
    }

    // Resume Unity
    @Override protected void onResume()
    {
        super.onResume();
        if (null != mUnityPlayer) {
            mUnityPlayer.resume();
        }
    }

    
    @Override protected void onStart() {
        super.onStart();
        if (null != mUnityPlayer) {
            mUnityPlayer.start();
        }
    }

    @Override protected void onStop() {
        super.onStop();
        if (null != mUnityPlayer) {
            mUnityPlayer.stop();
        }
    }

    // Low Memory Unity
    @Override public void onLowMemory()
    {
        super.onLowMemory();
        if (null != mUnityPlayer) {
            mUnityPlayer.lowMemory();
        }
    }

    // Trim Memory Unity
    @Override public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        // Only the critical running level triggers lowMemory; milder trim levels are ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL)
        {
            if (null != mUnityPlayer) {
                mUnityPlayer.lowMemory();
            }
        }
    }

    // This ensures the layout will be correct.
    @Override public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        if (null != mUnityPlayer) {
            mUnityPlayer.configurationChanged(newConfig);
        }
    }

    // Notify Unity of the focus change.
    @Override public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        if (null != mUnityPlayer) {
            mUnityPlayer.windowFocusChanged(hasFocus);
        }
    }

    // Force injection of multiple key events by overriding dispatchKeyEvent().
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only ACTION_MULTIPLE events are injected here; all others take normal dispatch, which
        // can reach the onKeyDown and onKeyUp overrides below.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (null != mUnityPlayer) {
                return mUnityPlayer.injectEvent(event);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override public boolean onKeyUp(int keyCode, KeyEvent event)     {
        // With a player present, Unity's result is returned and super is never called, so the
        // Activity's default key handling is skipped.
        if (null != mUnityPlayer) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event)   {
        if (null != mUnityPlayer) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onTouchEvent(MotionEvent event)          {
        if (null != mUnityPlayer) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.onTouchEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event)  {
        if (null != mUnityPlayer) {
            return mUnityPlayer.injectEvent(event);
        }
        return super.onGenericMotionEvent(event);
    }
}
