/*
 * Gives app screens a shared header and a cost-confirmation gate for network actions. Each setter
 * looks its view up by id, so subclasses call them only once their layout holds those views
 * (page_title, back, header_extra, refresh_button and the rest); a missing view fails with a
 * NullPointerException. confirmAndRun and the refresh button both use shouldConfirm and the
 * "show_confirmation" setting to decide whether to ask before calling the ActivityCallback, which
 * then gets at most one of onConfirm or onCancel per run. Each resume reports the screen to
 * Firebase Analytics, and a server-ended session clears the stored sign-in and opens the login
 * screen.
 */
package mobi.ixtevan.zainiqroaming.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.framework.activity.BaseActivity;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.activity.LoginActivity;
import mobi.ixtevan.zainiqroaming.activity.SettingsActivity;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

/**
 * Abstract, so each screen subclasses it; loadData and the server-event hooks have empty bodies
 * here for subclasses to fill in.
 */
public abstract class BaseHeaderActivity extends BaseActivity {

    /**
     * Sets the title from a string resource, wires the back arrow and adds CENTER_VERTICAL to the
     * title's layout params. The cast needs the title's parent to be a RelativeLayout, and the
     * other title setters never add this rule.
     */
    public void setTitleRes(final int key) {
        final FFTextView title = (FFTextView) findViewById(R.id.page_title);

        title.setText(key);

        bindBackButton();

        // The params are set back on the view so the added rule triggers a new layout pass;
        // changing the object in place alone does not request one.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) title.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        title.setLayoutParams(params);
    }

    /**
     * Plain-string counterpart of setTitleRes, without the vertical-centring rule, that also makes
     * the extra text and its icon visible.
     */
    public void setTitleAndExtra(final String key, final String extra) {
        ((FFTextView) findViewById(R.id.page_title)).setText(key);

        bindBackButton();

        setExtraText(extra);
    }

    /**
     * Resource-id version of setTitleAndExtra, with the same steps.
     */
    public void setTitleResAndExtra(final int key, final String extra) {
        ((FFTextView) findViewById(R.id.page_title)).setText(key);

        bindBackButton();

        setExtraText(extra);
    }

    /**
     * GONE rather than INVISIBLE, so the back view takes no space; the listener from
     * bindBackButton stays attached.
     */
    public void hideBackButton() {
        findViewById(R.id.back).setVisibility(View.GONE);
    }

    /**
     * Routes the header arrow through onBackPressed, so it runs the same AppUtils.onActivityBack
     * step as the system back key.
     */
    private void bindBackButton() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Makes the second header button visible with the given image. A later call replaces both the
     * image and the listener, and nothing in this class hides the button again.
     */
    public void setSecondButton(final int resid, final View.OnClickListener listener) {
        final ImageView second = (ImageView) findViewById(R.id.header_second_button);

        second.setVisibility(View.VISIBLE);
        second.setImageResource(resid);
        second.setOnClickListener(listener);
    }

    /**
     * Shows the text and its icon together; a null or empty text still makes both visible.
     */
    public void setExtraText(final String text) {
        final FFTextView extra = (FFTextView) findViewById(R.id.header_extra);
        final View extraIcon = findViewById(R.id.header_extra_icon);

        extra.setText(text);
        extra.setVisibility(View.VISIBLE);
        extraIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Only the text view gets the listener, so taps on the icon are not routed to it.
     */
    public void setExtraClickListener(final View.OnClickListener listener) {
        final FFTextView extra = (FFTextView) findViewById(R.id.header_extra);

        extra.setOnClickListener(listener);
    }

    /**
     * time is in epoch milliseconds, and -1 leaves whatever date is already shown. The date uses
     * the device time zone and a US locale, so digits stay Western; 86400000 gives 02/01/1970 in
     * UTC.
     */
    public void setLastUpdate(final long time) {
        if (time == -1)
            return;
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        ((FFTextView) findViewById(R.id.last_update)).setText(sdf.format(new Date(time)));
    }

    /**
     * Hides the whole last_update_view container, not only the last_update text that setLastUpdate
     * writes.
     */
    public void hideLastUpdate() {
        findViewById(R.id.last_update_view).setVisibility(View.GONE);
    }

    /**
     * Runs the callback at once, synchronously, unless shouldConfirm is true and
     * "show_confirmation" (default true) is on; then a yes/no dialog decides. The No button
     * dismisses without cancelling, while back or an outside tap cancels, so each path reaches
     * just one callback method.
     */
    public void confirmAndRun(final ActivityCallback callback) {
        if (shouldConfirm()) {
            if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);

                builder.setMessage(R.string.alert_conusme_popup);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.onConfirm();
                    }
                });

                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        callback.onCancel();
                    }
                });

                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        callback.onCancel();
                    }
                });

                builder.show();
            } else {
                callback.onConfirm();
            }
        } else {
            callback.onConfirm();
        }
    }

    /**
     * Each tap repeats the confirmAndRun decision and reads the roaming state and both settings at
     * click time, so a settings change takes effect without rebinding.
     */
    public void bindRefreshButton(final ActivityCallback callback) {
        final View refreshButton = findViewById(R.id.refresh_button);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (shouldConfirm()) {
                    if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);

                        builder.setMessage(R.string.alert_conusme_popup);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                callback.onConfirm();
                            }
                        });

                        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                callback.onCancel();
                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                callback.onCancel();
                            }
                        });

                        builder.show();
                    } else {
                        callback.onConfirm();
                    }
                } else {
                    callback.onConfirm();
                }
            }
        });
    }

    /**
     * True unless the device is roaming and "automaticUpdate" is on. Example: roaming with
     * automaticUpdate off gives true, and not roaming gives true whatever the setting. It is
     * always the negation of isAutoUpdateEnabled.
     */
    public boolean shouldConfirm() {
        final boolean autoUpdate = Prefs.getPreferences(SettingsActivity.class).getBoolean("automaticUpdate", false);
        return !AppUtils.Connectivity.isRoaming(getApplicationContext()) || !autoUpdate;
    }

    public boolean isAutoUpdateEnabled() {
        final boolean autoUpdate = Prefs.getPreferences(SettingsActivity.class).getBoolean("automaticUpdate", false);
        return AppUtils.Connectivity.isRoaming(getApplicationContext()) && autoUpdate;
    }

    /**
     * A missing "plan" reads as "", so the result is false until a plan is stored, and the match
     * is case-sensitive.
     */
    public boolean isPrepaidPlan() {
        final String plan = Prefs.getPreferences(SettingsActivity.class).getString("plan", "");

        return plan.equals("prepaid");
    }

    /**
     * Reports the screen on every resume, including returns from other screens, not only when it
     * first shows.
     */
    @Override
    protected void onResume() {
        super.onResume();

        trackScreen();
    }

    /**
     * The screen class sent is the runtime subclass's simple name, so each screen reports under
     * its own class even though the method lives in the base.
     */
    public void trackScreen() {
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, getScreenName(), getClass().getSimpleName());
    }

    /**
     * Subclasses override this to name the screen; the default "" is passed on as it is.
     */
    public String getScreenName() {
        return "";
    }

    public void logEvent(final String event_name, final Bundle data) {
        FirebaseAnalytics.getInstance(this).logEvent(event_name, data);
    }

    /**
     * AppUtils.onActivityBack runs before super, while the activity is still in place.
     */
    @Override
    public void onBackPressed() {
        AppUtils.onActivityBack(this);

        super.onBackPressed();
    }

    /**
     * The server ended the session: the sign-in is dropped as Settings' log-out does, the user is
     * told the server's message and the login screen opens.
     */
    @Override
    protected void onLogout(final Intent intent) {
        // Three stores are cleared: the loggedIn flag in the settings preferences, the stored
        // "user" object that the request builders read session fields from, and the UserSession
        // id.
        Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", false).apply();
        Prefs.getInstance().put("user", null);
        UserSession.setUserId(null);

        Toast.makeText(hostContext, intent.getStringExtra("message"), Toast.LENGTH_LONG).show();
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * The remaining server events are ignored at this level; a screen that must react to one
     * overrides it.
     */
    @Override
    protected void onInvalidDevice(final Intent intent) {}

    @Override
    protected void onBlockDevice(final Intent intent) {}

    @Override
    protected void onBlocked(final Intent intent) {}

    @Override
    protected void onMaintenanceMode(final Intent intent) {}

    /**
     * Empty default; screens that fetch data override it.
     */
    @Override
    public void loadData(){}
}
