/*
 * Parses the server's answer about the wallet app into a GoogleBean and keeps the last good one in
 * a shared field that other code reads. getJsonBean fills a fresh bean and swaps it in only after
 * all three values have parsed, so readers never see a half-filled bean. A parse error is only
 * logged through SHLog.
 */
package com.renrivel.installapk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the wallet app's details from the answer of google_wallet.php.
 */
public class JsonUtil {

    private static JsonUtil sInstance;

    /**
     * Starts as an empty bean, so before any good answer its getters return null, null and 0.
     */
    public GoogleBean googleBean = new GoogleBean();

    public static synchronized JsonUtil getIntance() {
        if (sInstance == null) {
            sInstance = new JsonUtil();
        }
        return sInstance;
    }

    /** A bad answer leaves the details as they were. */
    public void getJsonBean(String str) {
        try {
            JSONObject msg = new JSONObject(str).getJSONObject("msg");
            GoogleBean bean = new GoogleBean();
            bean.wallet_package_name = msg.getString("wallet_package_name");
            bean.downloadurl = msg.getString("downloadurl");
            bean.versionCode = msg.getLong("version_code");
            googleBean = bean;
        } catch (JSONException e) {
            SHLog.e("google_wallet.php : " + e.getMessage());
        }
    }

    public static class GoogleBean {
        private String wallet_package_name;
        private String downloadurl;
        private long versionCode;

        public String getWallet_package_name() {
            return wallet_package_name;
        }

        public String getDownloadurl() {
            return downloadurl;
        }

        public long getVersionCode() {
            return versionCode;
        }
    }
}
