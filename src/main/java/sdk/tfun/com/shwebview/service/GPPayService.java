/*
 * Runs one Google Play in-app purchase through IabHelper and consumes it straight away. pay sets
 * up the helper, then launches the purchase flow with the order numbers as its payload. The
 * activity must pass its results to handleActivityResult so that the helper can finish the flow.
 * Success, and every failure along the way, goes to the game's pay callback held in CallbackUtil.
 */
package sdk.tfun.com.shwebview.service;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

import java.util.HashMap;

import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.LogUtils;

/**
 * 游戏包内的谷歌支付: a Google Play purchase of the product, carrying the order. The result comes back
 * through the activity's onActivityResult and handleActivityResult.
 */
public class GPPayService {

    /**
     * Request code for the purchase flow; the helper matches the returned activity result against
     * it.
     */
    private static final int RC_REQUEST = 10001;

    private Activity mActivity;
    private IabHelper mHelper;

    public GPPayService(Activity activity) {
        mActivity = activity;
        mHelper = new IabHelper(activity);
    }

    /**
     * @param map price, productId, orderNo, sdkOrderNo
     */
    public void pay(HashMap<String, Object> map) {
        final String productId = (String) map.get("productId");
        // Joins the game order and the SDK order with "|" so the purchase carries both; for
        // example, orders A1 and S9 give "A1|S9".
        final String payload = map.get("orderNo") + "|" + map.get("sdkOrderNo");
        LogUtils.logI("谷歌下单 : " + productId + ", price : " + map.get("price") + ", order : " + payload, GPPayService.class);

        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // A failed setup ends the attempt here, before any purchase screen is shown.
                if (!result.isSuccess()) {
                    CallbackUtil.getGooglePayCallback().onPayFail(result.getMessage());
                    return;
                }
                mHelper.launchPurchaseFlow(mActivity, productId, RC_REQUEST, mPurchaseFinishedListener, payload);
            }
        });
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            LogUtils.logI("谷歌支付结果 : " + result.getMessage(), GPPayService.class);
            if (result.isSuccess()) {
                // The game hears of success only after consuming, so the product can be bought
                // again.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } else {
                CallbackUtil.getGooglePayCallback().onPayFail(result.getMessage());
            }
        }
    };

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {
                CallbackUtil.getGooglePayCallback().onPaySuccess();
            } else {
                CallbackUtil.getGooglePayCallback().onPayFail(result.getMessage());
            }
        }
    };

    /**
     * Call this from the activity's onDestroy so the helper is released.
     */
    public void onDestroy() {
        mHelper.dispose();
    }
}
