/*
 * Shows a scrolling list of fan cheering items that are fetched from a server 20 at a time by
 * AsyncTasks and either replace or extend the adapter's data. The tasks and the UI share two
 * fields: mWannaReload chooses between fetching the first page to replace the list and fetching
 * the next page to append, and mCurrentOffset tracks the page. Reloads start on first view
 * creation, in refresh(), after sign-up returns, and from the error view. Appends start from the
 * footer or from stopping a scroll at the list's end. onResume copies updated comment and like
 * counts from an item held by the application object.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.SignUpActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public final class AllFragment extends BaseFragment {
	private static final int DEFAULT_OFFSET = 0;// constant
	private static final String KEY_CONTENT = "AllFragment:Content";
	private static final int REQ_CODE_CERTIFYID_LOGIN = 0xB3;
	/**
	 * Page size: each server call asks for 20 rows, and each append moves mCurrentOffset by 20, so
	 * pages start at 0, 20, 40.
	 */
	private static final int DATA_LIMIT = 20;
	/**
	 * Offset of the last page requested; only resetData puts it back to 0.
	 */
	private int mCurrentOffset = DEFAULT_OFFSET;

	// Declare Variable
	private ViewGroup mRootView;
	private String mContent = "???";
	private ListView mListView;
	private FansCheeringAdapter mFansCheeringAdapter;
	private LinearLayout mLoadMoreView;
	private TextView mTxtLoadMore;
	private View mFooterView;
	/**
	 * True means the next server load fetches offset 0 and replaces the adapter data; false means
	 * it fetches the next page and appends it. Callers set it before starting a task because the
	 * task reads it when it runs.
	 */
	private boolean mWannaReload;
	private boolean isDataFromServer;
	/**
	 * Only the first server task after onCreate shows the spinner in onPreExecute; refresh() and
	 * onActivityResult call showRefreshLoading themselves.
	 */
	private boolean isFirstTime;// button refresh on top
	private Button btnRefresh;
	private ProgressBar proRefresh;

	AdapterView.OnItemClickListener onFansCheeringListViewClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long itemId) {
			FansCheering fc = (FansCheering) parent.getItemAtPosition(position);
		}
	};
	/**
	 * onScroll records whether the last row is visible; when scrolling then stops there, an append
	 * load starts, provided isDataFromServer is true.
	 */
	AbsListView.OnScrollListener onFansCheeringListViewScrollListener = new AbsListView.OnScrollListener() {
		// endListReacher supports for listview scrolling to load more data
		boolean endListReacher = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				if (endListReacher && isDataFromServer) {
					// False makes the task advance the offset and append rather than restart from
					// the first page.
					mWannaReload = false;
					new FansCheeringLoadFromServerTask().execute(DEFAULT_OFFSET);
				}
			}

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// For example, first 15 plus 6 visible equals a total of 21 (20 rows and the footer),
			// which means the bottom has been reached.
			if (firstVisibleItem + visibleItemCount == totalItemCount) {
				endListReacher = true;
			} else {
				endListReacher = false;
			}
		}

	};
	private final int ERROR_NO_NETWORK = 0;
	private final int ERROR_NO_DATA = 1;

	/**
	 * Create a new instance of AllFragment.
	 */
	public AllFragment newInstance(int index) {
		return new AllFragment();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than a cancel counts as a completed sign-in.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case REQ_CODE_CERTIFYID_LOGIN:
				showRefreshLoading();
				// Resetting makes the post-login load fetch the first page and replace whatever is
				// shown.
				resetData();
				WFUser user = WFAccountProxy.getInstance().getCurrentUser();
				new FansCheeringLoadFromServerTask().execute(DEFAULT_OFFSET);
				break;
			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isFirstTime = true;
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null) {
			WISeFansApp appvariable = ((WISeFansApp) mActivity.getApplicationContext());
			FansCheering fc = appvariable.getFanscheering();
			// In the pager only the tab on screen takes the item, which is then cleared.
			if (fc != null && getUserVisibleHint()) {
				if (mFansCheeringAdapter != null) {
					List<FansCheering> data = mFansCheeringAdapter.getData();
					boolean updatedData = false;
					// The match is by id, and the loop stops at the first match; liked is copied
					// only when the like count differs.
					for (FansCheering fanscheering : data) {
						if (fc.fansCheeringId == fanscheering.fansCheeringId)
						{
							if (fc.commentCount != fanscheering.commentCount) {
								updatedData = true;
								fanscheering.commentCount = fc.commentCount;
							}
							if (fc.likeCount != fanscheering.likeCount) {
								updatedData = true;
								fanscheering.likeCount = fc.likeCount;
								fanscheering.liked = fc.liked;
							}
							break;
						}
					}

					// The adapter is refilled only when a count actually changed.
					if (updatedData) {
						mFansCheeringAdapter.refill(data);
					}
				}
				// Clearing the shared item means it is applied once, by the visible tab only.
				appvariable.setFanscheering(null);
			}
		}
	}

	@Override
	public void onPause() {
		// The adapter is given the fragment's lifecycle events before the superclass handles them.
		if (mFansCheeringAdapter != null) {
			mFansCheeringAdapter.onPause();
		}

		super.onPause();
	}

	@Override
	public void onStop() {
		if (mFansCheeringAdapter != null) {
			mFansCheeringAdapter.onStop();
		}
		super.onStop();

	}

	@Override
	public void onDestroy() {
		if (mFansCheeringAdapter != null) {
			mFansCheeringAdapter.onDestroy();
		}

		super.onDestroy();
	}

	private void showRefreshLoading() {
		proRefresh.setVisibility(View.VISIBLE);
		btnRefresh.setVisibility(View.GONE);
	}

	private void hideRefreshLoading() {
		proRefresh.setVisibility(View.GONE);
		btnRefresh.setVisibility(View.VISIBLE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (mActivity == null) {
			mActivity = getActivity();
		}
		// The refresh button, the spinner and the setting button are found in the host activity's
		// layout, not in the fragment's own view.
		btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		proRefresh = (ProgressBar) mActivity.findViewById(R.id.pro_lively_refresh);
		Button btnLivelySetting = (Button) mActivity .findViewById(R.id.btn_lively_setting);
		btnLivelySetting.setVisibility(View.GONE);
		// The root view is inflated once and kept, so the list, adapter and footer survive view
		// recreation, and only the first creation triggers a load.
		if (mRootView == null) {
			mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_fanscheering_all, container, false);

			// The footer is inflated here but is added to the list only after the first non-empty
			// server result.
			mFooterView = inflater.inflate(R.layout.view_loading_footer, null);
			mLoadMoreView = (LinearLayout) mFooterView.findViewById(R.id.layout_load_more);
			mTxtLoadMore = (TextView) mFooterView.findViewById(R.id.txt_load_more);
			mLoadMoreView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A footer tap appends the next page.
					mWannaReload = false;
					if (mTxtLoadMore != null) {
						mTxtLoadMore.setText(getString(R.string.msg_loading));
					}
					new FansCheeringLoadFromServerTask().execute();
				}
			});
			mListView = (ListView) mRootView.findViewById(R.id.listview_fanscheering_all);
			mListView.setFooterDividersEnabled(false);
			mListView.setOnItemClickListener(onFansCheeringListViewClickListener);
			// The first load starts at offset 0 in reload mode.
			resetData();
			WFUser user = WFAccountProxy.getInstance().getCurrentUser();
			// With no current user, sign-up is started for a result and nothing loads; loading
			// then happens through REQ_CODE_CERTIFYID_LOGIN in onActivityResult.
			if (user == null) {
				// show sign up activity view
				WFAccountProxy.loggedFromStart = false;
				Intent intent = new Intent(mActivity, SignUpActivity.class);
				mActivity.startActivityForResult(intent,

				REQ_CODE_CERTIFYID_LOGIN);
				return mRootView;
			}
			new FansCheeringLoadFromServerTask().execute();
		} else {
			// the cached root view must be detached from its old parent before reuse
			if (mRootView.getParent() != null) ((ViewGroup) mRootView.getParent()).removeView(mRootView);
		}
		return mRootView;
	}

	private void resetData() {
		mWannaReload = true;
		mCurrentOffset = DEFAULT_OFFSET;

	}

	/**
	 * Shows the spinner and reloads the first page, replacing the current rows.
	 */
	public void refresh() {
		showRefreshLoading();
		resetData();
		new FansCheeringLoadFromServerTask().execute(DEFAULT_OFFSET);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * ERROR_NO_NETWORK selects the no-network message, and any other kind selects no-data. Tapping
	 * the text switches to reload mode and fetches again. Any exception is swallowed, so a missing
	 * view leaves the screen unchanged.
	 */
	private void showErrorView(int kind) {
		try {
			// Notify for error to user
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error_fanscheering_all);
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);
				final TextView errorText = (TextView) errorView.findViewById(R.id.txt_error);
				errorText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						mWannaReload = true;
						errorText.setText(mActivity.getString(R.string.msg_loading));
						new FansCheeringLoadFromServerTask().execute();
					}
				});
				if (kind == ERROR_NO_NETWORK) {
					errorText.setText(mActivity.getString(R.string.no_network_tap_to_refresh));
				} else {
					errorText.setText(mActivity.getString(R.string.no_data_tap_to_refresh));
				}
			}
		} catch (Exception e) {
		}
	}

	private void hideErrorView() {
		try {
			LinearLayout errorView = (LinearLayout) mActivity.findViewById(R.id.layout_error_fanscheering_all);
			if (errorView != null) {
				errorView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An empty list leaves the adapter untouched. The first non-empty list creates the adapter,
	 * and after that reload mode replaces the rows while append mode adds to them.
	 */
	private void setAdapter(List<FansCheering> objs) {
		try {
			if (objs.size() == 0) {
				return;
			}
			if (mFansCheeringAdapter == null) {
				mFansCheeringAdapter = new FansCheeringAdapter(mActivity,
						objs, 0);
				mListView.setAdapter(mFansCheeringAdapter);
			} else if (mWannaReload) {
				mFansCheeringAdapter.refill(objs);
			} else {
				// A new list holds the current rows plus the page, for example 20 shown plus 20
				// fetched refills 40.
				List<FansCheering> all = new ArrayList<FansCheering>(mFansCheeringAdapter.getData());
				all.addAll(objs);
				mFansCheeringAdapter.refill(all);
			}
		} catch (Exception e) {
		}
	}

	// LOAD DATA TO VIEW
	class FansCheeringLoadFromDatabaseTask extends
			AsyncTask<Integer, Integer, List<FansCheering>> {

		/**
		 * Loads every cached row from the local database, shows it, then chains a server reload.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showRefreshLoading();
		}

		@Override
		protected List<FansCheering> doInBackground(Integer... params) {
			List<FansCheering> lstFansCheering = new ArrayList<FansCheering>();
			try {
				DBHelper db = DBHelper.getInstance();
				// On any exception the empty list is returned, which setAdapter ignores.
				lstFansCheering = db.getFansCheeringTable()
						.getAllFansCheering();
			} catch (Exception e) {
			}
			return lstFansCheering;
		}

		@Override
		protected void onPostExecute(List<FansCheering> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			setAdapter(result);
			// Reload mode makes the following server result replace the cached rows rather than
			// append to them.
			mWannaReload = true;
			new FansCheeringLoadFromServerTask().execute();
		}
	}

	class FansCheeringLoadFromServerTask extends
			AsyncTask<Integer, Integer, List<FansCheering>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (isFirstTime) {
				showRefreshLoading();
				isFirstTime = false;
			}
		}

		@Override
		protected List<FansCheering> doInBackground(Integer... params) {
			List<FansCheering> lstFansCheering = new ArrayList<FansCheering>();
			// When offline, an empty list is returned; onPostExecute checks the network again to
			// pick the message.
			if (!NetworkUtil.isConnected(mActivity)) {
				return lstFansCheering;
			}
			try {
				// The mode comes from the shared field at run time; the execute arguments are not
				// read.
				if (mWannaReload) {
					lstFansCheering = Transporter.getInstance()
							.getAllFansCheeringData(mActivity, DATA_LIMIT,
									DEFAULT_OFFSET);
				} else {
					// The offset advances before the request, so the first append after a reload
					// asks for offset 20.
					mCurrentOffset += DATA_LIMIT;
					lstFansCheering = Transporter.getInstance()
							.getAllFansCheeringData(mActivity, DATA_LIMIT,
									mCurrentOffset);
				}
			} catch (Exception e) {
			}
			return lstFansCheering;
		}

		@Override
		protected void onPostExecute(List<FansCheering> result) {
			super.onPostExecute(result);
			hideRefreshLoading();
			try {
				if (mTxtLoadMore != null) {
					mTxtLoadMore.setText(mActivity.getString(R.string.text_load_more));
				}
			} catch (Exception e2) {
			}

			// An empty result in reload mode may show an error; in append mode it means the end of
			// the list or no network.
			if (result.size() == 0) {
				if (mWannaReload) {
					// reload
					if (NetworkUtil.isConnected(mActivity)) {
						// The error view appears only when nothing is already displayed, so a
						// failed refresh keeps the existing rows.
						if (mFansCheeringAdapter == null
								|| mFansCheeringAdapter.getCount() == 0) {
							// No data after refreshing
							showErrorView(ERROR_NO_DATA);
						}
					} else {
						// No network and no_data
						if (mFansCheeringAdapter == null
								|| mFansCheeringAdapter.getCount() == 0) {
							showErrorView(ERROR_NO_NETWORK);
						}
					}
				} else {
					hideErrorView();
					// click on load more to get more
					if (NetworkUtil.isConnected(mActivity)) {
						// end of list
						try {
							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.no_more_data),
									Toast.LENGTH_SHORT).show();
							// With the network up, an empty page means no more data, so the
							// load-more row is hidden.
							mLoadMoreView.setVisibility(View.GONE);
						} catch (Exception e) {
						}
					} else {
						try {

							Toast.makeText(
									mActivity,
									mActivity.getString(R.string.msg_no_network),
									Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
						}

					}
				}

			} else {
				hideErrorView();
				// The footer count check keeps the footer from being added twice.
				if (mListView.getFooterViewsCount() == 0) {
					mListView.addFooterView(mFooterView);
				}
				// The load-more row is shown again, in case an earlier end-of-list result hid it.
				mLoadMoreView.setVisibility(View.VISIBLE);
				setAdapter(result);
			}

		}
	}
}
