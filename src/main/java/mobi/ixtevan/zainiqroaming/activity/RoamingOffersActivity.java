/*
 * Loads the list of roaming offers from the server and shows it in a ListView through
 * OfferAdapter. It has no local list to fall back on. If auto-update is off, the user must approve
 * the request first, and cancelling closes the screen. Each successful reply is stored under
 * "offers_countries" and replaces the adapter. When the handler calls loadData, the screen also
 * closes.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.Bundle2;
import mobi.ixtevan.zainiqroaming.model.response.OfferListResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import mobi.ixtevan.zainiqroaming.adapter.OfferAdapter;

public class RoamingOffersActivity extends BaseHeaderActivity {
    ListView offersList;
    OfferAdapter offersAdapter;
    /**
     * Replaced as a whole by each reply rather than merged with the previous list.
     */
    ArrayList<Bundle2> offers = new ArrayList<>();



    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.main_section_roaming_offers);
        // The header time is hidden at start and shown again by setLastUpdate once a reply
        // arrives.
        hideLastUpdate();

        offersList = findViewById(R.id.listview);

        // A manual refresh always sends the request without asking first.
        bindRefreshButton(new ActivityCallback() {
            @Override
            public void onConfirm() {

                    loadOffers();

            }

            @Override
            public void onCancel() {

            }
        });

        if(isAutoUpdateEnabled()){
            loadOffers();
        }else{
            // Declining here closes the screen, because there is no cached list to show.
            confirmAndRun(new ActivityCallback() {
                @Override
                public void onConfirm() {
                    loadOffers();
                }

                @Override
                public void onCancel() {
                    finish();
                }
            });
        }
    }

    private void loadOffers(){
        ApiRequestTask task = ApiRequests.offersRequest(hostContext);

        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                OfferListResponse offersResponse = (OfferListResponse) data;

                offers=offersResponse.getOffers();



                long timestamp = Calendar.getInstance().getTimeInMillis();
                // Stored under "offers_countries", and nothing on this screen reads that entry
                // back.
                AppUtils.Storage.put("offers_countries",offers, "07-09-2017");
                // The update time is recorded against CountryListActivity's key, not this
                // activity's.
                AppUtils.Storage.putLastUpdate("offers_countries", CountryListActivity.class, "07-09-2017");

                // A new adapter is built for each reply, so the list shows only the offers from
                // the latest reply.
                offersAdapter = new OfferAdapter(hostContext, getLayoutInflater(), offers);
                offersList.setAdapter(offersAdapter);

                setLastUpdate(timestamp);
            }

            // Closing here keeps an empty screen from being left open.
            @Override
            public void loadData() {
                super.loadData();
                // no cached offers to show
                finish();
            }
        });

        task.dispatch();
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_roaming_offers;
    }

    @Override
    public String getScreenName() {
        return "offers";
    }



}
