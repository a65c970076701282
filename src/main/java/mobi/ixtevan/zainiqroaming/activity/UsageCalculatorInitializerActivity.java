/*
 * Walks the user through three ordered choices (country, operator, plan type) before opening the
 * usage calculator. The country comes back from CountryListActivity as an activity result, and
 * operator and type are picked from list dialogs. Picking the country refills the operator list
 * and clears the operator; picking an operator clears the type. Each pick needs the previous one
 * to be set first. The Next button passes the three choices as the "country", "network" and "type"
 * extras to UsageCalculatorActivity.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.dialog.ListDialogFragment;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.Network;

public class UsageCalculatorInitializerActivity extends BaseHeaderActivity implements ListDialogFragment.ListCallback {

	View selectCountryLayout, selectOperatorLayout, selectTypeLayout, nextButton;
	FFTextView selectedCountryText, selectedOperatorText, selectedTypeText;
	LinearLayout operatorsLayout;
	Country selectedCountry;
	Network selectedNetwork;
	/**
	 * -1 means no type chosen; otherwise it is an index into typeNames.
	 */
	int selectedType = -1;

	/**
	 * operators and operatorNames are kept parallel, so an index picked in the operator dialog
	 * maps straight to a Network.
	 */
	ArrayList<Network> operators = new ArrayList<Network>();
	ArrayList<String> operatorNames = new ArrayList<String>();
	ArrayList<String> typeNames = new ArrayList<String>();

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_usage_calculator_initializer;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		setTitleRes(R.string.menu_usage_calculator);

		// The index order (0 prepaid, 1 postpaid) becomes the "type" extra that the calculator
		// compares against each tariff's postpaid field.
		typeNames.add(getString(R.string.prepaid));
		typeNames.add(getString(R.string.postpaid));

		selectCountryLayout = findViewById(R.id.select_country_layout);
		selectedCountryText = (FFTextView) findViewById(R.id.selected_country);
		selectOperatorLayout = findViewById(R.id.select_operator_layout);
		operatorsLayout = (LinearLayout) findViewById(R.id.operators_layout);
		selectedOperatorText = (FFTextView) findViewById(R.id.selected_operator);
		selectTypeLayout = findViewById(R.id.select_type_layout);
		selectedTypeText = (FFTextView) findViewById(R.id.selected_type);
		nextButton = findViewById(R.id.next);

		selectCountryLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsageCalculatorInitializerActivity.this, CountryListActivity.class);
				intent.putExtra("title", R.string.menu_usage_calculator);

				// Request code 328 is the one onActivityResult checks for.
				startActivityForResult(intent, 328);
			}
		});

		selectOperatorLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (selectedCountry == null) {
					Toast.makeText(hostContext, R.string.alert_select_country, Toast.LENGTH_LONG).show();
					return;
				}

				// Request code 1 sends the pick to the operator branch of onItemClicked.
				ListDialogFragment.ListArgsBuilder b = new ListDialogFragment.ListArgsBuilder<>(true,1);

				b.setItems(operatorNames);
				b.show(getSupportFragmentManager());

			}
		});

		selectTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (selectedNetwork == null) {
					Toast.makeText(hostContext, R.string.alert_select_operator, Toast.LENGTH_LONG).show();
					return;
				}

				// Request code 2 sends the pick to the type branch.
				ListDialogFragment.ListArgsBuilder b = new ListDialogFragment.ListArgsBuilder<>(true,2);

				b.setItems(typeNames);
				b.show(getSupportFragmentManager());

			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int error = (selectedCountry == null || selectedNetwork == null || selectedType == -1) ? R.string.error_fill_required : -1;
				if (error != -1) {
					Toast.makeText(hostContext, error, Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(UsageCalculatorInitializerActivity.this, UsageCalculatorActivity.class);
				intent.putExtra("country", selectedCountry);
				intent.putExtra("network", selectedNetwork);
				intent.putExtra("type", selectedType);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled or empty results leave all current choices as they were.
		if (requestCode == 328 && resultCode == RESULT_OK && data != null) {

			selectedCountry = (Country) data.getSerializableExtra("country");
			// selectedType is not reset here, but Next still needs a new operator, and picking one
			// sets the type back to -1.
			selectedNetwork = null;

			selectedCountryText.setText(selectedCountry.name);
			selectedOperatorText.setText(R.string.select_operator);
			selectedTypeText.setText(R.string.select_type);

			// The country's own list is used directly, so the indices of the names built below
			// match it.
			operators = selectedCountry.networks;
			operatorNames.clear();

			for (Network network : operators) {
				operatorNames.add(network.title);
			}
		}
	}

	@Override
	public void onItemClicked(int index, int requestCode) {

		if (requestCode == 1) {

			selectedNetwork = operators.get(index);
			selectedType = -1;

			selectedOperatorText.setText(selectedNetwork.title);
			selectedTypeText.setText(R.string.select_type);

		} else if (requestCode == 2) {

			selectedType = index;
			selectedTypeText.setText(typeNames.get(index));

		}

	}

	@Override
	public void onResult(int requestCode) {

	}

	@Override
	public String getScreenName() {
		return "usageCalculator";
	}
}
