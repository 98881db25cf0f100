/*
 * The game's pay result callback: success, or failure with a message.
 */
package sdk.tfun.com.shwebview.utils;

public interface GooglePayCallback {
    void onPaySuccess();

    void onPayFail(String error);
}
