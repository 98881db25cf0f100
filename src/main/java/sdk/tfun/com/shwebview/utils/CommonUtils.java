/*
 * Device helpers: an MD5 digest, the Wi-Fi MAC address, the OS release and model, and the Google
 * advertising id, which is fetched on a worker thread. getCustomerId hashes the MAC and the
 * advertising id together into one id.
 */
package sdk.tfun.com.shwebview.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.tapfuns.utils.tool.Utils;

public class CommonUtils {

    public interface GetGAIDListener {
        void onSuccess(String advertisingId);

        void onFail();
    }

    /** Lowercase hex. */
    public static String getMD5(String str) {
        return Utils.getMD5(str);
    }

    /** "" when the device tells none. */
    public static String getLocalMacAddress(Context context) {
        // The service, the connection info and the MAC can each be null; every one is checked, so
        // the method returns "" instead of throwing.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        return mac == null ? "" : mac;
    }

    /** The id call blocks, so it runs off the main thread; the listener runs on the main thread. */
    public static void getGoogleAdvertisingId(final Activity activity, final GetGAIDListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id = null;
                try {
                    // Any exception is only logged and leaves id null, which the listener then
                    // receives as onFail.
                    id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
                } catch (Exception e) {
                    LogUtils.logW("获取 advertising id 失败 : " + e, CommonUtils.class);
                }
                final String advertisingId = id;
                // Posting back to the UI thread lets the listener update views directly.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty id counts as a failure, just like a missing one.
                        if (advertisingId == null || advertisingId.equals("")) {
                            listener.onFail();
                        } else {
                            listener.onSuccess(advertisingId);
                        }
                    }
                });
            }
        }).start();
    }

    /** Never null: it goes into a header. */
    public static String getCustomerId(String mac, String advertisingId) {
        // Joins the two strings and hashes the result, so a change in either value gives a
        // different id.
        return getMD5(mac + advertisingId);
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
