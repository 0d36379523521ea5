/*
 * Drives VulnerabilitiesActivity under Robolectric through fixing its cards, answering the rate
 * prompt and reopening it. It also checks how the vulnerability list is copied to internal storage
 * and filtered by API level. The load helper reads the same list, so its size and order give the
 * card count and the titles whose fixed state is stored. The fix helper clicks a card by the ids
 * 1001 + i and 2001 + i and works through the dialogs that follow.
 */
package com.security.protection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.security.protection.preferences.AppPrefs;
import com.security.protection.utils.Utils;
import com.security.protection.utils.Vulnerability;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VulnerabilitiesActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the titles, in list order, of the entries kept for the given API level; the last
     * test shows that the first call also creates the internal copy.
     */
    private List<String> load(int api) {
        List<String> titles = new ArrayList<String>();
        for (Vulnerability vulnerability : Utils.loadVulnerabilitiesFromInternalStorage(app, "vulnerabilities.xml", api)) {
            titles.add(vulnerability.getTitle());
        }
        return titles;
    }

    /** Fixes card i, confirms the success dialog and, when the rate prompt opens, presses button. */
    private void fix(VulnerabilitiesActivity activity, int i, int button) {
        // Card i's fix control and the view hidden after the fix use ids offset by i from 1001 and
        // 2001, so index 0 is the first entry load returns.
        activity.findViewById(1001 + i).performClick();
        // With button 0 no rate prompt is expected, so the latest dialog checked below is this
        // success dialog, which must now be closed.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        if (button != 0) {
            // The rate prompt is recognised by its title, the rate_us string in
            // android.R.id.text1.
            assertEquals(app.getString(R.string.rate_us),
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.text1)).getText().toString());
            ShadowDialog.getLatestDialog().findViewById(button).performClick();
        }
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(2001 + i).getVisibility());
    }

    @Test
    public void fixingEveryVulnerabilityShowsTheNoVulnerabilitiesPanel() {
        VulnerabilitiesActivity activity = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
        int count = load(35).size();
        // At least three entries are needed: card 0 takes the no-thanks answer, card 1 the share
        // answer, and the rest are fixed with no prompt.
        assertTrue(count >= 3);
        View panel = activity.findViewById(R.id.ll_novulnerabilities);
        assertEquals(View.GONE, panel.getVisibility());

        fix(activity, 0, android.R.id.button2); // no thanks: the prompt comes again
        // Card 0's title is stored as fixed even though the rating was declined.
        assertTrue(AppPrefs.isVulnerabilityFixed(app, load(35).get(0)));
        assertFalse(AppPrefs.getRatedApp(app));
        fix(activity, 1, android.R.id.button3); // share: rated
        assertTrue(AppPrefs.getRatedApp(app));
        // Once rated, no prompt follows a fix, so 0 is passed; the panel must stay hidden until
        // the last card is fixed.
        for (int i = 2; i < count; i++) {
            assertEquals(View.GONE, panel.getVisibility());
            fix(activity, i, 0);
        }
        assertEquals(View.VISIBLE, panel.getVisibility());

        ViewGroup cards = (ViewGroup) activity.findViewById(R.id.vulnerabilities_layout);
        ((ViewGroup) cards.getChildAt(cards.getChildCount() - 1)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());

        // A new activity reads the stored fixed states, so it shows the panel at once and builds
        // no card: id 1001 is absent.
        VulnerabilitiesActivity reopened = Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.ll_novulnerabilities).getVisibility());
        assertNull(reopened.findViewById(1001));
    }

    @Test
    public void rateWithoutAnAppStoreStillClosesAndSavesRated() {
        // checkActivities(true) makes Robolectric throw when an intent matches no activity, as
        // with no app store; the prompt must still close and rated must still be saved.
        shadowOf(app).checkActivities(true);
        fix(Robolectric.buildActivity(VulnerabilitiesActivity.class).setup().get(), 0, android.R.id.button1);
        assertTrue(AppPrefs.getRatedApp(app));
    }

    @Test
    public void loadCopiesTheAssetOnceAndKeepsEntriesOfTheApiLevel() throws Exception {
        File file = app.getFileStreamPath("vulnerabilities.xml");
        assertFalse(file.exists());
        assertTrue(load(35).contains("FreeType (CVE-2025-27363)"));
        assertFalse(load(35).contains("Stagefright (CVE-2015-1538)"));
        assertTrue(file.exists());

        // Overwriting the copy with one entry for API 30 to 33 shows that later loads read this
        // file, not the asset, and that both bounds are inclusive: 29 and 34 give nothing, 30 and
        // 33 give T.
        FileUtils.writeStringToFile(file, "<vulnerabilities><vulnerability title=\"T\" minApi=\"30\" maxApi=\"33\">"
                + "d</vulnerability></vulnerabilities>", StandardCharsets.UTF_8);
        assertEquals(List.of(), load(29));
        assertEquals(List.of("T"), load(30));
        assertEquals(List.of("T"), load(33));
        assertEquals(List.of(), load(34));
    }
}
