/*
 * Runs GetServerVirusDefsService's update against a local HTTP server that serves files from
 * stubs/virusdb and records each requested path. Before each test the virus database URL
 * preference is pointed at that server; the tests then check the saved database version, the
 * blacklist files and the requests made. Setting stalled makes the server cut one file short to
 * simulate a failed download.
 */
package com.security.protection.av.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.security.protection.ScanActivityTest;
import com.security.protection.preferences.AppPrefs;
import com.security.protection.utils.ApkScan;
import com.security.protection.utils.FileScan;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Serves stubs/virusdb on a free loopback port, as the README's static file server does. */
@RunWith(RobolectricTestRunner.class)
public class GetServerVirusDefsServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Paths in request order, added by the server's handler.
     */
    private final List<String> requests = new ArrayList<String>();
    private HttpServer server;
    /**
     * Path whose body is cut short; while it is null, every file is sent whole.
     */
    private String stalled;

    @Before
    public void serveVirusDb() throws Exception {
        // Port 0 asks for any free port; the port actually bound is read back for the preference
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            // The request path is resolved under stubs/virusdb, so /version.html reads
            // stubs/virusdb/version.html.
            byte[] body = Files.readAllBytes(Paths.get("stubs/virusdb", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            // The declared length is the full body, but only half is written and the exchange is
            // never closed, so the client's read of that file cannot complete normally.
            if (exchange.getRequestURI().getPath().equals(stalled)) { // half sent, then silence
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                return;
            }
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // commit writes synchronously, so the service sees this URL when update runs.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("pref_virusdbUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
    }

    @After
    public void stopServer() {
        // Stops at once, without waiting for open exchanges such as a stalled one.
        server.stop(0);
    }

    private void update() {
        // Calls onHandleIntent directly, so the whole update runs on the test thread and has
        // finished when this returns.
        Robolectric.buildIntentService(GetServerVirusDefsService.class).create().get().onHandleIntent(new Intent());
    }

    @Test
    public void newVersionDownloadsBothBlacklists() throws Exception {
        File eicar = new File(app.getCacheDir(), "eicar.com");
        FileUtils.writeStringToFile(eicar, ScanActivityTest.EICAR, "US-ASCII");
        update();
        assertEquals("1", AppPrefs.getVirusDBVersion(app));
        assertTrue(ApkScan.isBlackListed(app, "com.example.malware"));
        assertTrue(FileScan.isBlackListed(app, eicar));
    }

    @Test
    public void sameVersionOrServerDownChangesNothing() {
        // With the saved version equal to the served one, only version.html is fetched and no
        // blacklist is written.
        AppPrefs.saveVirusDBVersion(app, "1");
        update();
        assertEquals(List.of("/version.html"), requests);
        assertFalse(app.getFileStreamPath("blacklist_apps.xml").exists());

        AppPrefs.saveVirusDBVersion(app, "0");
        // With the server stopped the version request fails, and both the saved version and the
        // absent blacklist stay as they were.
        server.stop(0);
        update();
        assertEquals("0", AppPrefs.getVirusDBVersion(app));
        assertFalse(app.getFileStreamPath("blacklist_apps.xml").exists());
    }

    @Test
    public void downloadCutShortKeepsTheOldBlacklist() throws Exception {
        File apps = app.getFileStreamPath("blacklist_apps.xml");
        FileUtils.writeStringToFile(apps, "<apps><app>com.example.old</app></apps>", "UTF-8");
        // Only the app blacklist is cut short; its old contents must survive and the served
        // version must not be saved.
        stalled = "/blacklist_apps.xml";
        update();
        assertEquals("<apps><app>com.example.old</app></apps>", FileUtils.readFileToString(apps, "UTF-8"));
        assertFalse("1".equals(AppPrefs.getVirusDBVersion(app)));
    }
}
