/*
 * Tests the scan reminder. The receiver starts the reminder and definitions services, the reminder
 * posts once per interval and opens the scan, and the settings screen's interval and on/off switch
 * change what the service does. Time moves forward through SystemClock.sleep, which AppPrefs also
 * sees.
 */
package com.security.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import com.security.protection.av.receivers.UpdateNotificationReceiver;
import com.security.protection.av.services.GetServerVirusDefsService;
import com.security.protection.av.services.UpdateNotificationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
// so that AppPrefs reads the clock that SystemClock.sleep advances
@Config(instrumentedPackages = "com.security.protection.preferences")
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One shadow for the whole test class; remindsAfterDays clears it before each run so its size
     * shows that run alone.
     */
    private final ShadowNotificationManager notifications =
            shadowOf(app.getSystemService(NotificationManager.class));

    /** Runs the reminder service after the given days and tells whether it posted. */
    private boolean remindsAfterDays(int days) {
        // Sleeps add up within a test, so each call's days count from the previous call, not from
        // the start.
        SystemClock.sleep(Duration.ofDays(days).toMillis());
        app.getSystemService(NotificationManager.class).cancelAll();
        // create() and startCommand run the service's start synchronously, so its notification is
        // there when the count is read.
        Robolectric.buildService(UpdateNotificationService.class).create().startCommand(0, 1);
        return notifications.size() == 1;
    }

    @Test
    public void receiverStartsReminderAndDefinitionsServices() {
        // Both services must start, the reminder first; getNextStartedService removes them in the
        // order they were started.
        app.sendBroadcast(new Intent(app, UpdateNotificationReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UpdateNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(GetServerVirusDefsService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void reminderPostsOnceAnIntervalAndOpensScan() throws Exception {
        // The first run has no stored time, so it posts; the notification's content intent opens
        // ScanActivity marked ORIGIN_SCAN_NOTIF.
        assertEquals(true, remindsAfterDays(0));
        notifications.getNotification(0).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ScanActivity.ORIGIN_SCAN_NOTIF, scan.getIntExtra(ScanActivity.EXTRA_ORIGIN, 0));

        // three days by default
        assertEquals(false, remindsAfterDays(2));
        // Two days plus one make three, equal to the default interval, which counts as due.
        assertEquals(true, remindsAfterDays(1));
    }

    @Test
    public void settingsChangeTheIntervalAndTurnTheReminderOff() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference("pref_notificationInterval")).setValue("7 days");
        // With the interval set to seven days on the settings screen, the first run still posts;
        // six days later it does not, and one day more it does.
        assertEquals(true, remindsAfterDays(0));
        assertEquals(false, remindsAfterDays(6));
        assertEquals(true, remindsAfterDays(1));

        ((CheckBoxPreference) settings.findPreference("pref_notification")).setChecked(false);
        // With the reminder unchecked nothing posts, even after 30 days.
        assertEquals(false, remindsAfterDays(30));
        assertNull(notifications.getNotification(0));
    }
}
