/*
 * Logs a player in with a Google account and has the game server check it. login opens the Google
 * sign-in screen from the login window. The window must forward the result to
 * handleActivityResult, and loginLogic then sends the account id and id token to the server. A
 * good answer becomes a LoginResult, is stored in Constants and as the saved login method, and
 * goes to the auto-login listener or to the game's callback, depending on the flag given at
 * construction.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;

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

public class LoginWithGoogle implements LoginMethod {

    //去登录校验的url 地址
    private String loginBaseUrl = "https://sdk.gamecenter.example/api/google_login.php";

    /**
     * Request code tagged on the sign-in activity; handleActivityResult ignores results that carry
     * any other code.
     */
    private static final int RC_SIGN_IN = 9001;

    private Activity activity;

    private AutoLoginListener mAutoLoginListener;

    /**
     * Fixed for the life of this instance; resultListener uses it to pick who hears the outcome.
     */
    private boolean isAutoLogin;

    private LoginCallback callback;

    private GoogleSignInClient mGoogleSignInClient;

    public LoginWithGoogle(AutoLoginListener autoLoginListener, boolean isAutoLogin) {
        mAutoLoginListener = autoLoginListener;
        this.isAutoLogin = isAutoLogin;
    }

    /**
     * Google 登录，用 login_ini.php 返回的 google_key 请求 id token
     */
    @Override
    public void login(HashMap<String, Object> params, Context context, LoginCallback callback) {
        // The params map must hold the login window's Activity under loginDialog; that activity
        // hosts the sign-in screen and the toasts, and is finished after a manual login.
        activity = (Activity) params.get("loginDialog");
        this.callback = callback;

        // Requesting an id token for GOOGLE_KEY makes the account carry a token the server can
        // check, so GOOGLE_KEY must already be set when login runs.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(Constants.GOOGLE_KEY)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
        activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        try {
            // getResult throws ApiException whenever sign-in did not succeed, and the status code
            // it carries is shown in the toast.
            GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
            loginLogic(account.getId(), account.getIdToken());
        } catch (ApiException e) {
            ToastUtils.showRToast(activity, "Google login failed : " + e.getStatusCode());
            resultListener().onLoginError(e.getMessage());
        }
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void logOut() {
        // The client is null until login has run, so logging out before any Google login does
        // nothing.
        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * An auto-login reports to the login window, which shows it before passing it on; else the game hears it.
     */
    private LoginCallback resultListener() {
        return isAutoLogin ? mAutoLoginListener : callback;
    }

    /**
     * 去服务端校验 Google 账号的 id 和 token
     */
    private void loginLogic(String id, String idToken) {
        // The account id is sent as uname and the id token as token. device_id is whatever
        // advertising id has been fetched so far, and is empty before that.
        String url = loginBaseUrl +
                "?uname=" + id +
                "&token=" + idToken +
                "&game_code=P0000057" +
                "&channel_code=C0000005" +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android" +
                "&device_version=" + CommonUtils.getDeviceVersion();
        LogUtils.logW("google登录校验的请求地址 : " + loginBaseUrl, LoginWithGoogle.class);

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject response, JSONArray jsonArrayResponse) {
                LogUtils.logW("google登录校验的请求结果 : " + response, LoginWithGoogle.class);
                // Null unless ret is 0 and msg holds an object; otherwise the server's msg text is
                // shown and reported as a failure.
                JSONObject jo_msg = ParseJsonUtils.getMessage(code, response);
                if (jo_msg == null) {
                    String errorMsg = response.optString("msg");
                    ToastUtils.showRToast(activity, errorMsg);
                    resultListener().onLoginFailed(code, errorMsg);
                    return;
                }
                // If uid, timestamp, tokenid or uname is missing, getString throws and control
                // ends in the catch below with no callback.
                try {
                    LoginResult loginResult = new LoginResult();
                    loginResult.setUid(jo_msg.getString("uid"));
                    loginResult.setTimeStamp(jo_msg.getString("timestamp"));
                    loginResult.setToken(jo_msg.getString("tokenid"));
                    loginResult.setUname(jo_msg.getString("uname"));
                    // Stored in Constants as the current account, for code that needs it outside
                    // this callback.
                    Constants.UNAME = loginResult.getUname();
                    Constants.UID = loginResult.getUid();
                    Constants.TOKENID = loginResult.getToken();
                    Constants.TIMESTAMP = loginResult.getTimeStamp();

                    // The registration event is sent only when the server includes this key, with
                    // google as the registration method.
                    if (jo_msg.has("first_login")) {
                        loginResult.setIs_firstLogin(jo_msg.getString("first_login"));
                        UploadUtils.uploadRegister(activity, "uid", loginResult.getUid(), "af_complete_registration", "google");
                    }

                    // 登陆成功之后保存登陆方式,作为自动登录时候的标志
                    PreferencesUtils.putString(activity, "loginMethod", "google");

                    // On auto-login the window shows the result in its welcome bar before passing
                    // it on, so it stays open; a manual login tells the game and then closes the
                    // window.
                    if (isAutoLogin) {
                        mAutoLoginListener.onLoginSuccess(code, loginResult);
                    } else {
                        callback.onLoginSuccess(code, loginResult);
                        activity.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // A failed request toasts its code and message and reports the error to the game's
                // callback.
                ToastUtils.showRToast(activity, "code=" + code + ";msg=" + error);
                callback.onLoginError(error);
            }
        });
    }
}
