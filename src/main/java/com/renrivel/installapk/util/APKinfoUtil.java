/*
 * Checks installed apps through the PackageManager and deletes a downloaded APK from external
 * storage. All callers share one lazily created instance. Every lookup goes through packageInfo,
 * which turns a missing package into null, so isPkgInstalled and the version lookup follow the
 * same not-found rule.
 */
package com.renrivel.installapk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;

public class APKinfoUtil {

    private static APKinfoUtil sInstance;

    /**
     * Synchronized so that two threads calling at once cannot each create their own instance.
     */
    public static synchronized APKinfoUtil getIntance() {
        if (sInstance == null) {
            sInstance = new APKinfoUtil();
        }
        return sInstance;
    }

    public boolean isPkgInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /** -1 when the app is not installed. */
    @SuppressWarnings("deprecation")
    public long getAPPVersionCodeFromAPP(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? -1 : info.versionCode;
    }

    /** Deletes the APK downloaded earlier under this name, at the top of external storage. */
    public void delete(String name) {
        File apk = new File(Environment.getExternalStorageDirectory(), name);
        if (apk.exists()) {
            apk.delete();
        }
    }

    private PackageInfo packageInfo(Context context, String packageName) {
        try {
            // Flags 0 fetch only the basic package record, which already carries versionCode.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
