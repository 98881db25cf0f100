/*
 * Base for the app's Robolectric tests: before each test it resets the SDK's static state and
 * starts a StandInServer, and after it stops the server. Subclasses call startApp to take
 * MainActivity through its lifecycle and wait for its start-up requests, then drive the page's
 * JavaScript bridges with bridge and call and read what the game view loaded. waitFor and settle
 * mix main-looper idling with real sleeps so answers from other threads can land, while later only
 * advances the looper's clock.
 */
package sdk.tfun.com.shwebgame;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.android.vending.billing.IabHelper;
import com.facebook.AccessToken;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import sdk.tfun.com.shwebview.GPPayInterface;
import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.SHSDK;
import sdk.tfun.com.shwebview.utils.Constants;
import sdk.tfun.com.shwebview.view.SHXWalkView;
import sdk.tfun.com.shwebview.wallet.TapfunsPlatform;
import standin.StandInServer;

/**
 * The host's part: the stand-in server, a fresh SDK, and MainActivity started as Android starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StandInServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity main;
    protected SHXWalkView game;

    @Before
    public void freshProcess() throws Exception {
        // the singletons of the SDK live as long as the process: each test is a new one
        setStatic(SHSDK.class, "sSHSDK", null);
        // The singleton fields are private, so they are cleared by reflection; statics otherwise
        // carry over from one test to the next.
        setStatic(GPPayInterface.class, "sGPPayInterface", null);
        TapfunsPlatform.platform = null;
        // The login flags and account fields go back to their start values before each test.
        Constants.OPEN_LOGIN_WINDOW = false;
        Constants.REMEMBER_ACCOUNT = true;
        Constants.UNAME = "";
        Constants.TIMESTAMP = "";
        // The Facebook token and IabHelper's purchase result are also process-wide and are reset.
        AccessToken.setCurrentAccessToken(null);
        IabHelper.setPurchasePaid(false);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
        // granted, so that the start's permission request does not stand among the started activities
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each test gets its own server, so recorded queries and configured answers never carry
        // over.
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Clears the AdvertisingIdClient property that a test may have set, so later tests run
        // without an advertising id.
        System.clearProperty(AdvertisingIdClient.PROPERTY);
    }

    /** Starts the app and waits for the answers of its start (game URL or failure). */
    protected void startApp(String endpointAskedLast) {
        // setup takes the activity through create, start, resume and visible, as a launch would.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        game = main.findViewById(R.id.xWalkView);
        // The endpoint named is the one expected to be asked last; a test whose start fails passes
        // the failing endpoint, since later requests never come.
        waitFor(() -> server.lastQuery(endpointAskedLast) != null);
        // Gives answers still in flight 30 more rounds to arrive, so the test sees the state after
        // them.
        settle();
    }

    protected void startApp() {
        // On a normal start the game URL request comes last, and the game view must then have
        // loaded a URL.
        startApp("mini_games.php");
        waitFor(() -> !game.getLoadedUrls().isEmpty());
    }

    protected Object bridge(String name) {
        // Looked up by the name the page's JavaScript would use, as registered on the game view.
        return game.getJavascriptInterfaces().get(name);
    }

    /** A page's call of a bridge method. */
    protected static Object call(Object bridge, String method, Object... args) {
        // Matches by name and argument count only, and the first public method found wins;
        // arguments go in as given, so a boxed int must fit the parameter type.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    // Needed so a public method of a non-public bridge class can be invoked.
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                } catch (ReflectiveOperationException e) {
                    // An exception thrown by the bridge method arrives wrapped in
                    // InvocationTargetException and fails the test.
                    throw new AssertionError(e);
                }
            }
        }
        // A missing method fails the test instead of returning null.
        throw new AssertionError("no bridge method " + method);
    }

    protected String lastGameCall() {
        List<String> loaded = game.getLoadedUrls();
        // Throws IndexOutOfBoundsException if the view has loaded nothing yet.
        return loaded.get(loaded.size() - 1);
    }

    /** What a stand-in logged that it would send, a line each. */
    protected static String sent(String tag) {
        StringBuilder lines = new StringBuilder();
        // Each log message for the tag becomes one line, so tests search the result with contains.
        ShadowLog.getLogsForTag(tag).forEach(l -> lines.append(l.msg).append('\n'));
        return lines.toString();
    }

    /** Runs the main looper until the condition holds, for HTTP answers that arrive from other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds of idling plus a 10 ms sleep, about five seconds; the condition is
        // checked once more after the loop so a timeout fails with "timed out".
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idleMain();
            sleep();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets answers in flight arrive. */
    protected static void settle() {
        // A fixed 30 rounds, about 300 ms, with no condition, for waits with no visible end
        // marker.
        for (int i = 0; i < 30; i++) {
            idleMain();
            sleep();
        }
    }

    protected static void later(Duration duration) {
        // Only the looper's clock moves and no real time passes, so work on other threads is not
        // given time.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField finds fields declared by that class only, not inherited ones.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        field(type, name).set(null, value);
    }

    private static Object getStatic(Class<?> type, String name) throws Exception {
        return field(type, name).get(null);
    }
}
