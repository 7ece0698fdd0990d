/*
 * Reads the host app's package name, label and version from the PackageManager, all through the
 * context from Utils.getContext(). Both version readers share getPackageInfo, which turns a
 * missing package into null.
 */
package com.solrotra.sdk.library.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Facts about the host app. Values that cannot be read are null (names) or -1 (version code).
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getAppPackageName() {
        return Utils.getContext().getPackageName();
    }

    public static String getAppName() {
        ApplicationInfo info = Utils.getContext().getApplicationInfo();
        // loadLabel falls back on the package name when the app has no label, and String.valueOf
        // keeps the result a String.
        return String.valueOf(info.loadLabel(Utils.getContext().getPackageManager()));
    }

    public static String getAppVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? null : info.versionName;
    }

    public static int getAppVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? -1 : info.versionCode;
    }

    private static PackageInfo getPackageInfo() {
        try {
            // Flags 0 asks only for the basic package fields, which is all the version readers
            // use.
            return Utils.getContext().getPackageManager().getPackageInfo(getAppPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
