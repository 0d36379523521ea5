/*
 * Tests the install check end to end. A stub blacklist is copied to where the app reads it, a fake
 * package is installed through the shadow package manager, and PACKAGE_ADDED is delivered to the
 * receiver the manifest declares. The tests then check the notification, the stored status and the
 * threat dialog. Further tests drive the dialog's two buttons, and ApkScan is checked directly.
 */
package com.security.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.security.protection.av.receivers.InstallServiceReceiver;
import com.security.protection.preferences.AppPrefs;
import com.security.protection.utils.ApkScan;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void useBlacklist() throws Exception {
        // The app reads the app blacklist from this internal file, where the definitions update
        // saves it; until the copy, ApkScan finds no entries.
        FileUtils.copyFile(new File("stubs/virusdb/blacklist_apps.xml"), app.getFileStreamPath("blacklist_apps.xml"));
    }

    /** Installs the package and sends the broadcast as Android does; returns the notification. */
    private Notification install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The package must exist in the package manager before the broadcast, as it would after a
        // real install.
        shadowOf(app.getPackageManager()).installPackage(info);
        // Robolectric drops the data scheme of manifest receivers' filters: resolve them as
        // Android does and deliver to each
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName));
        // The query also checks that the manifest registers InstallServiceReceiver for this action
        // and scheme; only the first match receives the broadcast.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(InstallServiceReceiver.class.getName(), receivers.get(0).activityInfo.name);
        app.sendBroadcast(added.setClassName(app, receivers.get(0).activityInfo.name));
        // Idling the main looper runs the receiver and what it posts before the notification is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Notification id 1, or null when the check posted nothing.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    @Test
    public void blacklistedInstallSetsErrorAndOpensTheThreatDialog() throws Exception {
        useBlacklist();
        // The ticker shows the broadcast's full "package:" URI, while the dialog gets the bare
        // package name.
        assertEquals("package:com.example.malware is malicious", install("com.example.malware").tickerText);
        assertEquals("STATUS_ERROR", AppPrefs.getInstance(app).getStatus());
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(ThreatDialogActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals("com.example.malware", dialog.getStringExtra(InstallServiceReceiver.EXTRA_PCK_NAME));
    }

    @Test
    public void safeInstallNotifiesAndDisabledCheckDoesNothing() throws Exception {
        useBlacklist();
        assertEquals("Scan completed: \npackage:com.example.notes is safe", install("com.example.notes").tickerText);
        assertEquals("STATUS_OK", AppPrefs.getInstance(app).getStatus());
        assertNull(shadowOf(app).getNextStartedActivity());

        app.getSystemService(NotificationManager.class).cancelAll();
        // Notifications are cleared first, so a null result below means the disabled check posted
        // nothing, even for a listed package.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_installCheck", false).commit();
        assertNull(install("com.example.malware"));
        assertEquals("STATUS_OK", AppPrefs.getInstance(app).getStatus());
    }

    @Test
    public void threatDialogUninstallsOrIgnores() {
        Intent intent = new Intent(app, ThreatDialogActivity.class)
                .putExtra(InstallServiceReceiver.EXTRA_PCK_NAME, "com.example.malware");
        ThreatDialogActivity dialog = Robolectric.buildActivity(ThreatDialogActivity.class, intent).setup().get();
        assertEquals("com.example.malware is malicious",
                ((TextView) dialog.findViewById(R.id.tv_threat_message)).getText().toString());
        dialog.findViewById(R.id.btn_uninstall).performClick();
        Intent uninstall = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.example.malware"), uninstall.getData());

        // A fresh dialog is needed, since the first one finished after uninstall.
        dialog = Robolectric.buildActivity(ThreatDialogActivity.class, intent).setup().get();
        dialog.findViewById(R.id.btn_ignore).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    @Test
    public void packageIsBlacklistedOnlyWhenListed() throws Exception {
        // No blacklist file exists yet, so the loaded set is empty and nothing is listed.
        assertFalse(ApkScan.isBlackListed(app, "com.example.malware"));
        useBlacklist();
        assertTrue(ApkScan.isBlackListed(app, "com.example.malware"));
        assertFalse(ApkScan.isBlackListed(app, "com.example.notes"));
    }
}
