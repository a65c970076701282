/*
 * A feedback form that needs a logged-in user, a phone number, a valid email, a message and a
 * country before sending. When the loggedIn preference is false, it opens LoginActivity for a
 * result and closes itself unless that login comes back successful. The country is picked through
 * CountryListActivity started with the email title, which makes that list return the tapped
 * country. After validation, an optional confirmation dialog comes before sendFeedback, and its
 * success dialog closes the screen.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.model.Country;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class EmailFeedbackActivity extends BaseHeaderActivity {

	FFEditText phoneField, emailField, messageField;
	View selectCountryLayout, sendButton;
	FFTextView selectedCountryText;
	/**
	 * Request code for the login screen; country selection uses 328 inline.
	 */
	private final int loginRequestCode = 213;
	Country selectedCountry;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setTitleRes(R.string.menu_email);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		phoneField = (FFEditText) findViewById(R.id.phone);
		emailField = (FFEditText) findViewById(R.id.email);
		messageField = (FFEditText) findViewById(R.id.message_description);
		selectCountryLayout = findViewById(R.id.select_country_layout);
		selectedCountryText = (FFTextView) findViewById(R.id.selected_country);
		sendButton = findViewById(R.id.send_button);

		// For languages other than English, the phone number is aligned to the right.
		if (!AppUtils.getLanguage().equals("en")) phoneField.setGravity(Gravity.RIGHT);

		phoneField.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap puts the cursor at the end of the number.
				phoneField.setSelection(phoneField.getText().length());
			}
		});

		selectCountryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(EmailFeedbackActivity.this, CountryListActivity.class);
				// The email title makes CountryListActivity return the tapped country instead of
				// opening its details.
				intent.putExtra("title", R.string.menu_email);
				startActivityForResult(intent, 328);
			}
		});

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				validateAndSend();
			}
		});

		if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
			Intent intent = new Intent(this, LoginActivity.class);
			startActivityForResult(intent, loginRequestCode);
		}
	}

	private void validateAndSend() {

		// -1 means no error. The checks run in order and only the first failing one is shown.
		// Example: an empty phone with an invalid email reports the required-fields error, not the
		// email error.
		int errorResource = -1;

		String phoneNumber = phoneField.getText().toString();
		String email = emailField.getText().toString();
		String message = messageField.getText().toString();

		if (phoneNumber.equals("") || email.equals("")) {
			errorResource = R.string.error_fill_required;
		} else if (!AppUtils.isValidEmail(email)) errorResource = R.string.error_invalid_email;
		else if (message.equals("") || (selectedCountry == null)) errorResource = R.string.error_fill_required;

		if (errorResource != -1) {
			Toast.makeText(hostContext, errorResource, Toast.LENGTH_SHORT).show();
			return;
		}

		// A dialog appears only when shouldConfirm is true and the show_confirmation setting,
		// which defaults to true, is on. No just dismisses it without sending.
		if (shouldConfirm()) {
			if (Prefs.getPreferences(SettingsActivity.class).getBoolean("show_confirmation", true)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(hostContext);
				builder.setMessage(R.string.alert_conusme_popup);
				builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						sendFeedback(phoneNumber, email, message);

					}
				});
				builder.setNegativeButton(R.string.no, null);
				builder.show();
			} else {
				sendFeedback(phoneNumber, email, message);
			}
		} else {
			sendFeedback(phoneNumber, email, message);
		}

	}

	private void sendFeedback(String phoneNumber, String email, String message) {

		// selectedCountry is non-null here because validateAndSend stops when it is missing.
		ApiRequestTask request = ApiRequests.feedbackRequest(hostContext, phoneNumber, email, selectedCountry.id, message);

		request.setCallback(new ServerResponseHandler(this) {

			@Override
			public void handleData(Object data, boolean fromCache) {
				super.handleData(data, fromCache);
				AlertDialog.Builder successDialog = new AlertDialog.Builder(hostContext);
				successDialog.setTitle("Feedback");
				successDialog.setMessage(R.string.feedback_success);
				successDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				// The dialog cannot be cancelled, so OK is the only way out, and it closes the
				// form.
				successDialog.setCancelable(false);
				successDialog.show();

			}
		});

		request.dispatch();
	}

	@Override
	public int getLayoutId(Bundle savedInstanceState) {
		return R.layout.activity_email_feedback;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful login keeps the form, a returned country fills the field, and a cancelled
		// pick keeps the old country. Everything else finishes the screen, including a cancelled
		// or failed login and a country result without data.
		if (requestCode == loginRequestCode && resultCode == RESULT_OK && Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
			// logged in successfully, stay on the form
		} else if (requestCode == 328 && resultCode == RESULT_OK && data != null) {
			selectedCountry = (Country) data.getSerializableExtra("country");
			selectedCountryText.setText(selectedCountry.name);
		} else if (requestCode == 328 && resultCode == RESULT_CANCELED) {
			// country selection cancelled, keep the current one
		} else finish();
	}

	@Override
	public String getScreenName() {
		return "feedback";
	}

}
