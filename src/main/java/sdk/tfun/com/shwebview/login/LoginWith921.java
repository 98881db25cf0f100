/*
 * Logs a user in against the account server by building a GET query from the params map and
 * passing the JSON reply either to the caller's LoginCallback or, for silent auto-login, to an
 * AutoLoginListener. login() routes on the "from" key: "login" takes the plain account path, and
 * any other value takes the post-registration path, which logs in with the freshly registered
 * credentials. On success, both paths write uid, token, timestamp and name into the shared
 * Constants fields and may save the credentials to preferences. An interactive success finishes
 * the hosting Activity. The WebView taken from params is kept so failures can be reported to the
 * page through a JavaScript call.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;
import sdk.tfun.com.shwebview.utils.UploadUtils;

public class LoginWith921 implements LoginMethod {
    private String loginBaseUrl = "https://sdk.gamecenter.example/api/login.php";
    private String loginFromRegistBaseUrl = "https://sdk.gamecenter.example/api/quick_login.php";

    /**
     * Replaced on every login() call; when params holds no "webview", this is null and
     * showErrorOnWebView does nothing.
     */
    private WebView mWebView;

    /**
     * Receives results only when isAutoLogin is true; with a null listener, auto-login successes
     * and network errors reach nobody.
     */
    AutoLoginListener autoLoginListener;

    /**
     * Leaves autoLoginListener null, so only interactive logins report results reliably.
     */
    public LoginWith921() {

    }

    public LoginWith921(AutoLoginListener autoLoginListener) {
        this.autoLoginListener = autoLoginListener;
    }


    @Override
    public void login(HashMap<String, Object> params, Context context, LoginCallback callback) {
        // Every key is read with a cast; a missing "isAutoLogin" throws NullPointerException on
        // unboxing, and a missing "from" throws at the equals call below.
        String account = (String) params.get("uname");
        String pwd = (String) params.get("pwd");
        String from = (String) params.get("from");
        boolean isAutoLogin = (boolean) params.get("isAutoLogin");

        mWebView = (WebView) params.get("webview");

        if (from.equals("login")) {
            loginLogic(context, callback, account, pwd, isAutoLogin);
        } else {
            // oldUname and oldPwd are passed along, but the registration request is built only
            // from the new account and password.
            String oldAccount = (String) params.get("oldUname");
            String oldPwd = (String) params.get("oldPwd");
            String newAccount = (String) params.get("newUname");
            String newPwd = (String) params.get("newPwd");

            loginLogic(context, callback, oldAccount, oldPwd, newAccount, newPwd);    // 拿注册获得到的账号和密码去登录(注册成功之后还没登录)
        }
    }

    /**
     * The lifecycle hooks are empty: this login only issues HTTP requests and registers nothing
     * that needs releasing.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void logOut() {
    }


    /**
     * 对查询参数进行URL编码
     */
    private static String encodeParam(String value) {
        // A null value becomes the literal text null, so the parameter is still sent, as plain
        // string concatenation would send it.
        if (value == null) {
            return "null";
        }
        try {
            // Form encoding, e.g. "a b&c" becomes "a+b%26c", so a password containing & or =
            // cannot split the query.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this raw fallback is not reached in
            // practice.
            return value;
        }
    }

    /**
     * 通过注册登陆的主要操作
     */
    private void loginLogic(final Context context, final LoginCallback callback, final String oldAccount, final String oldPwd
            , final String newAccount, final String newPwd) {

        // MD5 over the new account, the fixed code string, the new password and the new account
        // again, in that order; changing the order or any piece changes the sign.
        String sign = CommonUtils.getMD5(newAccount + "C0000005P0000057" + newPwd + newAccount);

        // Only uname and pwd pass through encodeParam; device_id and device_version are appended
        // raw.
        String url = loginFromRegistBaseUrl +
                "?uname=" + encodeParam(newAccount) +
                "&pwd=" + encodeParam(newPwd) +
                "&game_code=P0000057" +
                "&channel_code=C0000005" +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android" +
                "&device_version=" + CommonUtils.getDeviceVersion() +
                "&sign=" + sign;

        // Logs only the base URL, so the query with the password stays out of the log.
        LogUtils.logI("通过注册进来的登录的url : " + loginFromRegistBaseUrl, LoginWith921.class);

        SHHttpUtils.getInstance()
                .get()
                .url(url)
                .enqueue(new JsonResponseListener() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonResponse, JSONArray jsonArrayResponse) {
                        LogUtils.logI("通过注册进来的登录的请求结果 : " + jsonResponse, LoginWith921.class);
                        // A null result from ParseJsonUtils.getMessage counts as a rejected login,
                        // and the reason is read from the top-level msg field.
                        JSONObject jo_msg = ParseJsonUtils.getMessage(code, jsonResponse);
                        // This toast appears for every reply, including rejections, where it shows
                        // null.
                        ToastUtils.showToast(context, "通过注册进来的登录 : " + jo_msg);
                        if (jo_msg == null) {
                            try {
                                String errorMsg = jsonResponse.getString("msg");
                                ToastUtils.showRToast(context, errorMsg);
                                callback.onLoginFailed(code, errorMsg);
                            } catch (JSONException e) {
                                // If msg is absent, no callback method is called at all.
                                e.printStackTrace();
                            }
                        } else {
                            String uid, timeStamp, token, uname;
                            try {
                                uid = jo_msg.getString("uid");
                                timeStamp = jo_msg.getString("timestamp");
                                token = jo_msg.getString("tokenid");
                                uname = jo_msg.getString("uname");
                                // These global Constants fields are overwritten by every
                                // successful login and read elsewhere as the current session.
                                Constants.UNAME = uname;
                                Constants.UID = uid;
                                Constants.TOKENID = token;
                                Constants.TIMESTAMP = timeStamp;

                                // The context must be an Activity: it is cast for the registration
                                // upload and for finish(), otherwise a ClassCastException is
                                // thrown.
                                LoginResult loginResult = new LoginResult();
                                loginResult.setUid(uid);
                                loginResult.setTimeStamp(timeStamp);
                                loginResult.setToken(token);
                                loginResult.setUname(uname);
                                // Always "1" here, because this path runs only right after a
                                // registration.
                                loginResult.setIs_firstLogin("1");

                                //因为这个方法是注册成功之后才走的，所以这里一定是首次登陆，也就代表着该用户是注册用户
                                UploadUtils.uploadRegister((Activity) context, "uid", uid, "af_complete_registration", "gamestudio");

                                // A JSONException for any of the four fields skips the callback,
                                // the credential save and finish() together.
                                callback.onLoginSuccess(code, loginResult);
                                // Saves the new credentials with loginMethod "tf", so a later
                                // plain login can reuse them.
                                if (Constants.REMEMBER_ACCOUNT) {
                                    //保存登录的账号和密码
                                    saveToPreferences(context, newAccount, newPwd);
                                }

                                ((Activity) context).finish();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        // The "regis" tag tells the page that the error came from the registration
                        // login.
                        showErrorOnWebView("regis", error);
                        callback.onLoginError(error);
                    }
                });
    }

    /**
     * 显示错误信息到web页上面
     *
     * @param type 显示是登录报的还是注册报的
     * @param msg  错误信息
     */
    private void showErrorOnWebView(String type, String msg) {
        if (mWebView != null) {
            LogUtils.logE("showErrorOnWebView : " + msg, LoginWith921.class);
            // JSONObject.quote makes a double-quoted, escaped JS literal; e.g. type login and msg
            // Timeout load javascript:reportLoginError('login' , "Timeout").
            mWebView.loadUrl("javascript:reportLoginError('" + type + "' , " + JSONObject.quote(msg) + ")");
        }
    }

    /**
     * 保存账号和密码
     */
    private void saveToPreferences(Context context, String username, String password) {
        // loginMethod "tf" marks an account login, in contrast with the "fb" that
        // LoginWithFacebook stores.
        PreferencesUtils.putString(context, "username", username);
        PreferencesUtils.putString(context, "password", password);
        PreferencesUtils.putString(context, "loginMethod", "tf");
    }

    /**
     * 执行登录请求，并保存登录状态，回调用户根据结果做相应操作
     */
    private synchronized void loginLogic(final Context context, final LoginCallback callback, final String account, final String pwd, final boolean isAutoLogin) {
        // Reads the flag stored under the account name plus "bindEmail", which the success branch
        // below writes under the returned uname.
        String bindEmail = PreferencesUtils.getString(context, account + "bindEmail");
        LogUtils.logE("判断用户是否绑定了邮箱 ： " + bindEmail, LoginWith921.class);

        String uMail;
        // A stored "1" sends umail=0; a missing or any other value sends umail=1.
        if (!bindEmail.equals("1")) {
            uMail = "1";
        } else {
            uMail = "0";
        }

        // Unlike the registration path, this request has no sign but adds the device model, MAC
        // address and umail.
        String url = loginBaseUrl +
                "?uname=" + encodeParam(account) +
                "&pwd=" + encodeParam(pwd) +
                "&game_code=P0000057" +
                "&channel_code=C0000005" +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android" +
                "&device_type=" + CommonUtils.getDeviceModel() +
                "&device_version=" + CommonUtils.getDeviceVersion() +
                "&mac=" + CommonUtils.getLocalMacAddress(context) +
                "&umail=" + uMail;    //未绑定邮箱时umail为1

        LogUtils.logW("自动登录的请求地址 : " + loginBaseUrl, LoginWith921.class);

        SHHttpUtils.getInstance()
                .get()
                .url(url)
                .enqueue(new JsonResponseListener() {
                    @Override
                    public void onSuccess(int code, JSONObject jsonResponse, JSONArray jsonArrayResponse) {
                        LogUtils.logW("自动登录的请求结果 : " + jsonResponse, LoginWith921.class);
                        JSONObject jo_msg = ParseJsonUtils.getMessage(code, jsonResponse);
                        if (jo_msg == null) {
                            try {
                                String errorMsg = jsonResponse.getString("msg");
                                ToastUtils.showRToast(context, errorMsg);
                                // For auto-login with a listener, only the listener hears the
                                // rejection; without one, the failure falls through to the WebView
                                // and the callback.
                                if (isAutoLogin && autoLoginListener != null) {
                                    autoLoginListener.onLoginFailed(code, errorMsg);
                                } else {
                                    showErrorOnWebView("login", errorMsg);
                                    callback.onLoginFailed(code, errorMsg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String uid, timeStamp, token, uname;
                            // An empty string means the reply had no bind_mail, so nothing is
                            // stored.
                            String bind_mail = "";
                            try {
                                uid = jo_msg.getString("uid");
                                timeStamp = jo_msg.getString("timestamp");
                                token = jo_msg.getString("tokenid");
                                uname = jo_msg.getString("uname");
                                if (jo_msg.has("bind_mail")) {
                                    bind_mail = jo_msg.getString("bind_mail");
                                }
                                Constants.UNAME = uname;
                                Constants.UID = uid;
                                Constants.TOKENID = token;
                                Constants.TIMESTAMP = timeStamp;

                                LoginResult loginResult = new LoginResult();
                                loginResult.setUid(uid);
                                loginResult.setTimeStamp(timeStamp);
                                loginResult.setToken(token);
                                loginResult.setUname(uname);
                                // Stored under the server's uname; the lookup above uses the typed
                                // account, so the two match only when the server echoes the same
                                // name.
                                if (!bind_mail.equals("")) {
                                    PreferencesUtils.putString(context, uname + "bindEmail", bind_mail);
                                }

                                if (Constants.REMEMBER_ACCOUNT) {
                                    //保存登录的账号和密码
                                    saveToPreferences(context, account, pwd);
                                }

                                // Auto-login never finishes the Activity; an interactive success
                                // reports first and then finishes it.
                                if (isAutoLogin) {
                                    if (autoLoginListener != null) {
                                        autoLoginListener.onLoginSuccess(code, loginResult);
                                    }
                                } else {
                                    callback.onLoginSuccess(code, loginResult);
                                    ((Activity) context).finish();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailed(int code, String error) {
                        // Network failures are shown on the page in both modes, unlike rejections
                        // in auto-login mode.
                        showErrorOnWebView("login", error);
                        if (isAutoLogin) {
                            if (autoLoginListener != null) {
                                autoLoginListener.onLoginError(error);
                            }
                        } else {
                            callback.onLoginError(error);
                        }
                    }
                });
    }

}
