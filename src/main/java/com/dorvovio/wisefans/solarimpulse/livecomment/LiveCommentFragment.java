/*
 * Shows the live hashtag's tweets in a list that is refreshed from StatusContainer. On creation
 * the screen registers a listener with the container and shows the tweets it already holds. It
 * then starts LoadHashtagTask, which fetches the hashtags in the background, picks one, shows its
 * label and starts or refreshes the container's search. Each finished search posts back to the UI
 * thread, where the list is swapped for a fresh copy and the progress and empty views are updated.
 * When the view is destroyed, the listener is removed and any pending task is cancelled.
 */
package com.dorvovio.wisefans.solarimpulse.livecomment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.livecomment.item.TwitterHashtag;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import twitter4j.Status;

/**
 * Live comments: the tweets of the app's live hashtag. The hashtag comes from
 * Transporter.getTwitterHashtag; StatusContainer keeps searching it and this screen shows what it
 * holds, newest first. A tap on the empty text loads again.
 */
public class LiveCommentFragment extends BaseFragment {
	private static final String EVENT_NAME = "Live Comments";

	private ListView mListView;
	private ProgressBar mProgressBar;
	private TextView mNoDataView;
	private TextView mHashtagView;
	private StatusAdapter mAdapter;
	/**
	 * This list is always replaced by a new one (a copy from StatusContainer or an empty list) and
	 * is never edited in place. StatusAdapter reads whichever list is current, so each swap must
	 * be followed by notifyDataSetChanged.
	 */
	private List<Status> mStatuses = new ArrayList<Status>();
	/**
	 * Created in onCreateView, which runs on the UI thread, so runnables posted from the search
	 * thread run there.
	 */
	private Handler mHandler;
	/**
	 * Non-null only while a hashtag load is running; loadHashtag uses it to refuse a second load.
	 */
	private LoadHashtagTask mLoadTask;

	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Screen opened", articleParams);

		View v = inflater.inflate(R.layout.live_comment_fragment, container, false);
		mListView = (ListView) v.findViewById(R.id.live_comment_list);
		mProgressBar = (ProgressBar) v.findViewById(R.id.live_comment_progress);
		mNoDataView = (TextView) v.findViewById(R.id.live_comment_nodata);
		mHashtagView = (TextView) v.findViewById(R.id.live_comment_hashtag);

		mImageLoader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(R.drawable.fb_no_avatar, R.drawable.fb_no_avatar);

		mHandler = new Handler();
		mAdapter = new StatusAdapter();
		mListView.setAdapter(mAdapter);

		mNoDataView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadHashtag();
			}
		});

		// The listener is set before the copy is taken, so a search that ends between the two
		// still reaches this screen.
		StatusContainer.getInstance().setListener(mStatusListener);
		// Tweets already held (the search keeps running while other screens are shown) appear at
		// once; the hashtag is still asked again in case the server changed it.
		mStatuses = StatusContainer.getInstance().getStatuses();
		mAdapter.notifyDataSetChanged();
		loadHashtag();
		return v;
	}

	/**
	 * Starts at most one LoadHashtagTask at a time. The spinner shows only when no tweets are on
	 * screen, so tweets already held stay visible while reloading.
	 */
	private void loadHashtag() {
		if (mLoadTask != null)
			return;
		mNoDataView.setVisibility(View.GONE);
		if (mStatuses.isEmpty())
			mProgressBar.setVisibility(View.VISIBLE);
		mLoadTask = new LoadHashtagTask();
		mLoadTask.execute();
	}

	private final StatusContainer.StatusListener mStatusListener = new StatusContainer.StatusListener() {
		@Override
		public void onStatusesUpdated(final boolean success) {
			// Called on the search thread; the list is swapped on the UI thread.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// A runnable queued before the view was destroyed can still run, so it stops
					// here once the fragment is detached.
					if (getActivity() == null || !isAdded())
						return;
					mStatuses = StatusContainer.getInstance().getStatuses();
					mAdapter.notifyDataSetChanged();
					mProgressBar.setVisibility(View.GONE);
					// When nothing is held, a failed search shows the no-network text; any tweets
					// held hide the empty text.
					showNoDataIfEmpty(success);
				}
			});
		}
	};

	private void showNoDataIfEmpty(boolean success) {
		if (mStatuses.isEmpty()) {
			mNoDataView.setText(success ? R.string.no_data_tap_to_refresh : R.string.no_network_tap_to_refresh);
			mNoDataView.setVisibility(View.VISIBLE);
		} else {
			mNoDataView.setVisibility(View.GONE);
		}
	}

	/**
	 * The hashtag shown is the first one whose status is "active"; when none is, the first one.
	 */
	private TwitterHashtag chooseHashtag(List<TwitterHashtag> hashtags) {
		for (TwitterHashtag hashtag : hashtags) {
			if ("active".equalsIgnoreCase(hashtag.getStatus())) {
				return hashtag;
			}
		}
		// Reached only with a non-empty list, because onPostExecute returns early on null or
		// empty, so get(0) always has an element.
		return hashtags.get(0);
	}

	private class LoadHashtagTask extends AsyncTask<Void, Void, List<TwitterHashtag>> {
		@Override
		protected List<TwitterHashtag> doInBackground(Void... params) {
			return Transporter.getInstance().getTwitterHashtag();
		}

		@Override
		protected void onPostExecute(List<TwitterHashtag> result) {
			super.onPostExecute(result);
			// Cleared before the attached check, so a finished task never blocks a later
			// loadHashtag, even one from a new view.
			mLoadTask = null;
			if (getActivity() == null || !isAdded())
				return;

			if (result == null || result.isEmpty()) {
				mProgressBar.setVisibility(View.GONE);
				// null means the request failed, an empty list that no hashtag is set.
				showNoDataIfEmpty(result != null && NetworkUtil.isConnected(getActivity()));
				return;
			}

			TwitterHashtag hashtag = chooseHashtag(result);
			String tag = hashtag.getHashtag();
			// For example, hashtag "solar" with topic "Flight" gives "Flight  #solar", and
			// "#solar" with no topic gives "#solar".
			String label = tag.startsWith("#") ? tag : "#" + tag;
			if (hashtag.getTopic() != null && hashtag.getTopic().length() > 0) {
				label = hashtag.getTopic() + "  " + label;
			}
			mHashtagView.setText(label);

			StatusContainer container = StatusContainer.getInstance();
			// Same hashtag: startStream keeps the held tweets and only restarts the searches if
			// they had stopped, and refresh runs one search right away.
			if (tag.equals(container.getHashtag())) {
				container.startStream(tag);
				container.refresh();
			} else {
				// New hashtag: the old tweets leave the screen at once. The spinner stays until
				// the listener reports the first search of the new tag, which startStream
				// schedules with no delay.
				mStatuses = new ArrayList<twitter4j.Status>();
				mAdapter.notifyDataSetChanged();
				mProgressBar.setVisibility(View.VISIBLE);
				container.startStream(tag);
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The search goes on (HomeActivity shuts it down when it is destroyed), but nothing is
		// shown until this screen is opened again.
		StatusContainer.getInstance().setListener(null);
		if (mLoadTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so nulling the field here lets the next
			// view start a fresh load.
			mLoadTask.cancel(true);
			mLoadTask = null;
		}
	}

	private class StatusAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mStatuses.size();
		}

		@Override
		public Object getItem(int position) {
			return mStatuses.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The tweet's own id serves as the row id.
			return mStatuses.get(position).getId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated once and its child views are cached in a
			// ViewHolder tag, so findViewById runs only on inflation.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.live_comment_status_item,
						parent, false);
				holder = new ViewHolder();
				holder.avatar = (ImageView) convertView.findViewById(R.id.live_status_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.live_status_name);
				holder.screenName = (TextView) convertView.findViewById(R.id.live_status_screen_name);
				holder.text = (TextView) convertView.findViewById(R.id.live_status_text);
				holder.time = (TextView) convertView.findViewById(R.id.live_status_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Status status = mStatuses.get(position);
			if (status.getUser() != null) {
				holder.name.setText(status.getUser().getName());
				holder.screenName.setText("@" + status.getUser().getScreenName());
				mImageLoader.displayImage(status.getUser().getProfileImageURL(), holder.avatar, mOptions);
			} else {
				holder.name.setText("");
				holder.screenName.setText("");
				holder.avatar.setImageResource(R.drawable.fb_no_avatar);
			}
			holder.text.setText(status.getText());
			if (status.getCreatedAt() != null) {
				holder.time.setText(Utils.getDateTime(getActivity(), status.getCreatedAt().getTime(), true));
			} else {
				holder.time.setText("");
			}
			return convertView;
		}
	}

	private class ViewHolder {
		ImageView avatar;
		TextView name;
		TextView screenName;
		TextView text;
		TextView time;
	}
}
