/*
 * Receives a payment request from the web page through a JavaScript bridge, parses the order and
 * hands it to TapfunsPlatform, which picks either the in-game path or the wallet app. The in-game
 * path builds a GPPayService and keeps it in a field, so activity results and destroy reach it
 * only after such a payment has started. A success code from the purchase flow is reported through
 * CallbackUtil's Google pay callback. Every parsed order also schedules a VerifyUtils check 30
 * seconds later.
 */
package sdk.tfun.com.shwebview;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;

import sdk.tfun.com.shwebview.service.GPPayService;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;
import sdk.tfun.com.shwebview.wallet.callback.GooglePurchPlugCallBack;

public class GPPayInterface {
    /**
     * One instance is shared across calls, and getInstance replaces mActivity each time so the
     * bridge works against the most recent Activity.
     */
    private static GPPayInterface sGPPayInterface;
    private Activity mActivity;
    private GPPayService mGPPayService;

    private GPPayInterface(Activity activity) {
        mActivity = activity;
    }

    public static GPPayInterface getInstance(Activity activity) {
        // Locking on the class stops two threads from each creating their own instance.
        synchronized (GPPayInterface.class) {
            if (sGPPayInterface == null) {
                sGPPayInterface = new GPPayInterface(activity);
            }
            sGPPayInterface.mActivity = activity;
            return sGPPayInterface;
        }
    }


    /**
     * payinfo must be a JSON object holding order_num, game_no, amount and product_id.
     */
    @JavascriptInterface
    public void IniPayDialog(String payinfo) {
        LogUtils.logI("前端调用客户端进行谷歌支付 : " + payinfo, GPPayInterface.class);

        ToastUtils.showToast(mActivity, "前端调用客户端进行谷歌支付 : " + payinfo);
        //支付数据
        parsePayInfo(payinfo);
    }

    private void parsePayInfo(String payinfo) {
        JSONObject json = null;

        try {
            // A missing key throws JSONException, which is only printed, so neither the payment
            // nor the verification starts.
            json = new JSONObject(payinfo);
            String mOrderNo = json.getString("order_num");
            String mGameNo = json.getString("game_no");
            String mAmount = json.getString("amount");
            String product_id = json.getString("product_id");

            //进行谷歌下单
            goToPay(mAmount, mGameNo, mOrderNo, product_id);

            // 发送延迟30秒验证
            new VerifyUtils(mActivity, mOrderNo, mAmount).verifyDelay(30000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void goToPay(String amount, String orderNo, String sdkOrderNo, String product_id) {

        // amount is parsed for the last argument before the platform runs, so a non-integer string
        // throws NumberFormatException out of parsePayInfo, which catches only JSONException; the
        // verification after this call is then skipped.
        TapfunsPlatform.getIntance().tapfunsGooogleBill(mActivity, new GooglePurchPlugCallBack() {

            @Override
            public void finishedPurch(int result) {
                LogUtils.logE("储值完毕", GPPayInterface.class);
                // Only 0 counts as success; any other result is logged and dropped.
                if (result == 0) {
                    // 0:支付成功
                    CallbackUtil.getGooglePayCallback().onPaySuccess();
                }


            }

            @Override
            public void nativePurch() {
                LogUtils.logE("使用游戏包内储值", GPPayInterface.class);

                // amount is in hundredths, so "499" becomes 4.99, which is sent as the string
                // "4.99".
                float cpPrice = Integer.parseInt(amount) / 100.0f;

                HashMap<String,Object> map = new HashMap<>();
                map.put("price",""+cpPrice);
                map.put("productId",product_id);
                map.put("orderNo",orderNo);
                map.put("sdkOrderNo",sdkOrderNo);

                // Each in-game payment creates a new service and replaces the field, so only the
                // latest one receives onActivityResult and onDestroy.
                mGPPayService = new GPPayService(mActivity);
                mGPPayService.pay(map);
            }

            @Override
            public void downloading() {
                LogUtils.logE("正在下载储值插件", GPPayInterface.class);
            }

            @Override
            public void installing() {
                LogUtils.logE("请确认安装储值插件", GPPayInterface.class);
            }
        }, true, Integer.parseInt(amount)/100.0f, product_id, orderNo, sdkOrderNo);
    }

    /**
     * Does nothing until an in-game payment has created mGPPayService.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mGPPayService != null) {
            LogUtils.logI("onActivityResult,GPPayInterface的onActivityResult", GPPayInterface.class);
            mGPPayService.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 销毁
     */
    public void onDestroy() {
        if (mGPPayService != null) {
            mGPPayService.onDestroy();
        }
    }
}
