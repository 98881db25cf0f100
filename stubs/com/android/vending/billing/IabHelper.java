/*
 * Stand-in for Google Play in-app billing, an outside billing service: only the members the
 * project calls. A purchase starts the Play purchase activity for
 * a result, and the result comes back through handleActivityResult. It answers unpaid: a purchase
 * is paid only after a test's own call to setPurchasePaid(true).
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final String ACTION_PURCHASE = "com.android.vending.billing.standin.PURCHASE";

    private static final String TAG = "IabHelper";
    private static boolean sPurchasePaid;

    private boolean setupDone;
    private int requestCode;
    private String sku;
    private String payload;
    private OnIabPurchaseFinishedListener purchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context) {
    }

    /** For tests only: whether the purchases that follow are paid. */
    public static void setPurchasePaid(boolean paid) {
        sPurchasePaid = paid;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Setup succeeds at once, on the calling thread; the real IabHelper binds to the Play
        // billing service and can report a failure.
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload) {
        // Without setup the listener hears an error here, where the real helper throws
        // IllegalStateException.
        if (!setupDone) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Billing not set up"), null);
            return;
        }
        Log.i(TAG, "purchase " + sku + " payload " + payload);
        this.sku = sku;
        this.payload = payload;
        this.requestCode = requestCode;
        purchaseListener = listener;
        activity.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        if (resultCode != Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled"), null);
        } else if (!sPurchasePaid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Payment not completed"), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
                    new Purchase("GPA." + System.nanoTime(), sku, payload));
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        Log.i(TAG, "consume " + purchase.getSku());
        // Consumption always succeeds, on the calling thread, where the real helper consumes in
        // the background and can fail.
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume"));
    }

    public void dispose() {
        setupDone = false;
        purchaseListener = null;
        Log.i(TAG, "dispose");
    }
}
