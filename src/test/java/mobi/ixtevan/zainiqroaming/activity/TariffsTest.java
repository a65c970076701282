/*
 * Drives the country list, tariff details and roaming offers screens under Robolectric and checks
 * what they render, reading it back through small helpers: rows flattens the list adapter, blocks
 * flattens a details screen's per-network blocks, open follows a tapped row into the details
 * activity and choosePlan answers the prepaid/postpaid chooser. Robolectric records started
 * activities rather than launching them, so each screen is built from the Intent the previous one
 * started. Stored lists, favourites and sign-in persist through AppUtils.Storage, Prefs and
 * TestSupport, and later steps in a test read back what earlier steps wrote. Server-backed steps
 * are asynchronous, so those tests poll with waitFor.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.TestSupport;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** Country list, tariff details and roaming offers, on the bundled tariffslist and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TariffsTest {
    /**
     * The bundled country list as rows renders it: name, a space, the code and a semicolon, with
     * no favourites starred. Tests that change favourites, search or recreate the screen compare
     * against it.
     */
    private static final String BUNDLED = "Germany +49;Iran +98;Jordan +962;Turkey +90;United Arab Emirates +971;";

    /** The rows the list shows: name and code, "*" for a favourite. */
    private static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // Counts over the adapter rather than the ListView's children, so rows that are off screen
        // are included too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter build a fresh row for each
            // position, whatever is laid out on screen.
            View row = list.getAdapter().getView(i, null, list);
            // A visible favourite icon adds a leading "*", so a starred Jordan reads "*Jordan
            // +962;".
            sb.append(row.findViewById(R.id.fav_icon).getVisibility() == View.VISIBLE ? "*" : "")
                    .append(text(row, R.id.country_name)).append(' ').append(text(row, R.id.country_number_code)).append(';');
        }
        return sb.toString();
    }


    private static CountryListActivity countries(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the test reads them.
        return Robolectric.buildActivity(CountryListActivity.class, intent).setup().get();
    }

    /** Opens the tariffs of the row as the list does. */
    private static TariffDetailsActivity open(CountryListActivity list, int row) {
        ListView view = list.findViewById(R.id.tariffs);
        // The clicked View is null and the id is 0, so the test relies on the position alone.
        view.performItemClick(null, row, 0);
        // Robolectric only records the Intent the list started, so the details screen is built
        // from that recorded Intent.
        return Robolectric.buildActivity(TariffDetailsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /** Each network block: title, note and its rows' values. */
    private static String blocks(Activity details) {
        LinearLayout operators = details.findViewById(R.id.operators);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < operators.getChildCount(); i++) {
            View block = operators.getChildAt(i);
            TextView note = block.findViewById(R.id.operator_note);
            // The note is added in parentheses only while it is visible; a hidden note adds
            // nothing to the title.
            sb.append(text(block, R.id.operator_title)).append(note.getVisibility() == View.VISIBLE ? " (" + note.getText() + ")" : "");
            LinearLayout rows = block.findViewById(R.id.operator_details_layout);
            for (int j = 0; j < rows.getChildCount(); j++) { // value ids: 20 * block + 546 + row, row 4 left out
                // Worked: block 1 reads ids 566, 567, 568 and 569, then 571 for its fifth row,
                // because j = 4 maps to offset 5.
                sb.append(' ').append(text(rows.getChildAt(j), 20 * i + 546 + (j < 4 ? j : 5)));
            }
            sb.append(';');
        }
        return sb.toString();
    }

    /** Picks an item of the prepaid/postpaid chooser. */
    private static void choosePlan(int item) {
        // Idles first so that anything queued on the main looper, the chooser included, has run
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView plans = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // getChildAt needs the dialog's list to have laid out its rows. Item 0 is prepaid and item
        // 1 postpaid, as the details test shows.
        plans.performItemClick(plans.getChildAt(item), item, 0);
        // Idles again so that the work the choice queues has finished before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theListIsBundledStoredOrFromTheServerAndTheIndexJumps() throws Exception {
        CountryListActivity bundled = countries(new Intent());
        // With nothing stored, the list falls back to the bundled countries.
        assertEquals(BUNDLED, rows(bundled.findViewById(R.id.tariffs)));

        // A stored list of a country with no name, then 26 countries, A to Z: the index strip
        // jumps to the letter touched.
        ArrayList<Country> stored = new ArrayList<>();
        // Because the name is empty, this row reads " +1;". The test checks that it still shows as
        // a row.
        Country unnamed = new Country();
        unnamed.id = "x";
        unnamed.name = "";
        unnamed.numberCode = "1";
        stored.add(unnamed);
        for (char c = 'A'; c <= 'Z'; c++) {
            Country country = new Country();
            country.id = "x" + c;
            country.name = c + "land";
            country.numberCode = "1";
            stored.add(country);
        }
        // On its next start, the list shows this stored list instead of the bundled one. The third
        // argument is the stamp kept with it.
        AppUtils.Storage.put("tariff_countries", stored, "07-09-2017");
        CountryListActivity list = countries(new Intent());
        ListView view = list.findViewById(R.id.tariffs);
        // 27 rows: the unnamed country plus the 26 letters A to Z.
        assertEquals(27, view.getAdapter().getCount());
        assertTrue(rows(view).startsWith(" +1;Aland +1;"));
        // Height of one letter band of the index strip: the list's inner height, without its
        // padding, split into 26 bands.
        float strip = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 26f;
        // x is 5 px inside the right edge, where the strip sits. y is 12.5 bands below the top
        // padding, the middle of band 12 counting A as 0, which is M.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.getWidth() - 5, view.getPaddingTop() + strip * 12.5f, 0);
        view.dispatchTouchEvent(touch);
        // Idles so that any scroll queued by the touch has run before the top row is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The row at the list's top, one pixel inside its padding, must be Mland.
        assertEquals("Mland", ((Country) view.getItemAtPosition(view.pointToPosition(1, view.getPaddingTop() + 1))).name);

        // Refresh: the server's list, stored and stamped today; a favourite comes first.
        ArrayList<Country> favorites = new ArrayList<>();
        // The favourite carries only the id "2" and no name, yet Jordan comes up starred, so the
        // test expects favourites to be matched by id.
        Country jordan = new Country();
        jordan.id = "2";
        favorites.add(jordan);
        Prefs.getInstance().put("favoriteCountries", favorites);
        // Refresh asks before fetching, and the positive button confirms.
        list.findViewById(R.id.refresh_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fetch is asynchronous, so waitFor polls until the server's five countries are in the
        // adapter.
        waitFor(() -> view.getAdapter().getCount() == 5);
        // The favourite comes first and starred, and the rest keep their order.
        assertEquals("*Jordan +962;Germany +49;Iran +98;Turkey +90;United Arab Emirates +971;", rows(view));
        // Locale.US keeps the digits of the expected stamp ASCII, whatever the default locale is.
        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        assertEquals(today, text(list.getWindow().getDecorView(), R.id.last_update));
        // A new activity reads back the stored server list and its stamp, so both match the
        // refreshed screen.
        CountryListActivity again = countries(new Intent());
        assertEquals(rows(view), rows(again.findViewById(R.id.tariffs)));
        assertEquals(today, text(again.getWindow().getDecorView(), R.id.last_update));
    }

    @Test
    public void searchFiltersByNameOrCodeAndClosingRestoresTheList() {
        CountryListActivity list = countries(new Intent());
        ListView view = list.findViewById(R.id.tariffs);
        View bar = list.findViewById(R.id.search_layout);
        EditText search = list.findViewById(R.id.search_edittext);
        // Position of the first row in the window before searching; closing the search must bring
        // it back to the same place.
        int top = view.getChildAt(0).getTop() + view.getTop();

        list.findViewById(R.id.header_second_button).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Matching ignores case: "JOR" finds Jordan.
        search.setText("JOR");
        assertEquals("Jordan +962;", rows(view));
        // "97" matches the code +971 of the Emirates. No other bundled name or code contains it.
        search.setText("97");
        assertEquals("United Arab Emirates +971;", rows(view));

        // The first close clears the text, the second closes the bar; the list stands as before.
        list.findViewById(R.id.cancel_search).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Once the text is cleared, the whole bundled list is back, even though the bar is still
        // open.
        assertEquals(BUNDLED, rows(view));
        list.findViewById(R.id.cancel_search).performClick();
        assertEquals(View.GONE, bar.getVisibility());
        // Idles so that the layout change from hiding the bar has run before the row is measured
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(top, view.getChildAt(0).getTop() + view.getTop());

        // Turning the phone with a search typed rebuilds the screen with the whole list.
        ActivityController<CountryListActivity> turned = Robolectric.buildActivity(CountryListActivity.class).setup();
        ((EditText) turned.get().findViewById(R.id.search_edittext)).setText("JOR");
        // recreate() on the same controller tears the screen down and builds it again, as a
        // configuration change does.
        turned.recreate();
        assertEquals(BUNDLED, rows(turned.get().findViewById(R.id.tariffs)));
    }

    @Test
    public void aPickerReturnsTheTappedCountry() {
        // Setting the title extra to the usage calculator's menu string puts the list in picker
        // mode. pickCountry in UsageCalculatorTest checks the same extra.
        Intent intent = new Intent().putExtra("title", R.string.menu_usage_calculator);
        CountryListActivity picker = countries(intent);
        picker.findViewById(R.id.header_second_button).performClick();
        ((EditText) picker.findViewById(R.id.search_edittext)).setText("ger");
        ((ListView) picker.findViewById(R.id.tariffs)).performItemClick(null, 0, 0);
        // In picker mode, a tap finishes the list with the country under "country" instead of
        // opening its details.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Germany", ((Country) shadowOf(picker).getResultIntent().getSerializableExtra("country")).name);
        assertNull(shadowOf(picker).getNextStartedActivity());

        CountryListActivity back = countries(intent);
        // Backing out of a picker gives RESULT_CANCELED, so a caller can tell it apart from a
        // pick.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }

    @Test
    public void detailsShowTheChosenPlanAndMarkTheHomeNetwork() throws Exception {
        // Logged out: the chooser opens at once; rows are calls home, local, receiving, SMS, internet.
        TariffDetailsActivity details = open(countries(new Intent()), 2);
        assertEquals("Jordan(+962)", text(details.getWindow().getDecorView(), R.id.page_title));
        // Prepaid is item 0, and the header then names the chosen plan.
        choosePlan(0);
        assertEquals(details.getString(R.string.prepaid), text(details.getWindow().getDecorView(), R.id.header_extra));
        // The home network's block shows the zain_network string as its note.
        String home = "Petra Mobile (" + details.getString(R.string.zain_network) + ")";
        // Each block lists its five values in row order. On the home network, receiving calls
        // costs 0.0.
        String prepaid = home + " 1000.0 500.0 0.0 100.0 50.0;Amman Cell 2400.0 850.0 700.0 250.0 160.0;";
        assertEquals(prepaid, blocks(details));
        // Tapping the plan label in the header reopens the chooser.
        details.findViewById(R.id.header_extra).performClick();
        choosePlan(1);
        assertEquals(details.getString(R.string.postpaid), text(details.getWindow().getDecorView(), R.id.header_extra));
        assertEquals(home + " 800.0 400.0 0.0 80.0 40.0;Amman Cell 1900.0 700.0 550.0 200.0 130.0;", blocks(details));

        // A signed-in prepaid user sees prepaid values without choosing.
        TestSupport.signIn("prepaid1", "prepaid123");
        // No choosePlan call follows: the blocks must already hold the prepaid values.
        TariffDetailsActivity signedIn = open(countries(new Intent()), 2);
        assertEquals(details.getString(R.string.prepaid), text(signedIn.getWindow().getDecorView(), R.id.header_extra));
        assertEquals(prepaid, blocks(signedIn));
    }

    @Test
    public void theStarKeepsTheCountryAmongFavourites() {
        // Row 3 of the bundled list is Turkey.
        TariffDetailsActivity turkey = open(countries(new Intent()), 3);
        View star = turkey.findViewById(R.id.header_second_button);
        // The star's selected state shows whether the country is a favourite.
        assertFalse(star.isSelected());
        star.performClick();
        assertTrue(star.isSelected());

        CountryListActivity list = countries(new Intent());
        // Starred Turkey moves to the top, and the other countries keep the bundled order.
        assertEquals("*Turkey +90;Germany +49;Iran +98;Jordan +962;United Arab Emirates +971;", rows(list.findViewById(R.id.tariffs)));
        // Row 0 is now Turkey, and its star comes up selected from the stored favourites.
        View again = open(list, 0).findViewById(R.id.header_second_button);
        assertTrue(again.isSelected());
        again.performClick();
        // Unstarring removes Turkey from the favourites, so a fresh list matches the bundled one
        // again.
        assertEquals(BUNDLED, rows(countries(new Intent()).findViewById(R.id.tariffs)));
    }

    @Test
    public void offersOpenTheirCountriesAndTheirTariffsWithNotes() throws Exception {
        RoamingOffersActivity offers = Robolectric.buildActivity(RoamingOffersActivity.class).setup().get();
        ListView view = offers.findViewById(R.id.listview);
        // The data-use confirmation shows on start, and nothing is fetched until it is accepted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The adapter stays null until the offers arrive, so waitFor polls for it.
        waitFor(() -> view.getAdapter() != null);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            titles.append(text(view.getAdapter().getView(i, null, view), R.id.offer_name_txt)).append(';');
        }
        assertEquals("Europe Data Pack;Gulf and Levant Saver;Turkey Week Pass;", titles.toString());

        // Row 1 is Gulf and Levant Saver. Tapping it starts a country list holding only that
        // offer's countries.
        view.getAdapter().getView(1, null, view).performClick();
        CountryListActivity list = countries(shadowOf(offers).getNextStartedActivity());
        // Opened from an offer, the list is titled with choose_country and holds just the offer's
        // two countries.
        assertEquals(list.getString(R.string.choose_country), text(list.getWindow().getDecorView(), R.id.page_title));
        assertEquals("Jordan +962;United Arab Emirates +971;", rows(list.findViewById(R.id.tariffs)));

        TariffDetailsActivity details = open(list, 0);
        // Details opened from an offer hide the favourite star and show the notes bar.
        assertEquals(View.GONE, details.findViewById(R.id.header_second_button).getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.linear_layout_notes).getVisibility());
        // The info button reveals the offer's note text.
        details.findViewById(R.id.info_button).performClick();
        assertEquals(View.VISIBLE, details.findViewById(R.id.activity_tariff_detail_note_layout).getVisibility());
        assertEquals("Home rates on partner networks in Jordan and the United Arab Emirates.",
                text(details.getWindow().getDecorView(), R.id.activity_tariff_details_notes_txt));
        // The home block's note names the offer instead of zain_network. The message argument
        // prints all the blocks if the check fails.
        assertTrue(blocks(details), blocks(details).startsWith("Petra Mobile (Gulf and Levant Saver) "));
        LinearLayout rows = ((LinearLayout) details.findViewById(R.id.operators)).getChildAt(0).findViewById(R.id.operator_details_layout);
        // Row 3 is the SMS row, and its unit reads the iqd_sms string.
        assertEquals(details.getString(R.string.iqd_sms), text(rows.getChildAt(3), R.id.unit));
    }
}
