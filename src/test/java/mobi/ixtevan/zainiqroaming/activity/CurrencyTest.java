/*
 * Drives the currency converter and the add-currency screen through Robolectric and compares their
 * visible rows, flattened by rows() into one string, with the expected text. Each test builds
 * fresh activity instances, so anything one instance saves to Prefs or file storage must appear in
 * the next one; that is how persistence is checked. The refresh test first rewrites the stored
 * rate list and the top currency, then waits for the server's rates to replace them after the
 * confirm dialog. The list test opens the add screen with the converter's own intent and resumes
 * the converter to see the result.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.waitFor;
import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.CurrencyRate;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/** Converter and currency list, on the bundled rates (currencieslist) and the stand-in server's. */
@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    /** The rows the list shows: symbol, code and amount of each. */
    private static String rows(ListView list) {
        // A ListView with headers or footers reports a HeaderViewListAdapter, so it is unwrapped
        // here; that way only the data rows are counted and rendered, not the extra views.
        Adapter adapter = list.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() : list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build each row from scratch, so a view
            // recycled from another row cannot carry stale text into the result.
            View row = adapter.getView(i, null, list);
            sb.append(text(row, R.id.currency_symbol)).append(' ').append(text(row, R.id.currency_name));
            // Converter rows have an amount view but add-screen rows do not, so the same helper
            // yields "$ USD 0.76;" in one and "AED AED;" in the other.
            if (row.findViewById(R.id.currency_value) != null) {
                sb.append(' ').append(text(row, R.id.currency_value));
            }
            sb.append(';');
        }
        return sb.toString();
    }


    @Test
    public void convertsTheAmountAndKeepsTheChosenCurrency() {
        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class).setup().get();
        EditText amount = converter.findViewById(R.id.main_currency_value);
        ListView list = converter.findViewById(R.id.currencies);
        // With nothing stored, IQD is the top currency that the amount is entered in.
        assertEquals("IQD", text(converter.getWindow().getDecorView(), R.id.main_currency_title));

        amount.setText("1000");
        // 1000 IQD at about 1315.79 IQD per dollar gives 1000 / 1315.79 ≈ 0.76 USD.
        assertEquals("$ USD 0.76;", rows(list));
        // Input that does not parse as a number ("." here, or empty below) is expected to leave
        // the shown amounts exactly as they were.
        amount.setText(".");
        assertEquals("$ USD 0.76;", rows(list));
        amount.setText("");
        assertEquals("$ USD 0.76;", rows(list));

        // Tapping a row makes that currency the top one. One USD then converts to 1315.79 IQD, the
        // inverse of the rate used above.
        list.performItemClick(null, 0, 0);
        assertEquals("USD", text(converter.getWindow().getDecorView(), R.id.main_currency_title));
        assertEquals("IQD IQD 1315.79;", rows(list));

        // A second instance still shows USD on top, so the choice must have been written to
        // storage and not only held in the first activity.
        CurrencyConverterActivity again = Robolectric.buildActivity(CurrencyConverterActivity.class).setup().get();
        assertEquals("USD", text(again.getWindow().getDecorView(), R.id.main_currency_title));
        assertEquals("IQD IQD 1315.79;", rows((ListView) again.findViewById(R.id.currencies)));
    }

    @Test
    public void refreshFetchesTheServerRatesAndStampsTheUpdate() throws Exception {
        // Stored rates that differ from the server's: USD at 0.5 IQD.
        Robolectric.buildActivity(CurrencyConverterActivity.class).setup();
        @SuppressWarnings("unchecked")
        ArrayList<CurrencyRate> saved = (ArrayList<CurrencyRate>) Prefs.getInstance().getObject("saved_currencies", SerializableFileStorage.create());
        // Index 1 is expected to be USD. With its value set to 0.5, one USD on top converts to 1 /
        // 0.5 = 2 IQD, which the assertion below checks.
        saved.get(1).value = 0.5;
        Prefs.getInstance().put("saved_currencies", saved);
        // commit() writes synchronously, so the activity built next already sees USD as the top
        // currency.
        Prefs.getPreferences(CurrencyConverterActivity.class).edit().putString("top_currency_name", "USD").commit();

        CurrencyConverterActivity converter = Robolectric.buildActivity(CurrencyConverterActivity.class).setup().get();
        ListView list = converter.findViewById(R.id.currencies);
        assertEquals("IQD IQD 2;", rows(list));
        // -1 means no update has been recorded yet; the same call is checked again after the
        // refresh.
        assertEquals(-1, AppUtils.Storage.getLastUpdate("currencies", CurrencyConverterActivity.class, "07-09-2017"));

        converter.findViewById(R.id.refresh_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(converter.getString(R.string.alert_conusme_popup), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The fetch finishes asynchronously, so the test polls until the server rate (1315.79)
        // replaces the edited 2.
        waitFor(() -> rows(list).equals("IQD IQD 1315.79;"));

        String today = new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date());
        // The date format matches the one the screen shows, so the stamp must be the device's
        // current day.
        assertEquals(today, text(converter.getWindow().getDecorView(), R.id.last_update));
        assertNotEquals(-1, AppUtils.Storage.getLastUpdate("currencies", CurrencyConverterActivity.class, "07-09-2017"));
        // A new instance shows the same date, so the stamp is read back from storage and not only
        // set on the old view.
        CurrencyConverterActivity again = Robolectric.buildActivity(CurrencyConverterActivity.class).setup().get();
        assertEquals(today, text(again.getWindow().getDecorView(), R.id.last_update));
    }

    @Test
    public void theListAddsAndRemovesSavedCurrencies() throws Exception {
        // Before any list is stored, a search has nothing to filter.
        AddCurrencyActivity empty = Robolectric.buildActivity(AddCurrencyActivity.class).setup().get();
        // Opens the search mode before any currency list has been stored. Typing must not fail,
        // and the button must stay selected.
        empty.findViewById(R.id.header_second_button).performClick();
        ((EditText) empty.findViewById(R.id.search_edittext)).setText("E");
        assertTrue(empty.findViewById(R.id.header_second_button).isSelected());

        ActivityController<CurrencyConverterActivity> controller = Robolectric.buildActivity(CurrencyConverterActivity.class).setup();
        ListView converterList = controller.get().findViewById(R.id.currencies);
        // The adapter's last position is the row that opens the add screen; clicking it records a
        // start intent instead of launching anything.
        converterList.getAdapter().getView(converterList.getAdapter().getCount() - 1, null, converterList).performClick();
        // Builds the add screen from the exact intent the converter started, so any extras it
        // carries reach the activity.
        AddCurrencyActivity add = Robolectric.buildActivity(AddCurrencyActivity.class,
                shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        ListView list = add.findViewById(R.id.currencies);
        // The add screen lists every known currency sorted by code, with no amounts.
        assertEquals("AED AED;€ EUR;IQD IQD;JD JOD;₺ TRY;$ USD;", rows(list));

        list.getAdapter().getView(4, null, list).performClick(); // TRY added
        list.getAdapter().getView(1, null, list).performClick(); // EUR added
        // Clicking IQD is expected to leave it selected and to show the "DON'T" toast instead of
        // removing it.
        list.getAdapter().getView(2, null, list).performClick(); // IQD stays
        assertEquals("DON'T", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(5, null, list).performClick(); // USD stays
        // USD, already saved, also stays selected after its click.
        assertTrue(list.getAdapter().getView(5, null, list).findViewById(R.id.currency_checkbox).isSelected());

        add.findViewById(R.id.header_second_button).performClick();
        ((EditText) add.findViewById(R.id.search_edittext)).setText("E");
        // Filtering is applied asynchronously; "E" matches only AED and EUR, so the test waits for
        // two rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("AED AED;€ EUR;", rows(list));
        list.getAdapter().getView(1, null, list).performClick(); // EUR removed
        // Index 1 in the filtered list is EUR, so this click removes it again.
        assertFalse(list.getAdapter().getView(1, null, list).findViewById(R.id.currency_checkbox).isSelected());

        // Pausing and resuming makes the converter reload its saved list. It then shows USD and
        // TRY, with the removed EUR absent and the top currency excluded.
        controller.pause().resume();
        assertEquals("$ USD 0;₺ TRY 0.02;", rows(converterList));
    }
}
