/*
 * Logs in through the Facebook SDK and then has the account server verify the Facebook token.
 * login() initialises the SDK and either reuses a token and uid saved in preferences or starts the
 * Facebook permission flow; that flow reports back only if the host forwards its Activity result
 * through handleActivityResult. Once a token is available, verifyFbToken saves it and loginLogic
 * sends it to the server. The server's reply goes to the AutoLoginListener for an auto-login after
 * an earlier Facebook login, and to the LoginCallback otherwise. If email is declined, one dialog
 * asks for it again, and a second refusal continues without it.
 */
package sdk.tfun.com.shwebview.login;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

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

public class LoginWithFacebook implements LoginMethod {

    //去登录校验的url 地址
    private String loginBaseUrl = "https://sdk.gamecenter.example/api/facebook_login.php";

    /**
     * The Facebook user id and token, sent as uname and token; verifyFbToken must set them before
     * loginLogic runs.
     */
    private String uid, token;

    /**
     * The last token from the SDK, which onCancel reuses when an earlier grant succeeded.
     */
    private AccessToken fb_accesstoken;

    /**
     * Set by login(); the context passed there must be an Activity.
     */
    private Activity activity;

    private AutoLoginListener mAutoLoginListener;

    private boolean isAutoLogin;

    private LoginCallback callback;

    /**
     * Created on each login() call, so handleActivityResult before login() throws
     * NullPointerException.
     */
    CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    private String fb_email;

    /**
     * Set when an authorization error forces a logout, so the token tracker retries the login once
     * the token turns null.
     */
    private boolean facebookError = false;
    /**
     * Keeps the email re-grant dialog to one appearance per instance.
     */
    private boolean firstRequestReGrantEmailFlag = false;

    public LoginWithFacebook(AutoLoginListener autoLoginListener, boolean isAutoLogin) {
        mAutoLoginListener = autoLoginListener;
        this.isAutoLogin = isAutoLogin;
    }


    @Override
    public void login(HashMap<String, Object> params, Context context, LoginCallback callback) {
        activity = (Activity) context;
        this.callback = callback;
        // The SDK is initialised before the CallbackManager and LoginManager are used.
        FacebookSdk.sdkInitialize(context);
        callbackManager = CallbackManager.Factory.create();

        // An empty saved token starts the Facebook flow; otherwise the saved token and uid go
        // straight to the server without any Facebook UI.
        if (PreferencesUtils.getString(context, "fb_token").equals("")) {
            facebookLogin();
        } else {
            verifyFbToken(PreferencesUtils.getString(activity, "fb_token"), PreferencesUtils.getString(activity, "uid"));
        }
    }

    /**
     * facebook登录，用了facebook API
     */
    private void facebookLogin() {
        // Registered on the LoginManager singleton; each facebookLogin() call registers again.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                fb_accesstoken = loginResult.getAccessToken();

                ToastUtils.showToast(activity, "onSuccess");

                // Reads the declined set of the current token; toString().contains matches any
                // declined permission whose name includes "email".
                Set<String> deniedPermissions = AccessToken.getCurrentAccessToken().getDeclinedPermissions();
                if (deniedPermissions.toString().contains("email")) {
                    // The first decline shows the dialog; after that, verification goes ahead
                    // without email.
                    if (!firstRequestReGrantEmailFlag) {
                        showRequestReGrantEmailDialog();
                    } else {
                        ToastUtils.showToast(activity, "call verifyFbToken");
                        verifyFbToken(fb_accesstoken);
                    }
                } else {
                    ToastUtils.showToast(activity, "call getFacebookEmailAddr");
                    getFacebookEmailAddr();
                }
            }

            @Override
            public void onCancel() {
                ToastUtils.showToast(activity, "Facebook login onCancel");
                // A cancel after an earlier grant still verifies that token; with no earlier
                // token, neither callback is called.
                if (fb_accesstoken != null) {
                    verifyFbToken(fb_accesstoken);
                }
            }

            @Override
            public void onError(FacebookException exception) {
                ToastUtils.showRToast(activity, "onError " + exception.getMessage());
                exception.printStackTrace();
                // Only authorization errors while a token exists trigger a logout; the tracker
                // then sees a null token and asks for email again.
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        facebookError = true;
                        LoginManager.getInstance().logOut();
                    }
                }
            }
        });

        // The profile callback is empty; onDestroy stops this tracker along with the token
        // tracker.
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };

        accessTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                if (facebookError && currentAccessToken == null) {
                    facebookError = false;
                    // unable to get an accessToken
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
                }
            }
        };
        // The first request asks only for email; the re-grant dialog asks for public_profile,
        // user_friends and email.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("email"));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The host Activity must call this from onActivityResult, or the FacebookCallback above
        // never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onStop() {

    }


    @Override
    public void onDestroy() {
        if (accessTokenTracker != null) {
            accessTokenTracker.stopTracking();
        }
        if (profileTracker != null) {
            profileTracker.stopTracking();
        }
    }

    @Override
    public void logOut() {
        // Ends only the Facebook session; fb_token and uid stay in preferences, so the next
        // login() reuses them.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * 去服务端做访问校验
     */
    private void loginLogic() {
        // uid and token are appended unencoded and unsigned.
        String url = loginBaseUrl +
                "?uname=" + uid +
                "&token=" + token +
                "&game_code=P0000057" +
                "&channel_code=C0000005" +
                "&device_id=" + Constants.GOOGLE_ADVERTISING_ID +
                "&sys_type=android" +
                "&device_version=" + CommonUtils.getDeviceVersion();
        LogUtils.logW("fb登录校验的请求地址 : " + loginBaseUrl, LoginWithFacebook.class);

        SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
            @Override
            public void onSuccess(int code, JSONObject response, JSONArray jsonArrayResponse) {
                LogUtils.logW("fb登录校验的请求结果 : " + response, LoginWithFacebook.class);
                JSONObject jo_msg = ParseJsonUtils.getMessage(code, response);
                if (jo_msg == null) {
                    try {
                        String errorMsg = response.getString("msg");
                        ToastUtils.showRToast(activity, errorMsg);
                        // The listener is used only when the previously saved loginMethod is "fb"
                        // and this instance was built for auto-login.
                        if (PreferencesUtils.getString(activity, "loginMethod").equals("fb") && isAutoLogin) {
                            mAutoLoginListener.onLoginFailed(code, errorMsg);
                        } else {
                            callback.onLoginFailed(code, errorMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    String uid, timeStamp, token, uname;
                    try {
                        uid = jo_msg.getString("uid");
                        timeStamp = jo_msg.getString("timestamp");
                        token = jo_msg.getString("tokenid");
                        uname = jo_msg.getString("uname");

                        LoginResult loginResult = new LoginResult();
                        loginResult.setUid(uid);
                        loginResult.setTimeStamp(timeStamp);
                        loginResult.setToken(token);
                        loginResult.setUname(uname);

                        // Without first_login, is_firstLogin stays unset and no registration
                        // upload happens.
                        if (jo_msg.has("first_login")) {
                            String first_login = jo_msg.getString("first_login");
                            loginResult.setIs_firstLogin(first_login);

                            //fb  登录之后的上传uid
                            UploadUtils.uploadRegister(activity, "uid", uid, "af_complete_registration", "facebook");
                        }

                        // loginMethod is read before the write below, so the very first Facebook
                        // login always goes to callback.
                        if (PreferencesUtils.getString(activity, "loginMethod").equals("fb") && isAutoLogin) {
                            mAutoLoginListener.onLoginSuccess(code, loginResult);
                        } else {
                            callback.onLoginSuccess(code, loginResult);
                            activity.finish();
                        }
                        // 登陆成功之后保存登陆方式,作为自动登录时候的标志
                        PreferencesUtils.putString(activity, "loginMethod", "fb");

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Checked only when getMessage returned a message: ret -6 clears the saved
                    // token and restarts the Facebook flow.
                    if (ParseJsonUtils.getRet(code, response) == -6) {
                        clearFBToken();
                        facebookLogin();
                    }
                }
            }

            @Override
            public void onFailed(int code, String error) {
                // Network failures always reach callback, even in auto-login mode.
                ToastUtils.showRToast(activity, "code=" + code + ";msg=" + error);
                callback.onLoginError(error);
            }
        });
    }

    /**
     * 清除用户保存的fb_token和uid
     */
    private void clearFBToken() {
        // Empty values make the next login() take the Facebook flow instead of reusing them.
        PreferencesUtils.putString(activity, "fb_token", "");
        PreferencesUtils.putString(activity, "uid", "");
    }

    /**
     * 用fb_accesstoken获取Token和uid 验证
     */
    private void verifyFbToken(AccessToken accesstoken) {
        // Saving the token and user id lets the next login() skip the Facebook UI.
        token = accesstoken.getToken();
        uid = accesstoken.getUserId();
        PreferencesUtils.putString(activity, "fb_token", token);
        PreferencesUtils.putString(activity, "uid", uid);
        loginLogic();
    }

    /**
     * 用保存的数据重新启动活动时使用
     */
    private void verifyFbToken(String token, String uid) {
        // Writes back the same values that login() read from preferences.
        this.token = token;
        this.uid = uid;
        PreferencesUtils.putString(activity, "fb_token", token);
        PreferencesUtils.putString(activity, "uid", uid);
        loginLogic();
    }

    private void getFacebookEmailAddr() {
        // Verification continues whatever the Graph reply holds; a missing email leaves fb_email
        // as an empty string.
        GraphRequest request = GraphRequest.newMeRequest(fb_accesstoken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                fb_email = response.getJSONObject().optString("email", "");
                verifyFbToken(fb_accesstoken);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * The flag is set before showing the dialog, so a second decline goes straight to
     * verification; the dialog cannot be cancelled, so it closes only through Allow.
     */
    void showRequestReGrantEmailDialog() {
        firstRequestReGrantEmailFlag = true;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle("Request Email Granted");
        dialogBuilder.setMessage("With you email, we can send you updates when new app become available.");
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new permission request reports to the same FacebookCallback registered in
                // facebookLogin.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "email"));
            }
        });
        dialogBuilder.show();
    }
}
