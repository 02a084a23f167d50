/*
 * Shows a news list in a pull-to-refresh list that can be narrowed by a keyword chosen from a
 * spinner in the host activity's title bar. Each load runs LoadNewsData, which may first publish
 * cached database rows, then fetch from three remote sources when connected and a refresh is due,
 * store them, merge them into the shared allNewsData without duplicates, and sort. On the main
 * thread, onPostExecute copies the filtered view of allNewsData into listData, which backs the
 * adapter, and saves the first merged item as JSON for restoreLastestNews. The host must be a
 * HomeActivity, since view setup casts to it and uses its header controls.
 */
package com.dorvovio.wisefans.solarimpulse.view.news;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerAdapter;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerItem;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public final class NewsFragment extends BaseFragment {

	private final static String TAG = NewsFragment.class.getSimpleName();

	/**
	 * Preference file and key under which saveNews writes one News as JSON and restoreLastestNews
	 * reads it back.
	 */
	private static final String NEWS_PREF_NAME = "newsPref";

	private static final String NEWS_KEY = "news";

	/**
	 * Page size for each of the three remote fetches; database reads ask for three times this, 150
	 * rows, so one read can cover a page from every source.
	 */
	private static final int DATA_LIMIT = 50;

	private Integer categoryId;

	private PullToRefreshListView mPullToRefreshListView;
	private NewsAdapter mNewsAdapter;
	private View mLayoutControlsRight;
	protected View mBtnRefresh;
	protected View mBtnSetting;
	private ProgressBar progressBar;
	private RelativeLayout errorView;

	private static NewsFragment instance;

	/**
	 * listData is the filtered list the adapter shows and is refilled in place; allNewsData is the
	 * unfiltered merged set, replaced whole by background tasks and read on the main thread.
	 */
	private List<News> listData;
	private volatile List<News> allNewsData;

	/**
	 * Every merged or published News gets this zone set before it is sorted or displayed.
	 */
	private TimeZone mTimeZone = TimeZone.getTimeZone("UTC");

	private ProgressBar proRefresh;

	/**
	 * Null, blank or the first tag means no filtering in filter().
	 */
	private String mCurrentFilter = null;
	List<String> tags = new ArrayList<String>();

	private int mSelectedSpinnerPosition = 0;

	/**
	 * First element of allNewsData after the most recent load that ended with data; null before
	 * that.
	 */
	private News mLastestNews = null;

	public NewsFragment() {
		super();
		if (instance != null) {
			instance = this;
		}
	}

	/**
	 * singleton implement
	 */
	public static NewsFragment getInstance() {
		if (instance == null) {
			instance = new NewsFragment();
		}
		return instance;
	}

	public static NewsFragment newInstance(int mode) {
		// The mode is stored under argument key "id", but onCreate still sets categoryId to -1.
		NewsFragment fragment = new NewsFragment();
		Bundle args = new Bundle();
		args.putInt("id", mode);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onStart() {
		// Updates the host header with the news title each time the fragment starts; the cast
		// needs a HomeActivity host.
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(3, getString(R.string.menu_news), -1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every database read and delete here uses this category, while remote fetches pass -1
		// directly.
		categoryId = -1;

		mActivity = getActivity();
	}

	private ViewGroup mRootView;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
		Bundle savedInstanceState) {
		HomeActivity activity = (HomeActivity) getActivity();
		activity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar);
		activity.getTitleSpinner().setVisibility(View.VISIBLE);

		// Tags are cleared first so recreating the view does not append the filter list a second
		// time.
		tags.clear();
		String[] filters = getActivity().getResources().getStringArray(R.array.news_filters);
		for (String tag : filters) {
			tags.add(tag);
		}

		final List<MainSpinnerItem> itemTags = new ArrayList<MainSpinnerItem>();
		for (String tag : tags) {
			itemTags.add(new MainSpinnerItem(tag));
		}

		// The spinner starts on the first tag, which filter() treats as show-all.
		itemTags.get(0).setSelected(true);
		mSelectedSpinnerPosition = 0;

		final MainSpinnerAdapter adapter = new MainSpinnerAdapter(activity, itemTags);
		activity.getTitleSpinner().setAdapter(adapter);
		activity.getTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check guards a stale index; deselecting the old item before marking
				// the new one keeps a single item marked.
				if (mSelectedSpinnerPosition < itemTags.size()) {
					itemTags.get(mSelectedSpinnerPosition).setSelected(false);
				}

				itemTags.get(position).setSelected(true);
				adapter.notifyDataSetChanged();

				mSelectedSpinnerPosition = position;

				mCurrentFilter = tags.get(position);

				// listData stays null until the first load finishes; until then only
				// mCurrentFilter changes, and the next load's display applies it.
				if (listData != null) {
					listData.clear();
					listData.addAll(filter(allNewsData, mCurrentFilter));
					mNewsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mLayoutControlsRight = getActivity().findViewById(R.id.layout_controls_right);
		mLayoutControlsRight.setVisibility(View.VISIBLE);
		mBtnRefresh = getActivity().findViewById(R.id.btn_lively_refresh);
		mBtnRefresh.setVisibility(View.VISIBLE);
		mBtnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts from offset 0 with the refresh flag, forcing a server request when
				// connected even if the activity already recorded a load; unlike pull-down, cached
				// rows stay.
				new LoadNewsData(0, true).execute();
				ALog.d(TAG, "click refresh button");
			}
		});
		mBtnSetting = getActivity().findViewById(R.id.btn_lively_setting);
		mBtnSetting.setVisibility(View.GONE);

		proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);

		// The root view and its list are built once and kept across view recreation, so the
		// initial load runs only the first time.
		if (mRootView == null) {
			mRootView = (ViewGroup)inflater.inflate(R.layout.fragment_news, container, false);

			progressBar = (ProgressBar) mRootView.findViewById(R.id.news_loading);
			progressBar.setVisibility(View.VISIBLE);

			errorView = (RelativeLayout) mRootView.findViewById(R.id.layout_error_featured);
			errorView.setVisibility(View.GONE);
			errorView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retrying continues from the number of shown items, or from 0 when nothing is
					// shown yet.
					if (errorView != null) {
						errorView.setVisibility(View.GONE);
					}

					if (listData != null && listData.size() > 0) {
						new LoadNewsData(listData.size()).execute();
					} else {
						new LoadNewsData(0).execute();
					}
				}
			});

			mPullToRefreshListView = (PullToRefreshListView) mRootView.findViewById(R.id.listview_news);
			mPullToRefreshListView.setOnItemClickListener(onNewsListViewClickListener);
			// BOTH enables pull-down for a fresh reload and pull-up for the next page.
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Cached rows for the category are deleted before reloading from offset 0 with
					// refresh set, so fallback reads only see what this load stores.
					DBHelper.getInstance().getNewsTable().deleteNewsByCategory(categoryId);
					LoadNewsData asyncTask = new LoadNewsData(0, true);
					// From Honeycomb on, execute() runs tasks one at a time, so the thread pool
					// lets this load run beside others.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} else {
						asyncTask.execute();
					}
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					if (errorView != null) {
						errorView.setVisibility(View.GONE);	
					}
					
					// The offset is the count of shown, filtered items; with 20 shown, each source
					// is asked to start at 20.
					if (listData != null && listData.size() > 0) {
						LoadNewsData asyncTask = new LoadNewsData(listData.size());
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							asyncTask.execute();
						}
					} else {
						LoadNewsData temp = new LoadNewsData(0);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							temp.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							temp.execute();
						}
					}
				}
			});

			// The first load does not force a refresh, so the server is asked only if the activity
			// has not recorded loaded news.
			new LoadNewsData(0).execute();
		} else {
			// The cached root view may still be attached to its old parent
			if (mRootView.getParent() != null) {
				((ViewGroup) mRootView.getParent()).removeView(mRootView);
			}
		}

		return mRootView;
	}

	@Override
	public void onDestroyView() {
		// The right-hand controls belong to the activity, so they are hidden here or they would
		// stay visible on other screens.
		super.onDestroyView();
		if (mLayoutControlsRight != null) {
			mLayoutControlsRight.setVisibility(View.GONE);
		}
	}

	public void refresh() {
		// Same steps as pull-down, but run with execute().
		DBHelper.getInstance().getNewsTable().deleteNewsByCategory(categoryId);
		new LoadNewsData(0, true).execute();
	}

	/**
	 * The first call creates the adapter over listData and attaches it; later calls hand the same
	 * list to notifyListObjectChanged.
	 */
	private void setAdapter() {
		if (mActivity != null) {
			if (mNewsAdapter == null) {
				mNewsAdapter = new NewsAdapter(mActivity, listData);
				mPullToRefreshListView.setAdapter(mNewsAdapter);
			} else {
				mNewsAdapter.notifyListObjectChanged(listData);
			}
		}
	}

	AdapterView.OnItemClickListener onNewsListViewClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

			ALog.d("newsFragment", "onNewsListViewClickListener, position=" + position);

			// Items without a detail URL do nothing; others go whole to NewsDetailActivity as a
			// serializable extra.
			News news = (News) parent.getItemAtPosition(position);

			if (news.newsDetailUrl != null && news.newsDetailUrl.length() > 0) {

				Bundle extras = new Bundle();
				extras.putSerializable("news_object_key", news);

				Intent intent = new Intent(mActivity, NewsDetailActivity.class);
				intent.putExtras(extras);
				mActivity.startActivity(intent);
			}
		}
	};

	/**
	 * Returns a new list and leaves the input untouched; newsList must not be null. Matching is a
	 * case-insensitive substring test on title or content, so trend "Solar" keeps an item titled
	 * "solar flight update".
	 */
	private List<News> filter(Collection<News> newsList, String trend) {

		ALog.d("NewsFragment", "filter, trend=" + trend);

		List<News> result = new ArrayList<News>();

		if (trend == null || trend.trim().length() < 1 || trend.equalsIgnoreCase(tags.get(0))) {
			ALog.d("NewsFragment", "show all news");
			result.addAll(newsList);
		} else {
			ALog.d("NewsFragment", "show fitrated news");
			for (News n : newsList) {
				if (((n.title != null && n.title.toLowerCase().contains(trend.toLowerCase()))
					|| (n.content != null && n.content.toLowerCase().contains(trend.toLowerCase())))) {
					result.add(n);
				}
			}
		}

		return result;
	}

	/**
	 * offset is how many items each source and the database skip; the refresh flag forces a server
	 * fetch when connected.
	 */
	class LoadNewsData extends AsyncTask<Void, News, List<News>> {

		private int offset = 0;
		private boolean mRefresh = false;

		public LoadNewsData(int offset) {
			super();
			this.offset = offset;
		}

		public LoadNewsData(int offset, boolean refresh) {
			super();
			this.offset = offset;
			this.mRefresh = refresh;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showRefreshLoading();
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			List<News> result = new ArrayList<News>();

			DBHelper dbHelper = DBHelper.getInstance();

			HomeActivity activity = null;
			mActivity = getActivity();
			if (mActivity != null && mActivity instanceof HomeActivity) {
				activity = (HomeActivity) getActivity();
			}

			ALog.d(TAG, "LoadNewsData.doInBackground, offset=" + offset);

			// Only a first load with nothing shown reads the database up front, publishing those
			// rows so cached news appear before the network calls finish.
			if (offset < 1 && (listData == null || listData.isEmpty())) {
				result = dbHelper.getNewsTable()
					.getNewsByCategory(categoryId, DATA_LIMIT * 3, offset);
				ALog.d(TAG, "LoadNewsData, load news from database when has network connection.");

				// Show the cached news right away while the server request runs
				if (result != null) {
					// Copied into an array because publishProgress takes varargs.
					News[] temp = new News[result.size()];
					for (int idx = 0; idx < temp.length; idx++) {
						temp[idx] = result.get(idx);
					}
					publishProgress(temp);
				}
			}

			// The server is asked only when connected and either there is no HomeActivity, the
			// refresh button or a pull-down asked for it, or the activity has not yet recorded a
			// successful news load.
			if (NetworkUtil.isConnected(mActivity) && (activity == null || mRefresh || !activity.isLoadedNewsData())) {
				// When the up-front read ran, result already holds those rows, so remote items are
				// appended after them.
				result.addAll(Transporter.getInstance().getNewsDataFromTwitter(mActivity,
					-1, DATA_LIMIT, offset));
				result.addAll(Transporter.getInstance().getNewsDataFromGooglePlus(mActivity,
					-1, DATA_LIMIT, offset));
				result.addAll(Transporter.getInstance().getNewsDataFromFacebook(mActivity,
					-1, DATA_LIMIT, offset));
				ALog.d(TAG, "LoadNewsData, load news from server");

				// With any data, the whole news table is replaced by result and the activity
				// marked as loaded; with none, result is reread from the database.
				if (result != null && result.size() > 0) {
					dbHelper.getNewsTable().clearDatabase();
					dbHelper.getNewsTable().addNewsList(result);
					if (activity != null) {
						activity.setLoadedNewsData(true);
					}
				} else {
					result = dbHelper.getNewsTable().getNewsByCategory(categoryId, DATA_LIMIT * 3,
						offset);
					ALog.d(TAG, "LoadNewsData, load news from server but has no data. So load from database");
				}
			} else {
				result = dbHelper.getNewsTable().getNewsByCategory(categoryId, DATA_LIMIT * 3,
					offset);
			}

			// Locking on the fragment keeps two pooled tasks from merging at once; building a copy
			// and swapping it in lets main-thread readers see either the old set or the whole new
			// one.
			synchronized (NewsFragment.this) {
				if (allNewsData == null) {
					allNewsData = new ArrayList<News>();
				}
				List<News> merged = new ArrayList<News>(allNewsData);

				for (News n : result) {
					// Items with an empty id are dropped and duplicates are found with
					// News.equals, so an item already held keeps its old instance; 150 results
					// against 300 held cost up to 45,000 comparisons.
					if (n.newsIdStr != null && n.newsIdStr.length() > 0) {
						boolean added = false;
						for (News temp : merged) {
							if (temp.equals(n)) {
								added = true;
								break;
							}
						}

						if (!added) {
							merged.add(n);
						}
					}
				}

				for (News news : merged) {
					news.setTimeZone(mTimeZone);
				}
				// Sorted by News's natural order after the zone is set.
				Collections.sort(merged);
				allNewsData = merged;
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(News... values) {
			super.onProgressUpdate(values);

			List<News> temp = new ArrayList<News>();

			if (allNewsData != null) {
				temp.addAll(allNewsData);
			}
			if (values != null) {
				for (News n : values) {
					temp.add(n);
				}
			}

			for (News news : temp) {
				news.setTimeZone(mTimeZone);
			}

			if (mActivity != null) {
				List<News> filtratedList = filter(temp, mCurrentFilter);
				NewsAdapter tempAdapter = new NewsAdapter(mActivity, filtratedList);

				mPullToRefreshListView.setAdapter(tempAdapter);

				if (filtratedList != null && filtratedList.size() > 0) {
					errorView.setVisibility(View.GONE);
				}
			}
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			if (mPullToRefreshListView != null) {
				progressBar.setVisibility(View.GONE);
				mPullToRefreshListView.onRefreshComplete();

				if (allNewsData != null && allNewsData.size() > 0) {
					errorView.setVisibility(View.GONE);

					if (listData == null) {
						listData = new ArrayList<News>();
					}
					listData.clear();
					listData.addAll(filter(allNewsData, mCurrentFilter));

					setAdapter();
				} else {
					errorView.setVisibility(View.VISIBLE);
				}
			}

			// The first item after sorting is kept and persisted for getLastestNews and
			// restoreLastestNews.
			if (allNewsData != null && allNewsData.size() > 0) {
				mLastestNews = allNewsData.get(0);
				saveNews(mLastestNews);
			}

			if (getActivity() != null) {
				// A toast reports a missing network, and the refresh spinner is swapped back one
				// second later on the main thread.
				if (!Utils.checkNetworkAvailable(getActivity())) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_network),
						Toast.LENGTH_SHORT).show();
				}

				Handler h = new Handler();
				h.postDelayed(new Runnable() {
					@Override
					public void run() {
						hideRefreshLoading();
					}
				}, 1000);
			}
		}
	}

	/**
	 * Swaps the refresh button for its spinner; does nothing until onCreateView has found both
	 * views.
	 */
	public void showRefreshLoading() {
		if (proRefresh != null && mBtnRefresh != null) {
			proRefresh.setVisibility(View.VISIBLE);
			mBtnRefresh.setVisibility(View.GONE);
		}
	}

	public void hideRefreshLoading() {
		if (proRefresh != null && mBtnRefresh != null) {
			proRefresh.setVisibility(View.GONE);
			mBtnRefresh.setVisibility(View.VISIBLE);
		}
	}

	public News getLastestNews() {
		return mLastestNews;
	}

	private void saveNews(News news) {
		if (news != null) {
			SharedPreferences prefs = WISeFansApp.getContext().getSharedPreferences(NEWS_PREF_NAME,
				Context.MODE_PRIVATE);

			Gson gson = new Gson();
			String text = gson.toJson(news);
			prefs.edit().putString(NEWS_KEY, text).commit();
		}
	}

	/**
	 * Static and based on the application context, so it works without a fragment; returns null
	 * when nothing has been saved.
	 */
	public static News restoreLastestNews() {
		String news = WISeFansApp.getContext()
			.getSharedPreferences(NEWS_PREF_NAME, Context.MODE_PRIVATE).getString(NEWS_KEY, "");

		News result = null;
		if (news != null && news.length() > 0) {
			Gson gson = new Gson();
			result = gson.fromJson(news, News.class);
		}
		return result;
	}
}
