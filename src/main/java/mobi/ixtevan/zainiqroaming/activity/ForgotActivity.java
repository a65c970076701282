/*
 * Shows one screen for either a forgotten password or a forgotten username, chosen by the integer
 * "type" extra the caller sets. initViews reads that extra into mode and picks the title, message
 * and hint. onClick builds the matching request, attaches a response handler, and then dispatches
 * it either at once or after the user accepts a cost-confirmation dialog. On success in password
 * mode, the handler passes the server's request id and the entered value to ResetPasswordActivity.
 * In both modes it then closes this screen.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.response.BaseResponse;
import mobi.ixtevan.zainiqroaming.model.response.RegistrationResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class ForgotActivity extends BaseHeaderActivity implements View.OnClickListener {

    FFTextView messageView;
    FFEditText inputField;
    View submitButton;
    /**
     * Chosen once in initViews and read again inside the response handler, so the branch taken on
     * reply matches the request that was built.
     */
    int mode = 0;

    @Override
    public void initViews(Bundle savedInstanceState) {
        // 0 for forgot password
        // 1 for forgot username
        mode = getIntent().getIntExtra("type", 0);

        messageView = findViewById(R.id.message);
        inputField = findViewById(R.id.input);
        submitButton = findViewById(R.id.submit_button);
        submitButton.setOnClickListener(this);

        // Any value other than 0 takes the username branch, not just 1.
        if (mode == 0) {
            setTitleRes(R.string.forgot_password);
            messageView.setText(R.string.forgot_password_message);
            inputField.setHint(R.string.forgot_password_placeholder);

        } else {
            setTitleRes(R.string.forgot_username);
            messageView.setText(R.string.forgot_username_message);
            inputField.setHint(R.string.forgot_username_placeholder);
        }
    }

    @Override
    public int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_forgot;
    }

    @Override
    public void onClick(final View view) {

        if (view.getId() != R.id.submit_button) {
            return;
        }

        // The raw input goes through the shared phone normalizer before it is sent, so in both
        // modes the typed value is treated as a phone number or username in normalized form.
        final String username = AppUtils.Helper.normalizePhone(Locale.US, inputField.getText().toString(), false, false);
        final ApiRequestTask task;

        if (mode == 0) {
            task = ApiRequests.forgotPasswordRequest(hostContext, username);
        } else {
            task = ApiRequests.forgotUsernameRequest(hostContext, username);
        }


        // The listener is attached before any dispatch path below runs, so the reply is handled
        // whether the request goes out at once or from the dialog button.
        task.setListener(new ServerResponseHandler(this) {
            @Override
            public void handleData(Object data, boolean isCache) {
                super.handleData(data, isCache);
                // Only the base response fields are read here, so the cast works for both request
                // kinds; the narrower cast below is reached only in password mode.
                BaseResponse response = (BaseResponse) data;

                // request failed
                if (!response.isSuccess()) {
                    Toast.makeText(hostContext, "Error " + response.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    return;

                }


                if (mode == 0) {
                    // forgot password request
                    RegistrationResponse registrationResponse = (RegistrationResponse) data;
                    // The reset screen needs the server's request id together with the same
                    // normalized value that was sent, and it closes itself if either one is empty.
                    Intent intent = new Intent(view.getContext(),ResetPasswordActivity.class);
                    intent.putExtra("requestId", registrationResponse.registrationRequest);
                    intent.putExtra("usernameOrPhone", username);
                    startActivity(intent);
                }

                // Reached only on success, so a failed request leaves the input on screen for
                // another try.
                finish();
            }
        });


        // Dispatch happens on any of three paths: confirmation is not required, the user turned
        // the prompt off (it defaults to on), or they tapped Yes. Tapping No dispatches nothing,
        // and the unused task is discarded.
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
