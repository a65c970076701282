/*
 * Turns the callbacks of a String request into screen behaviour for one Activity, and leaves
 * loading and data handling to subclasses through loadData, handleData and handleErrorCode.
 * onStart shows a loading overlay and onSuccess hands the response straight to handleData.
 * onUpdate hides the overlay and routes a changed response, cast to RequestError, to a confirm
 * dialog, a server error dialog, a generic message or a typed handler that sends local broadcasts.
 * Most routes end in a dialog whose dismiss listener runs the follow-up: handleData, or
 * onResponseReceived (which reloads through loadData) plus closeScreen.
 */
package mobi.ixtevan.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import mobi.ixtevan.dialog.CustomAlertDialog;
import mobi.ixtevan.framework.Features;
import mobi.ixtevan.framework.R;
import mobi.ixtevan.framework.feature.overlay.AnimatedOverlayFeature;
import mobi.ixtevan.net.CallbackRequestTask;
import mobi.ixtevan.net.RequestCallback;
import mobi.ixtevan.net.Response;
import mobi.ixtevan.json.model.ConfirmDialog;
import mobi.ixtevan.json.model.ErrorDialog;
import mobi.ixtevan.net.error.RequestError;
import mobi.ixtevan.storage.Prefs;

public abstract class ResponseHandler implements RequestCallback<String> {
    /**
     * Copied into each instance's featureId when the instance is built, so a later assignment
     * affects only handlers constructed afterwards.
     */
    public static int overlayFeatureId = R.id.feature_overlay_loader;
    /**
     * Set by showConfirmDialog for every confirm dialog except the outdated-version one, and
     * nothing in this class resets it, so later updates skip the confirm dialog and fall through
     * to the other routes.
     */
    public boolean errorShown = false;
    private Fragment loadingDialog;
    private Activity activity;
    private Context context;
    /**
     * True while a cached result is served (set through onCacheHit); showProgress and hideProgress
     * both do nothing then.
     */
    private boolean paused;
    /**
     * closeScreen checks finishOnClose before backOnClose, so finishing wins when both are true;
     * both start false.
     */
    private boolean finishOnClose = false;
    private boolean backOnClose = false;
    private Handler mainHandler;
    private Handler dialogHandler;
    private String loadingText;
    /**
     * Id of the overlay looked up in Features; the loading text is applied only while it equals
     * the default overlay id.
     */
    private int featureId = overlayFeatureId;
    private boolean showErrors = true;

    public ResponseHandler(Activity activity, boolean showErrors) {
        this.activity = activity;
        this.context = activity;

        this.showErrors = showErrors;

        initHandlers();
    }

    /**
     * Both Handlers use the no-argument constructor, which binds them to the Looper of the
     * constructing thread, so this object must be built on a thread with a Looper, and posted work
     * reaches the main thread only when it is built there.
     */
    private void initHandlers() {
        mainHandler = new Handler();
        dialogHandler = new Handler();
    }

    public abstract void loadData();

    protected abstract void onLoadFailed(Exception error);

    public abstract void handleData(Object response, boolean cached);

    protected abstract boolean handleErrorCode(String type, RequestError error);

    /**
     * Default follow-up after an error is handled: reload through loadData. The response argument
     * is not used here.
     */
    public void onResponseReceived(Object response) {
        loadData();
    }

    @Override
    public RequestCallback onCacheHit(boolean fromCache) {

        // Suspends overlay changes when the result comes from cache and returns this handler as
        // the callback to use.
        return setPausedFlag(fromCache);
    }

    @Override
    public void onStart(CallbackRequestTask<String> task) {
        showProgress();
    }

    @Override
    public void onPrepare(CallbackRequestTask<String> task) {
    }

    @Override
    public void onUpdate(CallbackRequestTask<String> task, final Response<String> response, boolean changed) {
        // Hidden before any early return so every path below leaves the overlay closed, unless the
        // paused flag suppresses the call.
        hideProgress();

        // Stops when a loading dialog fragment exists but is no longer added to its activity.
        if (loadingDialog != null && !loadingDialog.isAdded()) {
            return;
        }

        // Only changed results go on, and from here the response is treated as a
        // RequestError.
        if (!changed) {
            return;
        }

        final RequestError error = (RequestError) response;

        // Live responses show the confirm dialog at once; its dismissal runs the error handling.
        if (error.hasConfirmDialog() && !errorShown && !error.isFromCache()) {
            showConfirmDialog(error, response, true);
            return;
        }

        // Cached errors are handled on the main Handler: a confirm dialog if none has been shown
        // yet, else the server error dialog whose dismissal calls handleData, else handleData
        // directly, so cached content still reaches the subclass.
        if (error.isFromCache()) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {

                    if (error.hasConfirmDialog() && !errorShown) {

                        showConfirmDialog(error, response, false);
                    } else {

                        if (error.hasErrorDialog()) {
                            showServerError(response, false);
                        } else {
                            handleData(response, false);
                        }
                    }
                }
            });
            return;
        }

        // Live error with a null or empty type: the server's own dialog if present, otherwise a
        // generic server error message when showErrors is on. Either way the follow-up reloads and
        // calls closeScreen(false); with showErrors off it runs at once with no dialog.
        if (error.getErrorType() == null || error.getErrorType().isEmpty()) {
            if (error.hasErrorDialog()) {
                showServerError(response, true);
            } else {
                if (showErrors && context != null) {
                    String title = context.getString(R.string.server_error);
                    String message = context.getString(R.string.server_error_message);
                    showMessageDialog(title, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onResponseReceived(response);
                            closeScreen(false);
                        }
                    });
                } else {
                    onResponseReceived(response);
                    closeScreen(false);
                }
            }
        } else {
            // Typed live error: the server's dialog, whose forced dismissal then calls
            // handleError, or handleError directly.
            if (error.hasErrorDialog()) {
                showServerError(response, true);
            } else {
                handleError(error);
            }
        }
    }

    private void handleError(final RequestError error) {
        // Switching on a null String throws NullPointerException, so a missing type ends here.
        if (error.getErrorType() == null) {
            return;
        }

        switch (error.getErrorType()) {
            case "NotAuthorizedException":
                sendLogoutBroadcast(error.getErrorMessage());
                break;
            case "BlockedDeviceException":
                sendBlockDeviceBroadcast(error.getErrorMessage());
                break;
            case "BlockedException":
                sendBlockedBroadcast(error.getErrorMessage());
                break;
            case "InvalidDeviceException":
                sendInvalidDeviceBroadcast(error.getErrorMessage());
                // Stored preferences are cleared only after the broadcast has been sent.
                Prefs.getInstance().clear();
                break;
            case "MaintenanceModeException":
                sendMaintenanceBroadcast(error.getErrorMessage());
                break;
            case "BadRequestException":
                sendBadRequestBroadcast(error.getErrorMessage());
                break;
            case "OutdatedVersionException":
                // handled in dialog
                break;
            default:
                // handleErrorCode is called first and runs even when an error dialog exists; the
                // dialog only matters when it returns false. If neither applies and a context
                // exists, a generic connection error is shown, and its dismissal reloads and calls
                // closeScreen(false).
                if (handleErrorCode(error.getErrorType(), error) || error.hasErrorDialog()) {
                    //Handled code
                } else if (context != null) {
                    String title = context.getString(R.string.error_connection);
                    String message = context.getString(R.string.error_connection_message);
                    showMessageDialog(title, message, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            onResponseReceived(error);
                            closeScreen(false);
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onSuccess(CallbackRequestTask<String> task, Response<String> response) {
        // The response goes straight to the subclass with true as its cached argument; the overlay
        // is not hidden here.
        handleData(response, true);
    }

    @Override
    public void onFailure(CallbackRequestTask<String> task) {
        hideProgress();

        // After a failure the subclass reloads, any redirect URL on the request is opened in a
        // viewer, and then the screen is closed.
        loadData();

        if (task.getRequest().getRedirectUrl() != null) {
            openUrl(task.getRequest().getRedirectUrl());
        }

        closeScreen(false);
    }


    public void showProgress() {
        if (activity == null || activity.isFinishing() || paused) {
            return;
        }

        // The cast expects the feature registered under featureId to be an AnimatedOverlayFeature;
        // a null lookup shows nothing.
        AnimatedOverlayFeature f = (AnimatedOverlayFeature) Features.getFeature(featureId);

        if (f != null) {
            if (featureId == overlayFeatureId && loadingText != null) {
                TextView view = (TextView) f.getOverlayView(activity).findViewById(R.id.textView1);
                if (view != null) {
                    view.setText(loadingText);
                }
            }

            f.show(activity);
        }
    }

    public void hideProgress() {
        // Same guard as showProgress, so while paused an overlay that is already visible stays up.
        if (activity == null || activity.isFinishing() || paused) {
            return;
        }

        AnimatedOverlayFeature f = (AnimatedOverlayFeature) Features.getFeature(featureId);
        if (f != null) {
            f.hide(activity);
        }
    }

    public void closeScreen(boolean back) {
        if (activity == null || activity.isFinishing()) return;
        // With neither flag set and back false nothing happens. Both actions are posted, so they
        // run after the current callback returns.
        if (finishOnClose) {
            postOnMainThread(new Runnable() {

                @Override
                public void run() {
                    activity.finish();
                }
            });
        } else if (backOnClose || back) {
            postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    activity.onBackPressed();
                }
            });
        }
    }

    public void showMessageDialog(final String title, final String message,
                                  final OnDismissListener dismissListener) {
        // Without a usable activity the listener is called at once with null so the follow-up
        // still runs; this path needs a non-null listener.
        if (activity == null || activity.isFinishing()) {
            dismissListener.onDismiss(null);
            return;
        }

        // OK only dismisses, which fires dismissListener, so all follow-up logic lives in that
        // listener.
        OnClickListener okClickListener = new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        };
        // A null cancel text means no negative button; false keeps the dialog's default cancel
        // behaviour.
        showAlertDialog(title, message, context.getString(R.string.ok), null, false, okClickListener, null, dismissListener);
    }

    public void showAlertDialog(final String title, final String message,
                                final String okText, final String cancelText,
                                final boolean nonCancelable,
                                final OnClickListener okClickListener,
                                final OnClickListener cancelClickListener,
                                final OnDismissListener dismissListener) {
        if (activity == null || activity.isFinishing()) {
            // The follow-up still runs when no dialog can be shown, and the listener receives null
            // instead of a DialogInterface.
            if (dismissListener != null) dismissListener.onDismiss(null);
            return;
        }

        dialogHandler.post(new Runnable() {

            @Override
            public void run() {
                CustomAlertDialog dialog = new CustomAlertDialog.DialogBuilder(context).create();

                dialog.setTitle(title);
                dialog.updateMessage(message);

                dialog.addButton(DialogInterface.BUTTON_POSITIVE, okText, okClickListener);

                if (dismissListener != null) {
                    dialog.setOnDismissListener(dismissListener);
                }

                // A true nonCancelable keeps back and outside taps from closing the dialog. False
                // leaves those settings untouched.
                if (nonCancelable) {
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                }

                // A negative button is added only when both its text and its listener are given.
                if (cancelText != null && cancelClickListener != null) {
                    dialog.addButton(DialogInterface.BUTTON_NEGATIVE, cancelText, cancelClickListener);
                }
                dialog.show();
            }

        });
    }

    public void openUrl(String url) {
        if (context == null) return;
        try {

            // Any launch failure, such as no activity able to view the URI, is printed and
            // ignored.
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            webIntent.setData(Uri.parse(url));
            context.startActivity(webIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void openAppStore() {
        if (context == null) return;
        final String appPackageName = context.getPackageName();
        // Tries the Play Store app's market scheme first and falls back to the web page when no
        // activity handles it. An exception from the fallback launch is not caught by the later
        // clause.
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id="
                            + appPackageName)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postOnMainThread(Runnable r) {
        mainHandler.post(r);
    }

    public ResponseHandler setPausedFlag(boolean pauseFlag) {
        // Returns this so onCacheHit can hand the same handler back as the callback.
        this.paused = pauseFlag;
        return this;
    }

    /**
     * Builds a "logout" intent with the server message in the "message" extra and passes it to LocalBroadcastManager.
     * The other send methods differ only in the action string.
     */
    protected void sendLogoutBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("logout");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void sendBlockDeviceBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("blockDevice");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void sendBlockedBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("blocked");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void sendInvalidDeviceBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("invalidDevice");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void sendMaintenanceBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("maintenanceMode");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void sendBadRequestBroadcast(String errorMessage) {
        if (context == null) return;
        Intent intent = new Intent("badRequest");
        intent.putExtra("message", errorMessage);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    protected void showServerError(final Response<String> response, final boolean force) {
        // The response must be a RequestError. With no ErrorDialog nothing is shown and no
        // follow-up runs.
        final RequestError error = (RequestError) response;
        final ErrorDialog errorDialog = error.getErrorDialog();
        if (errorDialog != null) {
            // Not forced: dismissal only passes the response to handleData. Forced: dismissal runs
            // handleError, reloads, and goes back when the server's back field was 1, or finishes
            // when finishOnClose is set.
            if (!force) {
                showMessageDialog(errorDialog.title, errorDialog.message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handleData(response, false);
                    }
                });
            } else {
                showMessageDialog(errorDialog.title, errorDialog.message, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        handleError(error);
                        onResponseReceived(response);
                        closeScreen(errorDialog.back);
                    }
                });
            }
        }
    }

    public void showConfirmDialog(final RequestError error, final Response<String> response, final boolean force) {
        // The confirm dialog is dereferenced without a check, so callers must pass only errors
        // that carry one.
        final ConfirmDialog dialog = error.getConfirmDialog();

        // An outdated-version dialog cannot be closed by back or outside taps, leaves errorShown
        // unchanged, and finishes the activity when dismissed.
        final boolean isUpdate = "OutdatedVersionException".equals(error.getErrorType());

        if (!isUpdate) {
            errorShown = true;
        }

        showAlertDialog(dialog.title, dialog.message, dialog.ok, dialog.cancel, isUpdate,
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // After 300 ms, opens the dialog's url when it is non-empty, otherwise the
                        // app's store page.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.url != null && !dialog.url.isEmpty()) {
                                    openUrl(dialog.url);
                                } else {
                                    openAppStore();
                                }
                            }
                        }, 300);
                    }
                },
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                },
                new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {

                        // For other types: cached errors show the server dialog or go to
                        // handleData, live errors passed with force false go to handleData, and
                        // forced ones run handleError, reload and call closeScreen(false). The
                        // live path from onUpdate passes force true and so reaches that last
                        // branch.
                        if (isUpdate && activity != null && !activity.isFinishing()) {
                            activity.finish();
                        } else if (!isUpdate) {
                            if (error.isFromCache()) {

                                if (error.hasErrorDialog()) {
                                    showServerError(response, false);
                                } else {
                                    handleData(response, false);
                                }
                            } else if (!force) {
                                handleData(response, false);
                            } else {
                                handleError(error);
                                onResponseReceived(response);
                                closeScreen(false);
                            }
                        }
                    }
                });
    }
}
