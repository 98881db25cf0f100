/*
 * Reports whether wallet setup succeeded, or failed with an error message.
 */
package sdk.tfun.com.shwebview.wallet.callback;

/**
 * The end of TapfunsPlatform.tapfunsInitGoogleBill.
 */
public interface GoogleWalletInitCallBack {
    void initSuccess();

    void initFail(String error);
}
