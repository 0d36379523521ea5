// Stand-in for the Facebook SDK's AppEventsLogger (the analytics service can't be had here): it
// only logs the app's activation and deactivation.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Log.d("AppEventsLogger", "activateApp " + context.getPackageName());
    }

    public static void deactivateApp(Context context) {
        Log.d("AppEventsLogger", "deactivateApp " + context.getPackageName());
    }
}
