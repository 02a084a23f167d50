/*
 * Shows a notice after account creation or sign-in, choosing its texts from the integer extra
 * FLAG_ACCOUNT_CREATION_NOTIFY and from whether the account's email is verified. When a network is
 * available, the continue button either asks the server to send a verification email or, for
 * verified users in modes 2 to 4, requests the digital ID certificate in the background. It then
 * sets RESULT_OK and either opens the home screen or closes. Any result from an activity it
 * started closes it too.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.TapjoyConnect;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.account.GetDigitalIDTask;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

public class AccountCreationNotificationActivity extends ActivityBase{
	/**
	 * The home screen is started with code 0, so it never matches this value.
	 */
	private final int REQUEST_CODE 		= 0x01;///< Request code when activities that bring back data to this activity
	private TextView tvHeader;
	private TextView tvBody;
	private TextView tvBody2;
	private int mFrom = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_creation_notice);

		Button btnContinue = (Button) findViewById(R.id.btn_continue);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tvBody 	= (TextView) findViewById(R.id.tv_body);
		tvBody2 = (TextView) findViewById(R.id.tv_body_2);
		
		// Everything below, including the continue listener, sits inside this check, so without
		// extras the texts stay as laid out and the button gets no listener. A missing key yields
		// mode 0, which sets no texts but still wires the button.
		if(getIntent().getExtras() != null) {
			mFrom = getIntent().getExtras().getInt(
					"FLAG_ACCOUNT_CREATION_NOTIFY");	
		// Mode 1 always shows the account-created texts and mode 4 the ID texts. Modes 2 and 3
		// show the verify-email texts until the email is verified.
		if(mFrom == 1) {
			tvHeader.setText(R.string.account_created_intro);
			tvBody.setText(R.string.label_get_cert_intro);
			tvBody2.setText(R.string.text_now_member);
		} else if (mFrom == 4) {
			tvHeader.setText(R.string.text_header_can_be_requested_id);
			tvBody.setText(R.string.account_digital_id_being_prepare_body);
			tvBody2.setText(R.string.text_now_can_do);
			
		} else if (mFrom == 2) {
			if (WFAccountProxy.getInstance().isEmailVerified()) {
				tvHeader.setText(R.string.text_header_can_be_requested_id);
				tvBody.setText(R.string.account_digital_id_being_prepare_body);
				tvBody2.setText(R.string.text_now_can_do);
			} else {
				tvHeader.setText(R.string.verify_your_email);
				tvBody.setText(R.string.label_get_cert_intro);
				tvBody2.setText(R.string.text_now_member);
			}
			
		} else if(mFrom == 3) {
			if (WFAccountProxy.getInstance().isEmailVerified()) {
				tvHeader.setText(R.string.account_digital_id_being_prepare_header);
				tvBody.setText(R.string.account_digital_id_being_prepare_body);
				tvBody2.setText(R.string.text_now_can_do);
			} else {
				tvHeader.setText(R.string.verify_your_email);
				tvBody.setText(R.string.label_get_cert_intro);
				tvBody2.setText(R.string.text_now_member);
			}
		}
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Utils.checkNetworkAvailable(getApplicationContext())){
					// When the email is unverified, verification is flagged for a later recheck
					// and the verify-email request runs on a plain thread whose result is ignored.
					if (!WFAccountProxy.getInstance().isEmailVerified()) {
						WFAccountProxy.getInstance().commitNeedCheckEmailVerification(true);
						Runnable r = new Runnable()
		                {
		                 
		                    @Override
		                    public void run() {		                     
		                    	MediaWebService
		                		.getInstance(AccountCreationNotificationActivity.this)
		                		.requestVerifyEmail(
		                				WFAccountProxy.getInstance().getWFAccessToken());		                    }
		                }; 
		                 
		                Thread th = new Thread(r);
		                th.start();
					} else {
						// Modes 2, 3 and 4 tell a verified user the digital ID is being prepared:
						// it is requested here.
						if (mFrom >= 2 && mFrom <= 4) {
							getDigitalID();
							
							// A stored true keyed by the user's email marks a new user. The
							// completion action is reported once and the key deleted, so later
							// taps skip it.
							WKSessionStores stores = WKSessionStores.getIntance();
							String userEmail = WFAccountProxy.getInstance().getCurrentUser().email;
							boolean newUser = stores.getBoolean(userEmail, false);
				        	if (newUser) {
				        		TapjoyConnect.getTapjoyConnectInstance().actionComplete("183100b7-734a-43bf-bd92-0e37bd1fdc49");
				        		stores.delete(userEmail);
				        	}
				        	
						}
					}
				}
				// Runs even with no network, before either branch.
				setResult(RESULT_OK);
				if(WFAccountProxy.loggedFromStart){
					// user activated an account from the start
					Intent intent = new Intent(AccountCreationNotificationActivity.this,HomeActivity.class);
					startActivityForResult(intent, 0);
				}else{
					finish();
				}
			}
		});
		}
	}
	
	/**
	 * Clears the recheck flag before requesting. A non-null certificate marks first time and is
	 * saved, while a null certificate leaves only the message, which is dropped. The callback
	 * still runs if this activity has already finished.
	 */
	private void getDigitalID() {
		WFAccountProxy.getInstance().commitNeedCheckEmailVerification(false);
		
		GetDigitalIDTask task = new GetDigitalIDTask(new GetDigitalIDTask.IUpdate() {
			
			@Override
			public void finish(final String cert, String errorMsg) {
				closeProgressDialog();
				if (cert != null) {
					WFAccountProxy.getInstance().commitFirstTime(true);
					WFAccountProxy.getInstance().saveDigitalID(cert);
				}
			}
		}, this);
		task.execute(new String[]{WFAccountProxy.getInstance().getCurrentUser().email});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 finishes only on RESULT_OK. Any other code, such as 0 from the home
		// screen, finishes whatever the result.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE){
			this.setResult(RESULT_OK);
			finish();
		}else if(requestCode != REQUEST_CODE){
			this.setResult(RESULT_OK);
			finish();
		}
	}
}
