/*
 * Tests the scan screen and FileScan. Files are written to the shadow external storage, the screen
 * is opened, and the test waits for the background task to show its result. The counts and the
 * flagged path are then checked, along with the message shown without storage and matching by
 * content rather than name.
 */
package com.security.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.security.protection.utils.FileScan;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * Test content that the stub file blacklist lists by its MD5, so any file holding exactly this
     * text is flagged.
     */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private final Application app = RuntimeEnvironment.getApplication();

    private File write(File file, String content) throws Exception {
        // US_ASCII makes the bytes that are hashed exactly the string's characters.
        FileUtils.writeStringToFile(file, content, StandardCharsets.US_ASCII);
        return file;
    }

    /** Opens the scan screen and waits until it shows the result. */
    private ScanActivity scan() throws Exception {
        // The task runs off the main thread, so each round waits 50 ms and idles the main looper
        // to run its posted callbacks. After 200 rounds, or ten seconds, the screen is returned
        // anyway and the assert fails instead of hanging.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        for (int i = 0; i < 200 && text(scan, R.id.tv_scan_result).isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return scan;
    }

    private static String text(ScanActivity scan, int id) {
        return ((TextView) scan.findViewById(id)).getText().toString();
    }

    @Test
    public void scanCountsEveryFileAndShowsTheBlacklistedOne() throws Exception {
        FileUtils.copyFile(new File("stubs/virusdb/blacklist_files.xml"), app.getFileStreamPath("blacklist_files.xml"));
        // Storage must be mounted, or the task only reports it missing, as in the second test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        write(new File(storage, "notes.txt"), "notes");
        // A file in a subfolder checks that the scan goes into folders: three files in all, of
        // which one is listed.
        write(new File(storage, "Download/readme.txt"), "readme");
        File eicar = write(new File(storage, "Download/eicar.com"), EICAR);

        ScanActivity scan = scan();
        // The last progress update and the result both show three files and one hit; the result
        // then lists only the flagged path.
        assertEquals(app.getString(R.string.scan_count, 3, 1), text(scan, R.id.tv_scan_count));
        assertEquals(app.getString(R.string.scan_result, 3, 1) + "\n" + eicar, text(scan, R.id.tv_scan_result));
    }

    @Test
    public void scanWithoutStorageShowsTheTaskMessage() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals("External storage not available", text(scan(), R.id.tv_scan_result));
    }

    @Test
    public void fileIsBlacklistedByTheMd5OfItsContent() throws Exception {
        File dir = app.getCacheDir();
        // Matching uses content: renamed.bin with the listed content is flagged, while eicar.com
        // with one extra space is not.
        File eicar = write(new File(dir, "renamed.bin"), EICAR);
        File clean = write(new File(dir, "eicar.com"), EICAR + " ");
        // The list file is not copied yet, so even listed content is not flagged.
        assertFalse(FileScan.isBlackListed(app, eicar));

        FileUtils.copyFile(new File("stubs/virusdb/blacklist_files.xml"), app.getFileStreamPath("blacklist_files.xml"));
        assertTrue(FileScan.isBlackListed(app, eicar));
        assertFalse(FileScan.isBlackListed(app, clean));
    }
}
