/*
 * Shows one country's roaming prices as collapsible blocks of price rows, one block per network,
 * or per offer bundle when the country has no networks. populateOperators inflates the blocks once
 * and gives each value and icon view an id computed from the block index and row. When the plan
 * type changes, refreshOperatorValues finds those views by the same formula and rewrites them.
 * selectedPlanType is an index into planTypes (0 prepaid, 1 postpaid) and is compared with each
 * tariff's postpaid field. Favorites are kept as a stored list of Country objects, and the header
 * extra opens the plan-type chooser, whose pick returns through onItemClicked.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.dialog.ListDialogFragment;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.ui.ImageView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.model.Bundle2;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.model.Network;
import mobi.ixtevan.zainiqroaming.model.Tariff;

public class TariffDetailsActivity extends BaseHeaderActivity implements ListDialogFragment.ListCallback {
    /**
     * Index order matters: position 0 is prepaid and 1 is postpaid, the same values compared with
     * Tariff.postpaid.
     */
    ArrayList<String> planTypes = new ArrayList<>();
    /**
     * Starts at 1 (postpaid); initViews replaces it for logged-in users, and for everyone else the
     * chooser sets it.
     */
    int selectedPlanType = 1;

    LinearLayout operatorsLayout;
    String[] operatorTitles;
    Country country;
    View favoriteButton;
    FFTextView notesText;
    LinearLayout notesLayout;
    boolean fromOffers = false;
    Bundle2 offer;
    private ScrollView notesScrollView;

    @Override
    public void initTracking(Bundle savedInstanceState) {
        super.initTracking(savedInstanceState);

        // initViews reads both fields, so they must be set before it runs; offer decides whether
        // the notes panel is shown.
        fromOffers = getIntent().getBooleanExtra("from_offers", false);
        offer = (Bundle2) getIntent().getSerializableExtra("offer");
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // The country extra must be present, because the code below dereferences it directly.
        country = (Country) getIntent().getSerializableExtra("country");

        planTypes.add(getString(R.string.prepaid));
        planTypes.add(getString(R.string.postpaid));

        // Row titles are indexed by row 0 to 5, so the array needs at least six entries.
        operatorTitles = getResources().getStringArray(R.array.operator_details_titles);

        // The title joins name and code: name Turkey with numberCode 90 gives "Turkey(+90)". The
        // extra shows the default plan type until a choice is made.
        setTitleAndExtra(country.name + "(+" + country.numberCode + ")", planTypes.get(selectedPlanType));

        // When opened from offers, no favorite button is added.
        if (!fromOffers) {
            setSecondButton(R.drawable.fav_on_off, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flip first; the new selected state decides whether the country is removed or
                    // added.
                    favoriteButton.setSelected(!favoriteButton.isSelected());
                    // Reads the whole stored list, edits it and writes it all back under the same
                    // key; when nothing is stored, an empty list is used.
                    ArrayList<Country> favorites = (ArrayList<Country>) Prefs.getInstance().getObject("favoriteCountries", SerializableFileStorage.create());
                    if (favorites == null)
                        favorites = new ArrayList<>();
                    if (!favoriteButton.isSelected()) {
                        // Only the first entry whose id matches is removed; -1 means no match, and
                        // nothing is removed.
                        int favoriteIndex = -1;
                        for (int g = 0; g < favorites.size(); g++) {
                            if (country.id.equals(favorites.get(g).id)) {
                                favoriteIndex = g;
                                break;
                            }
                        }
                        if (favoriteIndex >= 0) {
                            favorites.remove(favoriteIndex);
                        }
                    } else {
                        // Appends the country object received in the intent.
                        favorites.add(country);
                    }
                    Prefs.getInstance().put("favoriteCountries", favorites);
                }
            });
        }

        setExtraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlanTypeChooser();
            }
        });

        notesLayout = (LinearLayout) findViewById(R.id.linear_layout_notes);
        // Looked up after the listener above is registered; the listener reads it only on click,
        // and by then the field is set.
        favoriteButton = findViewById(R.id.header_second_button);

        notesScrollView = (ScrollView) findViewById(R.id.activity_tariff_detail_note_layout);
        notesText = (FFTextView) findViewById(R.id.activity_tariff_details_notes_txt);

        findViewById(R.id.info_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button toggles the notes panel between visible and gone.
                if (notesScrollView.getVisibility() == View.VISIBLE) {
                    notesScrollView.setVisibility(View.GONE);
                } else {
                    notesScrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Notes appear only for a non-empty offer description; otherwise the notes layout is
        // hidden.
        if (offer != null && offer.description != null && !offer.description.isEmpty()) {
            notesText.setText(offer.description);
            notesLayout.setVisibility(View.VISIBLE);
        } else {
            notesLayout.setVisibility(View.GONE);
        }

        operatorsLayout = (LinearLayout) findViewById(R.id.operators);

        // The favorite state comes from the country's own selected flag, not from the stored list.
        favoriteButton.setSelected(country.selected);

        // The blocks must exist before refreshOperatorValues runs, since it finds their views by
        // id.
        populateOperators();

        // Logged-out users must pick a plan type. For logged-in users, isPrepaidPlan() decides it;
        // populateOperators filled postpaid values, so the refresh is what shows prepaid values
        // when it returns true.
        if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            showPlanTypeChooser();
        } else {
            selectedPlanType = isPrepaidPlan() ? 0 : 1;
            setExtraText(planTypes.get(selectedPlanType));
            refreshOperatorValues();
        }
    }

    private void showPlanTypeChooser() {
        // Mode 1 is one of the two modes onItemClicked handles.
        ListDialogFragment.ListArgsBuilder builder = new ListDialogFragment.ListArgsBuilder(true, 1);
        builder.setItems(planTypes);
        builder.show(getSupportFragmentManager());
    }

    private void populateOperators() {
        // Networks take precedence: offers are used only when the country has no networks, and
        // with neither, no blocks are added.
        if (country.networks.size() > 0) {
            for (int j = 0; j < country.networks.size(); j++) {
                final Network network = country.networks.get(j);
                final View item = getLayoutInflater().inflate(R.layout.item_operator_tariffs, operatorsLayout, false);
                View headerLayout = item.findViewById(R.id.operator_header);
                final LinearLayout details = (LinearLayout) item.findViewById(R.id.operator_details_layout);
                FFTextView title = (FFTextView) item.findViewById(R.id.operator_title);
                FFTextView note = (FFTextView) item.findViewById(R.id.operator_note);
                // Inflating with operatorsLayout as parent, without attaching, gives LinearLayout
                // params, which makes this cast valid; the 30 px bottom margin spaces the blocks
                // apart.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                lp.setMargins(0, 0, 0, 30);

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each block header opens or closes only its own details list.
                        item.setSelected(!item.isSelected());
                        if (item.isSelected()) {
                            details.setVisibility(View.VISIBLE);
                        } else {
                            details.setVisibility(View.GONE);
                        }
                    }
                });

                title.setText(network.title);

                // Networks flagged isZain get a note label; all others hide it.
                if (network.isZain) {
                    note.setVisibility(View.VISIBLE);
                    note.setText(getResources().getString(R.string.zain_network));
                } else {
                    note.setVisibility(View.GONE);
                }

                // Six detail rows per block; row 4 gets its title and ids but is never added. Ids
                // are value 20*j + 546 + i and icon 20*j + 556 + i, so j=2, i=3 gives 589 and 599;
                // each block has its own twenty, however many blocks there are.
                for (int i = 0; i < 6; i++) {
                    // Starts as a new Tariff, so the rows still render when nothing matches; the
                    // loop keeps the last tariff whose postpaid equals selectedPlanType.
                    Tariff tariff = new Tariff();
                    for (int g = 0; g < network.tariffs.size(); g++) {
                        if (selectedPlanType == network.tariffs.get(g).postpaid)
                            tariff = network.tariffs.get(g);
                    }
                    // Inflated against details to get its layout params; it is attached at the end
                    // of this pass.
                    View itemDetails = getLayoutInflater().inflate(R.layout.item_operator_details, details, false);
                    ImageView icon = (ImageView) itemDetails.findViewById(R.id.icon);
                    FFTextView titleTxt = (FFTextView) itemDetails.findViewById(R.id.title);
                    FFTextView valueTxt = (FFTextView) itemDetails.findViewById(R.id.value);
                    FFTextView unitTxt = (FFTextView) itemDetails.findViewById(R.id.unit);
                    titleTxt.setText(operatorTitles[i]);
                    // ids built from operator index and row so refreshOperatorValues can find these views again
                    valueTxt.setId((20 * j) + 546 + i);
                    icon.setId((20 * j) + 556 + i);
                    // Rows: 0 calls to Iraq, 1 local calls, 2 receiving calls, 3 SMS with its
                    // unit, 5 internet with its unit. On rows 1 and 2 the icon is INVISIBLE, which
                    // keeps its space in the layout.
                    switch (i) {
                        case 0:
                            valueTxt.setText(String.valueOf(tariff.callsToIraq));
                            icon.setImageResource(R.drawable.local_calls);
                            break;
                        case 1:
                            valueTxt.setText(String.valueOf(tariff.localCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            valueTxt.setText(String.valueOf(tariff.receivingCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            valueTxt.setText(String.valueOf(tariff.sms));
                            icon.setImageResource(R.drawable.sending_sms);
                            unitTxt.setText(R.string.iqd_sms);
                            break;
                        case 4:
                            continue;
                        case 5:
                            valueTxt.setText(String.valueOf(tariff.internet));
                            icon.setImageResource(R.drawable.internet_usage);
                            // Row 5 is the last row added, so its separator is hidden.
                            itemDetails.findViewById(R.id.separator).setVisibility(View.GONE);
                            unitTxt.setText(R.string.iqd_mb);
                            break;
                    }
                    if (i != 4) {
                        details.addView(itemDetails);
                    }
                }
                // The block is added only after all its rows are in place.
                operatorsLayout.addView(item);
            }
        } else if (country.offers.size() > 0) {
            for (int j = 0; j < country.offers.size(); j++) {
                final Bundle2 bundle2 = country.offers.get(j);
                final View item = getLayoutInflater().inflate(R.layout.item_operator_tariffs, operatorsLayout, false);
                View headerLayout = item.findViewById(R.id.operator_header);
                final LinearLayout details = (LinearLayout) item.findViewById(R.id.operator_details_layout);
                FFTextView title = (FFTextView) item.findViewById(R.id.operator_title);
                FFTextView note = (FFTextView) item.findViewById(R.id.operator_note);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) item.getLayoutParams();
                lp.setMargins(0, 0, 0, 30);

                headerLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.setSelected(!item.isSelected());
                        if (item.isSelected()) {
                            details.setVisibility(View.VISIBLE);
                        } else {
                            details.setVisibility(View.GONE);
                        }
                    }
                });

                // Offer blocks use the network name as the title and put the offer title in the
                // note line, without changing the note's visibility.
                title.setText(bundle2.network);
                note.setText(bundle2.title);

                // Same layout and id scheme as the network branch.
                for (int i = 0; i < 6; i++) {
                    // Same last-match rule as in the network branch.
                    Tariff tariff = new Tariff();
                    for (int g = 0; g < bundle2.tariffs.size(); g++) {
                        if (selectedPlanType == bundle2.tariffs.get(g).postpaid)
                            tariff = bundle2.tariffs.get(g);
                    }
                    View itemDetails = getLayoutInflater().inflate(R.layout.item_operator_details, details, false);
                    ImageView icon = (ImageView) itemDetails.findViewById(R.id.icon);
                    FFTextView titleTxt = (FFTextView) itemDetails.findViewById(R.id.title);
                    FFTextView valueTxt = (FFTextView) itemDetails.findViewById(R.id.value);
                    FFTextView unitTxt = (FFTextView) itemDetails.findViewById(R.id.unit);
                    titleTxt.setText(operatorTitles[i]);
                    // ids built from offer index and row so refreshOperatorValues can find these views again
                    valueTxt.setId((20 * j) + 546 + i);
                    icon.setId((20 * j) + 556 + i);
                    switch (i) {
                        case 0:
                            valueTxt.setText(String.valueOf(tariff.callsToIraq));
                            icon.setImageResource(R.drawable.local_calls);
                            break;
                        case 1:
                            valueTxt.setText(String.valueOf(tariff.localCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            valueTxt.setText(String.valueOf(tariff.receivingCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            valueTxt.setText(String.valueOf(tariff.sms));
                            icon.setImageResource(R.drawable.sending_sms);
                            unitTxt.setText(R.string.iqd_sms);
                            break;
                        case 4:
                            continue;
                        case 5:
                            valueTxt.setText(String.valueOf(tariff.internet));
                            icon.setImageResource(R.drawable.internet_usage);
                            itemDetails.findViewById(R.id.separator).setVisibility(View.GONE);
                            unitTxt.setText(R.string.iqd_mb);
                            break;
                    }
                    if (i != 4) {
                        details.addView(itemDetails);
                    }
                }
                operatorsLayout.addView(item);
            }
        }
    }

    /**
     * Rewrites values and icons in place for the current selectedPlanType. It relies on
     * populateOperators having built the blocks from the same list in the same order, since views
     * are found by 20*j + 546 + i and 20*j + 556 + i. Units are left alone because they do not
     * depend on the plan type.
     */
    private void refreshOperatorValues() {
        if (country.networks.size() > 0) {
            for (int j = 0; j < country.networks.size(); j++) {
                Network network = country.networks.get(j);
                // The tariff is picked once per block: the last match wins, and a new Tariff is
                // used if none matches.
                Tariff tariff = new Tariff();
                for (int g = 0; g < network.tariffs.size(); g++) {
                    if (selectedPlanType == network.tariffs.get(g).postpaid)
                        tariff = network.tariffs.get(g);
                }

                for (int i = 0; i < 6; i++) {
                    // Row 4's views were never attached, and its case continues before either
                    // lookup result is used.
                    FFTextView valueTxt = (FFTextView) findViewById((20 * j) + 546 + i);
                    ImageView icon = (ImageView) findViewById((20 * j) + 556 + i);
                    switch (i) {
                        case 0:
                            valueTxt.setText(String.valueOf(tariff.callsToIraq));
                            icon.setImageResource(R.drawable.local_calls);
                            break;
                        case 1:
                            valueTxt.setText(String.valueOf(tariff.localCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            valueTxt.setText(String.valueOf(tariff.receivingCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            valueTxt.setText(String.valueOf(tariff.sms));
                            icon.setImageResource(R.drawable.sending_sms);
                            break;
                        case 4:
                            continue;
                        case 5:
                            valueTxt.setText(String.valueOf(tariff.internet));
                            icon.setImageResource(R.drawable.internet_usage);
                            break;
                    }
                }
            }
        } else if (country.offers.size() > 0) {
            // The offer branch mirrors the network branch and uses the same id formula.
            for (int j = 0; j < country.offers.size(); j++) {
                Bundle2 bundle2 = country.offers.get(j);
                Tariff tariff = new Tariff();
                for (int g = 0; g < bundle2.tariffs.size(); g++) {
                    if (selectedPlanType == bundle2.tariffs.get(g).postpaid)
                        tariff = bundle2.tariffs.get(g);
                }

                for (int i = 0; i < 6; i++) {
                    FFTextView valueTxt = (FFTextView) findViewById((20 * j) + 546 + i);
                    ImageView icon = (ImageView) findViewById((20 * j) + 556 + i);
                    switch (i) {
                        case 0:
                            valueTxt.setText(String.valueOf(tariff.callsToIraq));
                            icon.setImageResource(R.drawable.local_calls);
                            break;
                        case 1:
                            valueTxt.setText(String.valueOf(tariff.localCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            valueTxt.setText(String.valueOf(tariff.receivingCalls));
                            icon.setVisibility(View.INVISIBLE);
                            break;
                        case 3:
                            valueTxt.setText(String.valueOf(tariff.sms));
                            icon.setImageResource(R.drawable.sending_sms);
                            break;
                        case 4:
                            continue;
                        case 5:
                            valueTxt.setText(String.valueOf(tariff.internet));
                            icon.setImageResource(R.drawable.internet_usage);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_tariff_details;
    }

    @Override
    public String getScreenName() {
        return "tariff_detail";
    }

    @Override
    public void onItemClicked(int positionOfItem, int mode) {
        // Modes 1 and 2 both show the chosen name, store the index and refresh the values, so
        // position 0 selects prepaid; other modes are ignored.
        switch (mode) {
            case 1:
                setExtraText(planTypes.get(positionOfItem));
                this.selectedPlanType = positionOfItem;
                refreshOperatorValues();
                break;
            case 2:
                setExtraText(planTypes.get(positionOfItem));
                this.selectedPlanType = positionOfItem;
                refreshOperatorValues();
                break;
        }
    }

    /**
     * Cancelling leaves the current plan type and the values shown as they are.
     */
    @Override
    public void onCancelled(int index) {

    }
}
