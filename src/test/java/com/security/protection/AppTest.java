/*
 * Robolectric tests for three things: the splash screen's delay and cancellation, the main
 * screen's status text, buttons and hourly alarm, and AppsListItem's parcel round trip.
 */
package com.security.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import com.security.protection.adapter.AppsListItem;
import com.security.protection.av.receivers.UpdateNotificationReceiver;
import com.security.protection.preferences.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void splashOpensMainScreenAfterFiveSecondsWithoutAd() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("SECURITY", ((TextView) splash.findViewById(R.id.tv_app_title_top)).getText().toString());

        // After four seconds nothing has started yet; one more second reaches five, and then the
        // splash must have opened MainActivity and be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A second splash is left with back and destroyed before the delay ends. A full five
        // seconds later nothing may start, so leaving must stop the pending start.
        ActivityController<SplashScreenActivity> closed = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        closed.get().onBackPressed();
        closed.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
    }

    @Test
    public void mainScreenShowsStatusOpensScreensAndSetsAlarm() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TextView status = main.findViewById(R.id.tv_status);
        assertEquals(main.getString(R.string.status_ok), status.getText().toString());
        // The status changes while the main screen is showing, so the text keeps the OK value
        // until the pause and resume below make onResume read it again.
        AppPrefs.getInstance(main).setStatus("STATUS_ERROR");
        // getNextStartedActivity removes one intent per call, so each assert reads the screen that
        // the click just before it started.
        main.findViewById(R.id.btn_scan).performClick();
        assertEquals(ScanActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_vulnerabilities).performClick();
        assertEquals(VulnerabilitiesActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.btn_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // back on the main screen, it shows the status that the install check set meanwhile
        controller.pause().resume();
        assertEquals(main.getString(R.string.status_error), status.getText().toString());

        // The alarm is the one set in onCreate: it repeats every hour and holds a broadcast aimed
        // at UpdateNotificationReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(main.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.interval);
        assertEquals(UpdateNotificationReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(alarm.operation).isBroadcastIntent());
    }

    @Test
    public void appsListItemKeepsEveryFieldThroughParcel() {
        // All seven fields are written, and the position goes back to 0 before reading; without
        // that, createFromParcel would read from the end. Distinct values such as 12 and 345 or
        // true and false make swapped fields fail.
        Parcel parcel = Parcel.obtain();
        new AppsListItem("com.example.app", "Example", 12L, 345L, "1.2", true, false).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AppsListItem item = AppsListItem.CREATOR.createFromParcel(parcel);
        assertEquals("com.example.app", item.getPackageName());
        assertEquals("Example", item.getApplicationName());
        assertEquals(12L, item.getCacheSize());
        assertEquals(345L, item.getAppSize());
        assertEquals("1.2", item.getApplicationVersion());
        assertTrue(item.getIsSystemApp());
        assertFalse(item.getIsBlackListedApp());
    }
}
