/*
 * Stand-in for the Google advertising id (Play services), an outside ad service: only the members
 * the project calls. It answers the id that the system property "standin.advertising_id" gives,
 * and with none reports Play services missing.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class AdvertisingIdClient {

    public static final String PROPERTY = "standin.advertising_id";

    public static Info getAdvertisingIdInfo(Context context) throws GooglePlayServicesNotAvailableException {
        // There is no main-thread check here; the real call throws IllegalStateException when made
        // on the main thread.
        String id = System.getProperty(PROPERTY);
        if (id == null || id.isEmpty()) {
            throw new GooglePlayServicesNotAvailableException(1);
        }
        return new Info(id);
    }

    public static class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
