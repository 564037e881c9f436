/*
 * Logs Firebase Analytics events through the activity stored by onCreate, which also publishes
 * this object as the static instance. Both event methods read that stored activity, so onCreate
 * must run before them.
 */
package com.wd.abroad;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wd.base.BaseActivity;

public class FireBaseUtils {

    private static FireBaseUtils singleInstance = null;

    private BaseActivity mActivity = null;

    public static FireBaseUtils getInstance() {
        return singleInstance;
    }

    public void onCreate(BaseActivity activity) {
        singleInstance = this;

        this.mActivity = activity;
    }

    public void postLogEvent(String eventName) {

        // Fetches the FirebaseAnalytics instance from the application context on every call.
        FirebaseAnalytics mFireBaseAnalytis = FirebaseAnalytics.getInstance(mActivity.getApplicationContext());

        mFireBaseAnalytis.logEvent(eventName, null);
    }

    public void purchaseTrackEvent(int fee, float point) {

        FirebaseAnalytics mFireBaseAnalytis = FirebaseAnalytics.getInstance(mActivity.getApplicationContext());

        Bundle bundle = new Bundle();
        // The purchase is reported as ECOMMERCE_PURCHASE, with currency USD and point as the float
        // value.
        bundle.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
        bundle.putFloat(FirebaseAnalytics.Param.VALUE, point);
        mFireBaseAnalytis.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
    }

}
