/*
 * Lists offers in two tabs, the user's activated offers and all eligible offers, and opens the
 * details screen for a tapped offer. The screen needs a logged-in user. If the "loggedIn"
 * preference is false it starts the login screen for a result. Otherwise it runs confirmAndRun and
 * loads the selected tab, finishing if the user declines. bundles is set from the same response as
 * the adapter, so item positions index into it. Results from login or details come back through
 * onActivityResult, which reloads, keeps the list, or finishes.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.adapter.BundleAdapter;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Offer;
import mobi.ixtevan.zainiqroaming.model.response.OffersResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;

public class BundlesActivity extends BaseHeaderActivity {

    ListView bundlesList;
    public RelativeLayout firstTab, secondTab;
    /**
     * Request codes that tell the login result from the details result in onActivityResult.
     */
    private final int loginRequestCode = 213;
    private final int bundleRequestCode = 214;
    ArrayList<Offer> bundles = new ArrayList<>();

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_bundles;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.main_section_bundles);
        bundlesList = (ListView) findViewById(R.id.bundles);

        firstTab = (RelativeLayout) findViewById(R.id.tab1);
        secondTab = (RelativeLayout) findViewById(R.id.tab2);


        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        bundlesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Offer bundle = bundles.get(position);
                Intent bundleDetails = new Intent(BundlesActivity.this, BundleDetailsActivity.class);
                bundleDetails.putExtra("bundle", bundle);
                // Started for a result so that a successful activation or deactivation can trigger
                // a reload.
                startActivityForResult(bundleDetails, bundleRequestCode);
            }
        });


        // Login state is read from the preferences keyed by SettingsActivity.
        if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivityForResult(i, loginRequestCode);
        } else {
            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    // The first tab is selected by default, so the activated offers load first.
                    firstTab.setSelected(true);
                    loadSelectedTab();
                }

                @Override
                public void onCancel() {
                    BundlesActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public String getScreenName() {
        return "bundles";
    }

    /**
     * Exactly one tab ends up selected, and loadSelectedTab reads that state to pick the request.
     */
    private void selectTab(int tabIndex) {
        firstTab.setSelected(tabIndex == 0);
        secondTab.setSelected(tabIndex == 1);
        loadSelectedTab();
    }

    public void loadSelectedTab() {
        // Falls through to all offers whenever the first tab is not selected, including when
        // neither tab is.
        if (firstTab.isSelected()) {
            loadActivatedBundles();
        } else {
            loadAllBundles();
        }
    }

    public void loadActivatedBundles() {
        ApiRequestTask task = ApiRequests.userOffersRequest(hostContext);
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);
                OffersResponse offersResponse = (OffersResponse) response;
                bundles = offersResponse.getOffers();

                bundlesList.setAdapter(new BundleAdapter(hostContext, getLayoutInflater(), offersResponse.getOffers()));
            }

            @Override
            public void loadData() {
                // Empties the list before the request runs, so old entries do not show while
                // loading; the all-offers load keeps the previous list until its response arrives.
                bundlesList.setAdapter(new BundleAdapter(hostContext, getLayoutInflater(), new ArrayList<Offer>()));
                super.loadData();
            }
        });
        task.dispatch();
    }

    public void loadAllBundles() {
        ApiRequestTask task = ApiRequests.eligibleOffersRequest(hostContext);
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);
                OffersResponse offersResponse = (OffersResponse) response;
                bundles = offersResponse.getOffers();

                bundlesList.setAdapter(new BundleAdapter(hostContext, getLayoutInflater(), offersResponse.getOffers()));
            }

            @Override
            public void loadData() {
                super.loadData();

            }
        });
        task.dispatch();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the preference is checked again before the activated offers
        // load.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK
                && Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    firstTab.setSelected(true);
                    loadActivatedBundles();
                }

                @Override
                public void onCancel() {
                    BundlesActivity.this.finish();
                }
            });
        } else if (requestCode == bundleRequestCode && resultCode == RESULT_OK) {
            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    // performClick goes through selectTab(0), which reloads the activated offers
                    // after a change on the details screen.
                    firstTab.performClick();
                }

                @Override
                public void onCancel() {
                    BundlesActivity.this.finish();
                }
            });
        } else if (requestCode == bundleRequestCode && resultCode == RESULT_CANCELED) {
            // Details closed without changes: keep the list as it is
        } else {
            // Any other outcome, such as a cancelled or failed login, closes this screen.
            BundlesActivity.this.finish();

        }
    }
}
