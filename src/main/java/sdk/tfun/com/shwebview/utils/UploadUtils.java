/*
 * Sends tracking events to AppsFlyer and to the Facebook event logger: plain named events,
 * registrations and purchases. initFacebookLogger must run first, because every method writes
 * through the shared sLogger.
 */
package sdk.tfun.com.shwebview.utils;

import android.app.Activity;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 打点上传: events to AppsFlyer and to Facebook.
 */
public class UploadUtils {

    private static AppEventsLogger sLogger;

    public static void initFacebookLogger(Activity activity) {
        sLogger = AppEventsLogger.newLogger(activity);
    }

    /** The event under its own name to AppsFlyer and Facebook, then the second event name to both. */
    public static void uploadAfAndFacebook(Activity activity, String afEvent, String fbEvent, String secondEvent) {
        // Each AppsFlyer event here goes out with an empty value map.
        AppsFlyerLib.getInstance().logEvent(activity, afEvent, new HashMap<String, Object>());
        AppsFlyerLib.getInstance().logEvent(activity, secondEvent, new HashMap<String, Object>());
        sLogger.logEvent(fbEvent);
        sLogger.logEvent(secondEvent);
    }

    /** The registration with the uid under key and the way of registering. */
    public static void uploadRegister(Activity activity, String key, String uid, String afEvent, String method) {
        // The same uid is sent under the caller's key to both services, and the method goes under
        // each service's own parameter name.
        Map<String, Object> values = new HashMap<>();
        values.put(key, uid);
        values.put("af_registration_method", method);
        AppsFlyerLib.getInstance().logEvent(activity, afEvent, values);

        Bundle parameters = new Bundle();
        parameters.putString(key, uid);
        parameters.putString("fb_registration_method", method);
        sLogger.logEvent("fb_mobile_complete_registration", parameters);
    }

    /** A paid order; amount is in cents. */
    public static void uploadPurchase(Activity activity, String orderNo, String amount) {
        // Converts whole cents to currency units: "1999" gives 19.99. A non-integer amount such as
        // "19.99" throws NumberFormatException before anything is sent.
        double revenue = Integer.parseInt(amount) / 100.0;
        Map<String, Object> values = new HashMap<>();
        values.put("af_order_id", orderNo);
        values.put("af_revenue", revenue);
        AppsFlyerLib.getInstance().logEvent(activity, "af_purchase", values);

        Bundle parameters = new Bundle();
        parameters.putString("fb_order_id", orderNo);
        // _valueToSum is the parameter in which the Facebook logger carries the amount.
        parameters.putDouble("_valueToSum", revenue);
        sLogger.logEvent("fb_mobile_purchase", parameters);
    }
}
