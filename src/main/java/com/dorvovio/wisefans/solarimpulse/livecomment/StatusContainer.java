package com.dorvovio.wisefans.solarimpulse.livecomment;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import twitter4j.Query;
import twitter4j.QueryResult;
import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Process-wide holder of the tweets of the live hashtag. startStream searches the hashtag at once
 * and then again every REFRESH_PERIOD_SECONDS on its own thread, adding the newer tweets on top
 * (newest first) and telling the listener. shutdownStreamAndRemoveStatuses stops the searches and
 * empties the list.
 */
public class StatusContainer {
	private static final String TAG = "StatusContainer";
	/**
	 * With a fixed delay, this counts from the end of one search to the start of the next, so
	 * searches never overlap.
	 */
	private static final long REFRESH_PERIOD_SECONDS = 30;
	private static final int MAX_PER_REQUEST = 50;

	/**
	 * Called on the stream's thread after each search, whether or not it brought new tweets;
	 * success is false when the search failed.
	 */
	public interface StatusListener {
		void onStatusesUpdated(boolean success);
	}

	private static StatusContainer instance = null;

	private final List<Status> mStatuses = new ArrayList<Status>();
	private ScheduledExecutorService mStream;
	private String mHashtag;
	/**
	 * The highest tweet id held. 0 means none is held and the next search has no lower bound.
	 */
	private long mSinceId = 0;
	private StatusListener mListener;
	private Twitter mTwitter;

	private StatusContainer() {
	}

	public static synchronized StatusContainer getInstance() {
		if (instance == null) {
			instance = new StatusContainer();
		}
		return instance;
	}

	public synchronized void setListener(StatusListener listener) {
		mListener = listener;
	}

	public synchronized String getHashtag() {
		return mHashtag;
	}

	/**
	 * Copy of the tweets held, newest first.
	 */
	public synchronized List<Status> getStatuses() {
		// The UI thread gets its own list, so later searches never change it under the adapter.
		return new ArrayList<Status>(mStatuses);
	}

	/**
	 * Starts searching the hashtag. Another hashtag than the one held drops the tweets held; the
	 * same hashtag keeps them and only restarts the searches when they were stopped.
	 */
	public synchronized void startStream(String hashtag) {
		if (hashtag == null)
			return;
		if (!hashtag.equals(mHashtag)) {
			stopStream();
			mStatuses.clear();
			mSinceId = 0;
			mHashtag = hashtag;
		}
		if (mStream == null) {
			// A daemon thread, so a search left running never keeps the process alive.
			mStream = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, TAG);
					thread.setDaemon(true);
					return thread;
				}
			});
			// The initial delay of 0 makes the first search run at once.
			mStream.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					searchNewStatuses();
				}
			}, 0, REFRESH_PERIOD_SECONDS, TimeUnit.SECONDS);
		}
	}

	/**
	 * Runs one search right away on the stream's thread, for a manual refresh.
	 */
	public synchronized void refresh() {
		if (mStream != null) {
			// The single thread runs this after any search in progress, never at the same time.
			mStream.execute(new Runnable() {
				@Override
				public void run() {
					searchNewStatuses();
				}
			});
		}
	}

	public synchronized void shutdownStreamAndRemoveStatuses() {
		stopStream();
		mStatuses.clear();
		mSinceId = 0;
		mHashtag = null;
	}

	private void stopStream() {
		if (mStream != null) {
			// shutdownNow interrupts a running search. Its result is dropped because the hashtag
			// check fails.
			mStream.shutdownNow();
			mStream = null;
		}
	}

	private Twitter getTwitter() {
		if (mTwitter == null) {
			ConfigurationBuilder cb = new ConfigurationBuilder();
			cb.setOAuthConsumerKey("YOUR_TWITTER_CONSUMER_KEY").setOAuthConsumerSecret("YOUR_TWITTER_CONSUMER_SECRET")
					.setOAuthAccessToken(WebServiceConfig.getTWAccessToken())
					.setOAuthAccessTokenSecret(WebServiceConfig.getTWTokenSecret());
			mTwitter = new TwitterFactory(cb.build()).getInstance();
		}
		return mTwitter;
	}

	private void searchNewStatuses() {
		String hashtag;
		long sinceId;
		// Only the reads are locked. The network call runs outside the lock, so startStream and
		// getStatuses never wait on it.
		synchronized (this) {
			hashtag = mHashtag;
			sinceId = mSinceId;
		}
		if (hashtag == null)
			return;

		boolean success = true;
		try {
			// The hashtag is searched with its "#", whether or not the server sent it with one.
			Query query = new Query(hashtag.startsWith("#") ? hashtag : "#" + hashtag);
			query.setCount(MAX_PER_REQUEST);
			if (sinceId > 0)
				query.setSinceId(sinceId);
			QueryResult result = getTwitter().search(query);
			List<Status> tweets = result.getTweets();
			synchronized (this) {
				// A result for a hashtag that was replaced or shut down meanwhile is dropped.
				if (hashtag.equals(mHashtag) && tweets != null) {
					// Keeps the list newest first: the new tweets go on top in their own order.
					List<Status> fresh = new ArrayList<Status>();
					for (Status status : tweets) {
						// Only ids above the highest held are kept, so overlapping results add no
						// duplicates. For example, with mSinceId 100 and results 105, 103, 100,
						// the method adds 105 and 103, and mSinceId becomes 105.
						if (status.getId() > mSinceId) {
							fresh.add(status);
						}
					}
					mStatuses.addAll(0, fresh);
					for (Status status : fresh) {
						if (status.getId() > mSinceId)
							mSinceId = status.getId();
					}
				}
			}
		} catch (Exception e) {
			// A failure keeps the list and mSinceId, so the next search starts from the same
			// point.
			success = false;
			WFLog.getInstance().logE(TAG, "search failed: " + e.getMessage());
		}

		StatusListener listener;
		synchronized (this) {
			listener = mListener;
		}
		// The listener is called outside the lock, and also after a failure.
		if (listener != null)
			listener.onStatusesUpdated(success);
	}
}
