/*
 * Tests of MainActivity as the game's shell: the start-up request and its device headers, what the
 * game view is given, the loading screen, the page's Facebook share, page and collect bridges,
 * lifecycle forwarding and the back key. Each test starts the app through AppTestBase and checks
 * the game view's loaded URLs, which also hold the javascript: calls the host makes into the page.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import com.facebook.share.widget.ShareDialog;
import com.sun.net.httpserver.Headers;

import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.utils.CommonUtils;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.utils.PreferencesUtils;
import sdk.tfun.com.shwebview.view.FBPageActivity;
import sdk.tfun.com.shwebview.view.SHProgress;

public class GameShellTest extends AppTestBase {

    @Test
    public void startLoadsTheGameWithTheDeviceHeaders() {
        // Set before startApp so the id is in place when the start-up request is built.
        System.setProperty("standin.advertising_id", "ad-42");
        startApp();

        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Compared as a list, so this also fixes the order in which the game view reports its
        // bridges.
        assertEquals(Arrays.asList("sdk", "initsdk", "fbshare", "fbpage", "collect"),
                new ArrayList<>(game.getJavascriptInterfaces().keySet()));
        assertEquals(true, game.getSettings().getValues().get("javaScriptEnabled"));
        // The game URL is expected under the server's base address, read from the same system
        // property.
        assertEquals(System.getProperty("standin.server") + "/game/P0000057/index.html", game.getLoadedUrls().get(0));

        Headers headers = server.lastHeaders("mini_games.php");
        String mac = headers.getFirst("mac");
        assertEquals("ad-42", headers.getFirst("advertising_id"));
        assertEquals("ad-42", headers.getFirst("device_id"));
        // customer_id is the MD5 of the mac header followed by the advertising id, here getMD5(mac
        // + "ad-42").
        assertEquals(CommonUtils.getMD5(mac + "ad-42"), headers.getFirst("customer_id"));
    }

    @Test
    public void withoutAdvertisingIdTheEmptyStringStandsIn() {
        startApp();

        Headers headers = server.lastHeaders("mini_games.php");
        // With no advertising id the header is empty, so customer_id reduces to the MD5 of the mac
        // alone.
        assertEquals("", headers.getFirst("advertising_id"));
        assertEquals(CommonUtils.getMD5(headers.getFirst("mac")), headers.getFirst("customer_id"));
    }

    @Test
    public void emptyGameUrlLoadsNothing() {
        // An empty game URL in the answer must load nothing; the endpoint form of startApp is used
        // because the no-argument form would time out waiting for a load.
        server.gameUrl = "";
        startApp("mini_games.php");
        assertTrue(game.getLoadedUrls().isEmpty());
    }

    @Test
    public void failedGameUrlRequestLoadsNothing() {
        // The same holds when the game URL request itself fails.
        server.fail("mini_games.php");
        startApp("mini_games.php");
        assertTrue(game.getLoadedUrls().isEmpty());
    }

    @Test
    public void loadingScreenShowsUntilTheFirstLoadEndsThenChecksPendingOrders() {
        // An order left from before, amount 499, is stored and marked paid so that the check after
        // loading has something to settle.
        PreferencesUtils.putString(RuntimeEnvironment.getApplication(), "pendingOrders", "{\"old-1\":\"499\"}");
        server.markPaid("old-1");
        startApp();

        View loadingBg = main.findViewById(R.id.loading_bg);
        SHProgress bar = main.findViewById(R.id.loadingProgressBar);
        assertEquals(View.VISIBLE, loadingBg.getVisibility());
        // The bar's expected progress while loading, 30 / 2 + 50 = 65.
        assertEquals(30 / 2 + 50, bar.getProgress());

        // Half a second of looper time ends the first load: the background is hidden and
        // hadLoading is set.
        later(Duration.ofMillis(500));
        assertEquals(View.GONE, loadingBg.getVisibility());
        assertTrue(PreferencesUtils.getBoolean(main, "hadLoading"));

        // The pending-order check runs after a further delay; with old-1 paid on the server a
        // purchase event is logged and the order removed, leaving an empty JSON object.
        later(Duration.ofMillis(2000));
        waitFor(() -> sent("AppsFlyer").contains("af_purchase"));
        assertEquals("{}", PreferencesUtils.getString(main, "pendingOrders"));

        // Destroying the activity clears hadLoading again.
        controller.pause().stop().destroy();
        assertFalse(PreferencesUtils.getBoolean(main, "hadLoading"));
    }

    @Test
    public void facebookShareResultsReachThePage() {
        startApp();
        String options = "{\"href\":\"https://game.example/share\"}";
        // Three rounds: OK with a post id gives code 0, a cancel with no data gives 1002, and OK
        // with an error extra gives 1001.
        int[] resultCodes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_OK};
        Intent[] results = {new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-7"), null,
                new Intent().putExtra(ShareDialog.EXTRA_ERROR, "network down")};
        // The quotes are backslash-escaped because the result travels as a JSON string inside the
        // javascript: URL.
        String[] expected = {"\\\"code\\\":\\\"0\\\"", "\\\"code\\\":\\\"1002\\\"", "\\\"code\\\":\\\"1001\\\""};

        for (int i = 0; i < 3; i++) {
            call(bridge("fbshare"), "share", options);
            // The share dialog is started for a result, and its data is the href from the options.
            Intent shown = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals("https://game.example/share", shown.getDataString());
            shadowOf(main).receiveResult(shown, resultCodes[i], results[i]);
            assertTrue(lastGameCall(), lastGameCall().startsWith("javascript:TFsdk.isMicroAppShare("));
            assertTrue(lastGameCall(), lastGameCall().contains(expected[i]));
        }
        // Index 1 is the first share result, right after the game URL at 0, and carries both the
        // post id and the shared link.
        assertTrue(game.getLoadedUrls().get(1).contains("post-7"));
        assertTrue(game.getLoadedUrls().get(1).contains("game.example"));
    }

    @Test
    public void facebookPageShowsTheUrl() {
        startApp();
        call(bridge("fbpage"), "open", "https://facebook.example/game");

        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is replayed into a real FBPageActivity to check which URL its web
        // view loads.
        FBPageActivity page = Robolectric.buildActivity(FBPageActivity.class, intent).setup().get();
        // The web view is the first child of the content frame, so it is reached without an id.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://facebook.example/game", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void collectSendsKnownEventsWithTheirSecondNames() {
        startApp();
        // Unknown comes last to show that an unlisted name is dropped by both loggers.
        for (String name : new String[]{"AddToCart", "Subscribe", "CustomizeProduct", "Contact", "Unknown"}) {
            call(bridge("collect"), "point", name);
        }
        // Each known event is logged to both loggers under its own name and a second one, for
        // example AddToCart also as af_2nd_retention.
        for (String name : new String[]{"AddToCart", "af_2nd_retention", "Subscribe", "af_3rd_retention",
                "CustomizeProduct", "af_firstday_purchase", "Contact", "af_join_guild"}) {
            // The trailing space stops a name from matching as a prefix of a longer one.
            assertTrue(name, sent("AppsFlyer").contains(name + " "));
            assertTrue(name, sent("AppEventsLogger").contains(name + " "));
        }
        assertFalse(sent("AppsFlyer").contains("Unknown"));
        assertFalse(sent("AppEventsLogger").contains("Unknown"));
    }

    @Test
    public void lifecycleReachesTheGameViewButPauseWaitsForTheLoginWindow() {
        startApp();
        // opensdk sets OPEN_LOGIN_WINDOW, and while that flag is set a pause does not reach the
        // game view.
        call(bridge("initsdk"), "opensdk");
        controller.pause();
        assertFalse(game.getLifecycle().contains("onHide"));

        controller.resume();
        // Clearing the flag as a closed window would lets the next pause through to pauseTimers
        // and onHide.
        Constants.OPEN_LOGIN_WINDOW = false;
        controller.pause();
        assertTrue(game.getLifecycle().containsAll(Arrays.asList("pauseTimers", "onHide")));
        controller.resume().newIntent(new Intent());
        // The last three lifecycle calls must come in this order: resume forwards resumeTimers
        // then onShow, and newIntent forwards onNewIntent.
        assertEquals(Arrays.asList("resumeTimers", "onShow", "onNewIntent"),
                game.getLifecycle().subList(game.getLifecycle().size() - 3, game.getLifecycle().size()));
        controller.pause().stop().destroy();
        assertTrue(game.getLifecycle().contains("onDestroy"));

        // the host started again in the same process gets the game in its own window
        startApp();
        assertEquals(System.getProperty("standin.server") + "/game/P0000057/index.html", lastGameCall());
    }

    @Test
    public void backKeyAsksBeforeExiting() {
        startApp();
        // The first load is allowed to finish before the back key is pressed.
        later(Duration.ofMillis(500));
        assertTrue(PreferencesUtils.getBoolean(main, "hadLoading"));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btn_no closes the dialog and leaves the process alive.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog = ShadowDialog.getLatestDialog();
        // btn_yes clears hadLoading and kills the process, which the shadow records instead of
        // doing.
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(PreferencesUtils.getBoolean(main, "hadLoading"));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
