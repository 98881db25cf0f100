/*
 * Process-wide settings and state held in static fields: the debug switch, login-window and
 * account flags, the current account's identity, the Google client id, and fixed intent and JSON
 * keys.
 */
package sdk.tfun.com.shwebview.utils;

public class Constants {

    /** Debug builds show the developer's toasts and logs; MainActivity turns it off. */
    public static boolean IS_DEBUG = true;

    /**
     * Empty until the advertising id has been fetched; LoginWithGoogle sends it as device_id.
     */
    public static String GOOGLE_ADVERTISING_ID = "";

    /** True while the SDK login window is open. */
    public static boolean OPEN_LOGIN_WINDOW = false;

    public static boolean REMEMBER_ACCOUNT = true;

    public static boolean HAS_ACCOUNT = false;

    // 当前登录的账号
    public static String UNAME = "";
    /**
     * Filled together with UNAME by a successful login, and empty until then.
     */
    public static String UID = "";
    public static String TOKENID = "";
    public static String TIMESTAMP = "";

    /** The server client id for Google login, answered by login_ini.php. */
    public static String GOOGLE_KEY = "";

    public static final String FB_SHARE_OPTIONS = "fb_share_options";

    /** The extra that holds the page's URL, for FBPageActivity as for SHWebViewActivity. */
    public static final String FB_URL = "url";

    // float_ball_init.php 返回的 fb 主页信息
    public static final String FLAG_FLOAT_Fb = "fb";
    public static final String JUMP_URL = "jump_url";
}
