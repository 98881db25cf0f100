/*
 * Hosts a Crosswalk web game inside the caller's activity and bridges it to native login, Google
 * billing, Facebook sharing and event upload. initWebView sets up the full-screen layout,
 * configures the XWalkView and registers the JavaScript objects. It then starts an asynchronous
 * chain: advertising id lookup, an HTTP client with device headers, Google billing init, and, only
 * if billing succeeds, the game URL fetch, Facebook share setup and the login and pay callbacks.
 * Native results reach the page through javascript:TFsdk.isMicroApp... calls that carry a quoted
 * JSON string. The host activity must forward its lifecycle and activity-result calls to the sdkOn
 * methods.
 */
package sdk.tfun.com.shwebview;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkSettings;
import org.xwalk.core.XWalkView;

import sdk.tfun.com.shwebview.login.LoginCallback;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.GooglePayCallback;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;
import sdk.tfun.com.shwebview.utils.UploadUtils;
import sdk.tfun.com.shwebview.utils.VerifyUtils;
import sdk.tfun.com.shwebview.view.ExitGameDialog;
import sdk.tfun.com.shwebview.view.FBPageActivity;
import sdk.tfun.com.shwebview.view.LoginActivity;
import sdk.tfun.com.shwebview.view.SHProgress;
import sdk.tfun.com.shwebview.view.SHXWalkView;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;
import sdk.tfun.com.shwebview.wallet.callback.GoogleWalletInitCallBack;

public class SHSDK {

    private static SHSDK sSHSDK;
    /**
     * Static and overwritten by every getInstance call, so each method and callback uses whichever
     * activity was passed in last.
     */
    private static Activity sActivity;
    /**
     * Looked up in initViewsAndDatas, so any method that touches it needs initWebView to have run
     * first; the login, pay and share callbacks use it to push results into the page.
     */
    private SHXWalkView mXWalkView;
    private RelativeLayout mLoadingBg;
    private SHProgress mPageLoadingProgressBar;
    /**
     * Set only by parseJson, after the server returns a non-empty game_url.
     */
    private String gameUrl;
    /**
     * Kept in a field so the click listeners, which are built before build() returns, can dismiss
     * this same dialog.
     */
    private ExitGameDialog dialog;
    private ShareDialog shareDialog;
    /**
     * Created in initFbShare, which runs only after billing init succeeds, so it stays null until
     * then; sdkOnActivityResult checks for that.
     */
    private CallbackManager callbackManager;

    /**
     * One instance for the process. It works in the last caller's activity, so an activity that is
     * started again gets the views and the bridges.
     */
    public static SHSDK getInstance(Activity activity) {

        synchronized (SHSDK.class) {
            if (sSHSDK == null) {
                sSHSDK = new SHSDK();
            }
            sActivity = activity;
        }

        return sSHSDK;
    }

    /**
     * Call this from the activity before any content is set: Android rejects requestWindowFeature
     * once content exists, and each later step reads views from the layout set here.
     */
    public void initWebView() {
        //隐藏标题栏
        sActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        sActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //设置布局
        sActivity.setContentView(R.layout.activity_main);

        // Must come before the other init steps, because they use the mXWalkView and mLoadingBg
        // found here.
        initViewsAndDatas();

        initPermission();

        initLoadingBg();

        initLoadingProgressBar();

        initSettingWebView();

        initJavaScriptInterface();

        // Runs last because it starts the asynchronous chain that ends with the game being loaded
        // into the view configured above.
        initDeviceInfo();
    }

    /**
     * Starts billing setup with the stored username. The game URL is requested only in
     * initSuccess, so if billing setup fails, nothing is ever loaded into the view and the user
     * sees only a toast.
     */
    private void initGoogleWallet() {

        String username = PreferencesUtils.getString(sActivity, "username");
        TapfunsPlatform.getIntance().tapfunsInitGoogleBill(sActivity, username, new GoogleWalletInitCallBack() {
            @Override
            public void initSuccess() {
                // getGameUrl only enqueues a request, so share setup and callback registration run
                // right after it on this same thread.
                getGameUrl();

                initFbShare();

                initListener();
            }

            @Override
            public void initFail(String error) {
                ToastUtils.showRToast(sActivity, error);
            }
        });
    }

    /**
     * Each share outcome is reported to the page through TFsdk.isMicroAppShare with a code: "0"
     * for success, "1001" for error and "1002" for cancel.
     */
    private void initFbShare() {
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(sActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                        try {
                            ToastUtils.showToast(sActivity, "fb分享成功 : " + result.getPostId());
                            LogUtils.logI("fb分享成功 : " + result.toString(), SHSDK.class);

                            // fbshare.share saved these options just before it opened the dialog;
                            // they are sent back to the page as data.options.
                            String options = PreferencesUtils.getString(sActivity, Constants.FB_SHARE_OPTIONS);

                            JSONObject json = new JSONObject();
                            JSONObject data = new JSONObject();
                            JSONObject optionsJson = new JSONObject(options);

                            data.put("response", result.getPostId());
                            data.put("options", optionsJson);
                            data.put("msg", "Posting completed");

                            json.put("code", "0");
                            json.put("data", data);

                            ToastUtils.showToast(sActivity, "fb分享成功,传给后台数据 : " + json.toString());
                            LogUtils.logI("fb分享成功,传给后台数据 : " + json.toString(), SHSDK.class);

                            // JSONObject.quote turns the JSON text into a quoted, escaped
                            // JavaScript string literal, so the page gets a string it must parse,
                            // not an object. For example, {"code":"0"} becomes "{\"code\":\"0\"}".
                            mXWalkView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);

                        } catch (JSONException e) {
                            // If the stored options are not valid JSON, control ends here and the
                            // page is never told that the share succeeded.
                            ToastUtils.showToast(sActivity, "fb分享成功出现异常 : " + result.getPostId());
                            LogUtils.logI("fb分享成功出现异常 : " + result.getPostId(), SHSDK.class);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(sActivity, "fb取消分享");
                        LogUtils.logI("fb取消分享 ", SHSDK.class);
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject error = new JSONObject();
                            error.put("msg", "oncancle");
                            error.put("req", "onShare");

                            json.put("code", "1002");
                            json.put("error", error);
                            mXWalkView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(FacebookException error) {
                        ToastUtils.showToast(sActivity, "fb分享错误 : " + error.toString());
                        LogUtils.logI("fb分享错误 : " + error.toString(), SHSDK.class);
                        try {
                            JSONObject json = new JSONObject();
                            JSONObject error_out = new JSONObject();
                            error_out.put("msg", error.toString());
                            error_out.put("req", "onShare");

                            json.put("code", "1001");
                            json.put("error", error_out);
                            mXWalkView.loadUrl("javascript:TFsdk.isMicroAppShare(" + JSONObject.quote(json.toString()) + ")", null);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Both branches continue the same chain. On failure, an empty string stands in for the
     * advertising id in the global constant, in the customer id and in every request header.
     */
    private void initDeviceInfo() {

        final String mac = CommonUtils.getLocalMacAddress(sActivity);

        CommonUtils.getGoogleAdvertisingId(sActivity, new CommonUtils.GetGAIDListener() {
            @Override
            public void onSuccess(String advertisingId) {
                // Stored globally before anything later in the chain can read it.
                Constants.GOOGLE_ADVERTISING_ID = advertisingId;

                String customerId = CommonUtils.getCustomerId(mac, advertisingId);

                // Only the success branch gives AppsFlyer a customer id; the failure branch skips
                // this step.
                AppsFlyerLib.getInstance().setCustomerUserId(customerId);

                initOkHttp(mac, advertisingId, customerId);

                initGoogleWallet();
            }

            @Override
            public void onFail() {
                Constants.GOOGLE_ADVERTISING_ID = "";

                String customerId = CommonUtils.getCustomerId(mac, "");

                initOkHttp(mac, "", customerId);

                initGoogleWallet();
            }
        });
    }

    /**
     * Replaces the client shared by SHHttpUtils, so only requests made after this call, such as
     * getGameUrl, carry the headers. Connect, write and read each time out after 10 seconds.
     */
    public void initOkHttp(final String mac, final String advertisingId, final String customerId) {
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.connectTimeout(10000, TimeUnit.MILLISECONDS);
        httpClientBuilder.writeTimeout(10000, TimeUnit.MILLISECONDS);
        httpClientBuilder.readTimeout(10000, TimeUnit.MILLISECONDS);

        // 拦截器，加 header
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The header values are captured once, when the client is built, and added to
                // every request. device_id and advertising_id both carry the advertising id.
                Request original = chain.request();
                // Request customization: add request headers
                Request.Builder requestBuilder = original.newBuilder()
                        .addHeader("device_id", advertisingId)
                        .addHeader("mac", mac)
                        .addHeader("advertising_id", advertisingId)
                        .addHeader("customer_id", customerId);

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });

        OkHttpClient okHttpClient = httpClientBuilder.build();

        //替换OkHttpClient
        SHHttpUtils.setOkHttpClient(okHttpClient);
    }

    /**
     * Runtime permission checks exist only from API 23 on. PermissionTask is scheduled 500 ms
     * later on the Timer's own thread, not on the UI thread.
     */
    private void initPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Timer timer = new Timer();
            TimerTask task = new PermissionTask(sActivity);
            timer.schedule(task, 500);
        }
    }

    /**
     * Registers the global login and pay callbacks. Login success clears OPEN_LOGIN_WINDOW and
     * sends the parsed result to the page; login failure and error only toast and log, and the
     * page hears nothing.
     */
    private void initListener() {
        //sdk 登录回调
        CallbackUtil.setLoginCallback(new LoginCallback() {

            @Override
            public void onLoginSuccess(int code, LoginResult loginResult) {
                ToastUtils.showToast(sActivity, "登录成功 : " + loginResult);
                LogUtils.logI("登录成功 : " + loginResult, SHSDK.class);
                Constants.OPEN_LOGIN_WINDOW = false;

                final String result = ParseJsonUtils.parseLoginResult(loginResult);

                LogUtils.logI("将结果传递给游戏端 : " + result, SHSDK.class);
                // The JavaScript call is posted to the UI thread because the web view must be
                // driven from that thread.
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXWalkView.loadUrl("javascript:TFsdk.isMicroAppLogin(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });
            }

            @Override
            public void onLoginFailed(int code, String msg) {
                ToastUtils.showToast(sActivity, "登录失败 : " + msg);
                LogUtils.logI("登录失败 : " + msg, SHSDK.class);
            }

            @Override
            public void onLoginError(String msg) {
                ToastUtils.showToast(sActivity, "登录错误 : " + msg);
                LogUtils.logI("登录失败 : " + msg, SHSDK.class);
            }
        });

        //sdk 谷歌支付回调
        CallbackUtil.setGooglePayCallback(new GooglePayCallback() {

            @Override
            public void onPaySuccess() {
                // Success and failure both go to TFsdk.isMicroAppPay; the page tells them apart
                // only by the JSON that ParseJsonUtils builds.
                final String result = ParseJsonUtils.parsePaySuccessResult();

                LogUtils.logI("充值成功，将数据回调给游戏端: " + result, SHSDK.class);
                ToastUtils.showToast(sActivity, "充值成功，将数据回调给游戏端: " + result);
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXWalkView.loadUrl("javascript:TFsdk.isMicroAppPay(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });
            }

            @Override
            public void onPayFail(final String error) {

                final String result = ParseJsonUtils.parsePayFailResult(error);

                LogUtils.logI("充值失败，将数据回调给游戏端: " + result, SHSDK.class);

                ToastUtils.showToast(sActivity, "充值失败，将数据回调给游戏端: " + result);
                sActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mXWalkView.loadUrl("javascript:TFsdk.isMicroAppPay(" + JSONObject.quote(result) + ")", null);
                        LogUtils.logI("传递完成", SHSDK.class);
                    }
                });
            }
        });

    }

    private void initViewsAndDatas() {
        mXWalkView = sActivity.findViewById(R.id.xWalkView);
        mLoadingBg = sActivity.findViewById(R.id.loading_bg);

        // Facebook logging is set up here, at the start of initWebView, before any share or event
        // upload can happen.
        UploadUtils.initFacebookLogger(sActivity);
    }

    /**
     * Shows the background only while no full page load has been recorded; otherwise the layout's
     * own visibility is left as it is.
     */
    private void initLoadingBg() {
        boolean hadLoading = PreferencesUtils.getBoolean(sActivity, "hadLoading");
        if (!hadLoading) {
            mLoadingBg.setVisibility(View.VISIBLE);
            LogUtils.logI("初始化背景图", SHSDK.class);
        }
    }

    /**
     * The sign is the MD5 of a fixed prefix followed by the package name, sent with the game code
     * and the package. onFailed and a null body are ignored, so a failed request means no retry
     * and no game.
     */
    private void getGameUrl() {
        final String package_name = sActivity.getPackageName();
        final String sign = CommonUtils.getMD5("YOUR_SIGN_SALTP0000057" + package_name);
        String url = "https://sdk.minigames.example/api/mini_games.php?game_code=P0000057&package_name=" + package_name + "&sys_type=android&sign=" + sign;
        LogUtils.logW("获取小游戏的地址 : " + url, SHSDK.class);
        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {
                if (jsonObject != null) {
                    parseJson(jsonObject);
                }
            }

            @Override
            public void onFailed(int i, String s) {
            }
        });
    }

    /**
     * Expects {"ret":"0","msg":"..."}, where msg is itself JSON text, for example
     * "{\"game_url\":\"U\"}", which loads U. Any other ret or an empty game_url leaves the view
     * unloaded. A missing key throws JSONException, which is only logged.
     */
    private void parseJson(JSONObject jsonObject) {
        try {
            LogUtils.logI("获取游戏地址的结果 : " + jsonObject, SHSDK.class);
            if (jsonObject.getString("ret").equals("0")) {
                String info = jsonObject.getString("msg");

                JSONObject msgObject = new JSONObject(info);
                if (!msgObject.getString("game_url").equals("")) {
                    gameUrl = msgObject.getString("game_url");
                    LogUtils.logI("游戏链接 : " + gameUrl, SHSDK.class);
                    //加载游戏 XWalkWebView
                    mXWalkView.load(gameUrl, null);
                }
            }
        } catch (JSONException e) {

            e.printStackTrace();
            LogUtils.logI("获取游戏地址的结果 : " + jsonObject, SHSDK.class);
        }
    }

    /**
     * The maximum is 100 and the bar starts at 10, so it shows something before the first progress
     * event, which then moves it to 50 or more.
     */
    private void initLoadingProgressBar() {
        mPageLoadingProgressBar = sActivity.findViewById(R.id.loadingProgressBar);

        mPageLoadingProgressBar.setMax(100);

        //跟换进度条颜色
        mPageLoadingProgressBar.setProgressDrawable(sActivity.getResources().getDrawable(R.drawable.color_progressbar));
        //User可见的进度，类似音视频文件的加载，会提前加载部分，让用户觉得很快播放一样
        mPageLoadingProgressBar.setProgress(10);
    }

    private void initSettingWebView() {
        LogUtils.logI("执行到这里3", SHSDK.class);
        XWalkSettings webSetting = mXWalkView.getSettings();

        webSetting.setUseWideViewPort(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setAllowFileAccess(true);
        //支持缩放
        webSetting.setSupportZoom(true);
        //内置缩放控件
        webSetting.setBuiltInZoomControls(true);
        //自适应屏幕的分辨率
        webSetting.setLoadWithOverviewMode(true);
        //开启数据库存储
        webSetting.setDatabaseEnabled(true);
        // Cached copies are used even when stale.
        webSetting.setCacheMode(XWalkSettings.LOAD_CACHE_ELSE_NETWORK);

        // Re-reads hadLoading on every event, so a reset in sdkOnDestroy or the exit dialog takes
        // effect on the next load.
        mXWalkView.setResourceClient(new XWalkResourceClient(mXWalkView) {
            // 首次启动时显示加载背景和进度，加载完成后隐藏
            @Override
            public void onProgressChanged(XWalkView view, int progressInPercent) {
                super.onProgressChanged(view, progressInPercent);

                boolean hadLoading = PreferencesUtils.getBoolean(sActivity, "hadLoading");

                // On a first launch the real progress is shown as half plus 50: 0 gives 50, 40
                // gives 70 and 99 gives 99, so the bar never falls below its starting value. Once
                // hadLoading is true, the background is hidden at once.
                if (progressInPercent < 100) {
                    if (!hadLoading) {
                        mLoadingBg.setVisibility(View.VISIBLE);
                        //因为要显示用户可见的进度值，所以我们将真实的进度值“打骨折”，一半的来显示，即缩小两倍
                        mPageLoadingProgressBar.setProgress(progressInPercent / 2 + 50);
                    } else {
                        mLoadingBg.setVisibility(View.GONE);
                    }
                } else {
                    // The first load to reach 100 records hadLoading and schedules a VerifyUtils
                    // check 2000 ms later. Later loads in the same session skip both steps.
                    if (!hadLoading) {
                        PreferencesUtils.putBoolean(sActivity, "hadLoading", true);
                        LogUtils.logI("启动加载结束,修改 HADLOADING 为true", SHSDK.class);
                        VerifyUtils verifyUtils = new VerifyUtils(sActivity);
                        verifyUtils.verifyDelay(2000);
                    }
                    mLoadingBg.setVisibility(View.GONE);
                }
            }
        });
    }

    private void initJavaScriptInterface() {
        //谷歌内购
        mXWalkView.addJavascriptInterface(GPPayInterface.getInstance(sActivity), "sdk");

        //打开SDK登录界面
        mXWalkView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void opensdk() {
                ToastUtils.showToast(sActivity, "即将打开登录界面 initsdk");

                Constants.OPEN_LOGIN_WINDOW = true;

                Intent i = new Intent(sActivity, LoginActivity.class);

                sActivity.startActivity(i);
            }

        }, "initsdk");

        //fb分享功能
        mXWalkView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void share(String options) {
                ToastUtils.showToast(sActivity, "fb分享 : " + options);
                LogUtils.logI("fb分享信息 : " + options, SHSDK.class);
                try {
                    JSONObject optionsJson = new JSONObject(options);
                    PreferencesUtils.putString(sActivity, Constants.FB_SHARE_OPTIONS, optionsJson.toString());

                    String hrefValue = optionsJson.getString("href");
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setContentUrl(Uri.parse(hrefValue))
                                .build();
                        shareDialog.show(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, "fbshare");

        // fb主页
        mXWalkView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void open(String url) {
                LogUtils.logI("去FB主页 ", SHSDK.class);
                ToastUtils.showToast(sActivity, "去FB主页");

                Intent i = new Intent(sActivity, FBPageActivity.class);
                // The page's url is passed to FBPageActivity unchanged.
                i.putExtra(Constants.FB_URL, url);

                sActivity.startActivity(i);
            }

        }, "fbpage");

        // 打点上传
        mXWalkView.addJavascriptInterface(new Object() {
            //"AddToCart",Subscribe
            @JavascriptInterface
            public void point(String eventName) {
                // Only four event names are recognised. Each is passed to uploadAfAndFacebook
                // twice, along with a paired name; any other name does nothing.
                if ("AddToCart".equals(eventName)) {
                    UploadUtils.uploadAfAndFacebook(sActivity, "AddToCart", "AddToCart", "af_2nd_retention");
                    ToastUtils.showToast(sActivity, "打点 : AddToCart");
                } else if ("Subscribe".equals(eventName)) {
                    UploadUtils.uploadAfAndFacebook(sActivity, "Subscribe", "Subscribe", "af_3rd_retention");
                    ToastUtils.showToast(sActivity, "打点 : Subscribe");
                } else if ("CustomizeProduct".equals(eventName)) {
                    UploadUtils.uploadAfAndFacebook(sActivity, "CustomizeProduct", "CustomizeProduct", "af_firstday_purchase");
                    ToastUtils.showToast(sActivity, "打点 : CustomizeProduct");
                } else if ("Contact".equals(eventName)) {
                    UploadUtils.uploadAfAndFacebook(sActivity, "Contact", "Contact", "af_join_guild");
                    ToastUtils.showToast(sActivity, "打点 : Contact");
                }
            }

        }, "collect");
    }

    /*******************************************************************
     ***                        生命周期处理	                         ***
     *******************************************************************/
    public void sdkOnPause() {
        // Skipped while the login window is open. opensdk sets the flag before starting
        // LoginActivity, so the pause caused by that launch leaves the page's timers running. The
        // flag goes back to false when the host is shown again.
        if (null != mXWalkView && !Constants.OPEN_LOGIN_WINDOW) {
            mXWalkView.pauseTimers();
            mXWalkView.onHide();
        }
    }

    /**
     * Resumes unconditionally, so it also restarts the view after a pause that opened the login
     * window.
     */
    public void sdkOnResume() {
        Constants.OPEN_LOGIN_WINDOW = false;
        if (null != mXWalkView) {
            mXWalkView.resumeTimers();
            mXWalkView.onShow();
        }
    }

    public void sdkOnNewIntent(Intent intent) {
        if (null != mXWalkView) {
            mXWalkView.onNewIntent(intent);
        }
    }

    /**
     * Resetting hadLoading makes the next launch show the loading background again. The singleton
     * itself is kept, so the next getInstance returns this same object.
     */
    public void sdkOnDestroy() {
        if (mXWalkView != null) {
            mXWalkView.onDestroy();
        }
        PreferencesUtils.putBoolean(sActivity, "hadLoading", false);
        LogUtils.logI("OnDestroy,修改 HADLOADING 为false", SHSDK.class);
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logI("sdkOnActivityResult,SHSDK的sdkOnActivityResult", SHSDK.class);
        // The billing interface sees every result first. Facebook gets results only once share
        // setup has created callbackManager.
        GPPayInterface.getInstance(sActivity).onActivityResult(requestCode, resultCode, data);

        if (callbackManager != null)
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds a 300 by 200 dp confirmation dialog. The yes button resets hadLoading, tears down
     * billing and kills the process. Killing the process skips sdkOnDestroy, so the flag is reset
     * here as well.
     */
    public void showExitDialog() {
        ExitGameDialog.Builder builder = new ExitGameDialog.Builder(sActivity);

        dialog = builder.view(R.layout.dialog_exitgame_protrait)
                .widthdp(300)
                .heightdp(200)
                .style(R.style.exit_dialog)
                .addViewOnclick(R.id.btn_yes, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtils.logI("sdk exitGame", SHSDK.class);
                        dialog.dismiss();
                        PreferencesUtils.putBoolean(sActivity, "hadLoading", false);
                        GPPayInterface.getInstance(sActivity).onDestroy();
                        LogUtils.logI("强制退出,修改 HADLOADING 为false", SHSDK.class);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                })
                .addViewOnclick(R.id.btn_no, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtils.logI("sdk exitGame cancle", SHSDK.class);
                        dialog.dismiss();
                    }
                })
                .build();
        dialog.show();
    }

    /**
     * Inner class, so it can reach the SDK, but it uses the activity it was given when it was
     * built.
     */
    class PermissionTask extends TimerTask {
        Activity activity;

        public PermissionTask(Activity activity) {
            this.activity = activity;
        }

        public void run() {
            String[] permission_string = new String[]{Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            for (String permission : permission_string) {
                if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                    // As soon as one permission is denied, both are requested together with
                    // request code 0, and break makes sure only one request is made per run.
                    ActivityCompat.requestPermissions(activity, permission_string, 0);
                    break;
                }
            }

        }
    }
}
