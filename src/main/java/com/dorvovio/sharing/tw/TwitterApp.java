package com.dorvovio.sharing.tw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Signs the user in to Twitter with OAuth, showing the authorization page in a TwitterDialog,
 * keeps the access token in preferences so later instances are signed in too, and posts tweets
 * with that account. Listener calls come on the UI thread.
 */
public class TwitterApp {
	private static final String TAG = "TwitterApp";
	/** The dialog hands the page's redirect to this address back as the end of authorization. */
	public static final String CALLBACK_URL = "twitterapp://connect";

	private static final String SESSION_NAME = "twitter_session";
	private static final String KEY_TOKEN = "access_token";
	private static final String KEY_TOKEN_SECRET = "access_token_secret";
	private static final String KEY_SCREEN_NAME = "screen_name";

	private Context mContext;
	private Twitter mTwitter;
	private RequestToken mRequestToken;
	private SharedPreferences mSession;
	private TwDialogListener mListener;
	private ProgressDialog mProgressDlg;
	/**
	 * Bound to the main looper, so the listener calls posted from the worker threads in authorize
	 * and processToken run on the UI thread, whatever thread built this object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public TwitterApp(Context context, String consumerKey, String secretKey) {
		mContext = context;
		mSession = context.getSharedPreferences(SESSION_NAME, Context.MODE_PRIVATE);
		mTwitter = new TwitterFactory().getInstance();
		mTwitter.setOAuthConsumer(consumerKey, secretKey);
		// A token stored by an earlier sign-in is used at once.
		if (hasAccessToken()) {
			mTwitter.setOAuthAccessToken(new AccessToken(mSession.getString(KEY_TOKEN, null),
					mSession.getString(KEY_TOKEN_SECRET, null)));
		}
	}

	public void setListener(TwDialogListener listener) {
		mListener = listener;
	}

	public boolean hasAccessToken() {
		// Both halves are required; a token kept without its secret counts as signed out.
		return mSession.getString(KEY_TOKEN, null) != null
				&& mSession.getString(KEY_TOKEN_SECRET, null) != null;
	}

	public void resetAccessToken() {
		// Clears the whole twitter_session file, screen name included, and the token held in
		// memory, so hasAccessToken is false and the next authorize starts over.
		mSession.edit().clear().commit();
		mTwitter.setOAuthAccessToken(null);
	}

	public Twitter getTwitter() {
		return mTwitter;
	}

	/**
	 * Gets a request token off the UI thread, then opens the authorization page. The listener gets
	 * onComplete once the access token is stored, or onError.
	 */
	public void authorize() {
		mProgressDlg = new ProgressDialog(mContext);
		mProgressDlg.setMessage("Initializing ...");
		mProgressDlg.show();
		new Thread() {
			@Override
			public void run() {
				String authUrl = null;
				try {
					// Network call, hence the worker thread. The request token is kept because
					// processToken must exchange the verifier against this same token.
					mRequestToken = mTwitter.getOAuthRequestToken(CALLBACK_URL);
					authUrl = mRequestToken.getAuthorizationURL();
				} catch (Exception e) {
					Log.e(TAG, "getOAuthRequestToken failed: " + e);
				}
				// Any failure above leaves the URL null, which becomes onError on the UI thread.
				final String url = authUrl;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDlg.dismiss();
						if (url == null) {
							mListener.onError("Error getting request token");
						} else {
							showLoginDialog(url);
						}
					}
				});
			}
		}.start();
	}

	private void showLoginDialog(String url) {
		new TwitterDialog(mContext, url, new TwDialogListener() {
			@Override
			public void onComplete(String value) {
				processToken(value);
			}

			@Override
			public void onError(String value) {
				mListener.onError(value);
			}
		}).show();
	}

	/**
	 * Trades the request token and the verifier of the callback URL for the access token, and
	 * stores it.
	 */
	private void processToken(String callbackUrl) {
		mProgressDlg.setMessage("Finalizing ...");
		mProgressDlg.show();
		// Null when the callback URL has no oauth_verifier parameter.
		final String verifier = Uri.parse(callbackUrl).getQueryParameter("oauth_verifier");
		new Thread() {
			@Override
			public void run() {
				String screenName = null;
				try {
					AccessToken accessToken = mTwitter.getOAuthAccessToken(mRequestToken, verifier);
					// An empty screen name still counts as success; only null, left by an
					// exception, reports onError.
					screenName = accessToken.getScreenName() == null ? "" : accessToken.getScreenName();
					// Written with commit() before the listener runs, so a TwitterApp built from
					// onComplete already finds the token.
					mSession.edit().putString(KEY_TOKEN, accessToken.getToken())
							.putString(KEY_TOKEN_SECRET, accessToken.getTokenSecret())
							.putString(KEY_SCREEN_NAME, screenName).commit();
				} catch (Exception e) {
					Log.e(TAG, "getOAuthAccessToken failed: " + e);
				}
				final String name = screenName;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgressDlg.dismiss();
						if (name == null) {
							mListener.onError("Error getting access token");
						} else {
							mListener.onComplete(name);
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Tweets the message, with the bitmap as a JPEG photo when it is not null. With a friend's
	 * screen name the tweet is addressed to that friend (@name). Runs the request on the calling
	 * thread.
	 */
	public void shareToFriend(String friendScreenName, String message, Bitmap bitmap) throws TwitterException {
		// Example: friend "bob" and message "hi" give "@bob hi".
		StatusUpdate status = new StatusUpdate(friendScreenName == null ? message : "@"
				+ friendScreenName + " " + message);
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// Quality 100; the whole JPEG is held in memory before the upload.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			status.setMedia("photo.jpg", new ByteArrayInputStream(stream.toByteArray()));
		}
		// Network call on the calling thread, so it must not run on the UI thread; any failure
		// comes out as TwitterException.
		mTwitter.updateStatus(status);
	}

	/**
	 * When passed to setListener, onComplete gets the screen name, possibly empty. When passed to
	 * TwitterDialog, onComplete gets the callback URL.
	 */
	public interface TwDialogListener {
		void onComplete(String value);

		void onError(String value);
	}
}
