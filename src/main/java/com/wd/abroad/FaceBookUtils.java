/*
 * Wraps Facebook SDK setup and app-event logging. onCreate must run first, because it initialises
 * the SDK, activates app events, stores the activity and publishes this object as the static
 * instance. The event methods rely on that stored activity for a context.
 */
package com.wd.abroad;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.wd.base.BaseActivity;

import java.math.BigDecimal;
import java.util.Currency;

public class FaceBookUtils{

    /**
     * Null until onCreate runs, and a later onCreate call replaces it.
     */
    private static FaceBookUtils singleInstance = null;

    private BaseActivity mActivity = null;

    public static FaceBookUtils getInstance() {
        return singleInstance;
    }

    public void onCreate(BaseActivity activity) {
        singleInstance = this ;

        this.mActivity = activity;

        FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
        AppEventsLogger.activateApp(mActivity.getApplication());

        FacebookSdk.setIsDebugEnabled(mActivity.isDebugLog());
        FacebookSdk.addLoggingBehavior(LoggingBehavior.REQUESTS);
    }


    public void postLogEvent(String eventName){

        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.getApplicationContext());
        logger.logEvent(eventName, null);
        // Flushes right away, so the event is sent without waiting for the logger's batching.
        logger.flush();
    }

    public void purchaseTrackEvent(int fee,float point){

        AppEventsLogger logger = AppEventsLogger.newLogger(mActivity.getApplicationContext());

        BigDecimal price = null;
        try {
            // The float's shortest decimal text, so 0.99f is logged as 0.99.
            price = new BigDecimal(Float.toString(point));
        }catch (Exception e){
            // For example, point = NaN gives the text "NaN", which BigDecimal rejects, so the
            // purchase is logged as 0.
            e.printStackTrace();
            price = new BigDecimal(0);
        }

        // The currency is fixed, so point is always reported as a USD amount.
        Currency currency = Currency.getInstance("USD");

        logger.logPurchase(price, currency, null);
    }

}
