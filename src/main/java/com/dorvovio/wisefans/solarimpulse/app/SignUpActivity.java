package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.sharing.tw.TwitterApp;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.account.CheckEmailUSedTask;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import twitter4j.Twitter;
import twitter4j.auth.AccessToken;

/**
 * Signs a user in or up. With an email address, a known address goes to LoginWisFanActivity for
 * its password and an unknown one gets the registration form. With Facebook or Twitter, the social
 * account logs in directly when it is already linked; otherwise the user goes through the email
 * step and the social account is linked to the account logged into or created.
 * The screen returns RESULT_OK once the user is signed in; started from the splash
 * (WFAccountProxy.loggedFromStart), "skip" goes on to HomeActivity without an account.
 */
public class SignUpActivity extends ActivityBase {
	private static final String TAG = "SignUpActivity";

	private static final int REQUEST_CODE_LOGIN = 1;
	/**
	 * A RESULT_OK from the creation notice also ends this screen as signed in.
	 */
	private static final int REQUEST_CODE_NOTIFY = 2;

	/**
	 * onFail treats this message like an empty one: as a network failure, not as an unlinked
	 * social account.
	 */
	private static final String CONNECTION_ERROR = "Connection error";

	private WFAccountProxy accountProxy;
	private FacebookShare mFBShare;
	private TwitterApp mTwitter;

	private View mEmailLayout;
	private View mRegisterLayout;
	private EditText mEdtEmail;
	private EditText mEdtName;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtConfirmPassword;

	/**
	 * Facebook or Twitter account that did not log in by itself; it goes with the login or the
	 * registration that follows. Null for a plain email sign-up.
	 */
	private WFUser mSocialUser = null;
	/**
	 * Address checked by the email step; the registration form is for this address.
	 */
	private String mEmail;
	/**
	 * The start's flow, held back while a pending Twitter account waits for the login's result:
	 * HomeActivity is opened here once it is linked.
	 */
	private boolean mHomeAfterLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "sign up");
		logEventFlurryAgent("Screen opened", articleParams);

		mFBShare = new FacebookShare(this);
		mFBShare.getUiHelper().onCreate(savedInstanceState);

		setContentView(R.layout.sign_up_layout);
		accountProxy = WFAccountProxy.getInstance();
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");

		mEmailLayout = findViewById(R.id.signup_email_layout);
		mRegisterLayout = findViewById(R.id.signup_register_layout);
		mEdtEmail = (EditText) findViewById(R.id.edt_signup_email);
		mEdtName = (EditText) findViewById(R.id.edt_signup_name);
		mEdtUsername = (EditText) findViewById(R.id.edt_signup_username);
		mEdtPassword = (EditText) findViewById(R.id.edt_signup_password);
		mEdtConfirmPassword = (EditText) findViewById(R.id.edt_signup_confirm_password);

		Button btnFacebook = (Button) findViewById(R.id.btn_signup_facebook);
		Button btnTwitter = (Button) findViewById(R.id.btn_signup_twitter);
		Button btnContinue = (Button) findViewById(R.id.btn_signup_continue);
		Button btnRegister = (Button) findViewById(R.id.btn_signup_register);
		View btnSkip = findViewById(R.id.btn_signup_skip);

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithFacebook();
			}
		});
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginWithTwitter();
			}
		});
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkEmail();
			}
		});
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				register();
			}
		});
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as back: on the register form it only returns to the email step.
				onBackPressed();
			}
		});

		showEmailStep();
	}

	private void showEmailStep() {
		mEmailLayout.setVisibility(View.VISIBLE);
		mRegisterLayout.setVisibility(View.GONE);
	}

	private void showRegisterStep(String email) {
		mEmail = email;
		mEdtEmail.setText(email);
		mEmailLayout.setVisibility(View.GONE);
		mRegisterLayout.setVisibility(View.VISIBLE);
		// Prefilled from the social account only while the user has typed no name.
		if (mSocialUser != null && mSocialUser.name != null && mEdtName.getText().length() == 0) {
			mEdtName.setText(mSocialUser.name);
		}
	}

	/************************** EMAIL **************************/

	private void checkEmail() {
		final String email = mEdtEmail.getText().toString().trim();
		if (email.length() == 0) {
			showToastMassage(R.string.validate_blank);
			return;
		}
		// Format is checked before any network use.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			showToastMassage(R.string.signup_invalid_email);
			return;
		}
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		hideKeyBoard();
		showProgressDialog(getString(R.string.processing_data));
		CheckEmailUSedTask task = new CheckEmailUSedTask(new CheckEmailUSedTask.IUpdate() {
			@Override
			public void finish(Integer result) {
				closeProgressDialog();
				onEmailChecked(email, result);
			}
		}, this);
		task.execute(email);
	}

	/**
	 * result 0: the address has an account, 1: it has none, anything else: no answer.
	 */
	private void onEmailChecked(String email, Integer result) {
		// Both 2 and null show the no-network message.
		if (result == null || result == 2) {
			showToastMassage(R.string.msg_no_network);
		} else if (result == 0) {
			openLogin(email);
		} else {
			showRegisterStep(email);
		}
	}

	/**
	 * The password is asked by LoginWisFanActivity, which also links a pending Facebook account.
	 */
	private void openLogin(String email) {
		Intent intent = new Intent(this, LoginWisFanActivity.class);
		intent.putExtra(LoginWisFanActivity.KEY_EMAIL, email);
		// Facebook is tested first. A pending Twitter account is not passed on; onActivityResult
		// links it instead.
		if (mSocialUser != null && mSocialUser.FBToken != null && mSocialUser.FBToken.length() > 0) {
			intent.putExtra(LoginWisFanActivity.KEY_SOCIAL_ID, mSocialUser.socialUserId);
			intent.putExtra(LoginWisFanActivity.KEY_FBTOKEN, mSocialUser.FBToken);
			intent.putExtra(LoginWisFanActivity.KEY_FBTOKEN_EXPIREDATE, mSocialUser.FBTokenExpireDate);
		} else if (mSocialUser != null && mSocialUser.TWToken != null && mSocialUser.TWToken.length() > 0) {
			// The screens after the password step come back here instead of opening Home.
			mHomeAfterLogin = WFAccountProxy.loggedFromStart;
			// Cleared before the login opens; onActivityResult restores it for REQUEST_CODE_LOGIN,
			// whatever the result.
			WFAccountProxy.loggedFromStart = false;
		}
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/************************** REGISTER **************************/

	private void register() {
		String name = mEdtName.getText().toString().trim();
		String username = mEdtUsername.getText().toString().trim();
		String password = mEdtPassword.getText().toString();
		String confirm = mEdtConfirmPassword.getText().toString();

		// mEmail is set only by the email step, so the form never registers an address that was
		// not checked.
		if (name.length() == 0 || username.length() == 0 || password.length() == 0 || mEmail == null) {
			showToastMassage(R.string.validate_blank);
			return;
		}
		if (!password.equals(confirm)) {
			showToastMassage(R.string.signup_password_mismatch);
			return;
		}
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}

		// A pending social account is registered together with the new account.
		WFUser user = mSocialUser != null ? mSocialUser : new WFUser();
		user.name = name;
		user.username = username;
		user.password = password;
		user.email = mEmail;
		user.errorMsg = "";

		hideKeyBoard();
		showProgressDialog(getString(R.string.processing_data));
		accountProxy.register(user, new AccountListener() {
			@Override
			public void onSuccess() {
				closeProgressDialog();
				// The social account went with the registration; nothing is left pending.
				mSocialUser = null;
				// Marks the new user; AccountCreationNotificationActivity reports it once.
				WKSessionStores.getIntance().saveBoolean(mEmail, true);
				Intent intent = new Intent(SignUpActivity.this, AccountCreationNotificationActivity.class);
				// 1 for a new account, 2 for a social login (mSocialLoginListener).
				intent.putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 1);
				startActivityForResult(intent, REQUEST_CODE_NOTIFY);
			}

			@Override
			public void onFail(String message) {
				closeProgressDialog();
				String s = getString(R.string.signup_register_failed);
				if (message != null && message.length() > 0)
					s = s + " " + message;
				showToastMassage(s);
			}
		});
	}

	/************************** SOCIAL LOGIN **************************/

	private final AccountListener mSocialLoginListener = new AccountListener() {
		@Override
		public void onSuccess() {
			closeProgressDialog();
			mSocialUser = null;
			Toast.makeText(SignUpActivity.this, R.string.login_successful, Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SignUpActivity.this, AccountCreationNotificationActivity.class);
			intent.putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 2);
			startActivityForResult(intent, REQUEST_CODE_NOTIFY);
		}

		@Override
		public void onFail(String message) {
			closeProgressDialog();
			// An empty message or CONNECTION_ERROR counts as a network failure and drops the
			// pending account. Any other failure is taken as a social account with no account of
			// its own.
			if (message == null || message.length() == 0 || message.equals(CONNECTION_ERROR)) {
				showToastMassage(getString(R.string.login_unsuccessful) + " " + getString(R.string.msg_no_network));
				mSocialUser = null;
				return;
			}
			// The social account has no account of its own yet: it is linked through the email
			// step, with the address the network gave when there is one.
			showToastMassage(R.string.signup_social_not_linked);
			if (mSocialUser != null && mSocialUser.email != null && mSocialUser.email.length() > 0) {
				mEdtEmail.setText(mSocialUser.email);
				checkEmail();
			} else {
				showEmailStep();
			}
		}
	};

	private void loginWithFacebook() {
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		mFBShare.requestReadPermission(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				final Session session = Session.getActiveSession();
				if (session == null || !session.isOpened()) {
					// Permission refused or cancelled: no message, and the screen stays as it is.
					return;
				}
				showProgressDialog(getString(R.string.processing_data));
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser graphUser, Response response) {
						if (graphUser == null) {
							closeProgressDialog();
							showToastMassage(getString(R.string.login_unsuccessful) + " "
									+ getString(R.string.msg_no_network));
							return;
						}
						WFUser user = new WFUser();
						user.socialUserId = graphUser.getId();
						user.name = graphUser.getName();
						Object email = graphUser.getProperty("email");
						// Empty when Facebook gives no email. A failed login then shows the email
						// step instead of checking an address.
						user.email = email != null ? email.toString() : "";
						user.FBToken = session.getAccessToken();
						Date expire = session.getExpirationDate();
						if (expire != null)
							user.FBTokenExpireDate = expire.getTime();
						// Kept before the login call, so onFail can carry it into the email step.
						mSocialUser = user;
						accountProxy.login(user, mSocialLoginListener);
					}
				}).executeAsync();
			}
		});
	}

	private void loginWithTwitter() {
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return;
		}
		// A token kept from an earlier sign-in skips the authorization dialog.
		if (mTwitter.hasAccessToken()) {
			new TwitterUserTask().execute();
		} else {
			mTwitter.setListener(new TwitterApp.TwDialogListener() {
				@Override
				public void onComplete(String value) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// AsyncTask.execute has to be called on the UI thread.
							new TwitterUserTask().execute();
						}
					});
				}

				@Override
				public void onError(final String value) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (value != null) {
								showToastMassage("Login Twitter error: " + value);
							} else {
								showToastMassage("Login Twitter error or cancelled by user ");
							}
						}
					});
				}
			});
			mTwitter.authorize();
		}
	}

	/**
	 * Reads the signed-in Twitter account (id, screen name, tokens) and logs in with it.
	 */
	private class TwitterUserTask extends AsyncTask<Void, Void, WFUser> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.processing_data));
		}

		@Override
		protected WFUser doInBackground(Void... params) {
			try {
				Twitter twitter = mTwitter.getTwitter();
				AccessToken token = twitter.getOAuthAccessToken();
				WFUser user = new WFUser();
				user.socialUserId = String.valueOf(twitter.getId());
				user.TWSceenName = twitter.getScreenName();
				// The screen name serves as the display name, and it prefills the register form.
				user.name = user.TWSceenName;
				user.TWToken = token.getToken();
				user.TWSecret = token.getTokenSecret();
				user.TWConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
				// Must be the pair this TwitterApp was built with, since the token above was
				// issued to that consumer.
				user.TWConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";
				return user;
			} catch (Exception e) {
				WFLog.getInstance().logE(TAG, "Twitter user: " + e.getMessage());
				return null;
			}
		}

		@Override
		protected void onPostExecute(WFUser user) {
			super.onPostExecute(user);
			if (user == null) {
				closeProgressDialog();
				showToastMassage(getString(R.string.login_unsuccessful) + " " + getString(R.string.msg_no_network));
				return;
			}
			mSocialUser = user;
			accountProxy.login(user, mSocialLoginListener);
		}
	}

	/************************** RESULTS **************************/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mFBShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		// Restored before the result check, so a cancelled login still leaves the start's flow for
		// back.
		if (requestCode == REQUEST_CODE_LOGIN && mHomeAfterLogin) {
			WFAccountProxy.loggedFromStart = true;
		}

		if ((requestCode == REQUEST_CODE_LOGIN || requestCode == REQUEST_CODE_NOTIFY) && resultCode == RESULT_OK) {
			// LoginWisFanActivity links a pending Facebook account itself; a pending Twitter
			// account is linked here to the account just logged into.
			if (requestCode == REQUEST_CODE_LOGIN && mSocialUser != null && mSocialUser.TWToken != null
					&& mSocialUser.TWToken.length() > 0 && accountProxy.isLoggedIn()) {
				// Credentials of the account just logged into, so the Twitter account is linked to
				// it.
				mSocialUser.userId = accountProxy.getWFUserId();
				mSocialUser.sessionToken = accountProxy.getWFAccessToken();
				// No listener: the link is sent, and the screen finishes without waiting for its
				// outcome.
				accountProxy.linkTW(mSocialUser, null);
			}
			if (requestCode == REQUEST_CODE_LOGIN && mHomeAfterLogin) {
				// The start's flow, held back in openLogin, goes on to HomeActivity now.
				startActivity(new Intent(this, HomeActivity.class));
			}
			mSocialUser = null;
			// Both a login and the creation notice end this screen as signed in.
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Leaving without an account: from the splash the app goes on to HomeActivity, otherwise the
	 * caller gets RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		// Back on the register form returns to the email step instead of leaving.
		if (mRegisterLayout.getVisibility() == View.VISIBLE) {
			showEmailStep();
			return;
		}
		setResult(RESULT_CANCELED);
		if (WFAccountProxy.loggedFromStart) {
			Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFBShare.getUiHelper().onResume();
	}

	@Override
	protected void onPause() {
		mFBShare.getUiHelper().onPause();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mFBShare.getUiHelper().onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		mFBShare.getUiHelper().onDestroy();
		super.onDestroy();
	}
}
