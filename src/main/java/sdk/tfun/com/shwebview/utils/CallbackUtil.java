/*
 * Static holders for the game's login and pay callbacks, shared by the whole process. Each getter
 * returns null until its setter has run, and a later set replaces the earlier callback.
 */
package sdk.tfun.com.shwebview.utils;

import sdk.tfun.com.shwebview.login.LoginCallback;

/**
 * The game's login and pay callbacks, set by SHSDK and read by the login window and the pay.
 */
public class CallbackUtil {

    private static LoginCallback sLoginCallback;
    private static GooglePayCallback sGooglePayCallback;

    public static LoginCallback getLoginCallback() {
        return sLoginCallback;
    }

    public static void setLoginCallback(LoginCallback loginCallback) {
        sLoginCallback = loginCallback;
    }

    public static GooglePayCallback getGooglePayCallback() {
        return sGooglePayCallback;
    }

    public static void setGooglePayCallback(GooglePayCallback googlePayCallback) {
        sGooglePayCallback = googlePayCallback;
    }
}
