/*
 * Stand-in for Google Play in-app billing, an outside billing service: only the members the
 * project calls. The outcome of a billing call.
 */
package com.android.vending.billing;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        // The message is kept as given; the real IabResult appends the response description to it.
        this.message = message;
    }

    public boolean isSuccess() {
        return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public String getMessage() {
        return message;
    }
}
