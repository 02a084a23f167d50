/*
 * AlbumView is a full-size RelativeLayout that lists album categories in a pull-to-refresh grid
 * inflated from a layout resource. Construction runs initData, which sets up image options, the
 * LoadCategoriesTask callback object, the grid and its adapter, and then starts the first load.
 * Tasks share the mListCategories list with the adapters. Pulling to refresh calls update(), and
 * binding the last row calls loadMoreAlbum, which pages using offSet and hasVideo. The flags
 * updating, refreshing and isLoadindMore stop overlapping tasks and ignore clicks mid-refresh, and
 * a pushed album/media pair is opened once loading finishes.
 */
package com.dorvovio.wisefans.solarimpulse.media.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.media.CategoryItem;
import com.dorvovio.wisefans.solarimpulse.media.LoadCategoriesTask;
import com.dorvovio.wisefans.solarimpulse.media.LoadMoreCategoriesTask;
import com.dorvovio.wisefans.solarimpulse.media.db.AlbumTable;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.media.wkbitmap.ImageCache;
import com.dorvovio.wisefans.solarimpulse.sponsor.LogAction;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AlbumView extends RelativeLayout {
	/**
	 * Holds the one open loading dialog; it is null when none is showing, and closeProgressDialog
	 * resets it.
	 */
	private ProgressDialog loadingProgress = null;
	private Context mContext;
	private AlbumInterFace mPerentInterFace;
	private ArrayList<CategoryItem> mListCategories;
	private PullToRefreshGridView pullToRefreshGridCategories;
	private BaseAdapter mCategoryAdapter;
	/**
	 * True from the moment a LoadCategoriesTask is started here until its callback runs;
	 * loadCategories and update start no second task while it is set.
	 */
	private boolean updating;
	private LoadCategoriesTask mUpdateAlbumTask;
	private LoadCategoriesTask.IUpdate mInterface;
	private GridView gridCategories;
	private DisplayImageOptions mOptions;
	private ImageLoader mImageLoader;
	/**
	 * Set true when a load callback starts and false once the list is handled; item clicks are
	 * ignored while it is true.
	 */
	private boolean refreshing = false;
	/**
	 * Guards loadMoreAlbum so that only one LoadMoreCategoriesTask is started at a time.
	 */
	private boolean isLoadindMore = false;
	/**
	 * An empty string means no pushed album is pending; the ID is cleared once that album has been
	 * opened or the load is cancelled.
	 */
	private String mPushedAlbumID = "";
	private String mPushedMediaID = "";
	/**
	 * First visible row, saved by refresh and restored after the adapter is reattached.
	 */
	private int firstPosition = 0;
	/**
	 * Start position for the next load-more. It is the count of "photo" items if any exist, else
	 * the list size: for example, 30 items of which 20 are photos gives 20.
	 */
	private int offSet = 0;
	// while true, loading more albums also includes video albums
	private boolean hasVideo = true;

	private static final String TAG = AlbumView.class.getSimpleName();

	public AlbumView(FragmentActivity context, AlbumInterFace mInterFace, LogAction logAction) {
		super(context);

		// Push IDs are set before initData because initData starts the load whose finish callback
		// reads them.
		mPushedAlbumID = "";
		mPushedMediaID = "";
		mScreenUtil = new ScreenUtil(context);
		initData(context, mInterFace, logAction);
	}
	
	public AlbumView(FragmentActivity context, AlbumInterFace mInterFace, String albumID, String mediaID, LogAction logAction) {
		super(context);

		mPushedAlbumID = albumID;
		mPushedMediaID = mediaID;
		mScreenUtil = new ScreenUtil(context);
		initData(context, mInterFace, logAction);
	}

	private void initData(Context context, AlbumInterFace mInterFace, LogAction logAction) {

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(ImageUntils.getMediaLocationFolder());
		cacheParams.setMemCacheSizePercent(0.25f); // Set memory cache to 25% of app memory


		// No memory caching but disk caching, one placeholder for empty, loading and failed
		// images, and RGB_565 to use two bytes per pixel instead of four.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.showImageForEmptyUri(R.drawable.photo_square_huge).showImageOnLoading(R.drawable.photo_square_huge)
				.showImageOnFail(R.drawable.photo_square_huge).resetViewBeforeLoading(false).cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		mImageLoader = ImageLoader.getInstance();

		// 1 selects the one-column list adapter; setViewStyle and refresh compare against this
		// value.
		viewType = 1;
		updating = false;

		mContext = context;
		mPerentInterFace = mInterFace;

		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setLayoutParams(layoutParams);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = vi.inflate(R.layout.media_tab_categories_list, null);
		// The inflated layout must be attached before initGridView, because findViewById searches
		// this view's children for list_categories.
		addView(v);

		mInterface = new LoadCategoriesTask.IUpdate() {

			@Override
			public void update(boolean isConnectionError) {
				pullToRefreshGridCategories.onRefreshComplete();
				updating = false;
				refreshing = true;

				if (isConnectionError) {
					showToastMassage(R.string.msg_no_network);
				}

				if (mListCategories.size() != 0 || NetworkUtil.isConnected(mContext)) {
					mCategoryAdapter.notifyDataSetChanged();
					// Counts photo albums: with 50 items of which 45 are photos, offSet becomes 45
					// and hasVideo turns false; with no photos, offSet becomes 50.
					int count = 0;
					for (CategoryItem item : mListCategories) {
						if (item.type.equalsIgnoreCase("photo")) {
							count++;
						}
					}
					if (count > 0){
						hasVideo = false;
						offSet = count;
					}else{
						offSet = mListCategories.size();
					}
					
					refreshing = false;
				} else {
					closeProgressDialog();
					if (!isConnectionError) {
						showToastMassage(R.string.msg_no_network);
					}
				}
			}

			@Override
			public void finish(boolean needRefresh, boolean isConnectionError) {
				mPerentInterFace.loadCompletely();
				pullToRefreshGridCategories.onRefreshComplete();
				updating = false;
				refreshing = true;

				if (mListCategories.size() == 0 && !NetworkUtil.isConnected(mContext)) {
					closeProgressDialog();
					if (!isConnectionError) {
						showToastMassage(R.string.msg_no_network);
					}
				} else {
					if (needRefresh) {
						mCategoryAdapter.notifyDataSetChanged();

						int count = 0;
						for (CategoryItem item : mListCategories) {
							if (item.type.equalsIgnoreCase("photo")) {
								count++;
							}
						}
						if (count > 0){
							hasVideo = false;
							offSet = count;
						}else{
							offSet = mListCategories.size();
						}
					}

					closeProgressDialog();
					refreshing = false;

					// A pushed album found in AlbumTable is opened at once and its ID is cleared
					// so it opens only once. If it is not found, a second mode-0 task runs and its
					// finish repeats the lookup.
					if (!mPushedAlbumID.equals("")) {
						CategoryItem tempItem = DBManager.getInstance(mContext).getAlbumTable().fetchRow(mPushedAlbumID);
						if (tempItem != null) {
							mPerentInterFace.viewMediaItem(mPushedAlbumID, mPushedMediaID, tempItem.name);
							mPushedAlbumID = "";
						} else {
							ALog.d(TAG, "mPushedAlbumID=" + mPushedAlbumID + ", not found");

							LoadCategoriesTask.IUpdate interFace = new LoadCategoriesTask.IUpdate() {
								@Override
								public void update(boolean isConnectionError) {
								}

								@Override
								public void finish(boolean needRefresh, boolean isConnectionError) {
									CategoryItem tempItem = DBManager.getInstance(mContext).getAlbumTable().fetchRow(mPushedAlbumID);
									if (tempItem != null) {
										mPerentInterFace.viewMediaItem(mPushedAlbumID, mPushedMediaID, tempItem.name);
										mPushedAlbumID = "";
									}
								}

								@Override
								public void cancel() {
								}
							};

							// A new, separate list is passed, so this fetch does not change the
							// rows shown in the grid.
							LoadCategoriesTask updateAlbumTask = new LoadCategoriesTask(interFace, new ArrayList<CategoryItem>(),
									mContext, 0);

							// On Honeycomb and later AsyncTask runs serially by default; the
							// thread pool lets this task run alongside the others.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								updateAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} else {
								updateAlbumTask.execute();
							}
						}
					}
				}
			}

			@Override
			public void cancel() {
				pullToRefreshGridCategories.onRefreshComplete();
				mPushedAlbumID = "";
				updating = false;

				closeProgressDialog();
			}

		};
		mInterface.albumView = this;

		// The grid must exist before setViewStyle sets its adapter, and loadCategories comes last
		// so its callbacks find the adapter in place.
		initGridView(context);

		setViewStyle();
		
		loadCategories();
	}

	private void initGridView(Context context) {
		mListCategories = new ArrayList<CategoryItem>();
		pullToRefreshGridCategories = (PullToRefreshGridView) findViewById(R.id.list_categories);

		// Shown by the pull-to-refresh view in place of the grid while the adapter has no rows.
		TextView defaultView = new TextView(context);
		defaultView.setPadding(0, 10, 0, 0);
		defaultView.setGravity(Gravity.CENTER_HORIZONTAL);
		defaultView.setText(context.getString(R.string.no_item));
		defaultView.setTextColor(context.getResources().getColor(R.color.black));
		pullToRefreshGridCategories.setEmptyView(defaultView);

		gridCategories = pullToRefreshGridCategories.getRefreshableView();
		pullToRefreshGridCategories.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {

			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				update();
			}
		});

		pullToRefreshGridCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

				// arg2 is the row index into mListCategories; taps are ignored while a load
				// callback is rebuilding the list.
				if (!refreshing) {
					mPerentInterFace.viewMedia(mListCategories.get(arg2).id, mListCategories.get(arg2).name);
				}
			}
		});
	}

	public void checkIsDirtyView() {
		if (gridCategories != null && pullToRefreshGridCategories != null && mCategoryAdapter != null) {
			// The adapter is reattached only when the pull-to-refresh view does not report itself
			// as dirty.
			if (!pullToRefreshGridCategories.isDirty()) {
				gridCategories.setAdapter(mCategoryAdapter);
			}
		}
	}

	public void clearMemCache() {
		mImageLoader.clearMemoryCache();
	}

	public void loadCategories() {
		// The dialog is skipped when the parent is tagged "push". It is shown even if a load is
		// already running, in which case no new task starts.
		if (mPerentInterFace.getTag() == null || !"push".equalsIgnoreCase(mPerentInterFace.getTag().toString())) {
			showProgressDialog(R.string.msg_loading);
		}
		if (updating == false) {
			// Mode 0 is the initial load; update uses mode 1.
			mUpdateAlbumTask = new LoadCategoriesTask(mInterface, mListCategories, mContext, 0);

			updating = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mUpdateAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mUpdateAlbumTask.execute();
			}
		}
	}

	public void setParentInterFace(AlbumInterFace mInterFace) {
		mPerentInterFace = mInterFace;
	}

	public void setPushParams(String albumID, String mediaID) {
		mPushedAlbumID = albumID;
		mPushedMediaID = mediaID;
	}

	public void refresh() {
		// style is fixed at 1, so the adapter is recreated only if viewType was changed elsewhere.
		// It is always reattached and scrolled back to the saved first row.
		firstPosition = gridCategories.getFirstVisiblePosition();
		int style = 1;

		if (style != viewType) {
			viewType = style;
			if (style == 0) {
				mCategoryAdapter = new AdapterGridView();

				gridCategories.setNumColumns(GridView.AUTO_FIT);
			} else {
				mCategoryAdapter = new AdapterListView();
				gridCategories.setNumColumns(1);
			}
		}

		gridCategories.setAdapter(mCategoryAdapter);
		mCategoryAdapter.notifyDataSetChanged();
		gridCategories.setSelection(firstPosition);

	}

	public void update() {
		// When offline, the pull animation is stopped here because no task callback will run to
		// stop it. Unlike loadCategories, no dialog is shown.
		if (!NetworkUtil.isConnected(mContext)) {
			showToastMassage(R.string.msg_no_network);
			pullToRefreshGridCategories.onRefreshComplete();
		} else if (updating == false) {
			mUpdateAlbumTask = new LoadCategoriesTask(mInterface, mListCategories, mContext, 1);

			updating = true;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mUpdateAlbumTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				mUpdateAlbumTask.execute();
			}
		}
	}

	public boolean isUpdating() {
		return updating;
	}

	/**
	 * Callbacks the host supplies for opening an album or a media item; the tag value "push"
	 * suppresses the loading dialog, and loadCompletely does nothing unless it is overridden.
	 */
	public abstract static class AlbumInterFace {
		private Object mTag;

		public abstract void viewMedia(String id, String albumName);

		public abstract void viewMediaItem(String albumID, String mediaID, String name);

		public void loadCompletely() {
		}

		public void setTag(Object tag) {
			mTag = tag;
		}

		public Object getTag() {
			return mTag;
		}
	}

	/**
	 * Caches a row's child views on the row via setTag so that recycled rows skip findViewById;
	 * grid cells fill only title and iv.
	 */
	private class ViewHolder {
		TextView title;

		TextView photoCountView;
		TextView viewCountView;
		
		ImageView iv;
		TextView tvDate;
		
	}

	private ScreenUtil mScreenUtil;

	private class AdapterGridView extends BaseAdapter {

		@Override
		public int getCount() {
			return mListCategories.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder;

			if (v == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());

				// The cell layout is chosen from a resource array through ScreenUtil.
				v = inflater.inflate(mScreenUtil.getResourceID(R.array.group_photo), null);

				holder.title = (TextView) v.findViewById(R.id.tv_name);
				holder.iv = (ImageView) v.findViewById(R.id.image_id);

				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			if (mListCategories == null || mListCategories.size() == 0) {
				return null;
			}

			CategoryItem myItem = mListCategories.get(pos);

			holder.title.setText(myItem.name);

			mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(myItem.thumb_url, holder.iv, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			// Binding the last row starts a load-more, for example position 49 of 50 items; pos >
			// 0 keeps a single-item list from triggering it.
			if (pos > 0 && pos == mListCategories.size() - 1) {
				loadMoreAlbum();
			}

			return v;
		}
	}

	private class AdapterListView extends BaseAdapter {

		public AdapterListView() {

		}

		@Override
		public int getCount() {
			return mListCategories.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder;

			if (v == null) {
				holder = new ViewHolder();

				LayoutInflater inflater = LayoutInflater.from(parent.getContext());

				v = inflater.inflate(R.layout.group_photo_list, null);

				holder.title = (TextView) v.findViewById(R.id.tv_name);
				holder.iv = (ImageView) v.findViewById(R.id.image_id);
				holder.tvDate = (TextView) v.findViewById(R.id.updated_time);
				holder.photoCountView = (TextView) v.findViewById(R.id.photoCountView);
				holder.viewCountView = (TextView) v.findViewById(R.id.viewCountView);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			CategoryItem myItem = mListCategories.get(pos);

			holder.title.setText(myItem.name);
			// The cast needs mContext to be an Activity, which holds because both constructors
			// take a FragmentActivity.
			holder.tvDate.setText(Utils.getDateTime((Activity) mContext, myItem.updatedAt, true));
			holder.photoCountView.setText((myItem.totalPhotoCount + " " + mContext.getString(R.string.photos)));
			holder.viewCountView.setText(myItem.viewCount+"");
			
			
			mImageLoader = ImageLoader.getInstance();
			mImageLoader.displayImage(myItem.thumb_url, holder.iv, mOptions, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});

			if (pos > 0 && pos == mListCategories.size() - 1) {
				loadMoreAlbum();
			}

			return v;
		}
	}

	private void showProgressDialog(int resID) {
		// Closing first ensures only one dialog exists; the new one is indeterminate and
		// cancelable.
		closeProgressDialog();
		String message = mContext.getString(resID);
		loadingProgress = ProgressDialog.show(mContext, "", message, true, true);
	}

	public void closeProgressDialog() {
		if (loadingProgress != null) {
			loadingProgress.dismiss();
			loadingProgress = null;
		}
	}

	protected void showToastMassage(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	int viewType;

	/**
	 * Rebuilds the list from the first 50 AlbumTable rows in the configured sort order, then
	 * recomputes offSet with the same photo-count rule as the load callbacks.
	 */
	public void updateCategoryList() {
		AlbumTable mDataTable = DBManager.getInstance(mContext).getAlbumTable();
		mListCategories.clear();

		offSet = 0;

		ArrayList<CategoryItem> temps = mDataTable.fetchLimittedRows(0, 50, MediaConfig.getInstance(mContext)
				.getAlbumSortType(), false);
		int count = 0;
		for (int i = 0; i < temps.size(); i++) {
			mListCategories.add(temps.get(i));
			if (temps.get(i).type.equalsIgnoreCase("photo")){
				count++;
			}
		}

		if (count > 0){
			hasVideo = false;
			offSet = count;
		}else{
			offSet = mListCategories.size();
		}
		mCategoryAdapter.notifyDataSetChanged();
	}

	private LoadMoreCategoriesTask.IUpdate loadMoreUpdateInface;

	public void loadMoreAlbum() {
		AlbumTable mDataTable = DBManager.getInstance(mContext).getAlbumTable();

		// Loads only when no load-more is running, offSet is positive and the table reports more
		// photos than the list holds.
		if (!isLoadindMore && offSet > 0 && mDataTable.fetchPhotoCount() > mListCategories.size()) {
			// offSet is copied before the task starts because the finish callback changes the
			// field.
			int offSetTemp = offSet;
			isLoadindMore = true;

			// The callback is created once and reused for every later load-more.
			if (loadMoreUpdateInface == null) {

				loadMoreUpdateInface = new LoadMoreCategoriesTask.IUpdate() {

					@Override
					public void finish(int numberItemLoaded) {
						isLoadindMore = false;

						// The loaded count advances offSet: with offSet at 20 and 12 items loaded,
						// it becomes 32.
						offSet += numberItemLoaded;

						if (numberItemLoaded > 0) {
							mCategoryAdapter.notifyDataSetChanged();
						}
						
						// A batch of fewer than 50 while hasVideo is set resets offSet to 0,
						// clears hasVideo and calls loadMoreAlbum again.
						if (numberItemLoaded < 50 && hasVideo){
							offSet = 0;
							hasVideo = false;
							loadMoreAlbum();
						}

						closeProgressDialog();
					}

					@Override
					public void cancel() {
						isLoadindMore = false;
						closeProgressDialog();
					}

				};
			}

			showProgressDialog(R.string.msg_loading);
			LoadMoreCategoriesTask loadMoreAlbumTask = new LoadMoreCategoriesTask(loadMoreUpdateInface, mListCategories, mContext,
					offSetTemp, hasVideo);
			loadMoreAlbumTask.execute();
		}
	}

	/**
	 * style is fixed at 1, so this always installs the list adapter with a single column and
	 * attaches it to the grid.
	 */
	public void setViewStyle() {
		int style = 1;

		viewType = style;
		if (style == 0) {
			mCategoryAdapter = new AdapterGridView();
			gridCategories.setNumColumns(GridView.AUTO_FIT);

		} else {
			mCategoryAdapter = new AdapterListView();
			gridCategories.setNumColumns(1);
		}

		gridCategories.setAdapter(mCategoryAdapter);
	}

	public int getViewSTyle() {
		return viewType;
	}
}
