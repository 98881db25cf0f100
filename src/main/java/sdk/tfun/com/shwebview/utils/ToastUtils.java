/*
 * Shows short toasts. Messages for the player always appear, developer messages appear only in
 * debug, and both are posted to the main thread.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /** The developer's messages: shown only while Constants.IS_DEBUG is on. */
    public static void showToast(Context context, String msg) {
        if (Constants.IS_DEBUG) {
            showRToast(context, msg);
        }
    }

    /** The player's messages: always shown. Callable from any thread. */
    public static void showRToast(final Context context, final String msg) {
        // A Handler on the main looper lets callers on network threads show a toast as well.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to an activity that is
                // finishing.
                Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
