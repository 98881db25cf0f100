/*
 * Starts MainActivity under Robolectric against a StandInServer and prints what the game view
 * loaded, which JavaScript bridges it registered, and whether the loading background is visible
 * before and after one second of main-looper time. It asserts nothing; its output is for reading.
 */
package sdk.tfun.com.shwebgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdk.tfun.com.shwebview.R;
import sdk.tfun.com.shwebview.view.SHXWalkView;
import standin.StandInServer;

/**
 * The start, as the README gives it: the host's part only. Robolectric stands for Android and
 * starts MainActivity against the stand-in server, then this prints what the screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server is started before the activity so the start-up requests find it, and is
        // stopped in finally even if the start throws.
        StandInServer server = StandInServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            SHXWalkView game = activity.findViewById(R.id.xWalkView);
            // Answers arrive on other threads, so the main looper is idled in 10 ms steps until
            // the game view has loaded a URL, up to 500 tries (about five seconds); on timeout the
            // loop just ends and printing goes on.
            for (int i = 0; i < 500 && game.getLoadedUrls().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            View loading = activity.findViewById(R.id.loading_bg);
            System.out.println("game view loads: " + game.getLoadedUrls());
            System.out.println("bridges: " + game.getJavascriptInterfaces().keySet());
            System.out.println("loading background while loading: " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            // Moves the looper's clock on by a second so that posts delayed up to then run before
            // the second reading.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("loading background after the load: " + (loading.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        } finally {
            server.stop();
        }
    }
}
