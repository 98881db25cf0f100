/*
 * Reports how a login ended: success with a result, a failure with a code, or an error.
 */
package sdk.tfun.com.shwebview.login;

/**
 * The game's login callback.
 */
public interface LoginCallback {
    void onLoginSuccess(int code, LoginResult loginResult);

    void onLoginFailed(int code, String msg);

    void onLoginError(String msg);
}
