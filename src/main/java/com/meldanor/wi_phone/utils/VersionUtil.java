/*
 * Reads this app's versionName and versionCode from its PackageInfo. The PackageInfo is looked up
 * anew on each call, through the context App.getContext returns.
 */
package com.meldanor.wi_phone.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.meldanor.wi_phone.common.App;

/**
 * The app's own versionName and versionCode.
 */
public class VersionUtil {

    public static String getVersion() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    private static PackageInfo getPackageInfo() {
        Context context = App.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The checked lookup failure is rethrown unchecked, so the getters need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }
}
