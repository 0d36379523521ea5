/*
 * Keeps the app's own state in one private SharedPreferences file that every accessor opens by
 * name. The status goes through instance methods, and the other values go through static methods
 * that take a Context. Writes use apply(), so a read that follows sees the new value at once,
 * while saving to disk happens later.
 */
package com.security.protection.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own state: the protection status, the fixed vulnerabilities, the rating, the virus
 * definitions' version and when the scan reminder was last shown.
 */
public class AppPrefs {
    /**
     * Returned when no status has been stored. MainActivity shows the error text only for
     * "STATUS_ERROR", so any other value shows as OK.
     */
    private static final String STATUS_OK = "STATUS_OK";

    private static final String PREFS_NAME = "AppPrefs";
    private static final String KEY_STATUS = "status";
    /**
     * The key is this prefix plus the vulnerability title, so two vulnerabilities with the same
     * title share one flag.
     */
    private static final String KEY_FIXED = "fixed_";
    private static final String KEY_RATED = "rated_app";
    private static final String KEY_DB_VERSION = "virus_db_version";
    private static final String KEY_LAST_NOTIFICATION = "last_notification_time";

    private final SharedPreferences prefs;

    private AppPrefs(Context context) {
        prefs = getPrefs(context);
    }

    /**
     * Each call builds a new wrapper over the same preferences file, so every instance sees the
     * others' writes.
     */
    public static AppPrefs getInstance(Context context) {
        return new AppPrefs(context);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setStatus(String status) {
        prefs.edit().putString(KEY_STATUS, status).apply();
    }

    public String getStatus() {
        return prefs.getString(KEY_STATUS, STATUS_OK);
    }

    public static boolean isVulnerabilityFixed(Context context, String title) {
        return getPrefs(context).getBoolean(KEY_FIXED + title, false);
    }

    public static void saveFixedVulnerability(Context context, String title) {
        getPrefs(context).edit().putBoolean(KEY_FIXED + title, true).apply();
    }

    public static boolean getRatedApp(Context context) {
        return getPrefs(context).getBoolean(KEY_RATED, false);
    }

    public static void saveRatedApp(Context context, boolean rated) {
        getPrefs(context).edit().putBoolean(KEY_RATED, rated).apply();
    }

    public static String getVirusDBVersion(Context context) {
        return getPrefs(context).getString(KEY_DB_VERSION, "");
    }

    public static void saveVirusDBVersion(Context context, String version) {
        getPrefs(context).edit().putString(KEY_DB_VERSION, version).apply();
    }

    /**
     * True once the given seconds have passed since it last answered true (or when it never did);
     * then the current time is stored.
     */
    public static boolean isTimeToShowNotification(float seconds, Context context) {
        SharedPreferences prefs = getPrefs(context);
        long now = System.currentTimeMillis();
        // The stored time changes only when this returns true, so the interval counts from the
        // last shown reminder, not from the last check. For three days, the limit is 259,200,000
        // ms: two days after the last true it returns false; one more day makes the gap equal to
        // the limit, which is not less, so it returns true.
        if (prefs.contains(KEY_LAST_NOTIFICATION)
                && now - prefs.getLong(KEY_LAST_NOTIFICATION, 0) < seconds * 1000) {
            return false;
        }
        prefs.edit().putLong(KEY_LAST_NOTIFICATION, now).apply();
        return true;
    }
}
