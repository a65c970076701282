/*
 * Shows one offer, passed as the serializable "bundle" extra, with its image, title, description,
 * optional expiry date and optional more-info link. It shows either an activate or a deactivate
 * button, depending on the offer's button status. Activation and deactivation call the subscribe
 * or unsubscribe API. When the offer carries the three dialog texts, a confirm dialog comes first
 * and reports back through onPositiveClicked with code 1 or 2. A successful request sets RESULT_OK
 * and finishes, which BundlesActivity handles by reloading its list.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import mobi.ixtevan.dialog.ConfirmDialogFragment;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Offer;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import mobi.ixtevan.zainiqroaming.utils.RoundedImageView;

public class BundleDetailsActivity extends BaseHeaderActivity implements ConfirmDialogFragment.ConfirmCallback {

    RoundedImageView bundleImage;
    FFTextView bundleTitle;
    FFTextView bundleDescription;
    FFTextView activatedTitle;
    FFTextView activatedDate;
    FFTextView moreInfo;
    FFTextView activateButton;
    FFTextView deactivateButton;
    View activatedLayout;
    /**
     * Offer read from the intent; all bindings and both requests read from it.
     */
    Offer bundle;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_bundle_details;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.main_section_bundles);
        bundle = (Offer) getIntent().getSerializableExtra("bundle");
        setSecondButton(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the offer name together with the app's store page link.
                AppUtils.share(BundleDetailsActivity.this, bundle.offerName, "https://play.google.com/store/apps/details?id=mobi.ixtevan.zainiqroaming");
            }
        });

        bundleTitle = (FFTextView) findViewById(R.id.bundle_title);
        bundleDescription = (FFTextView) findViewById(R.id.bundle_description);
        bundleImage = (RoundedImageView) findViewById(R.id.imageview_bundle);
        activateButton = (FFTextView) findViewById(R.id.activation_button);
        deactivateButton = (FFTextView) findViewById(R.id.deactivation_button);
        activatedLayout = findViewById(R.id.activated_layout);
        activatedTitle = (FFTextView) findViewById(R.id.bundle_activated_title);
        activatedDate = (FFTextView) findViewById(R.id.bundle_activated_date);
        this.moreInfo = (FFTextView) findViewById(R.id.bundle_textmore);

        // A button status of 0 marks an already activated bundle
        if (bundle.buttonStatus == 0) {
            activatedLayout.setVisibility(View.VISIBLE);
            deactivateButton.setVisibility(View.VISIBLE);
            activateButton.setVisibility(View.GONE);
        } else {
            activatedLayout.setVisibility(View.GONE);
            deactivateButton.setVisibility(View.GONE);
            activateButton.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility choice, and bindBundle may still hide the activated layout
        // when there is no expiry date.
        bindBundle();
    }

    @Override
    public String getScreenName() {
        return "bundle_detail";
    }

    @Override
    public void onResult(int code) {

    }

    /**
     * Fills the views from the offer and wires the more-info link and both buttons.
     */
    private void bindBundle() {

        // Without an image URL the placeholder circle is shown directly; with one, the placeholder
        // shows while loading and again on failure.
        if (bundle.image != null && !bundle.image.isEmpty()) {
            ImageLoader.getInstance().displayImage(bundle.image, bundleImage, new ImageLoadingListener() {
                @Override
                public void onLoadingCancelled(String s, View view) {

                }

                @Override
                public void onLoadingStarted(String s, View view) {
                    bundleImage.setImageDrawable(ContextCompat.getDrawable(hostContext, R.drawable.bundles_placeholder));
                    bundleImage.setBorderColor(Color.TRANSPARENT);
                    bundleImage.setCircleBackgroundColor(ContextCompat.getColor(hostContext, R.color.light_grey));
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    bundleImage.setImageDrawable(ContextCompat.getDrawable(hostContext, R.drawable.bundles_placeholder));
                    bundleImage.setCircleBackgroundColor(ContextCompat.getColor(hostContext, R.color.light_grey));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // On success the view is given the URL rather than the loaded bitmap, and its
                    // border colour is switched to image_border_transparent_white.
                    bundleImage.setImageUrl(bundle.image);
                    bundleImage.setBorderColor(ContextCompat.getColor(hostContext, R.color.image_border_transparent_white));

                }
            });
        } else {
            bundleImage.setImageDrawable(ContextCompat.getDrawable(hostContext, R.drawable.bundles_placeholder));
            bundleImage.setBorderColor(Color.TRANSPARENT);
            bundleImage.setCircleBackgroundColor(ContextCompat.getColor(hostContext, R.color.light_grey));
        }

        // A missing or empty expiry date hides the activated layout, even for an activated offer.
        if (bundle.expiryDate != null && !bundle.expiryDate.isEmpty())
            activatedDate.setText(bundle.expiryDate);
        else
            activatedLayout.setVisibility(View.GONE);
        bundleTitle.setText(bundle.offerName);
        bundleDescription.setText(bundle.description);
        // reserved1 holds the more-info link; when it is null the link is hidden.
        if (bundle.reserved1 == null) {
            moreInfo.setVisibility(View.GONE);
        } else {
            moreInfo.setVisibility(View.VISIBLE);


            String textMore = getString(R.string.click_here);
            // Builds HTML from the more-info text, a space, and the click-here text in bold
            // underlined font. The colour resource is masked to its low 24 bits and printed as six
            // hex digits, so 0xFF1A2B3C becomes 1A2B3C and the alpha is dropped.
            moreInfo.setText(Html.fromHtml(getString(R.string.more_info).concat(" ")
                    .concat("<b><u><font color=#" + String.format("%06X", 0xFFFFFF & getResources().getColor(R.color.text_bundle_textmore_clickhere)) + ">").concat(textMore)
                    .concat("</font></u></b>")));
            moreInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any failure to start a viewer, such as a malformed URI or no app able to
                    // open it, shows a short error toast instead.
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(bundle.reserved1));
                        startActivity(i);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        activateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActivate(v);
            }
        });

        deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeactivate(v);
            }
        });


    }

    /**
     * Subscribes to the offer by its technical id. On success it returns RESULT_OK and closes, so
     * the list can refresh.
     */
    private void requestActivate() {
        ApiRequestTask task = ApiRequests.offerSubscribeRequest(hostContext, bundle.technicalId);
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void loadData() {
                super.loadData();

            }

            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);
                setResult(RESULT_OK);
                finish();
            }
        });

        task.dispatch();
    }

    /**
     * Same flow as requestActivate, using the unsubscribe request.
     */
    private void requestDeactivate() {
        ApiRequestTask task = ApiRequests.offerUnsubscribeRequest(hostContext, bundle.technicalId);
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void loadData() {
                super.loadData();

            }

            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);
                setResult(RESULT_OK);
                finish();
            }
        });

        task.dispatch();
    }

    public void onActivate(View v) {
        // Ask for confirmation only when the offer carries the dialog texts
        if (bundle.reserved2 != null && bundle.reserved3 != null && bundle.reserved4 != null) {

            // reserved2 to reserved4 supply the dialog texts, and code 1 routes a positive click
            // to requestActivate.
            ConfirmDialogFragment cd = AppUtils.createConfirmDialog(bundle.reserved2, bundle.reserved3, bundle.reserved4, getString(R.string.bundle_state_activated), 1, true);
            cd.show(getSupportFragmentManager(), "activate");
        } else {
            requestActivate();
        }
    }

    public void onDeactivate(View v) {
        // reserved5 to reserved7 play the same role for deactivation, with code 2.
        if (bundle.reserved5 != null && bundle.reserved6 != null && bundle.reserved7 != null) {
            ConfirmDialogFragment cd = AppUtils.createConfirmDialog(bundle.reserved5, bundle.reserved6, bundle.reserved7, getString(R.string.button_deactivate), 2, true);
            cd.show(getSupportFragmentManager(), "deactivate");
        } else {
            requestDeactivate();
        }
    }


    /**
     * Dispatches on the code given when the dialog was created: 1 activates, 2 deactivates and 4
     * closes with RESULT_OK. Any other code does nothing.
     */
    @Override
    public void onPositiveClicked(int code) {
        if (code == 1) {
            requestActivate();
        } else if (code == 2) {
            requestDeactivate();
        } else if (code == 4) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Declining leaves the screen unchanged.
     */
    @Override
    public void onNegativeClicked(int code) {
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;
            }
        }
    }

}
