/*
 * Reads and writes strings and booleans in one private preferences file shared across the SDK,
 * which holds things such as the saved login method and the pending orders.
 */
package sdk.tfun.com.shwebview.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "shsdk";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** "" when unset. */
    public static String getString(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but reads in this process see the new value at
        // once.
        preferences(context).edit().putString(key, value).apply();
    }

    /** false when unset. */
    public static boolean getBoolean(Context context, String key) {
        return preferences(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }
}
