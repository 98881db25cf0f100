/*
 * Decides, for each payment, whether the purchase is handled inside the game or by a separate
 * wallet app, and drives that app's download, install and launch. tapfunsInitGoogleBill asks a
 * server and sets the shared bResult flag. tapfunsGooogleBill reads that flag later, so until an
 * init answer arrives every payment goes to nativePurch. When the wallet is chosen, downloadApk
 * compares the installed wallet's version with the server's. The method then either starts the
 * wallet's billing activity with the order in its extras, or downloads the APK and opens the
 * system installer, reporting progress through the GooglePurchPlugCallBack it was given.
 */
package sdk.tfun.com.shwebview.wallet;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.renrivel.installapk.util.APKinfoUtil;
import com.renrivel.installapk.util.JsonUtil;
import com.renrivel.installapk.util.SHLog;
import com.tapfuns.utils.task.RequestCallBack;
import com.tapfuns.utils.task.RequestFileCallBack;
import com.tapfuns.utils.task.TapfunsCommandExecute;
import com.tapfuns.utils.tool.Utils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.wallet.callback.GooglePurchPlugCallBack;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;

public class TapfunsPlatform {
    /**
     * Created lazily by getIntance without locking; all callers share this one instance and
     * therefore the bResult and isdownload flags.
     */
    public static TapfunsPlatform platform = null;
    public static int isStartWallet = 0;

    private GooglePurchPlugCallBack googlePurchPlugCallBack;

    public GooglePurchPlugCallBack getGooglePurchPlugCallBack() {
        return googlePurchPlugCallBack;
    }

    public void setGooglePurchPlugCallBack(GooglePurchPlugCallBack googlePurchPlugCallBack) {
        this.googlePurchPlugCallBack = googlePurchPlugCallBack;
    }

    /**
     * bResult true sends payments to the wallet app and false sends them to nativePurch; only the
     * init response writes it. isdownload becomes true after the first completed APK download and
     * then suppresses later downloading() notices; it is never reset.
     */
    public boolean isdownload = false, bResult = false;

    public static TapfunsPlatform getIntance() {

        if (null == platform) {
            platform = new TapfunsPlatform();
        }
        return platform;
    }

    private TapfunsPlatform() {
    }

    @SuppressLint("NewApi")
    public void tapfunsGooogleBill(final Context context, final GooglePurchPlugCallBack googlePurchPlugCallBack,
                                   boolean idYaTai, double price, String productId,String orderNo,
                                   String sdkOrderNo) {
        // Kept so the current order's callback can be read through getGooglePurchPlugCallBack;
        // each call overwrites the previous one.
        this.googlePurchPlugCallBack=googlePurchPlugCallBack;
        if (!bResult) {
            googlePurchPlugCallBack.nativePurch();
        } else {

            // downloadApk returns false only when the wallet is installed at a version no older
            // than the server's, so this branch launches the wallet directly.
            if (!downloadApk(context,JsonUtil.getIntance().googleBean.getWallet_package_name())) {

                Bundle bundle = new Bundle();

                bundle.putDouble("price",price);
                bundle.putString("productId",productId);
                bundle.putString("orderNo",orderNo);
                bundle.putString("sdkOrderNo",sdkOrderNo);
                // These extras carry the order to the wallet; price arrives already divided by 100
                // by the caller.
                bundle.putBoolean("idYaTai",idYaTai);

                Intent mIntent = new Intent();
                mIntent.putExtras(bundle);
                ComponentName comp = new ComponentName(JsonUtil.getIntance().googleBean.getWallet_package_name(),"com.renrivel.funs.googlebilling");
                mIntent.setComponent(comp);
                // NEW_TASK is required because context may be any Context, and starting an
                // activity from a non-Activity context without it throws.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.setAction(Intent.ACTION_VIEW);
                Log.i("TAG", "price:"+price+"\n" +
                        "productId:"+productId+"\n" +
                        "orderNo:"+orderNo+"\n" +
                        "sdkOrderNo:"+sdkOrderNo+"\n" +
                        "idYaTai:"+idYaTai+"\n");
                context.startActivity(mIntent);
                SHLog.i("price:"+price+"\n" +
                        "productId:"+productId+"\n" +
                        "orderNo:"+orderNo+"\n" +
                        "sdkOrderNo:"+sdkOrderNo+"\n" +
                        "idYaTai:"+idYaTai+"\n");
            } else {

                // Only the first download announces itself; the download below still runs on every
                // call that reaches this branch.
                if (!isdownload) {
                    googlePurchPlugCallBack.downloading();
                    Log.i("TAG", "开始下载");
                }
                APKinfoUtil.getIntance().delete(context.getPackageName());

                Log.i("TAG", "下载链接 ： " + JsonUtil.getIntance().googleBean.getDownloadurl());

                // Fetches the wallet APK from googleBean's link; the install prompt is raised from
                // the callback once the file is ready.
                TapfunsCommandExecute.getInstance().executeDownload(context,
                        JsonUtil.getIntance().googleBean.getDownloadurl(), context.getPackageName(),
                        new RequestFileCallBack() {

                            @Override
                            public void getRequestResult(File f) {
                                isdownload = true;
                                Log.i("TAG", "下载完成!， 文件 : " + f.getAbsolutePath() + ", 文件名 : " + f.getName());

                                googlePurchPlugCallBack.installing();

                                // 安装apk
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                Uri uri = null;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", f);

                                    Log.d("H5LOG", "Path是 :  " + uri.getPath());

                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//对目标应用临时授权该Uri所代表的文件
                                } else {
                                    uri = Uri.fromFile(f);
                                }

                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setDataAndType(uri, "application/vnd.android.package-archive");

                                // Nothing here resumes the purchase after installation; a later
                                // payment call finds the wallet installed and launches it.
                                context.startActivity(intent);

                            }
                        });
            }

        }
    }

    /**
     * Asks google_wallet.php, for the saved user, whether to pay in the game or in the wallet app.
     */
    public void tapfunsInitGoogleBill(Context context, final String username, GoogleWalletInitCallBack callBack) {
        // Uses fixed channel and game codes and the built-in endpoint, and takes the logging
        // switch from Constants.IS_DEBUG.
        tapfunsInitGoogleBill(context, username, Constants.IS_DEBUG, "C0000005", "P0000057",
                "https://sdk.gamecenter.example/api/google_wallet.php?", callBack);
    }

    /**
     * @param context            接口上下文环境
     * @param isdebug            是否输出日志
     * @param channel_id        渠道号
     * @param call_id            公司ID(游戏ID)
     * @param url                Google Play获取信息链接地址
     * @param callBack           initSuccess after a good answer, else initFail with the reason
     */
    public void tapfunsInitGoogleBill(Context context, final String username, boolean isdebug, String channel_id, String call_id, String url,
                                      final GoogleWalletInitCallBack callBack) {
        // SHLog.isDebug is global, so this changes logging for every SHLog call, not only this
        // request.
        SHLog.isDebug = isdebug;
        this.channelId = channel_id;
        this.gameid = call_id;
        String packageName = context.getPackageName();

        // 构建请求参数
        String sign = Utils.getMD5(("tapfuns" + gameid + packageName));

        StringBuffer sb = new StringBuffer();
        // url must end with "?" or "&", because the first parameter is appended with no separator.
        sb.append(url);
        sb.append("game_code=" + gameid);
        sb.append("&package_name=" + packageName);
        sb.append("&sign=" + sign);
        SHLog.e("google_wallet.php request:" + sb.toString());

        TapfunsCommandExecute.getInstance().executeGet(context, sb.toString(), new RequestCallBack() {

            @Override
            public void getRequestResult(String str) {
                SHLog.e("google_wallet.php response:" + str);
                // The raw response is handed to JsonUtil before ret is checked, so this happens
                // even for an error answer.
                JsonUtil.getIntance().getJsonBean(str);
                JSONObject json;
                try {
                    json = new JSONObject(str);
                    // Only ret "0" counts as success; anything else reports msg through initFail
                    // and leaves bResult as it was.
                    if (json.getString("ret").equals("0")) {
                        JSONObject msg = json.getJSONObject("msg");
                        // switch "1" keeps payments in the game; any other value sends them to the
                        // wallet.
                        if (msg.getString("switch").equals("1")) {
                            SHLog.i("不切换 wallet");
                            bResult = false;
                        } else {
                            SHLog.i("切换 wallet");
                            bResult = true;
                        }

                        // isContains: an empty list or an empty user name matches no one
                        if (isContains(msg.getString("uname"), username)) {
                            bResult = true;
                        }
                        callBack.initSuccess();
                    } else {
                        callBack.initFail(json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.initFail(e.getMessage());
                }

            }
        });
    }

    /**
     * Returns true when the wallet must be fetched: either it is not installed, or its installed
     * versionCode is lower than googleBean's. For example, installed 3 against server 5 gives
     * true, while installed 5 or 6 against 5 gives false.
     */
    public boolean downloadApk(Context context,String currentPackageName) {
        boolean result = true;

        SHLog.i("\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71ba\u7364\u752f\ue1bd\u5af9\u7441\ufffd..........currentPackageName:" + currentPackageName);

        if (APKinfoUtil.getIntance().isPkgInstalled(context, currentPackageName)) {

            SHLog.i("\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71ba\u7364\u752f\ue1bd\u5af9\u7441\ufffd..........currentPackageName:" + currentPackageName);

            long currentPackageVersion = APKinfoUtil.getIntance().getAPPVersionCodeFromAPP(context, currentPackageName);
            long apiPackageVersion = JsonUtil.getIntance().googleBean.getVersionCode();

            SHLog.i("\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71ba\u7364\u752f\ue1bd\u5af9\u7441\ufffd..........currentPackageName:" + currentPackageVersion + "  " + apiPackageVersion);

            if (currentPackageVersion < apiPackageVersion) {
                SHLog.i("\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u95bf\u71ba\u7364\u752f\ue1bd\u5af9\u7441\ufffd,\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u947a\u30e6\u6e70\u95bf\u71bc\u53fa\u951d\u5fd4\u5af9\u95bf\u71b8\u67bb\u93b7\u75af\ue6e6\u95bf\u71b8\u67bb\u93b7\u75af\ue5ca..........");
            } else {
                result = false;
            }

        } else {
            result = true;
        }
        return result;
    }

    private String channelId;
    /**
     * Set by tapfunsInitGoogleBill; gameid is the game code sent in the request and used in its
     * sign.
     */
    private String gameid;

    public boolean getGameFlag() {
        return isGameFlag;
    }

    public boolean isGameFlag = false;

    /**
     * 验证字符串longStr包含另一个字符串targetStr
     *
     * @param longStr
     * @param targetStr
     * @return 结果
     */
    private boolean isContains(String longStr, String targetStr) {
        boolean result = false;

        if (longStr == null || "".equals(longStr.trim()) || targetStr == null || "".equals(targetStr.trim())) {
            return false;
        }

        String[] longStrArray = longStr.split("\\|");
        if (longStrArray != null && longStrArray.length > 0) {
            List<String> longStrList = Arrays.asList(longStrArray);
            if (longStrList != null && longStrList.contains(targetStr)) {
                result = true;
            }
        }

        return result;
    }
}
