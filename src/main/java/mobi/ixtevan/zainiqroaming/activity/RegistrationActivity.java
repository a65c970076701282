/*
 * Collects a new user's name, phone, email and login details and checks them in a fixed order
 * before anything is sent. It needs a stored device id just as login does. If no id is stored, a
 * device request saves one first and then chains into the registration request. The reply's
 * request id and the normalized phone go to VerifyActivity, which is started for a result. That
 * result is passed straight back to this screen's caller.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.response.DeviceResponse;
import mobi.ixtevan.zainiqroaming.model.response.RegistrationResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;
import mobi.ixtevan.zainiqroaming.utils.PhoneEditText;

public class RegistrationActivity extends BaseHeaderActivity {
    FFEditText firstNameField;
    FFEditText lastNameField;
    FFEditText emailField;
    FFEditText usernameField;
    FFEditText passwordField;
    FFEditText confirmPasswordField;
    PhoneEditText phoneField;
    /**
     * A plain View used as a checkbox, where the selected state stands for "agreed".
     */
    View termsCheckbox;
    View termsLink;
    View registerButton;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.register);

        // hide keyboard when activity starts
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        firstNameField = findViewById(R.id.first_name);
        lastNameField = findViewById(R.id.last_name);
        phoneField = findViewById(R.id.mobile);
        emailField = findViewById(R.id.email);
        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        confirmPasswordField = findViewById(R.id.confirm_password);

        termsCheckbox = findViewById(R.id.checkbox);
        termsLink = findViewById(R.id.terms);
        registerButton = findViewById(R.id.register_button);

        termsCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the selected state, and validateAndRegister reads that state as
                // agreement to the terms.
                termsCheckbox.setSelected(!termsCheckbox.isSelected());
            }
        });

        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistrationActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndRegister();
            }
        });
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_registration;
    }

    private void validateAndRegister(){
        // err starts as the fill-required message and is only replaced as each check passes in
        // turn. For example, a valid email with an empty username keeps fill-required, while
        // matching passwords with the box unticked give error_agree_terms.
        int err = R.string.error_fill_required;
        final String firstName = firstNameField.getText().toString();
        final String lastName = lastNameField.getText().toString();
        final String phone = phoneField.getText().toString();
        final String email = emailField.getText().toString();
        final String username = usernameField.getText().toString();
        final String password = passwordField.getText().toString();
        final String confirmPassword = confirmPasswordField.getText().toString();
        // Unlike login, these fields are not trimmed, so a value of only spaces counts as filled
        // in.
        final boolean agreeTerms = termsCheckbox.isSelected();

        // verify fields
        if (!firstName.equals("") && !lastName.equals("") && !phone.equals("")
                && !email.equals("")) {

            // verify email
            if (!AppUtils.isValidEmail(email)) {
                // The email format check runs only after all four of these fields are filled, and
                // before the username and password fields are checked.
                err = R.string.error_invalid_email;
            } else if (!username.equals("") && !password.equals("") && !confirmPassword.equals("")) {
                // Password length is not checked here; only equality with the confirmation is.
                if (!password.equals(confirmPassword)) {
                    err = R.string.error_passwords_mismatch;
                } else if (!agreeTerms) {
                    err = R.string.error_agree_terms;
                } else {
                    // no errors
                    err = -1;
                }
            }
        }

        // Only the first failing check is shown, and nothing is sent until err becomes -1.
        if (err != -1) {
            Toast.makeText(hostContext, err, Toast.LENGTH_SHORT).show();
            return;
        }

        // let the user confirm the consume to his plan
        if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
            // Here the "show_confirmation" preference alone decides whether the dialog appears;
            // shouldConfirm is not consulted.
            AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
            builder.setMessage(R.string.alert_conusme_popup);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // check if the device has already registered
                    if (!Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").equals("")) {
                        // already registered device, continue with registering this user
                        sendRegistration(firstName, lastName, phone, email, username, password);
                    } else {
                        // register device and then register the user
                        registerDeviceAndSubmit(firstName, lastName, phone, email, username, password);
                    }
                }
            });
            // Tapping No closes the dialog and sends nothing.
            builder.setNegativeButton(R.string.no, null);
            builder.show();
        } else {
            // check if the device has already registered
            if (!Prefs.getPreferences(LoginActivity.class).getString("deviceid", "").equals("")) {
                // already registered device, continue with registering this user
                sendRegistration(firstName, lastName, phone, email, username, password);
            } else {
                // register device and then register the user
                registerDeviceAndSubmit(firstName, lastName, phone, email, username, password);
            }
        }
    }

    private void sendRegistration(final String firstName, final String lastName, final String phone,
                                  final String email, final String username, final String password) {
        // The phone is normalized for the verification screen, but the request below is sent the
        // phone as typed.
        final String normalizedPhone = AppUtils.Helper.normalizePhone(Locale.US, phone, false, true);
        // Keeps a reference to the activity, because inside the handler this refers to the handler
        // itself.
        final Activity activity = this;
        ApiRequestTask task = ApiRequests.registerRequest(hostContext, firstName,
                lastName, phone, email, username, password);

        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);

                // The reply is cast and its request id is used without a success check.
                RegistrationResponse registrationResponse = (RegistrationResponse) data;

                Intent intent = new Intent(activity, VerifyActivity.class);

                intent.putExtra("requestId", registrationResponse.registrationRequest);
                intent.putExtra("phone", normalizedPhone);

                // 934 must match the code checked in onActivityResult, so that the verification
                // result is forwarded to this screen's caller.
                startActivityForResult(intent, 934);
            }
        });
        task.dispatch();
    }

    private void registerDeviceAndSubmit(final String firstName, final String lastName,
                                         final String phone, final String email, final String username,
                                         final String password) {
        // All six fields are captured by the handler so the registration can be sent right after
        // the device id is stored.
        ApiRequestTask task = ApiRequests.deviceRequest(hostContext);

        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                DeviceResponse deviceResponse = (DeviceResponse) data;

                // The id is stored under the same LoginActivity "deviceid" key that login checks,
                // so a later login skips the device request.
                Prefs.getPreferences(LoginActivity.class).edit()
                        .putString("deviceid", deviceResponse.getDeviceId()).apply();

                // register user
                sendRegistration(firstName, lastName, phone, email, username, password);
            }
        });

        // sendRegistration runs only from the handler, so the device id is saved before the
        // registration goes out.
        task.dispatch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code from verification is passed on unchanged, including cancelled, and this
        // screen closes either way.
        if (requestCode == 934) {
            // that is the result from verification, pass it back to the caller

            setResult(resultCode);
            finish();
        }
    }
}
