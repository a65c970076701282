/*
 * Builds a settings screen whose rows either flip a stored boolean, open another screen, or run an
 * action after confirmation. Each toggle row keeps its on/off look in the view's selected state.
 * That state is mirrored into the preferences scoped to SettingsActivity and read back when the
 * screen is built. The language row opens a list dialog, and the pick comes back through
 * onItemClicked. The logout row, onActivityResult and updateLogoutLabel all read the loggedIn
 * flag: a confirmed logout clears it and sends the user to login, and a login that sets it closes
 * this screen.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.error.RequestError;
import mobi.ixtevan.dialog.ListDialogFragment;
import mobi.ixtevan.framework.UserSession;
import mobi.ixtevan.framework.feature.push.PushFeature;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class SettingsActivity extends BaseHeaderActivity implements ListDialogFragment.ListCallback {

    View langRow;
    FFTextView currentLangTxt;
    View autoUpdateRow;
    View showConfirmRow;
    View pushRow;
    View aboutRow;
    View termsRow;
    View logoutRow;
    ImageView creditsLogo;
    FFTextView logoutLabel;
    /**
     * Request code used by both login launches; onActivityResult acts only on results that carry
     * it.
     */
    private final int loginRequestCode = 1;

    /**
     * Language names in the order en, ar, ku; onItemClicked maps list positions 0, 1, 2 back to
     * those codes, so the two orders must stay matched.
     */
    ArrayList<String> items = new ArrayList<>();

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.menu_settings);

        langRow = findViewById(R.id.language);
        currentLangTxt = (FFTextView) findViewById(R.id.selected_language);
        autoUpdateRow = findViewById(R.id.automatic_update);
        showConfirmRow = findViewById(R.id.show_confirmation);
        pushRow = findViewById(R.id.push);
        aboutRow = findViewById(R.id.about);
        termsRow = findViewById(R.id.terms);
        logoutRow = findViewById(R.id.logout);
        creditsLogo = (ImageView) findViewById(R.id.activity_settings_by_foo);
        logoutLabel = (FFTextView) findViewById(R.id.logout_textView);

        // Shows the name of the stored language code; a code other than these three leaves the
        // text view unchanged.
        switch (AppUtils.getLanguage()) {
            case "en":
                currentLangTxt.setText(getString(R.string.english));
                break;
            case "ku":
                currentLangTxt.setText(getString(R.string.kurdi));
                break;
            case "ar":
                currentLangTxt.setText(getString(R.string.arabic));
                break;
        }

        // Defaults when nothing is stored: automatic update off, confirmation on, push off.
        autoUpdateRow.setSelected(Prefs.getPreferences(SettingsActivity.class).getBoolean("automaticUpdate", false));
        showConfirmRow.setSelected(Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true));
        pushRow.setSelected(Prefs.getPreferences(SettingsActivity.class).getBoolean("push", false));

        items.add(getString(R.string.english));
        items.add(getString(R.string.arabic));
        items.add(getString(R.string.kurdi));

        langRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onItemClicked handles only mode 1, the same value passed to this builder.
                ListDialogFragment.ListArgsBuilder builder = new ListDialogFragment.ListArgsBuilder(true, 1);
                builder.setItems(items);
                builder.show(getSupportFragmentManager());
            }
        });

        autoUpdateRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then persist, so the stored value is the new state.
                autoUpdateRow.setSelected(!autoUpdateRow.isSelected());
                Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("automaticUpdate", autoUpdateRow.isSelected()).apply();
            }
        });
        showConfirmRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmRow.setSelected(!showConfirmRow.isSelected());
                Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("show_confirmation", showConfirmRow.isSelected()).apply();
            }
        });
        pushRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Turning push on must pass confirmAndRun, and nothing changes on cancel; turning
                // it off happens at once, without confirmation.
                if (!pushRow.isSelected()) {
                    confirmAndRun(new ActivityCallback() {

                        @Override
                        public void onConfirm() {
                            // The flip saves the new state, and registration follows.
                            pushRow.setSelected(!pushRow.isSelected());
                            Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("push", pushRow.isSelected()).apply();
                            AppUtils.Actions.registerPush(SettingsActivity.this);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else {
                    pushRow.setSelected(!pushRow.isSelected());
                    AppUtils.Actions.unregisterPush(SettingsActivity.this);
                    // Writes false directly rather than reading the row back.
                    Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("push", false).apply();
                }
            }
        });
        aboutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                intent.putExtra("about", true);
                startActivity(intent);
            }
        });
        creditsLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Diagnostic toast: a missing device id prints as "null", and a failed package
                // lookup leaves build empty.
                String deviceId = Prefs.getPreferences(PushFeature.class).getString("deviceid", null);
                String build = "";
                try {
                    build = String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                }
                Toast.makeText(hostContext, "Build: " + build + "\nDevice ID: " + deviceId, Toast.LENGTH_SHORT).show();
                // Returning true consumes the long press, so the plain click listener set on the
                // same logo further down does not also fire.
                return true;
            }
        });
        termsRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same screen as the about row, but without the about extra.
                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        logoutRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While logged out the row acts as a login button; the result is handled in
                // onActivityResult.
                if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                    startActivityForResult(intent, loginRequestCode);
                } else {
                    // The request is built now but dispatched only if the user taps yes in the
                    // dialog below.
                    final ApiRequestTask logoutRequest = ApiRequests.logoutRequest(SettingsActivity.this);
                    logoutRequest.setListener(new ServerResponseHandler(SettingsActivity.this) {
                        @Override
                        public void loadData() {

                        }

                        @Override
                        public void handleData(Object data, boolean isCached) {

                            // Clear the logged-in flag, stored user and session id before
                            // updateLogoutLabel. The label is then computed from the logged-out
                            // state and reads as login.
                            Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", false).apply();
                            Prefs.getInstance().put("user", null);
                            UserSession.setUserId(null);

                            updateLogoutLabel();

                            // With the session cleared, push is unregistered and login is offered
                            // again under the same request code.
                            AppUtils.Actions.unregisterPush(SettingsActivity.this);

                            Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                            startActivityForResult(intent, loginRequestCode);
                        }

                        @Override
                        protected boolean handleErrorCode(String type, RequestError error) {
                            return false;
                        }
                    });

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SettingsActivity.this);
                    alertDialogBuilder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            logoutRequest.dispatch();
                        }
                    });
                    alertDialogBuilder.setMessage(getString(R.string.alert_logout));
                    alertDialogBuilder.setNegativeButton(getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    alertDialogBuilder.create().show();
                }
            }
        });

        // Plain taps open the vendor address only after confirmAndRun confirms.
        creditsLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmAndRun(new ActivityCallback() {
                    @Override
                    public void onConfirm() {
                        AppUtils.Actions.openUrl(getApplicationContext(), "http://vendor.example");
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes settings only after a login that returned RESULT_OK and also set the loggedIn
        // flag; a cancelled login keeps the user here.
        if (requestCode == loginRequestCode && resultCode == RESULT_OK && Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            finish();
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_settings;
    }

    @Override
    public String getScreenName() {
        return "settings";
    }

    private void updateLogoutLabel() {
        // The label reads logout while the stored flag is set and login otherwise; nothing happens
        // if the view was not found.
        if (logoutLabel != null) {
            if(Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
                logoutLabel.setText(R.string.settings_logout);
            } else {
                logoutLabel.setText(R.string.login);
            }
        }
    }

    @Override
    public void onItemClicked(int positionOfItem, int mode) {
        if (mode == 1) {
            // Positions map to codes in the order items was filled, so position 1 picks ar; any
            // other position falls back to en.
            String lang = "en";
            switch (positionOfItem) {
                case 0:
                    lang = "en";
                    break;
                case 1:
                    lang = "ar";
                    break;
                case 2:
                    lang = "ku";
                    break;
            }
            AppUtils.setLanguage(lang);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the label on every return to this screen, for example after coming back from
        // LoginActivity.
        updateLogoutLabel();
    }

    @Override
    public void onCancelled(int index) {

    }
}
