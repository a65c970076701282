/*
 * Sends the code the user typed, together with the "requestId" and "phone" extras, as a
 * verification request. On success it marks the user as logged in, saves the plan and session, and
 * returns RESULT_OK. On failure it shows the server's error message and returns RESULT_CANCELED.
 * The screen closes after either response. When confirmation is required, the request is built
 * first and only sent after the user agrees in a dialog.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import java.util.Locale;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.response.SessionResponse;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class VerifyActivity extends BaseHeaderActivity implements View.OnClickListener {

	FFTextView messageText;
	FFEditText inputField;
	View submitButton;

	private String requestId, phone;

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_verification;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {

		messageText = (FFTextView) findViewById(R.id.message);
		inputField = (FFEditText) findViewById(R.id.input);
		submitButton = findViewById(R.id.submit_button);

		submitButton.setOnClickListener(this);

		setTitleRes(R.string.verification);
		messageText.setText(R.string.verification_note);
		inputField.setHint(R.string.verification_code);

		requestId = getIntent().getStringExtra("requestId");
		phone = getIntent().getStringExtra("phone");

		// Only an empty string closes the screen. A missing extra gives null and passes this
		// check, and the rest of initViews has already run.
		if ("".equals(requestId)) {
			finish();
		}

	}

	@Override
	public void onClick(View v) {

		if(v.getId() == R.id.submit_button) {

			String code = inputField.getText().toString();
			// The code passes through normalizePhone with Locale.US before it is sent, alongside
			// the ids taken from the intent.
			final ApiRequestTask request = ApiRequests.verifyRequest(v.getContext(),
					AppUtils.Helper.normalizePhone(Locale.US, code, false, false),
					requestId, phone);

			request.setListener(new ServerResponseHandler(this) {
				@Override
				public void handleData(Object data, boolean isFromCache) {
					// The base handler runs first, and then the data is assumed to be a
					// SessionResponse.
					super.handleData(data, isFromCache);
					SessionResponse response = (SessionResponse) data;

					if(!response.isSuccess())
					{
						Toast.makeText(hostContext, "Error " + response.getErrorMessage(), Toast.LENGTH_SHORT).show();
						setResult(Activity.RESULT_CANCELED);
					}
					else
					{
						// The login flag and plan go into the SettingsActivity preferences; the
						// session object is stored in the shared Prefs instance under "user".
						Prefs.getPreferences(SettingsActivity.class).edit().putBoolean("loggedIn", true).apply();
						Prefs.getPreferences(SettingsActivity.class).edit().putString("plan", response.getTariff()).apply();
						Prefs.getInstance().put("user", response.getSession());
						setResult(Activity.RESULT_OK);
					}

					// Finishing in both cases hands the result code back to whoever started this
					// screen.
					finish();
				}
			});

			// Ask before sending when the user wants to confirm consuming requests
			if(shouldConfirm() && Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {

				// The "show_confirmation" setting defaults to true, so the prompt appears unless
				// it has been turned off.
				AlertDialog.Builder b = new AlertDialog.Builder(hostContext);
				b.setMessage(R.string.alert_conusme_popup);
				b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						request.dispatch();
					}
				});
				// A null listener just dismisses the dialog, so the request is never sent.
				b.setNegativeButton(R.string.no, null);
				b.show();
			} else {
				request.dispatch();
			}

		}

	}

}
