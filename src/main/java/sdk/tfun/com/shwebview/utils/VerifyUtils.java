/*
 * Keeps unconfirmed orders in preferences and asks the server whether each one has been paid. The
 * three-argument constructor records an order with its amount, and verifyDelay later checks every
 * pending order. A paid answer sends the purchase event and drops the order, so each order is
 * reported only once. The orders are kept as one JSON object, mapping order number to amount,
 * under PENDING_ORDERS.
 */
package sdk.tfun.com.shwebview.utils;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks pending orders with check_order.php. An order stays pending until the server reports it
 * paid; then it is uploaded as a purchase and forgotten.
 */
public class VerifyUtils {

    private static final String PENDING_ORDERS = "pendingOrders";

    private String checkOrderUrl = "https://sdk.loginhub.example/api/check_order.php";

    private Activity mActivity;

    /** Checks the orders still pending. */
    public VerifyUtils(Activity activity) {
        mActivity = activity;
    }

    /** Keeps the order as pending; amount is in cents. */
    public VerifyUtils(Activity activity, String orderNo, String amount) {
        this(activity);
        // Read, add, write back: an entry with the same order number is overwritten, not
        // duplicated.
        JSONObject pending = getPendingOrders();
        try {
            pending.put(orderNo, amount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PreferencesUtils.putString(mActivity, PENDING_ORDERS, pending.toString());
    }

    public void verifyDelay(long delayMillis) {
        // Runs on the main thread after the delay and sends one check per pending order, each
        // answering on its own.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                JSONObject pending = getPendingOrders();
                Iterator<String> orders = pending.keys();
                while (orders.hasNext()) {
                    String orderNo = orders.next();
                    verify(orderNo, pending.optString(orderNo));
                }
            }
        }, delayMillis);
    }

    private void verify(final String orderNo, final String amount) {
        String url = checkOrderUrl + "?order_num=" + orderNo + "&game_code=P0000057"
                + "&sign=" + CommonUtils.getMD5(orderNo + "P0000057");
        LogUtils.logW("验证订单 : " + url, VerifyUtils.class);

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject jsonObject, JSONArray jsonArray) {
                LogUtils.logW("验证订单的结果 : " + jsonObject, VerifyUtils.class);
                JSONObject msg = ParseJsonUtils.getMessage(code, jsonObject);
                // Read afresh here, rather than reusing verifyDelay's copy, so removals made by
                // other answers are kept.
                JSONObject pending = getPendingOrders();
                // another check's answer may have uploaded this order already
                if (msg != null && msg.optString("status").equals("1") && pending.has(orderNo)) {
                    // Reached only when ret is 0, status is "1" and the order is still pending;
                    // any other answer or a failed request leaves the order for a later check.
                    UploadUtils.uploadPurchase(mActivity, orderNo, amount);
                    pending.remove(orderNo);
                    PreferencesUtils.putString(mActivity, PENDING_ORDERS, pending.toString());
                }
            }

            @Override
            public void onFailed(int code, String error) {
                LogUtils.logW("验证订单失败 : " + error, VerifyUtils.class);
            }
        });
    }

    private JSONObject getPendingOrders() {
        try {
            // If nothing has been stored yet, or the stored text cannot be parsed, this returns an
            // empty object.
            return new JSONObject(PreferencesUtils.getString(mActivity, PENDING_ORDERS));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
