/*
 * Runs the app as a launcher would and prints each screen's visible texts. The launcher activity
 * is found by querying this package for MAIN with LAUNCHER, and the first match is built with that
 * same intent. After the five-second fallback, the activity the splash started is built with its
 * own intent. The text views of each window are printed depth-first.
 */
package com.security.protection;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's host here: starts the manifest's launcher activity as Android would, lets the splash's
 * 5-second fallback pass and prints what the splash and then the screen it opens show. Not part of
 * the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // setPackage limits the query to this app's activities.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> splashClass =
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
        print(splash);

        // The next step reads the activity the splash started within these five seconds, so the
        // splash must have started one by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get());
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A visible TextView is printed on its own line; a Button, which is also a TextView, is
        // wrapped in brackets, so a button reading OK prints as [OK].
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            System.out.println((view instanceof android.widget.Button ? "[" : "")
                    + ((TextView) view).getText() + (view instanceof android.widget.Button ? "]" : ""));
        } else if (view instanceof ViewGroup) {
            // Children are visited in order and depth-first, so the output follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
