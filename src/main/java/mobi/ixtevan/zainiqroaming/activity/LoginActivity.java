/*
 * Signs a user in with a username and password and links to the forgot-username, forgot-password
 * and registration screens. A login always needs a device id stored under "deviceid" in
 * LoginActivity's preferences. If none is stored, a device request runs first, saves the returned
 * id and then chains into the login request. A successful login writes the session state and
 * returns RESULT_OK to the caller. A registration that ends with the user logged in also closes
 * this screen with RESULT_OK.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.response.DeviceResponse;
import mobi.ixtevan.zainiqroaming.model.response.SessionResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class LoginActivity extends BaseHeaderActivity {
    /**
     * Ties the result of the registration screen back to this activity in onActivityResult.
     */
    private final int registrationRequestCode = 454;


    FFEditText usernameField;
    FFEditText passwordField;
    View forgotUsernameButton;
    View forgotPasswordButton;
    View loginButton;
    View registerButton;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.login_title);
        // The header's close icon replaces the back arrow, and it goes through the normal back
        // handling.
        hideBackButton();
        setSecondButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // hide keyboard when activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        forgotUsernameButton = findViewById(R.id.forgot_username);
        forgotPasswordButton = findViewById(R.id.forgot_password);

        loginButton = findViewById(R.id.login_button);
        registerButton = findViewById(R.id.register);

        forgotUsernameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotActivity.class);
                // Type 1 selects username recovery in ForgotActivity, and type 0 selects password
                // recovery.
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotActivity.class);
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndLogin();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegistrationActivity.class);

                // Started for a result so that onActivityResult can tell when registration has
                // finished.
                startActivityForResult(intent, registrationRequestCode);
            }
        });
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_login;
    }

    private void validateAndLogin(){
        // err holds a string resource id, and -1 means no error. Both fields are trimmed first, so
        // an entry of "   " counts as empty and shows the fill-required message.
        int err = R.string.error_fill_required;
        final String username = usernameField.getText().toString().trim();
        final String password = passwordField.getText().toString().trim();

        // verify fields
        if (!username.equals("") && !password.equals("")) {
            err = -1;
        }

        if (err != -1) {
            Toast.makeText(hostContext, err, Toast.LENGTH_SHORT).show();
            return;
        }

        // The same device-or-login choice is repeated on three paths: confirmation is not
        // required, the prompt is turned off, or the user taps Yes. Tapping No sends nothing.
        if (shouldConfirm()) {
            if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                builder.setMessage(R.string.alert_conusme_popup);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The stored id is read when Yes is tapped, not when the dialog opens.
                        if (!Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").equals("")) {
                            // already registered device, login user
                            loginUser(username, password);
                        } else {
                            // register device and login user
                            registerDevice(username, password);
                        }
                    }
                });
                builder.setNegativeButton(R.string.no, null);
                builder.show();
            } else {

                if (!Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").equals("")) {
                    // already registered device, login user
                    loginUser(username, password);
                } else {
                    // register device and login user
                    registerDevice(username, password);
                }
            }
        } else {

            // An empty value means no id has been saved yet, because the lookup defaults to an
            // empty string.
            if (!Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").equals("")) {
                // already registered device, login user
                loginUser(username, password);
            } else {
                // register device and login user
                registerDevice(username, password);
            }
        }
    }

    private void registerDevice(final String username, final String password) {
        // The username and password are captured by the handler, so the login can follow right
        // after the device id is stored.
        ApiRequestTask task = ApiRequests.deviceRequest(hostContext);

        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                // The device reply is not checked for success before its id is saved and used.
                DeviceResponse deviceResponse = (DeviceResponse) data;

                // register device id
                Prefs.getPreferences(LoginActivity.class).edit()
                        .putString("deviceid", deviceResponse.getDeviceId()).apply();

                // login user
                loginUser(username, password);
            }
        });

        // Saving and then logging in happen inside the handler, so the login request never starts
        // before the device id is written.
        task.dispatch();
    }

    /**
     * On success this stores the logged-in flag, the tariff under "plan" and the session under
     * "user", then closes with RESULT_OK. A failed reply leaves the screen open.
     */
    private void loginUser(final String username, final String password) {
        ApiRequestTask task = ApiRequests.loginRequest(hostContext, username, password);

        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                // The reply is checked for success first; on failure the toast shows the server's
                // error message and nothing is stored.
                SessionResponse sessionResponse = (SessionResponse) data;

                // request failed
                if (!sessionResponse.isSuccess()) {
                    Toast.makeText(hostContext, "Error " + sessionResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }

                // login success
                Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", true).apply();
                // Each preference is written in its own edit, and both go to SettingsActivity's
                // preferences, where onActivityResult and other screens read "loggedIn".
                Prefs.getPreferences(SettingsActivity.class).edit().putString("plan", sessionResponse.getTariff()).apply();

                // The session object goes to the shared Prefs instance rather than to the
                // per-class preferences used above.
                Prefs.getInstance().put("user", sessionResponse.getSession());

                // The shared logged-in hook runs before the result is set and the screen closes.
                AppUtils.Helper.onLoggedIn(LoginActivity.this);
                setResult(RESULT_OK);
                finish();
            }
        });

        task.dispatch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK from registration alone is not enough; the "loggedIn" flag must also be true
        // before this screen closes.
        if (requestCode == registrationRequestCode && resultCode == RESULT_OK) {

            // return result OK if the user has registered
            if (Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
