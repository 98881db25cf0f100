/*
 * Stand-in for Google Play in-app billing, an outside billing service: only the members the
 * project calls. A paid purchase with the order it carries.
 */
package com.android.vending.billing;

public class Purchase {

    private final String orderId;
    private final String sku;
    private final String developerPayload;

    /**
     * Built from the three fields directly; the real Purchase parses the JSON and signature that
     * Play returns.
     */
    Purchase(String orderId, String sku, String developerPayload) {
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
