/*
 * Shows either the about page or the terms page as HTML text in a single text view, chosen by the
 * boolean "about" intent extra. initViews sets the page key, title and cache info, reads any
 * cached Page and wires the refresh button to loadContent. It then fetches from the server or
 * shows local content, depending on isAutoUpdateEnabled. loadContent stores the fetched page under
 * the page key and records the update time before rendering. showLocalContent falls back to a
 * bundled asset when nothing is cached. Both paths read and write storage with the key and cache
 * version, so initViews must set those first.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;

import java.util.Calendar;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Page;
import mobi.ixtevan.zainiqroaming.model.response.PageResponse;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class AboutActivity extends BaseHeaderActivity {

    FFTextView descriptionView;

    /**
     * Storage key for the page, "about" or "terms"; it also tags the last-update info kept for
     * this activity class.
     */
    private String pageKey;
    private boolean aboutMode;
    /**
     * Version tag passed with every cache read and write here. Being static, it is shared by all
     * instances; initViews sets it before any load.
     */
    private static String cacheVersion ;
    /**
     * Page read from the cache in initViews; showLocalContent fills it from the bundled asset when
     * it is still null.
     */
    private Page content;

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_about;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        // A missing extra defaults to false, which selects the terms page.
        aboutMode = getIntent().getBooleanExtra("about", false);
        if (aboutMode) {
            pageKey = "about";
            cacheVersion = "07-09-2017";
            setTitleRes(R.string.settings_about);
            // The header extra text describes the cache state for this key and activity class.
            setExtraText(AppUtils.Storage.getCacheInfo(pageKey, AboutActivity.class, cacheVersion));
            content = (Page) AppUtils.Storage.get(pageKey, cacheVersion);
        } else {
            pageKey = "terms";
            cacheVersion = "07-09-2017";
            setTitleRes(R.string.settings_terms);
            setExtraText(AppUtils.Storage.getCacheInfo(pageKey, AboutActivity.class, cacheVersion));
            content = (Page) AppUtils.Storage.get(pageKey, cacheVersion);
        }
        // A manual refresh always goes to the server, whatever the auto-update setting.
        bindRefreshButton(new ActivityCallback() {
            @Override
            public void onConfirm() {
                loadContent();
            }

            @Override
            public void onCancel() {
            }
        });
        descriptionView = (FFTextView) findViewById(R.id.bundle_description);

        // Fetch fresh content when allowed, otherwise show cached or bundled content
        if (isAutoUpdateEnabled()) {
            loadContent();
        } else {
            showLocalContent();
        }
    }

    @Override
    public String getScreenName() {
        if (aboutMode) {
            return "about";
        } else {
            return "terms";
        }
    }

    /**
     * Requests the current page from the server. On success the handler replaces both the stored
     * page and the shown text, and may be told the data came from a cache.
     */
    public void loadContent() {
        ApiRequestTask task;
        if (aboutMode) {
            task = ApiRequests.pageRequest(hostContext, "about");
        } else {
            task = ApiRequests.pageRequest(hostContext, "terms");
        }
        task.setCallback(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object response, boolean cached) {
                super.handleData(response, cached);

                PageResponse pageResponse = (PageResponse) response;
                // The time is taken before storing and is passed to setLastUpdate for the header.
                long timestamp = Calendar.getInstance().getTimeInMillis();
                AppUtils.Storage.put(pageKey, pageResponse.getPage(),cacheVersion);
                AppUtils.Storage.putLastUpdate(pageKey, AboutActivity.class , cacheVersion);
                // API 24 and later use the Html.fromHtml overload with flags; older versions only
                // have the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    descriptionView.setText(Html.fromHtml(pageResponse.getPage().getContent(), Html.FROM_HTML_MODE_LEGACY));
                else
                    descriptionView.setText(Html.fromHtml(pageResponse.getPage().getContent()));
                AboutActivity.this.setLastUpdate(timestamp);
            }
        });
        task.dispatch();
    }

    /**
     * Shows the cached page, or parses the bundled JSON asset when nothing was cached. If reading
     * or parsing fails, the exception is printed and the view keeps its current text.
     */
    public void showLocalContent() {
        if (content == null) {
            PageResponse pageResponse = new PageResponse();
            try {
                if (aboutMode) {
                    pageResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "aboutlist")));
                } else {
                    pageResponse.parse(new SafeJsonObject(AppUtils.Storage.readAsset(hostContext, "termslist")));
                }
                content = pageResponse.getPage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Still null when the asset could not be read or parsed.
        if (content != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                descriptionView.setText(Html.fromHtml(content.getContent(), Html.FROM_HTML_MODE_LEGACY));
            else
                descriptionView.setText(Html.fromHtml(content.getContent()));
        }
    }

}
