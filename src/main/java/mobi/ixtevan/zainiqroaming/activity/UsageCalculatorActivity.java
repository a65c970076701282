/*
 * Turns a chosen country, operator and plan type into an interactive cost estimate for roaming
 * usage. The first step picks one of the network's tariffs and builds two lists of slider rows,
 * one for data activities and one for calls and SMS. Moving a slider updates that row's value and
 * recomputes the data total or the call cost, and both feed one combined total row. The shared
 * state is the `usageItems`/`costItems` values, the device type (kept as the selected state of the
 * mobile and tablet buttons) and `rangeIndex`. Picking a daily or monthly range from the header
 * list rebuilds both lists with new slider maximums.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import mobi.ixtevan.dialog.ConfirmDialogFragment;
import mobi.ixtevan.dialog.ListDialogFragment;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.CostItem;
import mobi.ixtevan.zainiqroaming.model.Network;
import mobi.ixtevan.zainiqroaming.model.Tariff;
import mobi.ixtevan.zainiqroaming.model.UsageItem;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class UsageCalculatorActivity extends BaseHeaderActivity implements ListDialogFragment.ListCallback, ConfirmDialogFragment.ConfirmCallback {

	/**
	 * Set once in initViews; its rates are handed to every row there, so it must be chosen before
	 * the item lists are built.
	 */
	private Tariff selectedPlan;
	View mobileTypeButton, tabletTypeButton, usageCostHeader, voiceCostHeader, totalUsageTitle;
	ImageView refreshButton;
	LinearLayout usageCostLayout, voiceCostLayout;
	FFTextView usageTitle, costTitle, estimatedUsage, estimatedCost, countryOperatorText, totalUsageValue;
	Country country;
	Network network;
	/**
	 * totalUsage is kept in the unit shown as MB, and the two costs are in the unit shown with
	 * R.string.iqd; voiceCost changes only in updateCost.
	 */
	double totalUsage, voiceCost, usageCost;
	/**
	 * Compared against each tariff's postpaid field to choose the plan.
	 */
	int planType;

	ArrayList<UsageItem> usageItems = new ArrayList<UsageItem>();
	ArrayList<CostItem> costItems = new ArrayList<CostItem>();

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_usage_calculator;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		// The order matters: rangeIndex and the index passed to onItemClicked treat 0 as daily and
		// 1 as monthly.
		rangeLabels.add(getString(R.string.usage_range_daily));
		rangeLabels.add(getString(R.string.usage_range_monthly));

		setTitleResAndExtra(R.string.menu_usage_calculator, rangeLabels.get(0));

		// The header's extra label opens a list dialog with request code 1, and the pick arrives
		// in onItemClicked.
		setExtraClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ListDialogFragment.ListArgsBuilder b = new ListDialogFragment.ListArgsBuilder<>(true, 1);

				b.setItems(rangeLabels);
				b.show(getSupportFragmentManager());

			}
		});

		country = (Country) getIntent().getSerializableExtra("country");
		network = (Network) getIntent().getSerializableExtra("network");
		// getIntExtra falls back to 0, so a missing extra counts as type 0 and only an explicit -1
		// is rejected below.
		planType = getIntent().getIntExtra("type", 0);

		if (country == null || network == null || planType == -1) {
			// The return is needed because none of the views below are bound yet, and later steps
			// dereference country and network.
			finish();
			return;
		}

		mobileTypeButton = findViewById(R.id.type_mobile);
		tabletTypeButton = findViewById(R.id.type_tablet);
		usageCostHeader = findViewById(R.id.usage_cost_header);
		voiceCostHeader = findViewById(R.id.voice_cost_header);
		refreshButton = (ImageView) findViewById(R.id.refresh_button);
		usageCostLayout = (LinearLayout) findViewById(R.id.usage_cost_layout);
		voiceCostLayout = (LinearLayout) findViewById(R.id.voice_cost_layout);
		usageTitle = (FFTextView) findViewById(R.id.usage_title);
		costTitle = (FFTextView) findViewById(R.id.cost_title);
		estimatedUsage = (FFTextView) findViewById(R.id.estimated_usage);
		estimatedCost = (FFTextView) findViewById(R.id.estimated_cost);
		countryOperatorText = (FFTextView) findViewById(R.id.activity_usage_calculator_country_operator_txt);
		totalUsageTitle = findViewById(R.id.total_usage_title);
		totalUsageValue = (FFTextView) findViewById(R.id.total_usage_value);

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 0; a yes comes back through onPositiveClicked and closes the
				// screen, while no does nothing.
				ConfirmDialogFragment.ConfirmArgsBuilder b = new ConfirmDialogFragment.ConfirmArgsBuilder(true,0);

				b.setNeutralText(getString(R.string.alert_usage_calc_edit));
				b.setPositiveText(getString(R.string.yes));
				b.setNegativeText(getString(R.string.no));

				b.show(getSupportFragmentManager());
			}
		});

		mobileTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDeviceType(0);
			}
		});

		tabletTypeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectDeviceType(1);
			}
		});

		usageCostHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The header's selected state doubles as the expanded flag, so each tap flips both
				// it and the section's visibility.
				usageCostHeader.setSelected(!usageCostHeader.isSelected());

				if (usageCostHeader.isSelected())
					usageCostLayout.setVisibility(View.VISIBLE);
				else
					usageCostLayout.setVisibility(View.GONE);
			}
		});

		voiceCostHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				voiceCostHeader.setSelected(!voiceCostHeader.isSelected());

				if (voiceCostHeader.isSelected())
					voiceCostLayout.setVisibility(View.VISIBLE);
				else
					voiceCostLayout.setVisibility(View.GONE);

			}
		});

		// Mobile is the default device. updateUsageTotals runs here before any items exist, so the
		// totals start at 0 and the total row is hidden.
		selectDeviceType(0);
		// For example, a country "Turkey" and a network titled "Turkcell" give "Turkey |
		// TURKCELL".
		countryOperatorText.setText(country.name.concat(" | ").concat(network.title.toUpperCase()));

		// Use the tariff that matches the chosen plan type
		selectedPlan = network.tariffs.get(0);

		// If the first tariff's postpaid value does not match planType, the second one is used
		// without checking it. So tariffs must have at least one entry, and two whenever the first
		// one does not match.
		if (selectedPlan.postpaid != planType) {
			selectedPlan = network.tariffs.get(1);
		}

		// All five data rows take the plan's internet rate, and each call or SMS row below takes
		// its own tariff field.
		usageItems.add(new UsageItem(getString(R.string.usage_email_sent), R.drawable.email_sent_received, 0, 500, selectedPlan.internet, 20, 35, 35));
		usageItems.add(new UsageItem(getString(R.string.usage_web), R.drawable.web_page_browsing, 0, 500, selectedPlan.internet, 180, 325, 300));
		usageItems.add(new UsageItem(getString(R.string.usage_videos), R.drawable.streaming_videos, 0, 12, selectedPlan.internet, 2048, 2048, 3072));
		usageItems.add(new UsageItem(getString(R.string.usage_social), R.drawable.social_media, 0, 12, selectedPlan.internet, 500, 4096, 4096));
		usageItems.add(new UsageItem(getString(R.string.usage_ott), R.drawable.ott, 0, 100, selectedPlan.internet, 500, 500, 500));

		costItems.add(new CostItem(getString(R.string.usage_local_calls), R.drawable.local_calls, 0, 25, selectedPlan.localCalls, 20, 20, 15360));
		costItems.add(new CostItem(getString(R.string.usage_call_back), R.drawable.call_back_home, 0, 25, selectedPlan.callsToIraq, 20, 20, 15360));
		costItems.add(new CostItem(getString(R.string.usage_receiveing), R.drawable.receiving_calls, 0, 25, selectedPlan.receivingCalls, 20, 20, 15360));
		costItems.add(new CostItem(getString(R.string.usage_sms), R.drawable.sending_sms, 0, 25, selectedPlan.sms, 20, 20, 15360));

		// Listeners are attached only after setProgress inside these builders, so building rows
		// does not fire them. voiceCost is not recomputed until a call slider is moved.
		populateUsageItems();
		populateCostItems();


	}

	/**
	 * Each data row adds value × per-unit figure ÷ 1024 to totalUsage, and that amount × price to
	 * usageCost. For example, 10 units at a per-unit figure of 2048 add 20 to totalUsage and 20 ×
	 * price to usageCost.
	 */
	private void updateUsageTotals() {

		totalUsage = 0;
		usageCost = 0;

		for (UsageItem item : usageItems) {
			// The device type is read from the button's selected state, which selectDeviceType
			// sets.
			double perUnit = mobileTypeButton.isSelected() ? item.mobileValue : item.tabletValue;
			double value = item.value * perUnit / 1024d;
			totalUsage += value;

			usageCost += value * item.price;
		}

		String usageText;

		// Every branch below 1024 prints the value as MB, and every branch from 1024 up divides by
		// 1024 and prints GB. For example, 20 shows "20.0 MB" and 2048 shows "2.0 GB", because
		// roundTo returns a double.
		if (totalUsage < 1024) {
			if (totalUsage < 500) {
				usageText = roundTo(totalUsage, 2) + " MB";
			} else {
				usageText = roundTo(totalUsage, 2) + " MB";
			}

		} else if (totalUsage < 1536) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 5) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 10) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 20) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 30) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 40) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else if (totalUsage < 1024 * 60) {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		} else {
			usageText = roundTo(totalUsage / 1024d, 2) + " GB";
		}

		estimatedUsage.setText(usageText + " / " + AppUtils.Formatter.formatAmount(usageCost) + " " + getString(R.string.iqd));

		// The combined row reuses the data text and adds voiceCost to usageCost. It stays hidden
		// only while both totals are zero or below.
		if (totalUsage > 0 || voiceCost > 0) {
			totalUsageTitle.setVisibility(View.VISIBLE);
			totalUsageValue.setVisibility(View.VISIBLE);
			totalUsageValue.setText(usageText + " / " + AppUtils.Formatter.formatAmount(usageCost + voiceCost) + " " + getString(R.string.iqd));
		} else {
			totalUsageTitle.setVisibility(View.GONE);
			totalUsageValue.setVisibility(View.GONE);
		}

	}

	/**
	 * Sums value * price over the call/SMS rows. It then calls updateUsageTotals so the combined
	 * total picks up the new voiceCost.
	 */
	private void updateCost() {

		voiceCost = 0;

		for (CostItem item : costItems) {
			voiceCost += item.value * item.price;
		}

		estimatedCost.setText(AppUtils.Formatter.formatAmount(voiceCost) + " " + getString(R.string.iqd));

		updateUsageTotals();

	}

	/**
	 * Uses the exact binary value of the double with HALF_UP rounding, so 0.125 (exact in binary)
	 * becomes 0.13 at two decimals. Decimals below zero throw IllegalArgumentException.
	 */
	private double roundTo(double value, int decimals) {

		if (decimals < 0) throw new IllegalArgumentException();

		BigDecimal bd = new BigDecimal(value);
		bd = bd.setScale(decimals, RoundingMode.HALF_UP);
		return bd.doubleValue();
	}

	private void populateUsageItems() {
		// Clearing first lets a range change rebuild the rows without duplicating them.
		usageCostLayout.removeAllViews();
		for (int i = 0; i < usageItems.size(); i++) {

			final UsageItem item = usageItems.get(i);

			View v = getLayoutInflater().inflate(R.layout.item_usage_calculator, usageCostLayout, false);
			final FFTextView unit = (FFTextView) v.findViewById(R.id.usage_item_unit), title = (FFTextView) v.findViewById(R.id.usage_item_title), value = (FFTextView) v.findViewById(R.id.usage_item_value);
			mobi.ixtevan.ui.ImageView icon = (mobi.ixtevan.ui.ImageView) v.findViewById(R.id.usage_item_icon);
			SeekBar seekBar = (SeekBar) v.findViewById(R.id.usage_item_seekbar);

			// Monthly range allows 30 times the daily maximum
			if (rangeIndex == 1) {

				// For example, a daily maximum of 500 becomes a slider maximum of 15000.
				seekBar.setMax(item.maxValue * 30);
				unit.setText(getString(R.string.per_month));

			} else {

				unit.setText(getString(R.string.per_day));
				seekBar.setMax(item.maxValue);

			}

			// The clamp uses the daily maxValue in both ranges, so on a rebuild a monthly value
			// above it is cut down to maxValue.
			item.value = item.value < item.maxValue ? item.value : item.maxValue;
			value.setText(String.valueOf(item.value));
			seekBar.setProgress(item.value);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			seekBar.setSplitTrack(false);

			title.setText(item.title);
			icon.setImageResource(item.iconRes);

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Writing progress back into the shared item is what updateUsageTotals reads,
					// so the order here matters.
					value.setText(String.valueOf(progress));
					item.value = progress;
					updateUsageTotals();

					// The estimate line appears and the title shrinks to 12sp only while there is
					// usage above zero.
					if (totalUsage > 0) {
						estimatedUsage.setVisibility(View.VISIBLE);
						usageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} else {
						estimatedUsage.setVisibility(View.GONE);
						usageTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			// The last row hides its separator.
			if (i == usageItems.size() - 1)
				v.findViewById(R.id.separator).setVisibility(View.GONE);

			usageCostLayout.addView(v);
		}

		updateUsageTotals();
	}

	private void populateCostItems() {
		voiceCostLayout.removeAllViews();
		for (int i = 0; i < costItems.size(); i++) {

			final CostItem item = costItems.get(i);

			// usageCostLayout serves only as the parent for layout parameters, because
			// attachToRoot is false; the row is actually added to voiceCostLayout below.
			View v = getLayoutInflater().inflate(R.layout.item_usage_calculator, usageCostLayout, false);
			final FFTextView unit = (FFTextView) v.findViewById(R.id.usage_item_unit), title = (FFTextView) v.findViewById(R.id.usage_item_title), value = (FFTextView) v.findViewById(R.id.usage_item_value);
			mobi.ixtevan.ui.ImageView icon = (mobi.ixtevan.ui.ImageView) v.findViewById(R.id.usage_item_icon);
			SeekBar seekBar = (SeekBar) v.findViewById(R.id.usage_item_seekbar);

			if (rangeIndex == 1) {

				seekBar.setMax(item.maxValue * 30);
				unit.setText(getString(R.string.per_month));

			} else {

				unit.setText(getString(R.string.per_day));
				seekBar.setMax(item.maxValue);

			}

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				seekBar.setSplitTrack(false);

			item.value = item.value < item.maxValue ? item.value : item.maxValue;
			value.setText(String.valueOf(item.value));
			seekBar.setProgress(item.value);
			title.setText(item.title);
			icon.setImageResource(item.iconRes);
			value.setText(String.valueOf(seekBar.getProgress()));

			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					value.setText(String.valueOf(progress));
					item.value = progress;
					// updateCost sets voiceCost before the visibility check below reads it.
					updateCost();

					if (voiceCost > 0) {
						estimatedCost.setVisibility(View.VISIBLE);
						costTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
					} else {
						estimatedCost.setVisibility(View.GONE);
						costTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			if (i == costItems.size() - 1)
				v.findViewById(R.id.separator).setVisibility(View.GONE);

			voiceCostLayout.addView(v);
		}

		// Refreshes the combined total with the current voiceCost after a rebuild.
		updateUsageTotals();
	}

	/**
	 * Index 0 selects mobile and 1 selects tablet; exactly one button ends up selected before the
	 * totals are recomputed.
	 */
	private void selectDeviceType(int index) {

		mobileTypeButton.setSelected(index == 0);
		tabletTypeButton.setSelected(index == 1);
		updateUsageTotals();
	}

	ArrayList<String> rangeLabels = new ArrayList<>();
	/**
	 * 0 means daily and 1 means monthly. It is read only when rows are built, so changing it takes
	 * effect through the populate calls.
	 */
	private int rangeIndex = 0;

	@Override
	public void onNegativeClicked(int requestCode) {

	}

	@Override
	public void onItemClicked(int which, int requestCode) {
		// requestCode is not checked. Every list pick is treated as a range index into
		// rangeLabels, and both lists are rebuilt so the slider maximums and unit labels follow
		// the range.
		rangeIndex = which;
		setExtraText(rangeLabels.get(which));

		populateUsageItems();
		populateCostItems();
	}

	@Override
	public void onPositiveClicked(int requestCode) {
		finish();
	}

	@Override
	public void onResult(int requestCode) {

	}

	@Override
	public String getScreenName() {
		return "usageCalculator_detail";
	}
}
