/*
 * Drives the loading overlay and the server-message dialogs for requests tied to one Activity.
 * onStart shows the animated overlay with its loading text, and onUpdate hides it before doing
 * anything else. onUpdate then reads the body's "response" field, which holds a second JSON
 * document, and uses its status, messagetitle and message to pick a path. A failure shows the
 * message and stops there. A success with a title shows it and passes the result on only once the
 * dialog closes. Anything else goes straight to the inherited handling.
 */
package mobi.ixtevan.zainiqroaming.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.feature.overlay.AnimatedOverlayFeature;
import mobi.ixtevan.net.CallbackRequestTask;
import mobi.ixtevan.net.Response;
import mobi.ixtevan.net.error.RequestError;
import mobi.ixtevan.ui.ResponseHandler;
import mobi.ixtevan.json.SafeJsonObject;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.model.response.ApiResponse;

import org.json.JSONException;

public class ServerResponseHandler extends ResponseHandler {
    /**
     * Text put into the overlay's textView1 each time the overlay shows; only the constructor sets
     * it.
     */
    private String         loadingText;

    /**
     * Owner of the overlay and of every dialog built here.
     */
    private final Activity activity;

    public ServerResponseHandler(final Activity activity) {
        super(activity, true);
        loadingText = "Loading";

        this.activity = activity;
    }

    /**
     * Called right after a failure dialog opens; empty here, so subclasses decide whether to
     * reload.
     */
    @Override
    public void loadData() {}

    @Override
    protected void onLoadFailed(final Exception e) {}

    /**
     * Returns false for every error type and code.
     */
    @Override
    protected boolean handleErrorCode(final String type, final RequestError error) {
        return false;
    }

    @Override
    public void handleData(final Object data, final boolean cached) {}

    @Override
    public void onFailure(final CallbackRequestTask<String> task) {
        super.onFailure(task);
    }

    @Override
    public void onPrepare(final CallbackRequestTask<String> task) {
    }

    @Override
    public void onStart(final CallbackRequestTask<String> task) {
        // Start showing the animated spinner
        showProgress();
    }

    /**
     * The cast requires the task to produce an ApiResponse. Example: a failed call whose body is
     * {"response":"{\"status\":\"failure\",\"messagetitle\":\"T\",\"message\":\"M\"}"} shows T and
     * M, calls loadData and skips the inherited handling.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onUpdate(final CallbackRequestTask<String> task, final Response<String> result, final boolean changed) {
        // Stop showing the animated spinner
        hideProgress();

        final ApiResponse apiResponse = (ApiResponse) result;
        // Stays null when the body is null, which sends the call straight to the inherited
        // handling at the end.
        SafeJsonObject inner = null;
        try {
            final String body = apiResponse.getBody();

            SafeJsonObject json = null;
            if (body != null) {
                json = new SafeJsonObject(body);

                // The response field is itself a JSON string and is parsed a second time into
                // inner.
                final String response = json.optString("response");
                inner = new SafeJsonObject(response);
            }

            // This path needs both a failed transport result and an inner status of "failure". A
            // successful call whose inner status is "failure" goes to the next test instead.
            if (!apiResponse.isSuccess() && inner != null && inner.optString("status").equals("failure")) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

                builder.setTitle(inner.optString("messagetitle"));
                builder.setMessage(inner.optString("message"));

                // With a null listener, OK only closes the dialog, and in this branch nothing
                // passes the result on.
                builder.setNeutralButton(R.string.ok, null);

                builder.show();

                // Runs as soon as the dialog opens, not when it closes.
                loadData();

                return;
            } else if (apiResponse.isSuccess() && inner != null && inner.optString("messagetitle") != null && !inner.optString("messagetitle").isEmpty()) {
                final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);

                builder.setTitle(inner.optString("messagetitle"));
                builder.setMessage(inner.optString("message"));

                builder.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                            ServerResponseHandler.super.onUpdate(task, result, changed);
                    }
                });

                // setOnDismissListener exists only from API 17. From there OK, back and a touch
                // outside all dismiss, and the default handling runs once, here; below that it
                // runs only through the OK button.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            ServerResponseHandler.super.onUpdate(task, result, changed);
                        }
                    });
                }

                builder.show();

                return;
            }
        } catch (JSONException e) {
            // Malformed body: fall back to the default handling below
        }

        super.onUpdate(task, result, changed);
    }

    /**
     * Looks the overlay up on each call; if no feature is registered under overlayFeatureId,
     * nothing shows and no error is raised.
     */
    @Override
    public void showProgress() {
        final AnimatedOverlayFeature feature = (AnimatedOverlayFeature) Features.getFeature(overlayFeatureId);

        if (feature != null) {
            // Show the loading indicator
            final View loadingView = feature.getOverlayView(activity);

            // If the overlay layout has no textView1, the overlay shows without the text.
            final TextView tv = (TextView) loadingView.findViewById(R.id.textView1);

            if (tv != null) {
                tv.setText(loadingText);
            }

            feature.show(activity);
        }
    }

    /**
     * Uses the same lookup as showProgress, so hiding does nothing when no overlay is registered.
     */
    @Override
    public void hideProgress() {
        final AnimatedOverlayFeature feature = (AnimatedOverlayFeature) Features.getFeature(overlayFeatureId);

        if (feature != null) {
            feature.hide(activity);
        }
    }
}
