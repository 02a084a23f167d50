/*
 * Logs in with an email taken from the launching intent and a password typed on screen, through
 * WFAccountProxy, which reports back through the AccountListener callbacks onSuccess and onFail.
 * When the intent also carries a social ID and an FB token, a WFUser is prepared and linked to the
 * account once login succeeds. A forgot-password link runs ResetPasswordTask for the same email.
 * After a successful login AccountCreationNotificationActivity is opened, and this screen finishes
 * with RESULT_OK according to what comes back from it.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.account.ResetPasswordTask;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;

import java.util.HashMap;
import java.util.Map;

public class LoginWisFanActivity extends ActivityBase implements AccountListener {

    /**
     * Identifies the notification screen's result in onActivityResult.
     */
    private final int REQUEST_CODE = 1;

    WFAccountProxy accountProxy;
    private String email;
    public static final String KEY_EMAIL = "email_address";
    public static final String KEY_SOCIAL_ID = "social_id";
    public static final String KEY_FBTOKEN = "fb_token";
    public static final String KEY_FBTOKEN_EXPIREDATE = "fb_token_expiredate";

    /**
     * Set only when both the social ID and the FB token were supplied; onSuccess links it after
     * login.
     */
    private WFUser user = null;

    /** Activity pointer. Used to track. */
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		/*
		 * Flurry
		 */
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", "login");
        logEventFlurryAgent("Screen opened", articleParams);

        setContentView(R.layout.login_layout);

        addHeaderDetail();

        // Cleared in onDestroy, so login callbacks that arrive after the screen is destroyed skip
        // their UI work.
        mActivity = this;

        accountProxy = WFAccountProxy.getInstance();

        Intent data = this.getIntent();
        if (data != null) {
            email = data.getStringExtra(KEY_EMAIL);
            String socialUserId = data.getStringExtra(KEY_SOCIAL_ID);
            String fbToken = data.getStringExtra(KEY_FBTOKEN);
            if (socialUserId != null && fbToken != null) {
                user = new WFUser();
                user.email = email;
                user.FBToken = fbToken;
                user.socialUserId = socialUserId;
                // Falls back to 1000 when the intent has no expiry extra.
                user.FBTokenExpireDate = data.getLongExtra(KEY_FBTOKEN_EXPIREDATE, 1000l);

            }

        }

        final EditText txtPass = (EditText) findViewById(R.id.edt_pass);
        final Button btnLogin = (Button) findViewById(R.id.btnLogin);
        View btnResetPassWord = findViewById(R.id.forgotPasswordView);
        String text = getString(R.string.label_forgot_password);

        TextView emailTv = (TextView) findViewById(R.id.label_email);
        emailTv.setText(email);

        // Underlines the text up to and including the first '?'. For example, in "Forgot password?
        // Tap here" marker is 15 and the span covers 0 to 16. When there is no '?', the text set
        // in the layout is left unchanged.
        int marker = text.indexOf("?");
        if (marker > -1) {
            SpannableString ss = new SpannableString(text);
            ss.setSpan(new UnderlineSpan(), 0, marker + 1, 0);
            if (btnResetPassWord instanceof TextView) {
                ((TextView)btnResetPassWord).setText(ss);
            }
        }

        View btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoginWisFanActivity.this.onBackPressed();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // validate data

                if (!Utils.checkNetworkAvailable(getApplicationContext())) {
                    showToastMassage(R.string.msg_no_network);
                } else {
                    if (validateInput(email,txtPass.getText().toString())) {

                        // call API
                        showProgressDialog(getString(R.string.processing_data));
                        // The progress dialog opened above is closed by onSuccess or onFail.
                        accountProxy.login(email, txtPass.getText().toString(), LoginWisFanActivity.this);
                    }
                }
            }
        });

        btnResetPassWord.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });

    }

    @Override
    public void addHeaderDetail() {
        LinearLayout rlHeader = (LinearLayout) findViewById(R.id.header_bar);
        LayoutInflater intflate = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        View header = intflate.inflate(R.layout.header_confirm_login, null);
        rlHeader.addView(header);
    }

    private void resetPassword() {
        if (!Utils.checkNetworkAvailable(getApplicationContext())) {
            showToastMassage(R.string.msg_no_network);
        } else {
            showProgressDialog(getString(R.string.processing_data));
            // A result code of "0" (ignoring case) counts as success; otherwise the server message
            // is shown, or a fixed failure text when that message is null or empty.
            ResetPasswordTask task = new ResetPasswordTask(new ResetPasswordTask.IUpdate(){

                @Override
                public void finish(String resultCode, String mesage) {
                    closeProgressDialog();
                    if (resultCode.equalsIgnoreCase("0")) {
                        WFCustomDialog.showAlertDialog(mActivity, getString(R.string.reset_pass_success),"", true);
                    } else {
                        if (mesage!=null && mesage.length() > 0) {
                            showToastMassage(mesage);
                        }else
                            showToastMassage(R.string.failed_to_reset_password);
                    }

                }
            }, this);
            task.execute(email);
        }
    }


    /**
     * Validate email address and password
     */

    private boolean validateInput(String mail, String pass) {
        // Shows the blank-field toast and rejects the input when the email is null or empty, or
        // the password is empty.
        if ((mail == null || mail.equals("")) || (pass == null | pass.equals(""))) {
            showToastMassage(R.string.validate_blank);
            return false;
        }

        return true;
    }

    @Override
    public void onSuccess() {

        closeProgressDialog();

        if (mActivity != null) {
            Toast.makeText(mActivity, R.string.login_successful, Toast.LENGTH_SHORT).show();
            // go to account creation notification screen

            Intent intent = new Intent(mActivity, AccountCreationNotificationActivity.class);
            // The FB link runs after the notification screen is started and uses a null listener,
            // so its outcome is not reported on this screen.
            intent.putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 2);
            this.startActivityForResult(intent, REQUEST_CODE);

            if (user != null) {
                user.userId = accountProxy.getWFUserId();
                accountProxy.linkFB(user, null);
            }
        }



    }

    @Override
    public void onFail(String msg) {
        closeProgressDialog();
        // Every login failure clears the verified flag on the shared account proxy.
        WFAccountProxy.getInstance().userVerified = false;
        if (mActivity != null) {
            String s = mActivity.getString(R.string.login_unsuccessful);
            // userID or password is not correct
            if (msg.equalsIgnoreCase("Login failed. The username(or email) or password you entered were incorrect")) {
                s = s + " "+ mActivity.getString(R.string.username_password_incorrect);
            } else
                // any other failure is reported as a network problem
                s = s + " "+ mActivity.getString(R.string.msg_no_network);
            Toast.makeText(mActivity, s, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishes with RESULT_OK when the notification screen returns OK, or when any other
        // request code returns a result. If the notification screen is cancelled, the login screen
        // stays open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode != REQUEST_CODE ){
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mActivity = null;
    }
}
