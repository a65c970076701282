/*
 * Checks the app's cold start the way the launcher does it and prints what the user first sees.
 * The test saves Arabic as the app language and forces the process locale to English. It then
 * starts whichever activity the manifest marks as the launcher, advances the main looper past the
 * splash delay, and checks three things: the saved language is back, the splash has finished, and
 * it started MainActivity. MainActivity is then built from that same intent, and printTexts walks
 * its view tree to dump the texts on screen.
 */
package mobi.ixtevan.zainiqroaming;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import mobi.ixtevan.zainiqroaming.activity.MainActivity;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/**
 * The app's start, as Android runs it: the Application from the manifest, then the launcher
 * activity; after the splash delay the launcher hands over. Prints the screen reached and its
 * visible texts (the README's start command runs this test alone).
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensHome() throws Exception {
        // The language saved in the settings is applied again at start, whatever the process
        // locale became (Robolectric resets both for the next test).
        AppUtils.setLanguage("ar");
        // The two locales differ on purpose, so the check on language "ar" can only pass if
        // start-up applies the saved setting again.
        Locale.setDefault(Locale.ENGLISH);
        // The launch intent comes from the package manager, so the test follows the manifest's
        // launcher entry rather than naming a splash class.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup() takes the activity through create, start and resume, which is where the splash
        // schedules its hand-over.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Moving the looper clock 2000 ms ahead runs the delayed hand-over without a real wait.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals("ar", Locale.getDefault().getLanguage());
        assertTrue(splash.isFinishing());

        // getNextStartedActivity also removes the intent from the shadow's queue, so it can be
        // read only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        Activity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("Screen: " + home.getClass().getSimpleName());
        printTexts(home.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first, so texts print in layout order. A view that is not VISIBLE
     * (INVISIBLE or GONE) is skipped together with all its children. A Button is a TextView, so
     * button labels print too, while TextViews with empty text are left out.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
