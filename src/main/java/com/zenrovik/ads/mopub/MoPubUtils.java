/*
 * Pulls MoPub impression data, the JSON kept in an ad response's mImpressionData.mJson, out of the
 * SDK by reading private fields through reflection. Rewarded ads are found by ad unit ID through
 * the rewarded video manager singleton. Interstitials are found either from a MoPubInterstitial
 * object or by ad unit ID among the controllers recorded in sController. That last lookup only
 * sees controllers built after injectMoPubControllerFactory has replaced the SDK factory instance
 * with one that records each controller it creates. The public getters return null rather than
 * throwing when a class, field or object along the path is missing.
 */
package com.zenrovik.ads.mopub;

import android.content.Context;

import com.mopub.mobileads.AdViewController;
import com.mopub.mobileads.MoPubAd;
import com.mopub.mobileads.MoPubView;
import com.mopub.mobileads.factories.AdViewControllerFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MoPubUtils {
    /**
     * Weak references to each controller the injected factory created, in creation order. Nothing
     * here removes entries, and entries whose controller was collected are skipped when scanning.
     */
    private static final List<WeakReference<Object>> sController = new ArrayList<>();
    private MoPubUtils() {}

    /**
     * Walks sInstance, then rewardedAdsLoaders, then mAdUnitToAdLoader looked up by unit ID, then
     * mLastDeliveredResponse, then mImpressionData, then mJson.
     */
    public static JSONObject getRewardedVideoImpressionDataObject(String moPubUnitId) {
        // A null or empty unit ID returns null without using reflection.
        if (moPubUnitId == null || moPubUnitId.length() <= 0) {
            return null;
        }
        try {
            Class<?> moPubRewardedVideoManager = MoPubUtils.getMoPubRewardedVideoManager();
            Field mFieldInstance = MoPubUtils.getDeclaredField(moPubRewardedVideoManager, "sInstance");
            mFieldInstance.setAccessible(true);
            // sInstance is static, so get takes null as the receiver. If the manager has no
            // instance yet, this is null and the next get throws, which ends in null.
            Object object = mFieldInstance.get(null);

            Field mFieldRewardedAdsLoaders = MoPubUtils.getDeclaredField(moPubRewardedVideoManager, "rewardedAdsLoaders");
            mFieldRewardedAdsLoaders.setAccessible(true);
            Object mListRewardedAdsLoaders = mFieldRewardedAdsLoaders.get(object);
            Field mFieldAdUnitToAdLoader = MoPubUtils.getDeclaredField(mListRewardedAdsLoaders.getClass(), "mAdUnitToAdLoader");
            mFieldAdUnitToAdLoader.setAccessible(true);
            Map map = (Map)mFieldAdUnitToAdLoader.get(mListRewardedAdsLoaders);
            // A unit with no loader yet gives null here, and the next getClass throws. The catch
            // below turns that, or a field that getDeclaredField could not find, into a null
            // result.
            Object ldr = map.get(moPubUnitId);

            Field mFieldLastDeliveredResponse = MoPubUtils.getDeclaredField(ldr.getClass(), "mLastDeliveredResponse");
            mFieldLastDeliveredResponse.setAccessible(true);
            Object mLastDeliveredResponse = mFieldLastDeliveredResponse.get(ldr);
            Field mFieldImpressionData = MoPubUtils.getDeclaredField(mLastDeliveredResponse.getClass(), "mImpressionData");
            mFieldImpressionData.setAccessible(true);
            Object impressionData = mFieldImpressionData.get(mLastDeliveredResponse);
            Field mFieldJson = MoPubUtils.getDeclaredField(impressionData.getClass(), "mJson");
            mFieldJson.setAccessible(true);
            return (JSONObject) mFieldJson.get(impressionData);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * String form of the rewarded JSON, or null when none is found.
     */
    public static String getRewardedVideoImpressionData(String moPubUnitId) {
        try {
            JSONObject obj = getRewardedVideoImpressionDataObject(moPubUnitId);
            if (obj != null) {
                return obj.toString();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Returns null for null, and for any object that is neither a MoPubInterstitial nor a subclass
     * of it.
     */
    public static JSONObject getInterstitialImpressionDataObjectByObject(Object object) {
        if (object == null) {
            return null;
        }
        try {
            Class<?> moPubInterstitial = MoPubUtils.getMoPubInterstitial();
            if (moPubInterstitial.isAssignableFrom(object.getClass())) {
                Field mFieldInterstitialView = MoPubUtils.getDeclaredField(moPubInterstitial, "mInterstitialView");
                Object mObjectAdViewController = null;
                // Handles two field layouts. The controller sits either inside an
                // mInterstitialView field or directly in mAdViewController on the interstitial,
                // and the absence of mInterstitialView picks the second.
                if (mFieldInterstitialView == null) {
                    Field mAdViewController = MoPubUtils.getDeclaredField(moPubInterstitial, "mAdViewController");
                    mAdViewController.setAccessible(true);
                    mObjectAdViewController = mAdViewController.get(object);
                } else {
                    mFieldInterstitialView.setAccessible(true);
                    Object mInterstitialView = mFieldInterstitialView.get(object);
                    Field mAdViewController = MoPubUtils.getDeclaredField(mInterstitialView.getClass(), "mAdViewController");
                    mAdViewController.setAccessible(true);
                    mObjectAdViewController = mAdViewController.get(mInterstitialView);
                }

                // From the controller on, the path matches the rewarded one: mAdResponse, then
                // mImpressionData, then mJson.
                Field mAdResponse = MoPubUtils.getDeclaredField(mObjectAdViewController.getClass(), "mAdResponse");
                mAdResponse.setAccessible(true);
                Object mObjectAdResponse = mAdResponse.get(mObjectAdViewController);
                Field mImpressionData = MoPubUtils.getDeclaredField(mObjectAdResponse.getClass(), "mImpressionData");
                mImpressionData.setAccessible(true);
                Object mObjectImpressionData = mImpressionData.get(mObjectAdResponse);
                Field mJson = MoPubUtils.getDeclaredField(mObjectImpressionData.getClass(), "mJson");
                mJson.setAccessible(true);
                return (JSONObject) mJson.get(mObjectImpressionData);
            }
            return null;
        } catch (Throwable thr) {
            return null;
        }
    }

    public static String getInterstitialImpressionDataByObject(Object object) {
        try {
            JSONObject obj = getInterstitialImpressionDataObjectByObject(object);
            if (obj != null) {
                return obj.toString();
            }
        } catch (Throwable ignore) {
        }
        return null;
    }

    /**
     * Swaps the static instance of the SDK AdViewControllerFactory for a subclass that builds
     * controllers the same way and records a weak reference to each. Returns true once the swap is
     * done, and false if the class or field is missing. It must run before the ads whose data is
     * later read by unit ID create their controllers.
     */
    public static boolean injectMoPubControllerFactory() {
        boolean ret = false;
        try {
            Class<?> factory = MoPubUtils.getAdViewControllerFactory();
            if (factory != null) {
                Field instance = MoPubUtils.getDeclaredField(factory, "instance");
                instance.setAccessible(true);
                // The create hook's second parameter is MoPubAd when that type exists and
                // MoPubView otherwise, so the override is chosen to match the loaded SDK.
                if (hasMoPubAdClass()) {
                    instance.set(null, new AdViewControllerFactory() {
                        @Override
                        protected AdViewController internalCreate(Context context, MoPubAd creativeAd) {
                            // getAdViewController can return null, and a reference to null is
                            // still recorded in that case.
                            AdViewController controller = getAdViewController(context, creativeAd);
                            sController.add(new WeakReference<>(controller));
                            return controller;
                        }
                    });
                } else {
                    instance.set(null, new AdViewControllerFactory() {
                        protected AdViewController internalCreate(Context context, MoPubView moPubView) {
                            AdViewController controller = getAdViewController(context, moPubView);
                            sController.add(new WeakReference<>(controller));
                            return controller;
                        }
                    });
                }
                ret = true;
            }
        } catch (Throwable ignored) {
        }
        return ret;
    }

    /**
     * Scans recorded controllers for the first whose mAdUnitId string equals the given ID, and
     * returns its impression JSON as text. Returns null if the ID is null or no controller
     * matches.
     */
    public static String getInterstitialImpressionDataByMoPubUnitId(String moPubAdUnitId) {
        try {
            if (moPubAdUnitId != null) {
                for (int i = 0; i < sController.size(); ++i) {
                    WeakReference<Object> controller = sController.get(i);
                    if (controller != null) {
                        Object object = controller.get();
                        if (object != null) {
                            // Each entry has its own try, so a controller with missing fields or
                            // no response yet does not stop the scan of later entries.
                            try {
                                Field mField = MoPubUtils.getDeclaredField(object.getClass(), "mAdUnitId");
                                mField.setAccessible(true);
                                Object tag = mField.get(object);
                                if (moPubAdUnitId.equals(tag.toString())) {
                                    Field mAdResponse = MoPubUtils.getDeclaredField(object.getClass(), "mAdResponse");
                                    mAdResponse.setAccessible(true);
                                    Object mObjectAdResponse = mAdResponse.get(object);
                                    Field mImpressionData = MoPubUtils.getDeclaredField(mObjectAdResponse.getClass(), "mImpressionData");
                                    mImpressionData.setAccessible(true);
                                    Object mObjectImpressionData = mImpressionData.get(mObjectAdResponse);
                                    Field mJson = MoPubUtils.getDeclaredField(mObjectImpressionData.getClass(), "mJson");
                                    mJson.setAccessible(true);
                                    return mJson.get(mObjectImpressionData).toString();
                                }
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    /**
     * getDeclaredField only looks at one class, so this climbs the superclass chain until the name
     * is found, stopping before Object. It returns null for a null class or when no class declares
     * the name. For example, a field declared on a parent class is found on the second pass.
     */
    private static Field getDeclaredField(Class<?> clz, String name) {
        if (clz == null) {
            return null;
        }
        Field field = null;
        do {
            try {
                field = clz.getDeclaredField(name);
            } catch (Throwable ignored) {
            }
            if (field != null) {
                break;
            }
            clz = clz.getSuperclass();
        } while (clz != Object.class && clz != null);
        return field;
    }

    private static Class<?> getMoPubRewardedVideoManager() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.MoPubRewardedVideoManager");
    }

    private static Class<?> getMoPubInterstitial() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.MoPubInterstitial");
    }

    private static Class<?> getAdViewControllerFactory() throws ClassNotFoundException {
        return Class.forName("com.mopub.mobileads.factories.AdViewControllerFactory");
    }

    private static boolean hasMoPubAdClass() {
        try {
            Class.forName("com.mopub.mobileads.MoPubAd");
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a controller reflectively through the first public constructor that takes exactly two
     * parameters accepting the context and the given object. This fits either the MoPubAd or the
     * MoPubView signature. Returns null if no constructor fits or construction throws.
     */
    private static AdViewController getAdViewController(Context context, Object object) {
        try {
            Class<?> clz = Class.forName("com.mopub.mobileads.AdViewController");
            Constructor<?>[] constructors = clz.getConstructors();
            int i = 0;
            while (i < constructors.length) {
                Class<?>[] params = constructors[i].getParameterTypes();
                if (params != null && params.length == 2 && params[0].isInstance(context) && params[1].isInstance(object)) {
                    return (AdViewController) constructors[i].newInstance(context, object);
                }
                ++i;
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
