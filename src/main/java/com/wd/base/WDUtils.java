/*
 * Bridges a host activity and a native or engine caller that talks in integer action codes plus
 * one string parameter. Void actions are wrapped in a Message and posted to a shared static
 * handler; handleMessage later runs them on the handler's looper thread. String actions are
 * answered at once by cpp_action_retstring. Results travel back through callbackPlatform to the
 * subclass or the interface's unityCallback. The static fields activityInterface, activityObj,
 * handler and the singleton are all set by start, so start must run before any static entry point
 * is used.
 */
package com.wd.base;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Abstract base: subclasses supply the six lifecycle hooks. They may also override
 * onHandleMessage, onHandleRetStringMessage and onHandleCallbackToPlatform to claim an action
 * before the default handling runs.
 */
public abstract class WDUtils implements Handler.Callback {
    static final String TAG = "WDUtils";

    /**
     * Negative values keep these lifecycle codes apart from the positive action codes below;
     * neither dispatcher in this class handles them.
     */
    public static final int _UNITY_ACTION_VOID_APP_ENTER_BACKGROUND = -1000;
    public static final int _UNITY_ACTION_VOID_APP_ENTER_FOREGROUND = -1001;

    /**
     * RETSTR codes are answered synchronously by cpp_action_retstring, and yes/no answers come
     * back as "Y" or "N". Codes with no case there (for example 9 and 14) return null unless the
     * interface or a subclass answers them.
     */
    public static final int ACTION_RETSTR_GET_PACKAGENAME = 1;
    public static final int ACTION_RETSTR_CHECK_NETWORK_AVAILABLE = 2;
    public static final int ACTION_RETSTR_IS_GAID_GOT = 6;
    public static final int ACTION_RETSTR_GET_GAID = 8;
    public static final int ACTION_RETSTR_GET_APPFLYER_ID = 9;
    public static final int ACTION_RETSTR_GET_UUID = 10;
    public static final int ACTION_RETSTR_GET_DEVICE_INFO = 11;
    public static final int ACTION_RETSTR_GET_VERSION_CODE = 12;
    public static final int ACTION_RETSTR_GET_VERSION_NAME = 13;
    public static final int ACTION_RETSTR_GET_APPFLYER_CONVER_DATA = 14;
    public static final int ACTION_RETSTR_HAS_NOTCH_IN_SCREEN = 15;
    public static final int ACTION_RETSTR_GET_TIME_ZONE = 16;
    public static final int ACTION_RETSTR_GET_LANGUAGE = 17;

    /**
     * VOID codes go through the handler. Only 3, 4, 5, 18 and 19 have default handling in
     * handleMessage; every other code needs onBeforeHandleMessage or onHandleMessage to act on it.
     */
    public static final int ACTION_VOID_CALLBACK_VIBRATE = 3;
    public static final int ACTION_VOID_CALLBACK_VIDEO_START = 100;
    public static final int ACTION_VOID_CALLBACK_VIDEO_REWARD = 101;
    public static final int ACTION_VOID_CALLBACK_VIDEO_CLOSE = 102;
    public static final int ACTION_VOID_CALLBACK_VIDEO_INTERSTITIAL_START = 113;
    public static final int ACTION_VOID_CALLBACK_VIDEO_INTERSTITIAL_CLOSE = 114;
    public static final int ACTION_VOID_CALLBACK_BANNER_DISPLAY = 119;

    public static final int ACTION_VOID_SENDMAIL = 4;
    public static final int ACTION_VOID_TRY_GET_GAID = 5;
    public static final int ACTION_VOID_GOTO_MARKET_DETAIL = 18;
    public static final int ACTION_VOID_SET_CLIP_TEXT = 19;

    public static final int ACTION_VOID_TRACK_REVENUE = 107;
    public static final int ACTION_VOID_TRACK_EVENT = 108;

    public static final int ACTION_VOID_PLAY_WUDI_ADS = 103;
    public static final int ACTION_VOID_PLAY_MOPUB_REWARD = 104;
    public static final int ACTION_VOID_WUDI_HAS_REWARDED = 105;
    public static final int ACTION_VOID_LEAST_ONE_HAS_REWARDED = 109;
    public static final int ACTION_VOID_PLAY_HIGHER_REWARDED = 110;

    public static final int ACTION_VOID_MOPUB_BANNER_INIT = 118;
    public static final int ACTION_VOID_SET_MOPUB_ADS_UNIT_ID = 115;
    public static final int ACTION_RETSTR_MOPUB_HAS_INTERSTITIAL = 112;
    public static final int ACTION_VOID_PLAY_MOPUB_INTERSTITIAL = 111;
    public static final int ACTION_VOID_MOPUB_REWARDED_LOAD_FAILED = 116;
    public static final int ACTION_VOID_MOPUB_REWARDED_PLAY_FAILED = 117;
    public static final int ACTION_VOID_INIT_MOPUB_SDK_A = 120;
    public static final int ACTION_VOID_INIT_MOPUB_SDK_B = 121;

    public static final int ACTION_VOID_MOPUB_HAS_REWARDED = 106;

    /**
     * Set by start. It is consulted first for every message and string request, and it receives
     * any callback the subclass does not claim.
     */
    public static WDUtilsInterface activityInterface;

    /**
     * Taken from inf.getActivity(). It serves as the Context for every system service, package
     * lookup and intent in this class.
     */
    public static Activity activityObj;

    /**
     * Tag of the latest cpp_actionvoid_callback call; -1 means none yet, and then the one-argument
     * call_cpp_back sends nothing. Each new action overwrites it, so overlapping actions end up
     * sharing the later tag.
     */
    private static int lastCallbackTag = -1;
    /**
     * Records the caller's tag, then posts the action as msg.what with param under the bundle key
     * "param". The work therefore runs later on the handler's looper thread, not the caller's. The
     * handler only exists once start has run.
     */
    public static void cpp_actionvoid_callback(final int action, final int callbackTag, final String param) {
        lastCallbackTag = callbackTag;
        Message msg = new Message();
        msg.what = action;
        Bundle bundle = new Bundle();
        bundle.putString("param", param);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The subclass hook gets first refusal; if it returns false, the interface's unityCallback
     * receives the tag, param and state unchanged.
     */
    public static void callbackPlatform(final int tag, final String param, final int state) {
        boolean handled = WDUtils.getInstance().onHandleCallbackToPlatform(tag, param, state);
        if (handled) {
            return;
        }

        activityInterface.unityCallback(tag, param, state);
    }

    /**
     * Replies to the most recent tag with state -1. For example, after cpp_actionvoid_callback(4,
     * 7, ...), call_cpp_back("ok") sends (7, "ok", -1).
     */
    public static void call_cpp_back(final String param) {
        if (lastCallbackTag >= 0) {
            callbackPlatform(lastCallbackTag, param, -1);
        }
    }

    public static void call_cpp_back(final int tag, final String param, final int extraInt) {
        callbackPlatform(tag, param, extraInt);
    }

    public static void call_cpp_back(final int tag, final String param) {
        callbackPlatform(tag, param, -1);
    }

    /**
     * Reuses whatever tag was last recorded, so any reply goes to that earlier caller's tag.
     */
    public static void cpp_actionvoid(final int action, final String param) {
        cpp_actionvoid_callback(action, lastCallbackTag, param);
    }

    /**
     * Runs on the calling thread and tries three layers in order: the interface's
     * onBeforeHandleRetStringMessage, the subclass hook, then the built-in switch. The first
     * non-null answer wins, so null means "not handled" and can never be returned as a real answer
     * by an earlier layer.
     */
    public static String cpp_action_retstring(final int action, final String param) {
        String returnMsg = activityInterface.onBeforeHandleRetStringMessage(action, param);
        if (returnMsg != null) {
            return returnMsg;
        }

        returnMsg = WDUtils.getInstance().onHandleRetStringMessage(action, param);
        if (returnMsg != null) {
            return returnMsg;
        }

        switch (action) {
            case WDUtils.ACTION_RETSTR_GET_PACKAGENAME:
                return activityObj.getPackageName();
            case WDUtils.ACTION_RETSTR_CHECK_NETWORK_AVAILABLE:
                return isInternetConnected() ? "Y" : "N";
            case WDUtils.ACTION_RETSTR_GET_GAID:
                return WDUtils.getInstance().getGAID();
            case WDUtils.ACTION_RETSTR_IS_GAID_GOT:
                return WDUtils.getInstance().isGAIDGot() ? "Y" : "N";
            case WDUtils.ACTION_RETSTR_GET_UUID:
                return WDUtils.getInstance().getUUID();
            case WDUtils.ACTION_RETSTR_GET_DEVICE_INFO:
                return WDUtils.getInstance().getDeviceInfo();
            case WDUtils.ACTION_RETSTR_GET_VERSION_CODE:
                return WDUtils.getInstance().getVersionCode();
            case WDUtils.ACTION_RETSTR_GET_VERSION_NAME:
                return WDUtils.getInstance().getVersionName();
            case WDUtils.ACTION_RETSTR_HAS_NOTCH_IN_SCREEN:
                return WDUtils.getInstance().hasNotchInScreen() ? "Y" : "N";
            case WDUtils.ACTION_RETSTR_GET_TIME_ZONE:
                return WDUtils.getInstance().getTimeZone();
            case WDUtils.ACTION_RETSTR_GET_LANGUAGE:
                return WDUtils.getInstance().getLanguage();
        }

        return null;
    }

    /**
     * Created only by the first start call. Later start calls keep it, so it keeps calling
     * handleMessage on the first instance.
     */
    protected static Handler handler ;
    /**
     * Runs on the handler's looper thread. The interface hook, then the subclass hook, may claim
     * the message; otherwise the "param" string drives one of five default actions. Returns true
     * for every message, whether matched or not.
     */
    @Override
    public boolean handleMessage(Message msg) {

        if (activityInterface.onBeforeHandleMessage(msg)) {
            return true;
        }

        boolean handled = false;

        handled = onHandleMessage(msg);
        if (handled) {
            return true;
        }

        Log.i("UnityHandleMessage", "-----tag is -----" + msg.what );
        String param = msg.getData().getString("param");
        switch (msg.what) {
            case ACTION_VOID_SENDMAIL:
                sendMail(param);
                break;
            case ACTION_VOID_CALLBACK_VIBRATE:{
                // param must be a decimal count of milliseconds: "200" vibrates for 200 ms, and
                // Long.parseLong throws on anything else.
                vibrator(Long.parseLong(param));
            }
            break;
            case ACTION_VOID_TRY_GET_GAID: {
                tryGetGAID();
            }
            break;
            case ACTION_VOID_GOTO_MARKET_DETAIL:
            {
                gotoMarketDetail(param);
            }
            break;
            case ACTION_VOID_SET_CLIP_TEXT:
            {
                setClipText(param);
            }
            break;

        }

        return true;
    }
    /**
     * Reads versionCode from the package's own PackageInfo and returns it as text, or "1" if the
     * package lookup fails.
     */
    private String getVersionCode() {
        PackageManager packageManager = activityObj.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(activityObj.getPackageName(), 0);
            return "" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "1";
        }
    }
    /**
     * Unlike getVersionCode, returns null when the lookup fails, and cpp_action_retstring passes
     * that null through.
     */
    public static String getVersionName() {
        PackageManager packageManager = activityObj.getPackageManager();
        try {
            PackageInfo info = packageManager.getPackageInfo(activityObj.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    /**
     * Delegates to DeviceUuidFactory with the application context and returns its UUID in string
     * form.
     */
    public String getUUID() {

        return DeviceUuidFactory.getInstance(activityObj.getApplicationContext()).getDeviceUuid().toString();
    }
    /**
     * For example, model "X1" on release "13" gives "X1(13)".
     */
    public String getDeviceInfo(){
        return Build.MODEL + "(" + Build.VERSION.RELEASE + ")";
    }
    /**
     * Stays false when there is no active network or when the service lookup throws; the exception
     * is swallowed.
     */
    public static boolean isInternetConnected() {
        boolean conneted = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) activityObj.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null)
                conneted = info.isConnected();
        } catch (Exception e) {

        }
        return conneted;
    }
    public void vibrator(long milleseconds) { //震动手机的函数
        try {
            Vibrator vibrator = (Vibrator) activityObj.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milleseconds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * address|subject|body
     */
    public void sendMail(String str) {
        String[] arrs = str.split("\\|");
        String mailaddr = arrs[0];
        mailaddr = !"".equals(mailaddr) ? mailaddr : null;
        String subject = null;
        if (arrs.length >= 2) {
            subject = arrs[1];
        }
        String body = null;
        if (arrs.length >= 3) {
            body = arrs[2];
        }

        sendMail(activityObj.getApplicationContext(), mailaddr, subject, body);

    }


    /**
     * Builds an ACTION_SEND with addr as the only recipient and adds subject and body only when
     * non-empty. It then opens a chooser limited to mail apps. FLAG_ACTIVITY_NEW_TASK is needed
     * because the caller passes the application context, not an activity. Failures are printed and
     * ignored.
     */
    static void sendMail(final Context context
            , final String addr
            , final String subject
            , final String body) {
        try {

//		send mail
            Intent email = new Intent(android.content.Intent.ACTION_SEND);

            email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{addr});


            // A wildcard MIME type on ACTION_SEND matches many apps; the chooser built next
            // narrows the offer.
            email.setType("*/*");


            if (!TextUtils.isEmpty(subject)) {
                email.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
            }


            if (!TextUtils.isEmpty(body)) {
                email.putExtra(android.content.Intent.EXTRA_TEXT, body);

            }

            Intent chooser = createEmailOnlyChooserIntent(context, email, addr, "Send Email");
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the package manager which activities handle a mailto: URI for addr, then clones source
     * once per match, pinned to that package. The first clone becomes the chooser's main target
     * and the rest go in EXTRA_INITIAL_INTENTS. For example, two mail apps give a chooser over app
     * A's intent plus one initial intent for app B. With no match, it falls back to a plain
     * chooser over source.
     */
    static Intent createEmailOnlyChooserIntent(final Context context
            , Intent source
            , String addr
            , String text) {
        Stack<Intent> intents = new Stack<Intent>();
        Intent i = new Intent(Intent.ACTION_SENDTO,
                Uri.parse("mailto:" + addr));
        List<ResolveInfo> activities = context.getPackageManager()
                .queryIntentActivities(i, 0);

        for (ResolveInfo ri : activities) {
            Intent target = new Intent(source);
            target.setPackage(ri.activityInfo.packageName);
            intents.add(target);
        }

        if (!intents.isEmpty()) {
            Intent chooserIntent = Intent.createChooser(intents.remove(0),
                    text);

            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intents.toArray(new Parcelable[intents.size()]));

            return chooserIntent;
        } else {
            return Intent.createChooser(source, text);
        }
    }

    /**
     * key should exist in AndroidManifest.xml
     */
    public static String getMetaData(final String key) {
        // A String value under key is returned as is; otherwise an int is turned into decimal
        // text, so 42 gives "42". Returns "" when the lookup fails, there is no meta-data, or the
        // key is absent. An int of -1 also gives "", because -1 doubles as the missing marker.
        ApplicationInfo appInfo = null;
        try {
            appInfo = activityObj.getPackageManager().getApplicationInfo(
                    activityObj.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }

        if (appInfo.metaData == null) {
            return "";
        }

        String val = appInfo.metaData.getString(key);
        if (val != null) {
            return val;
        }

        int id = appInfo.metaData.getInt(key, -1);
        if (id != -1) {
            return String.valueOf(id);
        }
        return "";
    }

    /**
     * Default claims nothing, so callbackPlatform forwards to the interface.
     */
    protected boolean onHandleCallbackToPlatform(int tag, String param, int state) {
        return false;
    }


    /**
     * Called from start and by action 5, and returns at once while the lookup runs on its own
     * thread. A caller can check isGAIDGot (action 6) to learn whether the attempt has ended
     * before reading getGAID (action 8).
     */
    public void tryGetGAID() {
        // fetch the advertising id off the main thread
        ExecutorService executor = Executors.newSingleThreadExecutor ();
        executor.execute(new Runnable(){
            @Override
            public void run() {
                try{
                    // Each call starts a new single-thread executor, shut down once this task ends.
                    // gaidGot is set even on failure, so "got" means the attempt finished, not that
                    // gaid is non-empty.
                    gaid = AdvertisingIdClient.getGoogleAdId(activityObj.getApplicationContext());
                    Log.e(TAG,"GAID:  " + gaid);
                }catch (Exception e1) {
                    e1.printStackTrace();
                }
                // gaid and gaidGot are volatile: written on the worker thread, read elsewhere.
                gaidGot = true;
            }
        });
        // shutdown lets the queued task finish and then releases the thread; it neither waits nor
        // cancels.
        executor.shutdown();

    }

    /**
     * The default subclass hooks return false or null so the built-in handling proceeds.
     */
    protected boolean onHandleMessage(Message msg) {
        return false;
    }
    protected String onHandleRetStringMessage(final int action, final String param) {
        return null;
    }

    /**
     * onActivityCreate runs from start; the other hooks run only through the matching onStart,
     * onPause, onResume, onStop and onDestory forwarders.
     */
    protected abstract void onActivityCreate();
    protected abstract void onActivityStart();
    protected abstract void onActivityStop();
    protected abstract void onActivityPause();
    protected abstract void onActivityResume();
    protected abstract void onActivityDestory();

    private static WDUtils singleInstance = null;
    /**
     * Null until start has run, and every static path that calls getInstance() relies on it.
     */
    public static WDUtils getInstance() {
        return singleInstance;
    }

    /**
     * The singleton and statics are set before the handler and onActivityCreate, so the subclass
     * hook and any early message can see them; the advertising id lookup starts last.
     * Handler(this) binds to the looper of the thread calling start, and that thread later runs
     * handleMessage.
     */
    public void start(WDUtilsInterface inf) {
        singleInstance = this;

        activityInterface = inf;
        activityObj = inf.getActivity();

        if (handler == null) {
            handler = new Handler(this);
        }

        onActivityCreate();

        tryGetGAID();
    }

    /**
     * Until the first attempt ends, isGAIDGot is false and getGAID returns the empty string.
     */
    volatile boolean gaidGot = false;
    volatile String gaid = "";

    /**
     * Forwarders for the host activity's lifecycle; each runs only its matching abstract hook.
     */
    public void onStart() {
        onActivityStart();
    }

    public void onPause() {
        onActivityPause();
    }

    public void onResume() {
        onActivityResume();
    }

    public void onStop() {
        onActivityStop();
    }

    public void onDestory() {
        onActivityDestory();
    }

    /**
     * On API 28 and above, the answer comes from the window's display cutout, which needs the
     * decor view attached to a window. Below that, the manufacturer string, matched
     * case-insensitively, selects one of four vendor probes. An empty or unmatched manufacturer
     * gives false.
     */
    public boolean hasNotchInScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activityObj.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                return true;

            }
            return false;
        }

        String MANUFACTURER = Build.MANUFACTURER;
        if (MANUFACTURER == null || MANUFACTURER.isEmpty()) {
            return false;
        }

        if (MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return hasNotchHw(activityObj);
        } else if (MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return hasNotchXiaoMi(activityObj);
        } else if (MANUFACTURER.equalsIgnoreCase("oppo")) {
            return hasNotchOPPO(activityObj);
        } else if (MANUFACTURER.equalsIgnoreCase("vivo")) {
            return hasNotchVIVO(activityObj);
        }
        return false;

    }

    /**
     * Loads a vendor class by reflection and passes a feature id to its static isFeatureSupport.
     * Any reflective failure, such as the class being absent on the device, leaves false.
     */
    private static boolean hasNotchVIVO(Activity act) {
        boolean isCutout = false;
        try {
            Class FtFeature = Class.forName("android.util.FtFeature");
            Method isFeatureSupportMethod = FtFeature.getMethod("isFeatureSupport", new Class[]{Integer.TYPE});
            isCutout = (Boolean) isFeatureSupportMethod.invoke(FtFeature, 32);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isCutout;

    }

    /**
     * Relies on the package manager's system feature list, so no reflection is needed.
     */
    private static boolean hasNotchOPPO(Activity act) {
        return act.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class with default 0.
     * Only a value of 1 counts as a notch; any failure leaves false.
     */
    private static boolean hasNotchXiaoMi(Activity act) {
        boolean isCutout = false;
        try {
            Class SystemProperties = Class.forName("android.os.SystemProperties");
            /*
            Method.invoke　第一个参数：当Method是静态方法的时候　类名　当　Method不是静态方法的时候 Object　
            getInt　方法声明：public int getInt (String key,int def)
             */
            Method GetInt = SystemProperties.getMethod("getInt", new Class[]{String.class, Integer.TYPE});
            isCutout = (Integer) GetInt.invoke(SystemProperties, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCutout;
    }

    /**
     * Loads a vendor utility class through the activity's class loader and calls its static
     * no-argument method. Exceptions are swallowed without logging and leave false.
     */
    private static boolean hasNotchHw(Activity act) {
        boolean ret = false;
        try {
            ClassLoader cl = act.getClassLoader();
            Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            ret = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return ret;
    }

    public String getGAID() {
        return gaid;
    }

    public boolean isGAIDGot() {
        return gaidGot;
    }

    /**
     * Returns the default zone's ID, for example "Europe/Berlin".
     */
    public String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }
    /**
     * Locale.toString joins language and country, e.g. "en_US", or gives just "en" when no country
     * is set.
     */
    public String getLanguage() {
        Locale locale  = Locale.getDefault();
        return locale.toString();
    }

    /**
     * Tries the market: scheme first; if no app resolves it, it falls back to the store's web
     * details page. Each intent is checked with resolveActivity because startActivity throws when
     * nothing can handle it. If neither resolves, nothing happens.
     */
    public void gotoMarketDetail(String pkgname) {
        try {
            Intent goToMarket = new Intent(Intent.ACTION_VIEW);
            goToMarket.setData(Uri.parse("market://details?id=" + pkgname));
            if (goToMarket.resolveActivity(activityObj.getPackageManager()) != null) {
                activityObj.startActivity(goToMarket);
            } else {

                goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgname));
                if (goToMarket.resolveActivity(activityObj.getPackageManager()) != null) {
                    activityObj.startActivity(goToMarket);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through action 19 on the handler thread; it replaces the primary clip with plain
     * text labelled "Text".
     */
    public void setClipText(String text) {
        ClipboardManager cm = (ClipboardManager) activityObj.getSystemService(Context.CLIPBOARD_SERVICE);
//将文本内容放到系统剪贴板里。
        cm.setPrimaryClip(ClipData.newPlainText("Text", text));
    }

}
