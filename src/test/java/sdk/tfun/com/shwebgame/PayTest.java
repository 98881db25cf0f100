/*
 * Tests of the payment paths the game page starts with sdk.IniPayDialog: an in-game Play purchase
 * when the wallet is off, handing the order to an installed wallet app, downloading and installing
 * the wallet when it is missing or older, and the per-user wallet list. Orders not confirmed at
 * once stay in the pendingOrders preference and are checked with the server later; a confirmed one
 * is logged to AppsFlyer once and removed.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.android.vending.billing.IabHelper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;

public class PayTest extends AppTestBase {

    private static String payinfo(String order) {
        // Holds the fields the pay call reads; the amount 499 comes out as a price of 4.99.
        return "{\"order_num\":\"" + order + "\",\"game_no\":\"g-" + order + "\",\"amount\":\"499\",\"product_id\":\"gem_1\"}";
    }

    private void installWallet(int versionCode) {
        PackageInfo wallet = new PackageInfo();
        // The wallet's package, with a version code the tests vary to choose between starting it
        // and updating it.
        wallet.packageName = "com.renrivel.funs";
        wallet.versionCode = versionCode;
        // Registered with the shadow package manager so the app sees it as installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wallet);
    }

    /** The page's pay call, and the Play purchase's answer through MainActivity.onActivityResult. */
    private void payInGame(String order, int resultCode) {
        call(bridge("sdk"), "IniPayDialog", payinfo(order));
        // The Play purchase is started for a result, with the product id as its sku.
        Intent purchase = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(IabHelper.ACTION_PURCHASE, purchase.getAction());
        assertEquals("gem_1", purchase.getStringExtra("sku"));
        // The answer returns through MainActivity's onActivityResult; the empty intent carries no
        // purchase data.
        shadowOf(main).receiveResult(purchase, resultCode, new Intent());
    }

    @Test
    public void nativePayEndsOnThePageAndTheOrderIsCheckedLater() {
        startApp();
        // bResult false means the wallet is off for this start, so pays take the in-game path.
        assertFalse(TapfunsPlatform.getIntance().bResult);

        // OK without IabHelper's paid flag reports 1001 with "Payment not completed" to the page.
        payInGame("o-1", Activity.RESULT_OK);
        assertTrue(lastGameCall(), lastGameCall().startsWith("javascript:TFsdk.isMicroAppPay("));
        assertTrue(lastGameCall(), lastGameCall().contains("1001") && lastGameCall().contains("Payment not completed"));

        payInGame("o-2", Activity.RESULT_CANCELED);
        assertTrue(lastGameCall(), lastGameCall().contains("User canceled"));

        // With the flag set, the same OK result reports code 0.
        IabHelper.setPurchasePaid(true);
        payInGame("o-3", Activity.RESULT_OK);
        assertTrue(lastGameCall(), lastGameCall().contains("\\\"code\\\":\\\"0\\\""));

        server.markPaid("o-3");
        // Once the server has o-3 paid, thirty seconds of looper time run the later check, which
        // logs the purchase with its order id and revenue 4.99 from the amount 499.
        later(Duration.ofSeconds(30));
        waitFor(() -> sent("AppsFlyer").contains("af_purchase"));
        assertTrue(sent("AppsFlyer"), sent("AppsFlyer").contains("af_order_id=o-3") && sent("AppsFlyer").contains("af_revenue=4.99"));
        settle();
        // the checks after start and after each of the three pays all ask about o-3: one purchase
        assertEquals(sent("AppsFlyer"), 1, sent("AppsFlyer").split("af_purchase", -1).length - 1);
        // o-1 and o-2 stay pending because the server never marked them paid; o-3 was removed.
        String pending = PreferencesUtils.getString(main, "pendingOrders");
        assertTrue(pending, pending.contains("o-1") && pending.contains("o-2") && !pending.contains("o-3"));
    }

    @Test
    public void currentWalletAppGetsTheOrder() {
        // With this server switch and wallet version 2 installed, the order goes to the wallet
        // app.
        server.walletSwitch = "0";
        installWallet(2);
        startApp();

        call(bridge("sdk"), "IniPayDialog", payinfo("o-4"));
        // Started without a result, carrying the order number and the price 4.99 as a double.
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals("com.renrivel.funs", wallet.getComponent().getPackageName());
        assertEquals("o-4", wallet.getStringExtra("sdkOrderNo"));
        assertEquals(4.99, wallet.getDoubleExtra("price", 0), 0.001);
    }

    @Test
    public void missingOrOlderWalletIsDownloadedAndInstalled() throws Exception {
        server.walletSwitch = "0";
        startApp();
        // The download is written to external storage, to a file named after the app's package.
        File apk = new File(Environment.getExternalStorageDirectory(), main.getPackageName());

        // Round 0 with no wallet and round 1 with version 1 installed both lead to a download and
        // install.
        for (int installed : new int[]{0, 1}) {
            if (installed > 0) {
                installWallet(installed);
            }
            call(bridge("sdk"), "IniPayDialog", payinfo("o-5"));
            // The download finishes on another thread, so the test waits for the install activity.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

            Intent install = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The APK is offered through a content URI under the app's FileProvider authority, not
            // as a file path.
            assertEquals("content", install.getData().getScheme());
            assertEquals("sdk.tfun.com.shwebview.fileprovider", install.getData().getAuthority());
            assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("stand-in wallet APK"));
        }
    }

    @Test
    public void listedUserPaysInTheWalletThoughTheSwitchIsOff() {
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "username", "player1");
        // Names are separated by |, and the stored username player1 is among them.
        server.walletUnames = "someone|player1";
        startApp();
        assertTrue(TapfunsPlatform.getIntance().bResult);
    }

    @Test
    public void failedWalletInitShowsTheReasonAndLoadsNoGame() {
        server.fail("google_wallet.php");
        // When the wallet init request fails, the start waits for that endpoint, since the game
        // URL is never asked for.
        startApp("google_wallet.php");
        // The toast carries the failure reason, which contains "Internal".
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Internal"));
        assertNull(server.lastQuery("mini_games.php"));
        assertTrue(game.getLoadedUrls().isEmpty());
    }

    @Test
    public void malformedPayinfoStartsNoPayment() {
        startApp();
        // A payinfo holding only an order number starts no purchase and stores no pending order.
        call(bridge("sdk"), "IniPayDialog", "{\"order_num\":\"o-6\"}");
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertEquals("", PreferencesUtils.getString(main, "pendingOrders"));
    }
}
