/*
 * Exercises the home screen through Robolectric. The tests cover the confirmed tariff refresh and
 * its stored date, the weather and tariff fetch that starts on launch when roaming with automatic
 * update on, the greeting after sign-in, the touch-driven rotation of the city and plane images,
 * and the sliding menu with the screens its buttons open. Stored results are read straight from
 * AppUtils.Storage, which returns null until a tariff list has been saved. Touch and panel
 * animations are driven by hand, with synthetic MotionEvents and with main-looper time steps
 * followed by computeScroll.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.signIn;
import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** Home: tariff refresh, weather, greeting, the city wheel and the menu panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }


    @SuppressWarnings("unchecked")
    private static ArrayList<Country> storedTariffs() {
        // Null until a tariff list has been saved under this key.
        return (ArrayList<Country>) AppUtils.Storage.get("tariff_countries", "07-09-2017");
    }

    @Test
    public void refreshButtonAsksThenStoresTheServerTariffsAndShowsTheDate() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.refresh_button).performClick();
        // Cancelling the confirm dialog must store nothing and leave the update date empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(storedTariffs());
        assertEquals("", text(home, R.id.last_update));

        home.findViewById(R.id.refresh_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.alert_conusme_popup), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> storedTariffs() != null);
        // The server is expected to return five countries. The shown date and the cached date must
        // both be today's, in dd/MM/yyyy form.
        assertEquals(5, storedTariffs().size());
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals(today, text(home, R.id.last_update));
        assertEquals(today, AppUtils.Storage.getCacheInfo("tariff_countries", CountryListActivity.class, "07-09-2017"));
    }

    @Test
    public void automaticUpdateShowsTheWeatherAndNoWeatherHidesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Launch fetches weather and tariffs only when the phone reports roaming and automatic
        // update is on, so both are set before the activity is built.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("automaticUpdate", true).commit();

        MainActivity home = home();
        View weather = home.findViewById(R.id.weather);
        // Both results come asynchronously, so the test waits until the weather view is shown and
        // tariffs are stored.
        waitFor(() -> weather.getVisibility() == View.VISIBLE && storedTariffs() != null);
        assertEquals("38 \u00b0C", text(home, R.id.weathertemp));
        assertEquals(home.getString(R.string.baghdad), text(home, R.id.weatherstring));
        ImageView icon = home.findViewById(R.id.weathericon);
        assertEquals(R.drawable.sunny_fair_day, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // What the weather service hands over when it has no weather.
        home.gotWeatherInfo(null);
        assertEquals(View.GONE, weather.getVisibility());
    }

    @Test
    public void greetingShowsTheSignedInFirstName() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View name = controller.get().findViewById(R.id.user_name);
        // The name stays hidden until someone signs in; pause and resume make the screen read the
        // signed-in user.
        assertEquals(View.GONE, name.getVisibility());

        signIn("prepaid1", "prepaid123");
        controller.pause().resume();
        assertEquals(View.VISIBLE, name.getVisibility());
        assertEquals("Ali", ((TextView) name).getText().toString());
    }

    private static void touch(View view, long down, long time, int action, float x, float y) {
        // The same down time is passed to every event of one gesture, which ties them into a
        // single stroke. Each event is recycled once it has been dispatched.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The image matrix's rotation, clockwise on screen. */
    private static double angle(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // For a rotation by θ, MSCALE_X holds cos θ and MSKEW_Y holds sin θ, so atan2 returns θ.
        // Screen y points down, so a positive θ is clockwise.
        return Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
    }

    @Test
    public void wheelFollowsTheFingerAndSpinsAfterAFling() {
        MainActivity home = home();
        ImageView cities = home.findViewById(R.id.cities);
        ImageView planes = home.findViewById(R.id.planes);
        float w = cities.getWidth();
        float h = cities.getHeight();

        // From the right edge to the top: a quarter turn counter-clockwise.
        long t = SystemClock.uptimeMillis();
        // Relative to the centre, the finger moves from (w/2, 0) to (0, -h/2): from 0° to -90°.
        // The city wheel follows it to -90°, and the plane image turns the other way, to +90°.
        touch(cities, t, t, MotionEvent.ACTION_DOWN, w, h / 2);
        touch(cities, t, t + 500, MotionEvent.ACTION_MOVE, w / 2, 0);
        touch(cities, t, t + 1000, MotionEvent.ACTION_UP, w / 2, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-90, angle(cities), 1e-3);
        assertEquals(90, angle(planes), 1e-3);

        // A quick clockwise stroke flings the wheel clockwise, and it spins on until a touch stops it.
        t = SystemClock.uptimeMillis();
        touch(cities, t, t, MotionEvent.ACTION_DOWN, w, h / 2);
        // Moving down along the right edge is a clockwise stroke. It covers 20 px, then 40 px, in
        // 10 ms steps, which is fast enough to count as a fling.
        touch(cities, t, t + 10, MotionEvent.ACTION_MOVE, w, h / 2 + 20);
        touch(cities, t, t + 20, MotionEvent.ACTION_MOVE, w, h / 2 + 60);
        double beforeSpin = angle(cities);
        touch(cities, t, t + 30, MotionEvent.ACTION_UP, w, h / 2 + 100);
        // Running a single queued task advances the spin by one frame, so the angle has to grow by
        // more than a degree.
        shadowOf(Looper.getMainLooper()).runOneTask();
        double spinning = angle(cities);
        assertTrue(spinning > beforeSpin + 1);
        t = SystemClock.uptimeMillis();
        // A touch at the centre stops the spin. Once the looper has drained, the angle must not
        // have moved from the last spun frame.
        touch(cities, t, t, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(spinning, angle(cities), 1e-6);
    }

    /** Runs the frames of the panel's slide, whose draw calls computeScroll. */
    private static void slide(SlidingUpPanelLayout panel) {
        // 40 frames of 16 ms cover about 640 ms. Without real drawing, computeScroll is called by
        // hand after each step so the panel moves on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            panel.computeScroll();
        }
    }

    @Test
    public void menuPanelOpensAndEachButtonOpensItsScreen() {
        MainActivity home = home();
        SlidingUpPanelLayout panel = home.findViewById(R.id.sliding_down_panel);
        // Child 1 of the panel is the menu that slides in from the top.
        View menu = panel.getChildAt(1);
        View overlay = home.findViewById(R.id.fake_overlay);
        ArrayList<View> menuLabels = new ArrayList<>();
        // Both matching views are collected in tree order: the header label first, then the bar at
        // the foot of the panel.
        panel.findViewsWithText(menuLabels, home.getString(R.string.menu), View.FIND_VIEWS_WITH_TEXT);
        // "Menu" in the header, and the bar at the foot of the open panel.
        View openMenu = menuLabels.get(0);
        View closeMenu = menuLabels.get(1);

        openMenu.performClick();
        slide(panel);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        // Fully open means the menu's top edge sits at the top of the screen, with the overlay
        // showing behind it.
        assertEquals(0, menu.getTop());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Tapping the overlay must close the panel just as the close bar does further down.
        overlay.performClick();
        slide(panel);
        // Slid out of sight above the screen.
        assertEquals(0, menu.getBottom());
        assertEquals(View.GONE, overlay.getVisibility());
        openMenu.performClick();
        slide(panel);
        assertEquals(0, menu.getTop());
        closeMenu.performClick();
        slide(panel);
        assertEquals(0, menu.getBottom());
        assertEquals(View.GONE, overlay.getVisibility());

        // The buttons and screens arrays are parallel: button i must start screens[i].
        int[] buttons = {R.id.currency_converter_button, R.id.qa_button, R.id.usage_calculator_button,
                R.id.email_feedback_button, R.id.settings_button, R.id.tariffs, R.id.bundles, R.id.usage,
                R.id.roaming_offers, R.id.top_up_button, R.id.ussd_call_button, R.id.bill_shock_button};
        Class<?>[] screens = {CurrencyConverterActivity.class, QAActivity.class,
                UsageCalculatorInitializerActivity.class, EmailFeedbackActivity.class, SettingsActivity.class,
                CountryListActivity.class, BundlesActivity.class, UsageActivity.class, RoamingOffersActivity.class,
                TopUpActivity.class, TopUpActivity.class, TopUpActivity.class};
        StringBuilder extras = new StringBuilder();
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // getIntExtra returns 0 when an extra is absent, so "0/0" means no title and no page
            // type were passed.
            extras.append(started.getIntExtra("title", 0)).append('/').append(started.getIntExtra("page_type", 0)).append(' ');
        }
        // Only the tariffs and roaming-offers buttons pass a title. The three buttons that open
        // TopUpActivity tell their pages apart by page_type 1, 2 and 3.
        assertEquals("0/0 0/0 0/0 0/0 0/0 " + R.string.main_section_tariffs + "/0 0/0 0/0 "
                + R.string.main_section_roaming_offers + "/0 0/1 0/2 0/3 ", extras.toString());

        home.findViewById(R.id.call_us_button).performClick();
        Intent dial = shadowOf(home).getNextStartedActivity();
        // The call button opens the dialer with the number filled in, rather than placing the
        // call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());
    }
}
