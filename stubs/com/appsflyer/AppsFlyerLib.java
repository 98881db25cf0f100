/*
 * Stand-in for the AppsFlyer SDK, an outside ad-attribution service: only the members the project
 * calls. It logs what it would send.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static AppsFlyerLib sInstance;

    public static synchronized AppsFlyerLib getInstance() {
        if (sInstance == null) {
            sInstance = new AppsFlyerLib();
        }
        return sInstance;
    }

    public void setCustomerUserId(String id) {
        Log.i(TAG, "customerUserId " + id);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // Only logs; the real SDK sends the event to AppsFlyer.
        Log.i(TAG, eventName + " " + eventValues);
    }
}
