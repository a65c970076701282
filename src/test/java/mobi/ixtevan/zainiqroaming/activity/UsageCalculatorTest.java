/*
 * Walks the usage calculator's set-up screen through its country, operator and plan pickers, then
 * checks the estimates the calculator computes from the chosen tariff. The shared helpers do the
 * picking: pickCountry follows the country-list Intent and hands its result back to set-up,
 * pickFromList taps an entry of the latest list dialog, and slider reaches a row's SeekBar. Each
 * set-up step unlocks only after the one before it, and the calculator is built from the Intent
 * that set-up starts.
 */
package mobi.ixtevan.zainiqroaming.activity;

import static mobi.ixtevan.zainiqroaming.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.adapter.CountryAdapter;

/** Usage calculator: the set-up steps, then the estimates on the calculator itself. */
@RunWith(RobolectricTestRunner.class)
public class UsageCalculatorTest {

    /** Country (picked on the country list), operator, then plan; next opens the calculator. */
    @Test
    public void setUpStepsInOrderThenOpenCalculator() {
        Activity setup = Robolectric.buildActivity(UsageCalculatorInitializerActivity.class).setup().get();

        // Out of order, each step shows a toast and starts nothing: operator before country, plan
        // before operator, and next with nothing filled in.
        setup.findViewById(R.id.select_operator_layout).performClick();
        assertEquals(setup.getString(R.string.alert_select_country), ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.select_type_layout).performClick();
        assertEquals(setup.getString(R.string.alert_select_operator), ShadowToast.getTextOfLatestToast());
        setup.findViewById(R.id.next).performClick();
        assertEquals(setup.getString(R.string.error_fill_required), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setup).getNextStartedActivity());

        pickCountry(setup, "Turkey");
        assertEquals("Turkey", text(setup, R.id.selected_country));
        // A country alone still leaves the plan locked until an operator is chosen.
        setup.findViewById(R.id.select_type_layout).performClick();
        assertEquals(setup.getString(R.string.alert_select_operator), ShadowToast.getTextOfLatestToast());

        setup.findViewById(R.id.select_operator_layout).performClick();
        pickFromList("Bosphorus Tel");
        assertEquals("Bosphorus Tel", text(setup, R.id.selected_operator));
        // Without a plan, next still starts nothing.
        setup.findViewById(R.id.next).performClick();
        assertNull(shadowOf(setup).getNextStartedActivity());

        setup.findViewById(R.id.select_type_layout).performClick();
        pickFromList(setup.getString(R.string.postpaid));
        setup.findViewById(R.id.next).performClick();
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertEquals(UsageCalculatorActivity.class.getName(), next.getComponent().getClassName());

        Activity calculator = Robolectric.buildActivity(UsageCalculatorActivity.class, next).setup().get();
        // The header joins country and operator with " | " and shows the operator upper-cased.
        assertEquals("Turkey | BOSPHORUS TEL", text(calculator, R.id.activity_usage_calculator_country_operator_txt));

        // Opened without a country and operator, the calculator just closes.
        assertTrue(Robolectric.buildActivity(UsageCalculatorActivity.class).setup().get().isFinishing());
    }

    /** Sliders give data (MB, GB) and call/SMS cost from the prepaid tariff; range; edit. */
    @Test
    public void slidersEstimateUseAndCost() {
        Activity setup = Robolectric.buildActivity(UsageCalculatorInitializerActivity.class).setup().get();
        pickCountry(setup, "Turkey");
        setup.findViewById(R.id.select_operator_layout).performClick();
        pickFromList("Anatolia Mobile");
        setup.findViewById(R.id.select_type_layout).performClick();
        pickFromList(setup.getString(R.string.prepaid));
        setup.findViewById(R.id.next).performClick();
        Activity calc = Robolectric.buildActivity(UsageCalculatorActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        ViewGroup data = calc.findViewById(R.id.usage_cost_layout);
        ViewGroup calls = calc.findViewById(R.id.voice_cost_layout);
        // The total line stays hidden until some slider has a value.
        assertEquals(View.GONE, calc.findViewById(R.id.total_usage_value).getVisibility());

        // Anatolia Mobile prepaid: internet 150 IQD/MB, local calls 900, SMS 250.
        slider(data, 0).setProgress(100); // 100 e-mails of 20 KB
        // Worked: 100 × 20 KB = 2000 KB, and 2000 / 1024 = 1.953 MB, shown as 1.95. Then 1.953 ×
        // 150 IQD = 292.97.
        assertEquals("1.95 MB / 292.97 IQD", text(calc, R.id.estimated_usage));
        assertEquals(View.VISIBLE, calc.findViewById(R.id.total_usage_value).getVisibility());
        // Local calls in row 0 give 10 × 900 = 9,000, and SMS in row 3 gives 4 × 250 = 1,000, for
        // 10,000 in all.
        slider(calls, 0).setProgress(10);
        slider(calls, 3).setProgress(4);
        assertEquals("10,000 IQD", text(calc, R.id.estimated_cost));
        // The total adds data cost to call cost: 292.97 + 10,000.
        assertEquals("1.95 MB / 10,292.97 IQD", text(calc, R.id.total_usage_value));

        // Monthly: thirty times the daily range, and a gigabyte figure.
        assertEquals(500, slider(data, 0).getMax());
        calc.findViewById(R.id.header_extra).performClick();
        pickFromList(calc.getString(R.string.usage_range_monthly));
        assertEquals(calc.getString(R.string.usage_range_monthly), text(calc, R.id.header_extra));
        assertEquals(15000, slider(data, 0).getMax());
        assertEquals(calc.getString(R.string.per_month),
                ((TextView) data.getChildAt(0).findViewById(R.id.usage_item_unit)).getText().toString());
        // Cleared so that only the OTT row counts in the next figure.
        slider(data, 0).setProgress(0);
        slider(data, 4).setProgress(3000); // 3000 OTT minutes of 500 KB
        // Worked: 3000 × 500 KB = 1,500,000 KB = 1,464.84 MB = 1.43 GB. The cost is still charged
        // per MB: 1,464.84 × 150 = 219,726.56 IQD.
        assertEquals("1.43 GB / 219,726.56 IQD", text(calc, R.id.estimated_usage));

        // Edit asks first; yes goes back to set-up.
        calc.findViewById(R.id.refresh_button).performClick();
        // Idles so that the queued dialog is showing before it is fetched.
        ShadowLooper.idleMainLooper();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(calc.isFinishing());
    }

    /**
     * Taps the country row, builds the picker from the recorded Intent and taps the row with the
     * given name. It then delivers the picker's result to set-up through receiveResult, because
     * Robolectric does not pass results between activities that are built separately.
     */
    static void pickCountry(Activity setup, String name) {
        setup.findViewById(R.id.select_country_layout).performClick();
        Intent pick = shadowOf(setup).getNextStartedActivity();
        // The title extra is what makes the list act as a picker and return the country.
        assertEquals(R.string.menu_usage_calculator, pick.getIntExtra("title", 0));
        Activity list = Robolectric.buildActivity(CountryListActivity.class, pick).setup().get();
        ListView countries = list.findViewById(R.id.tariffs);
        CountryAdapter adapter = (CountryAdapter) countries.getAdapter();
        int position = 0;
        // Looks the country up by name in the adapter's order, not at a fixed row.
        while (!adapter.getCountry(position).name.equals(name)) {
            position++;
        }
        countries.performItemClick(null, position, position);
        assertTrue(list.isFinishing());
        shadowOf(setup).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /**
     * Idles so the dialog is up, then taps every entry equal to the given String and idles again
     * so the choice's effects have run.
     */
    static void pickFromList(String item) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (item.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static SeekBar slider(ViewGroup rows, int row) {
        // row indexes the layout's children. On the data layout, 0 is e-mails and 4 is OTT
        // minutes.
        return rows.getChildAt(row).findViewById(R.id.usage_item_seekbar);
    }

}
