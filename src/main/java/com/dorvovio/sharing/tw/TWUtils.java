/*
 * Wraps twitter4j for login, timeline reads and posting. A static instance is set by the activity
 * constructor, or is created lazily by getTwitterInstance with a client built from fixed consumer
 * keys and stored access tokens. prepareTwitter starts TwitterApp authorization when no token is
 * held. The dialog listener then updates mTwitterLoggedIn and notifies OnLoggedTwitterListener.
 */
package com.dorvovio.sharing.tw;

import android.app.Activity;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

import twitter4j.Paging;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

public class TWUtils {
	/**
	 * Holds the last TWUtils made by either constructor; each call to the public constructor
	 * overwrites it.
	 */
	private static TWUtils instance = null;
	private TwitterApp mTwitter;
	private Activity mActivity;
	private boolean mTwitterLoggedIn = false;
	private Twitter twitter = null;
	private OnLoggedTwitterListener mOnLoggedTwitterListener;

	private TWUtils() {
		settingTwitter();
	}

	/**
	 * Stores the activity and registers this object as the shared instance but builds no client;
	 * getTweetById builds one on first use, and sendTweet rebuilds it on every call.
	 */
	public TWUtils(Activity activity) {
		mActivity = activity;
		instance = this;
	}

	/**
	 * A null mTwitter leaves the flag unchanged; the listener is told only when a token is
	 * present.
	 */
	private void updateTwitterLoginStatus() {
		if (mTwitter != null) {
			mTwitterLoggedIn = mTwitter.hasAccessToken();
			if (mTwitterLoggedIn && mOnLoggedTwitterListener != null) {
				mOnLoggedTwitterListener.onLoggedTwitter();
		}
	}
		
	}

	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {
		@Override
		public void onComplete(String value) {
			updateTwitterLoginStatus();
		}

		@Override
		public void onError(final String value) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A non-null value is shown in the toast; null is reported as an error or a
					// user cancellation.
					if (value != null) {
			if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity, "Login Twitter error: " + value, Toast.LENGTH_SHORT).show();
							}
						});
			}
					} else if (mActivity != null) {
						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(mActivity, "Login Twitter error or cancelled by user ", Toast.LENGTH_SHORT).show();
							}
						});
					}
				}
			});
			// Runs on the callback's own thread right after the toast is queued, not on the UI
			// thread.
			if (mOnLoggedTwitterListener != null) {
				mOnLoggedTwitterListener.onLogError();
			}
		}
			};

	public static TWUtils getTwitterInstance() {
		if (instance == null) {
			instance = new TWUtils();
		}
		return instance;
	}

	public void setOnLoggedTwitter(OnLoggedTwitterListener onLoggedTwitter) {
		mOnLoggedTwitterListener = onLoggedTwitter;
	}

	private void settingTwitter() {

		// The access token and secret are read from WebServiceConfig on each call, so the client
		// uses whatever is stored there at that moment.
		ConfigurationBuilder cb = new ConfigurationBuilder();
		cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
				.setOAuthAccessToken(WebServiceConfig.getTWAccessToken())
				.setOAuthAccessTokenSecret(WebServiceConfig.getTWTokenSecret());
		TwitterFactory tf = new TwitterFactory(cb.build());
		this.twitter = tf.getInstance();

	}

	public void prepareTwitter() {
		if (!Utils.checkNetworkAvailable(mActivity)) {
			mActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				  Toast.makeText(mActivity, R.string.msg_no_connection_available, Toast.LENGTH_SHORT).show();
				}
			});
		} else {
		// The TwitterApp and its listener are created once and reused on later calls.
		if (mTwitter == null) {
			mTwitter = new TwitterApp(mActivity, "YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			mTwitter.setListener(mTwLoginDialogListener);
		}
		if (!mTwitter.hasAccessToken()) {
			mTwitter.authorize();

		} else {
			mTwitterLoggedIn = true;
		}
	}
	}

	public boolean isTwitterLoggedIn() {
		return mTwitterLoggedIn;
	}

	public List<Status> getUser(String name, int pageNum) throws TwitterException {
		List<Status> statuses = null;
		if (mTwitterLoggedIn) {
			try {
				// Paging(1, pageNum) asks for the first page with pageNum statuses, so pageNum is
				// a count and not a page index; 20 returns up to the 20 latest tweets.
				Paging mPage = new Paging(1, pageNum);
				// Takes the client held by TwitterApp; when not logged in, the method returns null
				// without any request.
				twitter = mTwitter.getTwitter();
				statuses = twitter.getUserTimeline(name, mPage);
			} catch (TwitterException e) {
				e.printStackTrace();
				throw e;
			}
		}
		return statuses;
	}

	public Status getTweetById(long id) throws TwitterException {
		Status tweet = null;
		try {
			if (twitter == null) {
				settingTwitter();
			}
			tweet = twitter.showStatus(id);
		} catch (TwitterException e) {
			e.printStackTrace();
			throw e;
		}
		return tweet;
	}

	public boolean sendTweet(String text, Bitmap bitmap) {
		boolean result = false;
		try {

		settingTwitter();
			StatusUpdate status = new StatusUpdate(text);
			if (bitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The bitmap is encoded as JPEG at quality 100 and attached from memory.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();
				ByteArrayInputStream bs = new ByteArrayInputStream(byteArray);
				status.setMedia("", bs);

			}
			twitter.updateStatus(status);
			result = true;
	} catch (Exception e) {
		e.printStackTrace();
		result = false;
	}
		return result;
	}

	/**
	 * Receives login results: onLoggedTwitter once a token is held, and onLogError when the login
	 * dialog reports an error.
	 */
	public interface OnLoggedTwitterListener {

		void onLoggedTwitter();

		void onLogError();
	}
}
