/*
 * Hosts the SDK's login screen: a full-screen WebView showing bundled HTML pages, with a
 * JavaScript bridge named sdk through which those pages call back into the activity. Startup first
 * fetches login configuration, then either shows the login page or replays the saved login method
 * automatically. Account, quick-register, LoginWithGoogle and LoginWithFacebook flows all run
 * through the shared loginMethod field. Server replies reach the page as javascript: URLs whose
 * arguments pass through toJsString. A successful auto-login shows a SwitchViewManager overlay and
 * queues a 4-second handler message that finishes the activity and reports the result, unless the
 * user first picks bind-email or switch-account.
 */
package sdk.tfun.com.shwebview.view;

import and.pojour.com.shhttp.SHHttpUtils;
import and.pojour.com.shhttp.response.JsonResponseListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.login.AutoLoginListener;
import sdk.tfun.com.shwebview.login.LoginCallback;
import sdk.tfun.com.shwebview.login.LoginMethod;
import sdk.tfun.com.shwebview.login.LoginResult;
import sdk.tfun.com.shwebview.login.LoginWith921;
import sdk.tfun.com.shwebview.login.LoginWithFacebook;
import sdk.tfun.com.shwebview.login.LoginWithGoogle;
import sdk.tfun.com.shwebview.utils.CallbackUtil;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.LogUtils;
import sdk.tfun.com.shwebview.utils.ParseJsonUtils;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.utils.ToastUtils;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity {

	/**
	 * Receiver of final login outcomes, taken from CallbackUtil in onCreate; every path that ends
	 * with a result reports through it.
	 */
	private LoginCallback callback;

	private Context context;

	private WebSettings ws = null;
	private WebView webView;

	/**
	 * Server endpoints, each called with a GET whose query string is built by hand in the methods
	 * below.
	 */
	private String registBaseUrl = "https://sdk.loginhub.example/api/register.php";
	private String loginInitUrl  = "https://sdk.loginhub.example/api/login_ini.php";
	private String quickRegistUrl = "https://sdk.loginhub.example/api/quick_register.php";
    private String bindEmailUrl = "https://sdk.loginhub.example/api/mail_bind.php";
    private String forgetPwdUrl = "https://sdk.loginhub.example//api/forget_pwd/forget_pwd.php";
    private String checkOrderUrl = "https://sdk.loginhub.example/api/check_order.php";

	private String ad_channel_id = "aaa";
	/**
	 * Credentials returned by quick registration, kept so that a later quickRegist call with
	 * loginType 1 can send them as the old account next to the new one.
	 */
	private String oldAccount ,oldPwd;
	private String webAppClientIdValue = "";

	/**
	 * Saved username and password read in initLayout; every later reload of the login page
	 * prefills them.
	 */
	private String name,pwd;

	/**
	 * True while the bind-email confirmation page is shown; it stops onBackPressed from closing
	 * the activity until bindEmailConfirm clears it.
	 */
	private boolean isShowConfirmWeb;

	/**
	 * Outcome of the last successful auto-login, held so the timer, the back key or the bind-email
	 * pages can deliver it later; when mLoginResult is null, no success is reported.
	 */
	private int loginResultCode;
	private LoginResult mLoginResult;
    private SwitchViewManager mSwitchViewManager;

	/**
	 * Strategy for the current login attempt; each login call replaces it, and activity results
	 * and lifecycle events go to whichever one was created last.
	 */
	private LoginMethod loginMethod;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or the request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		this.context = this;

		setContentView(R.layout.activity_login);
		
		callback = CallbackUtil.getLoginCallback();

		webView = findViewById(R.id.webview);

		// A colour of 0 is fully transparent, so only the HTML pages' own styling shows.
		webView.setBackgroundColor(0);

		ws = webView.getSettings();

		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);

		// Every load goes to its source rather than the WebView cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

		ws.setBuiltInZoomControls(true);
		ws.setUseWideViewPort(false);
		ws.setSupportZoom(true);
		ws.setLoadWithOverviewMode(true);

		webView.getSettings().setSavePassword(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setMessage(R.string.notification_error_ssl_cert_invalid);
				builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A page with an invalid certificate is never loaded
						handler.cancel();
					}
				});
				// The cancel button does the same as ok, so the dialog only informs the user and
				// the handler is never told to proceed.
				builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.cancel();
					}
				});
				final AlertDialog dialog = builder.create();
				dialog.show();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The default returns false, so the WebView loads every link itself instead of
				// handing it to another app.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

				// Replaces the page's alert with a native dialog; it can't be cancelled, so
				// Confirm is the only way out, and result.confirm() releases the waiting script.
				AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle("Tips").setMessage(message)
						.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								result.confirm();
							}
						});
				builder.setCancelable(false);
				builder.show();

				// Returning true tells the WebView that the alert is handled here, so it shows no
				// dialog of its own.
				return true;

			}
		});
		// Methods below are callable from page scripts as sdk.name; bridge calls arrive on a
		// WebView background thread, which is why WebView work is posted with runOnUiThread where
		// it is shown.
		webView.addJavascriptInterface(new Object() {
			// remember the account or not
			@JavascriptInterface
			public void rememberAccount(boolean flag) {
				// Global flag that initLayout reads to decide whether saved credentials prefill
				// the login page.
				Constants.REMEMBER_ACCOUNT = flag;

			}

			// forget password
			@JavascriptInterface
			public void forgetPasswd(String account) {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String forgetUrl = "file:///android_asset/html/forget-pwd.html";
						webView.loadUrl(forgetUrl);
					}
				});
			}

			@JavascriptInterface
			public void quickRegist(String account , String pwd ,int loginType) {

				// loginType 0 asks the server for a generated account; 1 submits the account the
				// user chose, together with the generated oldAccount and oldPwd from that earlier
				// step.
				if(loginType == 0){
					quickRegistLogic();
				}else if(loginType == 1){

					// Forces the remember flag on for this login, whatever the page chose earlier
					// through rememberAccount.
					Constants.REMEMBER_ACCOUNT = true;
					loginLogic(oldAccount, oldPwd, account ,pwd , 1);
				}
			}

			// 忘记密码
			@JavascriptInterface
			public void forgetPwd(String username, String email){
				forgetPassword(username, email);
			}

			@JavascriptInterface
			/*确认绑定邮箱*/
			public void bindEmailConfirm(){

			    // Clearing the flag first reopens the back-key close path; then the stored result
			    // is delivered and the activity closes.
			    isShowConfirmWeb =false ;
                callbackSuccessAfterSwitchView();
			}

            @JavascriptInterface
            public void cancleBindEmail() {
                if(mSwitchViewManager.isShowing()) {
                    mSwitchViewManager.dismiss();
                }
                // Reports any stored success before finishing, the reverse of the order used in
                // callbackSuccessAfterSwitchView.
                if(mLoginResult != null) {
                    callback.onLoginSuccess(loginResultCode , mLoginResult);
                }
                LoginActivity.this.finish();
                overridePendingTransition(android.R.anim.fade_in ,  android.R.anim.fade_out);
            }

			@JavascriptInterface
			/*绑定邮箱*/
			public void bindMail(String email){

                // Same sign recipe as forgetPassword, but keyed to the logged-in Constants.UNAME
                // instead of a typed username.
                String emailMd5 = CommonUtils.getMD5(email).substring(0, 20);
                String sign = CommonUtils.getMD5(emailMd5 + Constants.UNAME);

                LogUtils.logI("to bind email ,uname : " + Constants.UNAME + ", sign, : " + sign ,LoginActivity.class);
                bindEmail(sign ,email);
            }

			@JavascriptInterface
            /*返回账号登录界面*/
			public void backToLoginHtml(){

                LoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns to the login page loaded earlier; with no history the call does
                        // nothing.
                        if(webView.canGoBack()) {
                            webView.goBack();
                        }
                    }
                });
            }

			@JavascriptInterface
			public void getHelp() {
				LoginActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						LogUtils.logI("getHelp , the url is : " + webView.getUrl() , LoginActivity.class);
						// getForHelp only starts a request and returns at once; the help page
						// opens later, from its response.
						getForHelp();
					}
				});

			}
			@JavascriptInterface
			public void login(String account , String pwd , int loginType ) {

				LogUtils.logI("loginType:" + loginType, LoginActivity.class);

				// loginType 1 is account and password, 2 is LoginWithGoogle and 3 is
				// LoginWithFacebook; any other value is ignored.
				if(loginType == 1){

					loginLogic(account ,pwd , loginType  ,false);
				}else if(loginType == 2){

					googleLogin(false);
				}else if(loginType == 3){

					facebookLogin(false);
				}

			}
		}, "sdk");

		// Starts the config request; no page loads until it succeeds, so on failure the WebView
		// stays empty.
		initLogin();
	}

	/**
	 * Sends a reset request for a username and email, signed as md5 of the first 20 characters of
	 * md5(email) followed by the username. On ret 0 it stores true under the username key in
	 * preferences and has the page show its confirmation view; otherwise the page's showError
	 * receives the reply and status code.
	 */
	protected void forgetPassword(final String username, String email) {


		String emailMd5 = CommonUtils.getMD5(email).substring(0, 20);

        String sign = CommonUtils.getMD5(emailMd5 + username);

		// Only the username and email are URL-encoded; the sign is appended as it is.
		String requestUrl = forgetPwdUrl + "?uname=" + Uri.encode(username) + "&umail=" + Uri.encode(email) + "&sign=" + sign;

        LogUtils.logW("忘记密码的请求链接 : " + requestUrl ,LoginActivity.class);

        SHHttpUtils.getInstance().get().url(requestUrl).enqueue(new JsonResponseListener() {
			@Override
			public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {

				LogUtils.logW("忘记密码的请求结果 : " + jsonObject ,LoginActivity.class);

				if (ParseJsonUtils.getRet(i, jsonObject) == 0) { // the server accepted the request
					PreferencesUtils.putBoolean(context , username , true);

					webView.loadUrl("javascript:showConfirmWeb()");

				} else {
					// toJsString turns the JSON object into a quoted string, so the page receives
					// text, not an object; the status code is also passed as a quoted string.
					webView.loadUrl("javascript:showError(" + toJsString(jsonObject) + ",'"+i+"')");
				}
			}

			@Override
			public void onFailed(int i, String s) {
				webView.loadUrl("javascript:showError(" + toJsString(s) + ",'"+i+"')");
			}
		});

	}

	/**
	 * @param emailSign md5(first 20 chars of md5(email) + uname)
	 */
	protected void bindEmail(String emailSign, String email) {

        String requestUrl = bindEmailUrl + "?uname=" + Uri.encode(Constants.UNAME) + "&umail=" + Uri.encode(email) + "&sign=" +
                emailSign;

        LogUtils.logW("绑定邮箱的请求地址 : " + requestUrl, LoginActivity.class);

        SHHttpUtils.getInstance().get().url(requestUrl).enqueue(new JsonResponseListener() {
			@Override
			public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {
				LogUtils.logW("绑定邮箱的请求结果 : " + jsonObject, LoginActivity.class);

				// Only HTTP 200 replies are acted on; any other status reaching onSuccess is
				// dropped silently.
				if (i == 200) {
					int ret = ParseJsonUtils.getRet(i, jsonObject);

					if (ret != 0) {
						// If the reply has no msg field, the toast is given null.
						String msg =null;
						try {
							msg = jsonObject.getString("msg");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						ToastUtils.showRToast(LoginActivity.this, msg);
					}else {

						webView.loadUrl("javascript:showConfirm()");
						// Set after the page switch, so from here on a back press with no web
						// history leaves the activity open.
						isShowConfirmWeb = true;
                    }
				}

			}

			@Override
			public void onFailed(int i, String s) {
				ToastUtils.showRToast(LoginActivity.this, "binding email fail msg : " + s);

				// The page's reportMailError receives the failure text.
				webView.loadUrl("javascript:reportMailError(" + toJsString(s) + ")");
			}
		});
	}

	/**
	 * Requests a server-generated account for this device. The sign is md5 of the channel code
	 * followed by the game code, the reverse of the order in the URL, and the advertising ID is
	 * sent as both device_id and ad_channel_code. On success the generated uname and pwd go into
	 * oldAccount/oldPwd and to the page's registSuccess; a reply without a message object shows
	 * the server msg instead.
	 */
	private void quickRegistLogic() {

		String sign = CommonUtils.getMD5("C0000005" + "P0000057");

		String requestUrl = quickRegistUrl  + 
				"?game_code=" + "P0000057" + 
				"&channel_code=" + "C0000005" + 
				"&device_id="+ Constants.GOOGLE_ADVERTISING_ID +
				"&sys_type=" + "android" + 
				"&device_version=" + CommonUtils.getDeviceVersion() +
				"&ad_channel_code=" + Constants.GOOGLE_ADVERTISING_ID + 
				"&sign=" + sign;
		
		LogUtils.logW("注册的请求链接 : " + requestUrl, LoginActivity.class);
		
		SHHttpUtils.getInstance().get().url(requestUrl).enqueue(new JsonResponseListener() {
			@Override
			public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {

				JSONObject msg = ParseJsonUtils.getMessage(i, jsonObject);

				if(msg == null) {
					try {

						String errorMsg = jsonObject.getString("msg");
						ToastUtils.showRToast(LoginActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {

					LogUtils.logW("注册的请求结果 : " + i, LoginActivity.class);
					try {

						// The value is unused, but a missing uid throws here and skips the rest,
						// so the page is never told of success.
						msg.getString("uid");
						String uname = msg.getString("uname");
						String pwd = msg.getString("pwd");

						oldAccount = uname;
						oldPwd = pwd;

						LogUtils.logI("registerResult uname=" + uname, LoginActivity.class);

						webView.loadUrl("javascript:registSuccess(" + toJsString(uname) + "," + toJsString(pwd) + ")");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override 
			public void onFailed(int i, String s) {
				ToastUtils.showRToast(context, "code=" + i + ";msg=" + s);
				// A network failure is reported to the callback as a login error, while the
				// activity stays open.
				callback.onLoginError(s);
			}
		});		
	}

	/**
	 * Fetches float-window config for the current UNAME, signed with md5 of UNAME, game code and
	 * TIMESTAMP in that order; on ret 0 it passes the message object, as text, to goToFBFuns.
	 */
	private void getForHelp() {

		String sign = CommonUtils.getMD5(Constants.UNAME +  "P0000057" + Constants.TIMESTAMP);

		String floatWindowServiceUrlRq = "https://sdk.loginhub.example/api/float_ball_init.php" + "?uname=" + Constants.UNAME
				+ "&game_code=" + "P0000057" + "&timestamp=" + Constants.TIMESTAMP + "&sign=" + sign;
		LogUtils.logW("悬浮窗初始化链接 : "+ floatWindowServiceUrlRq, LoginActivity.class);
		SHHttpUtils.getInstance().get().url(floatWindowServiceUrlRq).enqueue(new JsonResponseListener() {
			@Override
			public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {
				LogUtils.logW("悬浮窗初始化请求结果 : "+ jsonObject, LoginActivity.class);
				int ret = ParseJsonUtils.getRet(i, jsonObject);
				if (ret == 0) {
					String msg = ParseJsonUtils.getMessage(i, jsonObject).toString();

					goToFBFuns(msg);
				} else {

					try {
						String errorMsg = jsonObject.getString("msg");
						ToastUtils.showRToast(LoginActivity.this, "getForHelp : " + errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(int i, String s) {
				ToastUtils.showToast(LoginActivity.this,  "Please ask the operational staff to deploy the Suspension box in the background!\n"+"code=" + i + ";msg=" + s);
			}

		});
	}


	/**
	 * Parses the message again, takes the object under Constants.FLAG_FLOAT_Fb and opens
	 * SHWebViewActivity on its Constants.JUMP_URL, with an empty url extra if that key is absent;
	 * if the object itself is missing, the exception is printed and nothing opens.
	 */
	protected void goToFBFuns(String msg) {

		JSONObject fb_jo;
		try {
			JSONObject jo = new JSONObject(msg);
			fb_jo = jo.getJSONObject(Constants.FLAG_FLOAT_Fb);
			final String fbUrl = fb_jo.optString(Constants.JUMP_URL, "");

			Intent intent = new Intent(LoginActivity.this, SHWebViewActivity.class);
			intent.putExtra("url", fbUrl);
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * First network step, called from onCreate; the sign hashes the game code, channel code,
	 * advertising ID and game code again, in that order. A reply without a message object shows
	 * the server msg and stops here.
	 */
	public void initLogin() {

		String sign = CommonUtils.getMD5("P0000057" + "C0000005" + Constants.GOOGLE_ADVERTISING_ID + "P0000057");

		String url = loginInitUrl  + "?game_code=" + "P0000057" + 
				"&channel_code=" + "C0000005" + 
				"&device_id=" + Constants.GOOGLE_ADVERTISING_ID + 
				"&sys_type=" + "android" + 
				"&device_version=" + CommonUtils.getDeviceVersion() + 
		        "&sign=" + sign;

		LogUtils.logW("登录初始化是地址  : " + url  ,LoginActivity.class);

		SHHttpUtils.getInstance().get().url(url).enqueue(new JsonResponseListener() {
			@Override
			public void onSuccess(int i, JSONObject jsonObject, JSONArray jsonArray) {
				LogUtils.logW("登录初始化的请求结果  : " + jsonObject , LoginActivity.class);

				JSONObject msg = ParseJsonUtils.getMessage(i, jsonObject);

				if(msg == null) {
					try {
						String errorMsg = jsonObject.getString("msg");
						ToastUtils.showRToast(LoginActivity.this, errorMsg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else {
					try {
						// If google_key is absent, the exception skips initLayout and the page is
						// never loaded.
						Constants.GOOGLE_KEY = msg.getString("google_key");
						initLayout();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailed(int i, String s) {
				ToastUtils.showRToast(LoginActivity.this, "login init fail : " + s);
				callback.onLoginError(s);
			}
		});
	}

	private void initLayout() {

		// Posted to the UI thread because it loads URLs and starts logins that touch the WebView.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				name = PreferencesUtils.getString(context, "username");
				pwd = PreferencesUtils.getString(context, "password");
				String url = "file:///android_asset/html/login.html?type=login";
				// Both saved values must be non-empty and the remember flag must be on; for
				// example, name "a b" and pwd "x" add &account=a%20b&pwd=x.
				if (!name.equals("") && !pwd.equals("") && Constants.REMEMBER_ACCOUNT) {
					Constants.HAS_ACCOUNT = true;
					url = url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd);
				}

				// This local shadows the loginMethod field. An empty saved method shows the page,
				// "tf" replays account login with the saved name and pwd, "fb" and "google" replay
				// those sign-ins, and any other value loads nothing.
				String loginMethod = PreferencesUtils.getString(context, "loginMethod");
				if (loginMethod.equals("")) {

					webView.loadUrl(url);
				} else if (loginMethod.equals("tf")){

					//账号密码自动登录
					loginLogic(name, pwd, 1, true);

				} else if (loginMethod.equals("fb")) {

					facebookLogin(true);
				}else if(loginMethod.equals("google")){

					googleLogin(true);
				}
			}
		});
	}

	/**
	 * Builds a LoginWithGoogle around the shared autoLoginListener and passes this activity under
	 * loginDialog; activity results are later routed to it through onActivityResult.
	 */
	private void googleLogin(boolean isAutoLogin) {

		loginMethod = new LoginWithGoogle(autoLoginListener, isAutoLogin);
		HashMap<String, Object> map = new HashMap<>();
		map.put("webAppClientIdValue", webAppClientIdValue);
		map.put("loginDialog", this);
		loginMethod.login(map, context ,callback);
	}

    //登录结果回调
    AutoLoginListener autoLoginListener = new AutoLoginListener() {
        @Override
        public void onLoginSuccess(int code, final LoginResult loginResult) {

            //login success
            mSwitchViewManager = new SwitchViewManager(context,false,loginResult.getUname());
            mSwitchViewManager.showView();

            mLoginResult = loginResult;
            loginResultCode = code;

            Message msg = new Message();
            msg.obj = loginResult;
            msg.what = 1;
            msg.arg1 = code;
            handler.sendMessageDelayed(msg, 4000);

            // Wired after the overlay is created, because the listeners refer to
            // mSwitchViewManager.
            initSwitchEvent();
        }

        @Override
        public void onLoginFailed(final int code, final String msg) {

            final String url = "file:///android_asset/html/login.html?type=login" ;
            // Reloads the login page prefilled with name and pwd, asks the page to show the error,
            // then forwards the failure to callback.
            webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
            webView.loadUrl("javascript:reportLoginError('login' , " + toJsString(msg) + ")");
            callback.onLoginFailed(code, msg);
        }

        @Override
        public void onLoginError(final String msg) {

            final String url = "file:///android_asset/html/login.html?type=login";
            webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
            webView.loadUrl("javascript:reportLoginError('login' , " + toJsString(msg) + ")");
            callback.onLoginError(msg);
        }

    };

	/**
	 * Every message closes the screen and its fields are ignored, so removeMessages(1) is the only
	 * way to cancel the pending close.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
            callbackSuccessAfterSwitchView();

		}
	};


	private void initSwitchEvent() {
		mSwitchViewManager.setOnBindEmailClickListener(new SwitchViewManager.BindEmailClickListener() {
            @Override
            public void click() {

                // Cancelling the delayed close keeps the activity open for the bind-email page;
                // the result is then delivered by bindEmailConfirm or cancleBindEmail.
                handler.removeMessages(1);
				String url = "file:///android_asset/html/bind-email.html";
				webView.loadUrl(url);
				mSwitchViewManager.dismiss();
			}
		});

		mSwitchViewManager.setOnSwitchAccountClickListener(new SwitchViewManager.SwitchAccountClickListener() {
			@Override
			public void click() {

                handler.removeMessages(1);
                String url = "file:///android_asset/html/login.html?type=login";
				webView.loadUrl(url + "&account=" + Uri.encode(name) + "&pwd=" + Uri.encode(pwd));
				mSwitchViewManager.dismiss();

				// Only methods other than "tf" are logged out, and for "fb" the stored token and
				// uid are wiped as well. The saved method is cleared in every case, so the next
				// start shows the login page instead of logging in automatically.
				if(!PreferencesUtils.getString(context, "loginMethod").equals("tf")){
					loginMethod.logOut();

					if(PreferencesUtils.getString(context, "loginMethod").equals("fb")){
						PreferencesUtils.putString(LoginActivity.this, "fb_token", "");
						PreferencesUtils.putString(LoginActivity.this, "uid", "");
					}
				}

				PreferencesUtils.putString(context, "loginMethod", "");
			}
		});
	}

	/**
	 * Final success path, used by the 4-second timer and by bindEmailConfirm: it dismisses the
	 * overlay if it is visible, finishes, then reports the stored result if one exists. The
	 * transition override comes after finish, so the fade applies to this close.
	 */
	public void callbackSuccessAfterSwitchView() {

        if(mSwitchViewManager != null && mSwitchViewManager.isShowing()) {
            mSwitchViewManager.dismiss();
        }

        ToastUtils.showToast(LoginActivity.this , "关闭LoginActivity，回调成功结果");

        LoginActivity.this.finish();
        if(mLoginResult != null) {
            callback.onLoginSuccess(loginResultCode , mLoginResult);
        }
        overridePendingTransition(android.R.anim.fade_in ,  android.R.anim.fade_out);
    }


	/**
	 * Account login, sent with from = login.
	 */
	private void loginLogic(String account , String pwd , int loginType , boolean isAutoLogin){

		// Only auto-login attaches autoLoginListener, so a typed login gets no overlay or delayed
		// close here; its outcome is left to LoginWith921 and callback.
		if(isAutoLogin) {

			loginMethod = new LoginWith921(autoLoginListener);
		}else {

			loginMethod = new LoginWith921();
		}

		HashMap<String, Object> map = new HashMap<String ,Object>();
		map.put("uname", account);
		map.put("pwd", pwd);
		// loginType is passed as a string and isAutoLogin as a Boolean.
		map.put("loginType", loginType + "");
		map.put("from" , "login");
		map.put("isAutoLogin", isAutoLogin);
		map.put("webview" , webView);

		loginMethod.login(map, context, callback);

	}

	/**
	 * Login after quick registration, sent with from = quickRegist.
	 */
	private void loginLogic(String oldAccount ,String oldPwd , String newAccount , String newPwd , int loginType){

		// Never an auto-login, so no listener is attached; the map uses old and new keys in place
		// of uname and pwd.
		loginMethod = new LoginWith921();
		HashMap<String, Object> map = new HashMap<String ,Object>();
		map.put("oldUname",oldAccount);
		map.put("oldPwd",oldPwd);
		map.put("newUname", newAccount);
		map.put("newPwd", newPwd);
		map.put("loginType",  "" + loginType);
		map.put("from" , "quickRegist");
		map.put("isAutoLogin", false);
		map.put("webview" , webView);

		loginMethod.login(map, context, callback);

	}

	private static String toJsString(Object value) {
		return JSONObject.quote(String.valueOf(value))
				.replace("%", "\\u0025")
				.replace(String.valueOf((char) 0x2028), "\\u2028")
				.replace(String.valueOf((char) 0x2029), "\\u2029");
	}

	/**
	 * True only for 6 to 20 letters, digits or underscores: abc_12 passes, while abc and abc-123
	 * fail.
	 */
	private boolean isLegal(String str) {
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9_]{6,20}$");
		Matcher ma = pattern.matcher(str);
		return ma.matches();
	}

	/**
	 * Like googleLogin, but with no client id entry in the map.
	 */
	private void facebookLogin(boolean isAutoLogin) {
		loginMethod = new LoginWithFacebook(autoLoginListener , isAutoLogin);
		HashMap<String, Object> map = new HashMap<String ,Object>();
		map.put("loginDialog", this);
		loginMethod.login(map, context, callback);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from external sign-in screens are forwarded to the latest strategy; nothing
		// happens if no login has started.
		if(loginMethod != null) {
			loginMethod.handleActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The strategy is told of destroy and stop so it can release its own resources; it is null
		// if no login has started.
		if(loginMethod != null) {
			loginMethod.onDestroy();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(loginMethod != null) {
			loginMethod.onStop();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * Back first closes the overlay, then walks web history. With no history and no confirmation
	 * page it cancels the pending close, finishes and reports any stored success; while the
	 * confirmation page is up with nothing to go back to, back does nothing.
	 */
	@Override
	public void onBackPressed() {
        if(mSwitchViewManager != null && mSwitchViewManager.isShowing()) {
            mSwitchViewManager.dismiss();
        }

        if (webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
		} else if(!isShowConfirmWeb) {
			handler.removeMessages(1);
			finish();
            if(mLoginResult != null) {
                callback.onLoginSuccess(loginResultCode , mLoginResult);
            }
		}
	}
	
}
