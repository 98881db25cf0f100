/*
 * Logs at info, warning or error level under the caller's simple class name, but only while
 * Constants.IS_DEBUG is on.
 */
package sdk.tfun.com.shwebview.utils;

import android.util.Log;

public class LogUtils {

    public static void logI(String msg, Class<?> clazz) {
        if (Constants.IS_DEBUG) {
            Log.i(clazz.getSimpleName(), msg);
        }
    }

    public static void logW(String msg, Class<?> clazz) {
        if (Constants.IS_DEBUG) {
            Log.w(clazz.getSimpleName(), msg);
        }
    }

    public static void logE(String msg, Class<?> clazz) {
        if (Constants.IS_DEBUG) {
            Log.e(clazz.getSimpleName(), msg);
        }
    }
}
