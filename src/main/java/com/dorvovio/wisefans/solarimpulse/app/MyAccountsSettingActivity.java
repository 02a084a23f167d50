/*
 * Shows the signed-in user and whether a Facebook and a Twitter account are linked, and toggles
 * each link with one button. Each button goes through checkReady, then links or unlinks according
 * to the sign-in state kept on the device. Linking first signs in to the network, reads that
 * account's id and tokens, and sends them together with the user's id and session token through
 * WFAccountProxy, whose outcome comes back to newLinkListener. updateViews recomputes every label
 * from current state and runs after each outcome. The Facebook UI helper from FacebookShare is
 * given every lifecycle call and activity result.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dorvovio.sharing.facebook.FacebookShare;
import com.dorvovio.sharing.tw.TwitterApp;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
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
 * Linked accounts of the signed-in user: links a Facebook or Twitter account to it, or unlinks
 * it. An account counts as linked while its sign-in is kept on this device (the Facebook session,
 * the Twitter token). Without a signed-in user, the buttons open SignUpActivity first.
 */
public class MyAccountsSettingActivity extends ActivityBase {
	private static final String TAG = "MyAccountsSettingActivity";
	/**
	 * onActivityResult does not check this code; it refreshes the views after any result.
	 */
	private static final int REQUEST_CODE_LOGIN = 1;

	private WFAccountProxy accountProxy;
	private FacebookShare mFBShare;
	private TwitterApp mTwitter;

	private TextView mTxtAccount;
	private TextView mTxtFacebookStatus;
	private TextView mTxtTwitterStatus;
	private Button mBtnFacebook;
	private Button mBtnTwitter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "my accounts");
		logEventFlurryAgent("Screen opened", articleParams);

		mFBShare = new FacebookShare(this);
		// Created before the layout and given the saved state, so the helper can restore what it
		// saved in onSaveInstanceState.
		mFBShare.getUiHelper().onCreate(savedInstanceState);

		setContentView(R.layout.my_accounts_setting_layout);
		accountProxy = WFAccountProxy.getInstance();
		// The constructor loads a token stored by any earlier Twitter sign-in through TwitterApp,
		// including one made on the sign-up screen, since both read the same preferences.
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
		// A Facebook sign-in kept from an earlier run is opened again without any dialog.
		if (Session.getActiveSession() == null) {
			Session.openActiveSessionFromCache(this);
		}

		mTxtAccount = (TextView) findViewById(R.id.txt_my_account);
		mTxtFacebookStatus = (TextView) findViewById(R.id.txt_facebook_status);
		mTxtTwitterStatus = (TextView) findViewById(R.id.txt_twitter_status);
		mBtnFacebook = (Button) findViewById(R.id.btn_link_facebook);
		mBtnTwitter = (Button) findViewById(R.id.btn_link_twitter);

		findViewById(R.id.btn_accounts_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mBtnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without network or a signed-in user nothing is linked or unlinked; the user must
				// tap again after signing in.
				if (!checkReady())
					return;
				if (isFacebookLinked()) {
					unlinkFacebook();
				} else {
					linkFacebook();
				}
			}
		});
		mBtnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!checkReady())
					return;
				// For Twitter, linked means only that a token is stored on the device.
				if (mTwitter.hasAccessToken()) {
					unlinkTwitter();
				} else {
					linkTwitter();
				}
			}
		});

		// Sets the labels for the state found at start, including a Facebook session reopened from
		// cache above.
		updateViews();
	}

	/**
	 * Linking needs the network and a signed-in user; without one, SignUpActivity is opened.
	 */
	private boolean checkReady() {
		if (!Utils.checkNetworkAvailable(getApplicationContext())) {
			showToastMassage(R.string.msg_no_network);
			return false;
		}
		if (!accountProxy.isLoggedIn()) {
			// Cleared so that leaving SignUpActivity without an account comes back here instead of
			// opening HomeActivity.
			WFAccountProxy.loggedFromStart = false;
			Intent i = new Intent(this, SignUpActivity.class);
			startActivityForResult(i, REQUEST_CODE_LOGIN);
			return false;
		}
		return true;
	}

	private boolean isFacebookLinked() {
		Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	private void updateViews() {
		WFUser user = accountProxy.getCurrentUser();
		if (accountProxy.isLoggedIn() && user != null) {
			// The display name falls back to the username when the name is null or empty: name ""
			// and username "sky" show "sky", with the email on the second line.
			String name = user.name != null && user.name.length() > 0 ? user.name : user.username;
			mTxtAccount.setText(name + "\n" + user.email);
		} else {
			mTxtAccount.setText(R.string.accounts_not_signed_in);
		}
		boolean fbLinked = isFacebookLinked();
		mTxtFacebookStatus.setText(fbLinked ? R.string.accounts_linked : R.string.accounts_not_linked);
		mBtnFacebook.setText(fbLinked ? R.string.accounts_unlink : R.string.accounts_link);
		boolean twLinked = mTwitter.hasAccessToken();
		mTxtTwitterStatus.setText(twLinked ? R.string.accounts_linked : R.string.accounts_not_linked);
		mBtnTwitter.setText(twLinked ? R.string.accounts_unlink : R.string.accounts_link);
	}

	/**
	 * The server fills in nothing for a link, so the listener only reports the outcome.
	 */
	private AccountListener newLinkListener() {
		// Both outcomes close the progress dialog opened before the request and refresh the
		// labels, since the link state may have changed.
		return new AccountListener() {
			@Override
			public void onSuccess() {
				closeProgressDialog();
				showToastMassage(R.string.accounts_link_success);
				updateViews();
			}

			@Override
			public void onFail(String message) {
				closeProgressDialog();
				String s = getString(R.string.accounts_link_failed);
				// Server text is appended only when it is not blank, and trimmed: "  timeout "
				// adds " timeout" after the failure text.
				if (message != null && message.trim().length() > 0)
					s = s + " " + message.trim();
				showToastMassage(s);
				updateViews();
			}
		};
	}

	/**
	 * The account to link is sent for the signed-in user.
	 */
	private WFUser newLinkUser() {
		// A new object carries the link fields, so the current user held by the proxy is not
		// changed; only the id, session token and profile fields are copied.
		WFUser user = new WFUser();
		WFUser current = accountProxy.getCurrentUser();
		user.userId = accountProxy.getWFUserId();
		user.sessionToken = accountProxy.getWFAccessToken();
		user.username = current.username;
		user.name = current.name;
		user.email = current.email;
		user.avatar = current.avatar;
		return user;
	}

	/************************** FACEBOOK **************************/

	private void linkFacebook() {
		mFBShare.requestReadPermission(new Request.Callback() {
			@Override
			public void onCompleted(Response response) {
				final Session session = Session.getActiveSession();
				// The sign-in was declined or failed; the labels are refreshed with no message.
				if (session == null || !session.isOpened()) {
					updateViews();
					return;
				}
				showProgressDialog(getString(R.string.processing_data));
				Request.newMeRequest(session, new Request.GraphUserCallback() {
					@Override
					public void onCompleted(GraphUser graphUser, Response response) {
						// A null user means the request for the Facebook profile failed.
						if (graphUser == null) {
							closeProgressDialog();
							showToastMassage(R.string.accounts_link_failed);
							updateViews();
							return;
						}
						WFUser user = newLinkUser();
						user.socialUserId = graphUser.getId();
						user.FBToken = session.getAccessToken();
						Date expire = session.getExpirationDate();
						// The expiry is sent as epoch milliseconds only when the session has one;
						// otherwise the field keeps its default.
						if (expire != null)
							user.FBTokenExpireDate = expire.getTime();
						accountProxy.linkFB(user, newLinkListener());
					}
				}).executeAsync();
			}
		});
	}

	private void unlinkFacebook() {
		new AsyncTask<Void, Void, WFUser>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressDialog(getString(R.string.processing_data));
			}

			@Override
			protected WFUser doInBackground(Void... params) {
				// Runs on a background thread; the unlink request blocks until the server answers.
				return Transporter.getInstance().executeUnlinkFB(newLinkUser());
			}

			@Override
			protected void onPostExecute(WFUser result) {
				super.onPostExecute(result);
				closeProgressDialog();
				// A null or empty error message counts as success.
				if (result.errorMsg == null || result.errorMsg.length() == 0) {
					// The Facebook sign-in kept on the device goes with the link.
					Session session = Session.getActiveSession();
					if (session != null)
						session.closeAndClearTokenInformation();
					showToastMassage(R.string.accounts_unlink_success);
				} else {
					showToastMassage(getString(R.string.accounts_unlink_failed) + " " + result.errorMsg.trim());
				}
				updateViews();
			}
		}.execute();
	}

	/************************** TWITTER **************************/

	private void linkTwitter() {
		mTwitter.setListener(new TwitterApp.TwDialogListener() {
			@Override
			public void onComplete(String value) {
				// TwitterApp posts its listener calls on the main looper, so runOnUiThread runs
				// this at once and the task starts from the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new LinkTwitterTask().execute();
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
						updateViews();
					}
				});
			}
		});
		// Shows its own progress dialog and the login page; the outcome arrives only through the
		// listener set just above, which replaces any earlier one.
		mTwitter.authorize();
	}

	/**
	 * Reads the Twitter account just signed in and links it.
	 */
	private class LinkTwitterTask extends AsyncTask<Void, Void, WFUser> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.processing_data));
		}

		@Override
		protected WFUser doInBackground(Void... params) {
			try {
				Twitter twitter = mTwitter.getTwitter();
				// The access token here is the one TwitterApp set after sign-in or loaded from
				// storage.
				AccessToken token = twitter.getOAuthAccessToken();
				WFUser user = newLinkUser();
				// getId and getScreenName may need a request to Twitter and can throw; this is why
				// the work is off the UI thread and any exception yields null.
				user.socialUserId = String.valueOf(twitter.getId());
				user.TWSceenName = twitter.getScreenName();
				user.TWToken = token.getToken();
				user.TWSecret = token.getTokenSecret();
				user.TWConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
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
			// Null means the Twitter account could not be read; the progress dialog opened in
			// onPreExecute is closed here.
			if (user == null) {
				closeProgressDialog();
				showToastMassage(R.string.accounts_link_failed);
				updateViews();
				return;
			}
			// The progress dialog stays open until newLinkListener closes it.
			accountProxy.linkTW(user, newLinkListener());
		}
	}

	/**
	 * The server has no call to drop a Twitter link, so unlinking forgets the Twitter sign-in kept
	 * on this device.
	 */
	private void unlinkTwitter() {
		// Clears the whole Twitter preferences file and the in-memory token, so hasAccessToken is
		// false at once, also for later TwitterApp instances.
		mTwitter.resetAccessToken();
		showToastMassage(R.string.accounts_unlink_success);
		updateViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the Facebook helper, including the Facebook login's; the labels
		// then refresh for any result, such as a return from SignUpActivity.
		mFBShare.getUiHelper().onActivityResult(requestCode, resultCode, data);
		updateViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mFBShare.getUiHelper().onResume();
	}

	@Override
	protected void onPause() {
		// The helper is paused before the activity's own pause.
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
		// The helper is released before the activity is destroyed.
		mFBShare.getUiHelper().onDestroy();
		super.onDestroy();
	}
}
