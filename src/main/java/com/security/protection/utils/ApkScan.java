package com.security.protection.utils;

import android.content.Context;

public class ApkScan {
    /** True when the package name is listed in blacklist_apps.xml. */
    public static boolean isBlackListed(Context context, String packageName) {
        return Utils.loadBlacklist(context, "blacklist_apps.xml", "app").contains(packageName);
    }
}
