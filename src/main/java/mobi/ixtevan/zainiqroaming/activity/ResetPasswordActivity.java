/*
 * Completes a password reset using the request id and the username or phone that ForgotActivity
 * passes as extras. The user enters the code they received and a new password twice. The new
 * password is checked locally for length and for matching the confirmation before a request is
 * built. The request is dispatched directly or after a cost-confirmation dialog, and a successful
 * reply closes the screen.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.response.BaseResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;

public class ResetPasswordActivity extends BaseHeaderActivity implements View.OnClickListener {

    FFTextView messageView;
    FFEditText codeField;
    FFEditText newPasswordField;
    FFEditText confirmPasswordField;
    View submitButton;

    /**
     * Both values come from the starting intent, and both are sent with every reset attempt made
     * from this screen.
     */
    String requestId;
    String usernameOrPhone;

    @Override
    public void initViews(Bundle savedInstanceState) {
        messageView = findViewById(R.id.message);
        codeField = findViewById(R.id.code);
        newPasswordField = findViewById(R.id.new_pass);
        confirmPasswordField = findViewById(R.id.confirm_pass);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        setTitleRes(R.string.reset_password_title);
        messageView.setText(R.string.reset_password_message);
        codeField.setHint(R.string.reset_password_code_placeholder);
        newPasswordField.setHint(R.string.reset_password_new_placeholder);
        confirmPasswordField.setHint(R.string.reset_password_confirm_placeholder);

        requestId = getIntent().getStringExtra("requestId");
        usernameOrPhone = getIntent().getStringExtra("usernameOrPhone");

        // The comparison with "" is null-safe; a missing extra gives null, does not match, and
        // leaves the screen open.
        if ("".equals(requestId) || "".equals(usernameOrPhone)) {
            finish();
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_resetpass;
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == R.id.submit_button) {
            // Passwords are compared exactly as typed, with no trimming.
            final String password = newPasswordField.getText().toString();
            final String confirmPassword = confirmPasswordField.getText().toString();

            // check password length
            if (password.length() < 6) {
                // Fewer than 6 characters is rejected, so "abc12" fails and "abc123" passes.
                Toast.makeText(hostContext, R.string.error_password_length, Toast.LENGTH_SHORT).show();
                return;
            }

            // check passwords match
            if (!password.equals(confirmPassword)) {
                // The mismatch check runs only after the length check has passed, so just one
                // toast appears for each tap.
                Toast.makeText(hostContext, R.string.error_passwords_mismatch, Toast.LENGTH_SHORT).show();
                return;
            }

            // The code field is sent as typed together with the stored request id and username or
            // phone.
            final ApiRequestTask task = ApiRequests.resetPasswordRequest(hostContext,
                    codeField.getText().toString(), requestId, usernameOrPhone, password);

            task.setListener(new ServerResponseHandler(this) {
                @Override
                public void handleData(Object data, boolean isCache) {
                    super.handleData(data, isCache);
                    // Only the base success flag and error message are read.
                    BaseResponse resetResponse = (BaseResponse) data;

                    // request failed
                    if (!resetResponse.isSuccess()) {
                        Toast.makeText(hostContext, "Error " + resetResponse.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The screen closes after a success; a failure keeps it open to try again.
                    finish();
                }
            });


            // The same three dispatch paths as ForgotActivity: confirmation not required, prompt
            // turned off, or Yes tapped.
            if (shouldConfirm()) {
                if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
                    builder.setMessage(R.string.alert_conusme_popup);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            task.dispatch();
                        }
                    });
                    // Tapping No leaves the entered values in place, so the user can submit again.
                    builder.setNegativeButton(R.string.no, null);
                    builder.show();
                } else {
                    task.dispatch();
                }
            } else {
                task.dispatch();
            }
        }
    }
}
