package com.security.protection.metrics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/** The app's own usage counts, kept locally in SharedPreferences. */
public class MetricsUtility {
    private static final String PREFS_NAME = "metrics";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static void count(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply();
    }

    /** Counts a start of the app. */
    public static void createMetrics(Context context) {
        count(context, "app_starts");
    }

    /** Counts an opening of the activity's screen. */
    public static void onCreateMetrics(Activity activity) {
        count(activity, "opened_" + activity.getClass().getSimpleName());
    }

    /** Keeps whether the app is moving on to its own next screen. */
    public static void setActivityJump(boolean jump, Context context) {
        getPrefs(context).edit().putBoolean("activity_jump", jump).apply();
    }
}
