/*
 * Runs a top-up screen in one of three modes chosen by the launching intent: recharge a line with
 * a code, or show USSD or bill-payment instructions. Before any content appears the user must be
 * logged in; otherwise LoginActivity is started and setupContent runs only after a successful
 * result. The selected line type, an index into lineTypes, drives both the instruction text and
 * how a recharge is sent. An index of 0 dials a USSD string, which may need the call permission
 * first, and an index of 1 dispatches a server request whose reply is shown in a dialog.
 */
package mobi.ixtevan.zainiqroaming.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;

import mobi.ixtevan.storage.Prefs;
import mobi.ixtevan.storage.SerializableFileStorage;
import mobi.ixtevan.dialog.ListDialogFragment;
import mobi.ixtevan.net.ApiRequestTask;
import mobi.ixtevan.ui.FFEditText;
import mobi.ixtevan.ui.FFTextView;
import mobi.ixtevan.zainiqroaming.R;
import mobi.ixtevan.zainiqroaming.base.BaseHeaderActivity;
import mobi.ixtevan.zainiqroaming.base.ServerResponseHandler;
import mobi.ixtevan.zainiqroaming.model.Account;
import mobi.ixtevan.zainiqroaming.model.response.BaseResponse;
import mobi.ixtevan.zainiqroaming.service.ApiRequests;
import mobi.ixtevan.zainiqroaming.utils.ActivityCallback;
import mobi.ixtevan.zainiqroaming.utils.AppUtils;

public class TopUpActivity extends BaseHeaderActivity implements ListDialogFragment.ListCallback {

	@Override
	public void initTracking(Bundle b) {
		super.initTracking(b);
		// A missing extra gives 0, which matches no case in setupContent, so only the line-type
		// selector is wired up.
		pageType = getIntent().getIntExtra("page_type",0);
		user = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
	}

	View lineTypeLayout, rechargeLayout;
	FFTextView lineTypeSelected, topupDetailsText, submitButton, rechargeTitle;
	FFEditText rechargeNumber, rechargeCode;

	int pageType;
	Account user;
	/**
	 * Marks the LoginActivity result in onActivityResult.
	 */
	private final int loginRequestCode = 213;

	@Override
	public int getLayoutId(final Bundle b) {
		return R.layout.activity_top_up;
	}

	/**
	 * Order matters: index 0 is the postpaid label and index 1 the prepaid label, and
	 * selectedLineType indexes this list while other methods branch on 0 and 1.
	 */
	ArrayList<String> lineTypes = new ArrayList<>();
    private int selectedLineType = 0;
	@Override
	public void initViews(final Bundle b) {

		lineTypes.add(getString(R.string.postpaid));
		lineTypes.add(getString(R.string.prepaid));

		// Pans the window instead of resizing it so the focused recharge field stays visible when
		// the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		lineTypeLayout = findViewById(R.id.line_type_layout);
		lineTypeSelected = (FFTextView)findViewById(R.id.line_type_selected);
		topupDetailsText = (FFTextView)findViewById(R.id.topup_details_txt);
		rechargeLayout = findViewById(R.id.recharge_layout);
		rechargeNumber = (FFEditText)findViewById(R.id.recharge_number);
		rechargeCode = (FFEditText)findViewById(R.id.recharge_code);
		submitButton = (FFTextView)findViewById(R.id.submit);
		rechargeTitle = (FFTextView) findViewById(R.id.recharge_title);

		if (AppUtils.isRtl(AppUtils.getLanguage())) {
			rechargeNumber.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			rechargeCode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			rechargeTitle.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		// Without the stored loggedIn flag the screen waits for the login result instead of
		// building content from an absent account.
		if (!Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false)) {
            startActivityForResult(new Intent(TopUpActivity.this, LoginActivity.class), loginRequestCode);
        } else {
			setupContent();
		}

	}

	private void setupContent() {
		lineTypeSelected.setText(lineTypes.get(selectedLineType));
		lineTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The chosen row comes back through onItemClicked, which updates selectedLineType
				// and the texts.
				final ListDialogFragment.ListArgsBuilder builder = new ListDialogFragment.ListArgsBuilder(true, 1);
				builder.setItems(lineTypes);
				builder.show(getSupportFragmentManager());
			}
		});
		switch (pageType) {
			case 1://recharge line
				setTitleRes(R.string.menu_topup);
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only index 1 asks for confirmation first; onCancel does nothing, so
                        // cancelling leaves the form as it was.
                        if (selectedLineType == 1) {
                            confirmAndRun(new ActivityCallback() {
                                @Override
                                public void onConfirm() {
                                    submitRecharge();
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                        } else {
                            submitRecharge();
                        }
                    }
                });
				topupDetailsText.setVisibility(View.GONE);
				submitButton.setVisibility(View.VISIBLE);
				rechargeLayout.setVisibility(View.VISIBLE);
				// The field only shows the account number and is locked; submitRecharge reads
				// user.number directly rather than this field.
				rechargeNumber.setText(user.number);
				rechargeNumber.setEnabled(false);
				break;
			case 2://recharge using ussd
				setTitleRes(R.string.menu_ussd);
				topupDetailsText.setText(getString(R.string.callback_postpaid_text));
				break;
			case 3://pay bill
				setTitleRes(R.string.menu_bill);
				topupDetailsText.setText(getString(R.string.bill_postpaid_text));
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClicked(int position, int requestCode) {
	 // The dialog's requestCode is ignored because this screen opens just one list; mode 1 has no
	 // text to swap.
	 this.selectedLineType = position;
	 this.lineTypeSelected.setTextOrGone(lineTypes.get(this.selectedLineType));
	 switch (pageType) {
		case 1:
			break;
		case 2:
			if (this.selectedLineType==0) topupDetailsText.setText(getString(R.string.callback_postpaid_text));
			else topupDetailsText.setText(getString(R.string.callback_prepaid_text));
			break;
		case 3:
			if (this.selectedLineType==0) topupDetailsText.setText(getString(R.string.bill_postpaid_text));
			else topupDetailsText.setText(getString(R.string.bill_prepaid_text));
			break;
		}

	}

	/**
	 * Shared by both dialing paths, here and in onRequestPermissionsResult.
	 */
	private int ussdPrefix = 302;

	private void submitRecharge() {
		// -1 means no validation error; otherwise it holds the string resource shown in the toast.
		int error = -1;
		String code = rechargeCode.getText().toString();
		// The code must be exactly 16 characters: with 15 a toast appears and nothing is sent or
		// dialed.
		if (code.length() != 16)  error = R.string.recharge_code_length_error ;

		// The request and its listener are built before the checks, but dispatch happens only for
		// index 1 with a valid code.
		ApiRequestTask req = ApiRequests.rechargeRequest(this, user.number, code);
		req.setListener(new ServerResponseHandler(this ) {
			@Override
			public void handleData(Object data, boolean isCache) {
				super.handleData(data, isCache);
				BaseResponse response = (BaseResponse) data;
				AlertDialog.Builder builder = new AlertDialog.Builder(TopUpActivity.this);

				// Confirming the server's message closes the screen.
				builder.setMessage(response.getMessage());
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
				builder.show();

			}
		});

		if (error==-1) {
			if (selectedLineType==0) {
				// Dialing needs a SIM, so without one only an error dialog is shown.
				if (!AppUtils.hasSimCard(TopUpActivity.this)) {
					final android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(hostContext).create();
					alertDialog.setTitle(getString(R.string.error_form));
					alertDialog.setMessage(getString(R.string.activate_no_sim_message));
					alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									dialog.dismiss();
								}
							});
					alertDialog.show();
				} else {

					// Without CALL_PHONE the call is deferred: the permission is requested under
					// code 1 and onRequestPermissionsResult places the call if granted.
					if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
						return;
					}


					// For code 1234567890123456 this dials tel:*302*1234567890123456%23, with the
					// hash percent-encoded so the URI parser keeps it.
					startActivity(new Intent
							(Intent.ACTION_CALL, Uri.parse("tel:*" + ussdPrefix + "*" + code  + Uri.encode("#"))));
				}

			} else {
				req.dispatch();
			}
		} else {
			Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a successful login with the flag set closes the screen.
		if (requestCode==loginRequestCode&&resultCode==Activity.RESULT_OK&&
				Prefs.getPreferences(SettingsActivity.class).getBoolean("loggedIn", false))
        {
			// Reloaded because login may have stored a new account, and setupContent reads
			// user.number.
			user = (Account) Prefs.getInstance().getObject("user", SerializableFileStorage.create());
            setupContent();
        } else finish();



	}

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-reads the code from the field at grant time and dials it without repeating the length
        // check; a denial does nothing.
        if (requestCode==1 && grantResults.length>0 &&
                grantResults[0]==PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent
					(Intent.ACTION_CALL, Uri.parse("tel:*" + ussdPrefix + "*" + rechargeCode.getText().toString()  + Uri.encode("#"))));
        }
    }

    @Override
	public void onResult(int which) {

	}
}
