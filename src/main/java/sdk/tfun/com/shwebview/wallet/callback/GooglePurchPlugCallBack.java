/*
 * Callbacks by which a payment reports its end, a fall-back to paying in the game, or the download
 * and install stages.
 */
package sdk.tfun.com.shwebview.wallet.callback;

/**
 * What TapfunsPlatform.tapfunsGooogleBill tells of a payment.
 */
public interface GooglePurchPlugCallBack {
    /** 0: paid. */
    void finishedPurch(int result);

    /** The wallet is off for this user: pay in the game. */
    void nativePurch();

    void downloading();

    void installing();
}
