/*
 * Shows a pull-to-refresh grid of media thumbnails, either for one album or for all videos, and
 * opens a tapped item in ImageViewerActivity. One shared list is filled in the background by
 * LoadMediaListTask or LoadVideoListTask. Their callbacks redraw the adapter, clear the updating
 * flag and close the progress dialog. Once a requested item id appears in the list, they open that
 * item. Each constructor builds the grid and calls setViewStyle before any load, because the
 * callbacks and the tap handler use the grid and adapter created there. Pulling down or calling
 * update() starts a fresh fetch unless one is running or the device is offline, while
 * updateMediaList rebuilds the list from the local database.
 */
package com.dorvovio.wisefans.solarimpulse.media.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.dorvovio.wisefans.solarimpulse.app.ImageViewerActivity;
import com.dorvovio.wisefans.solarimpulse.media.LoadMediaListTask;
import com.dorvovio.wisefans.solarimpulse.media.LoadVideoListTask;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.db.MediaTable;
import com.dorvovio.wisefans.solarimpulse.media.util.MediaConfig;
import com.dorvovio.wisefans.solarimpulse.sponsor.LogAction;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;

public class MediaListView extends RelativeLayout {

    /**
     * Sentinel meaning no album or no item to open; the finish callbacks compare ItemToOpenID
     * against the literal "-1" directly, so the two values must stay equal.
     */
    public final static String DEFAULT_ITEM_ID = "-1";
    private PullToRefreshGridView pullToRefreshGridMedia;
    private GridView gridViewMedia;

    /**
     * Album whose items the media task loads and whose id is sent to the viewer; it stays "-1" in
     * video mode.
     */
    private String albumID = DEFAULT_ITEM_ID;
    private LoadMediaListTask mUpdateMediaTask;
    private LoadVideoListTask mUpdateVideoTask;

    /**
     * Set true at the start of each finish callback and back to false before it returns; while it
     * is true, grid taps are ignored.
     */
    private boolean refreshing = false;
    private boolean fistTime = true;
    /**
     * Id of an item to open in the viewer as soon as a load finishes; reset to "-1" once opened,
     * so later finishes do not open it again.
     */
    private String ItemToOpenID = "-1";
    /**
     * Chooses which task, callback and database query are used, and whether the one-column list
     * layout is allowed; only the video constructor sets it.
     */
    private boolean modeVideo = false;
    private ProgressDialog loadingProgress = null;

    private DisplayImageOptions mOptions;
    private ImageLoader mImageLoader;

    private Context mContext;
    /**
     * The single list instance shared by both adapters, both tasks and updateMediaList; it is
     * filled in place and never replaced, so every holder sees the same data.
     */
    private ArrayList<MediaItem> mListMediaItems;
    private BaseAdapter mMediaAdapter;
    private ScreenUtil mScreenUtil;
    /**
     * True from the moment update() starts a task until that task's finish or cancel callback
     * runs; while true, update() starts no second task.
     */
    private boolean updating;
    private int viewType;

    // for video

    public MediaListView(FragmentActivity activity, String videoID,
                         LogAction videoLogAction) {
        // Video constructor. For a specific video id with no row in the local media table, a
        // network update is started; otherwise, and for the default id, the list is loaded through
        // loadMediaList().
        super(activity);
        viewType = MediaConfig.getInstance(activity).getViewType();
        // Both adapters use these options: a placeholder drawable while loading, on failure and
        // for empty URIs; recycled cells are cleared before loading so an old thumbnail never
        // lingers; caching is on disc only, and RGB_565 bitmaps take 2 bytes per pixel instead of
        // 4.
        this.mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).showImageForEmptyUri(R.drawable.photo_square_huge)
                .showImageOnLoading(R.drawable.photo_square_huge).showImageOnFail(R.drawable.photo_square_huge)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mImageLoader = ImageLoader.getInstance();

        // Set before initGridView and setViewStyle so that the style choice already sees video
        // mode.
        this.modeVideo = true;
        mScreenUtil = new ScreenUtil(activity);
        updating = false;
        mContext = activity;
        this.ItemToOpenID = videoID;
        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lpView);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.media_tab_item_list, null);
        this.addView(view);

        initGridView(activity);
        setViewStyle();
        // load media list here
        if (!videoID.equals(DEFAULT_ITEM_ID)) {
            MediaTable mediaTable = DBManager.getInstance(activity.getApplicationContext()).getMediaTable();
            if (!mediaTable.checkRowExisted(videoID)) {
                this.update();
            } else {
                this.loadMediaList();
            }
        } else {
            this.loadMediaList();
        }
    }

    /**
     * Album constructor: modeVideo stays false, so setViewStyle always picks the grid adapter, and
     * the given album is loaded at once; itemID, unless "-1", is opened when that load finishes.
     */
    public MediaListView(FragmentActivity activity, String albumID,
                         String itemID, LogAction logAction) {
        super(activity);
        mScreenUtil = new ScreenUtil(activity);
        updating = false;
        mContext = activity;
        this.viewType = MediaConfig.getInstance(mContext).getViewType();
        this.mOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false).showImageForEmptyUri(R.drawable.photo_square_huge)
                .showImageOnLoading(R.drawable.photo_square_huge).showImageOnFail(R.drawable.photo_square_huge)
                .resetViewBeforeLoading(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        this.mImageLoader = ImageLoader.getInstance();
        this.albumID = albumID;
        this.ItemToOpenID = itemID;
        RelativeLayout.LayoutParams lpView = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(lpView);
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.media_tab_item_list, null);
        this.addView(view);

        initGridView(activity);
        setViewStyle();
        // Uses the album loader; the finish callback then opens itemID if it is found in the
        // loaded list.
        this.loadMediaList(albumID);
    }

    /**
     * init grid view
     */
    private void initGridView(FragmentActivity activity) {
        // Builds the pull-to-refresh grid with an empty-state label, a pull handler that calls
        // update(), and a tap handler that opens the viewer.
        pullToRefreshGridMedia = (PullToRefreshGridView) this
                .findViewById(R.id.list_media_items);
        TextView tv = new TextView(activity);
        tv.setPadding(0, 10, 0, 0);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setText(activity.getString(R.string.no_item));
        tv.setTextColor(activity.getResources().getColor(R.color.black));
        // The pull-to-refresh view shows this label whenever the adapter reports zero items.
        pullToRefreshGridMedia.setEmptyView(tv);
        gridViewMedia = pullToRefreshGridMedia.getRefreshableView();
        mListMediaItems = new ArrayList<MediaItem>();

        // Both constructors call setViewStyle right after this method, and that call creates and
        // attaches the adapter the grid uses.
        gridViewMedia.setAdapter(mMediaAdapter);
        pullToRefreshGridMedia.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                update();
            }
        });
        pullToRefreshGridMedia.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(android.widget.AdapterView<?> arg0,
                                    android.view.View arg1, int arg2, long arg3) {
                // The tapped position indexes the shared list directly. Tapping the third cell
                // gives arg2 = 2, so the viewer receives position 2 and the id of
                // mListMediaItems.get(2).
                if (!refreshing) {
                    Intent in = new Intent(mContext, ImageViewerActivity.class);

                    in.putExtra("album_id", albumID);

                    in.putExtra("media_item_selected", arg2);
                    in.putExtra("media_item_id", mListMediaItems.get(arg2).id);

                    mContext.startActivity(in);
                }
            }
        });
    }

    /**
     * Reattaches the current adapter, forcing the grid to rebuild its cells, but only when all
     * three parts exist and View.isDirty() reports that no redraw is already pending.
     */
    public void checkIsDirtyView() {
        if (gridViewMedia != null && pullToRefreshGridMedia != null && mMediaAdapter != null) {
            if (!pullToRefreshGridMedia.isDirty()) {
                gridViewMedia.setAdapter(mMediaAdapter);
            }
        }
    }

    /**
     * update data
     */
    private LoadMediaListTask.IMediaItemUpdate mMediaInterface = new LoadMediaListTask.IMediaItemUpdate() {

        // Progress callback from the media task: it redraws from the shared list and stops the
        // pull spinner, leaving updating and the dialog as they are.
        @Override
        public void update() {
            // update ui
            mMediaAdapter.notifyDataSetChanged();
            pullToRefreshGridMedia.onRefreshComplete();
        }

        // Runs when the media task ends. It clears updating, shows the no-network toast at most
        // once, and returns early when the list is empty and the device is offline. Otherwise it
        // opens a waiting item if there is one, redraws when asked, and closes the dialog.
        @Override
        public void finish(boolean needRefresh, boolean isConnectionError) {
            // lock media until all completed update album
            // close process dialog.
            pullToRefreshGridMedia.onRefreshComplete();
            updating = false;
            refreshing = true;

            if (isConnectionError) {
                showToastMessage(R.string.msg_no_network);
            }
            // When a connection error has already been shown, the inner check keeps the same toast
            // from appearing twice.
            if (mListMediaItems.size() == 0
                    && NetworkUtil.isConnected(mContext) == false) {
                closeProgressDialog();
                if (!isConnectionError) {
                    showToastMessage(R.string.msg_no_network);
                }
                refreshing = false;
                return;
            }
            if (fistTime) {
                fistTime = false;
            }

            if (!ItemToOpenID.equals("-1")) {
                Intent in = new Intent(mContext, ImageViewerActivity.class);
                // Example: ItemToOpenID "42" with list ids ["7", "42"] gives ItemPos 1, so the
                // viewer opens at position 1. If the id is absent, ItemToOpenID is kept and the
                // next finish tries again.
                int ItemPos = getMediaPositionByID(ItemToOpenID);
                if (ItemPos != -1) {
                    // Cleared before the viewer starts, so a later finish does not open the same
                    // item a second time.
                    ItemToOpenID = "-1";
                    in.putExtra("album_id", albumID);
                    in.putExtra("media_item_selected", ItemPos);
                    in.putExtra("media_item_id", mListMediaItems.get(ItemPos).id);
                    mContext.startActivity(in);
                } else {
                    // update failed.
                    showToastMessage(R.string.update_media_failed);
                }

                if (needRefresh) {
                    mMediaAdapter.notifyDataSetChanged();
                }
                refreshing = false;
                closeProgressDialog();
            } else {
                if (needRefresh) {
                    mMediaAdapter.notifyDataSetChanged();
                }
                refreshing = false;
                closeProgressDialog();
            }
         }

        // Ends the in-progress state without touching the list or the refreshing flag.
        @Override
        public void cancel() {
            // update ui
            pullToRefreshGridMedia.onRefreshComplete();
            updating = false;
            closeProgressDialog();
        }
    };

    /**
     * Starts the album task without setting updating, so update() can still start its own task. On
     * API 11 and later it runs on the thread-pool executor, alongside other AsyncTasks instead of
     * waiting in the default serial queue. It passes 0 where update() passes 1.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void loadMediaList(String albumdID) {
        showProgressDialog(R.string.msg_loading);
        if (!updating) {
            mUpdateMediaTask = new LoadMediaListTask(mMediaInterface, mListMediaItems,
                    mContext, albumdID, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                mUpdateMediaTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                mUpdateMediaTask.execute();
            }
        }

    }

    /**
     * Video counterpart of the album loader. It uses plain execute(), which on API 11 and later
     * queues behind other AsyncTasks on the default serial executor.
     */
    private void loadMediaList() {

        showProgressDialog(R.string.msg_loading);
        if (!updating) {
            mUpdateVideoTask = new LoadVideoListTask(mVideoInterface,
                    mListMediaItems, mContext, 0);
            // Like the album loader, this leaves updating false.
            mUpdateVideoTask.execute();
        }

    }

    /*************************** VIDEO ****************************/
    private LoadVideoListTask.VideoItemUpdate mVideoInterface = new LoadVideoListTask.VideoItemUpdate() {
        @Override
        public void update() {
            // update ui
            mMediaAdapter.notifyDataSetChanged();
            pullToRefreshGridMedia.onRefreshComplete();
        }

        // Follows the same flow as the media finish callback, except that the viewer always
        // receives album_id "-1".
        @Override
        public void finish(boolean needRefresh, boolean isConnectionError) {
            // lock media until all completed update album
            // close process dialog.
            pullToRefreshGridMedia.onRefreshComplete();
            updating = false;
            refreshing = true;
            if (isConnectionError) {
                showToastMessage(R.string.msg_no_network);
            }
            if (mListMediaItems.size() == 0
                    && NetworkUtil.isConnected(mContext) == false) {
                closeProgressDialog();
                if (!isConnectionError) {
                    showToastMessage(R.string.msg_no_network);
                }
                refreshing = false;
                return;
            }
            if (fistTime) {

                fistTime = false;
            }

            if (!ItemToOpenID.equals("-1")) {
                Intent in = new Intent(mContext, ImageViewerActivity.class);
                int ItemPos = getMediaPositionByID(ItemToOpenID);
                if (ItemPos != -1) {
                    ItemToOpenID = "-1";
                    in.putExtra("album_id", "-1");
                    in.putExtra("media_item_selected", ItemPos);
                    in.putExtra("media_item_id", mListMediaItems.get(ItemPos).id);
                    mContext.startActivity(in);
                } else {
                    // update failed.
                    showToastMessage(R.string.update_media_failed);
                }
                if (needRefresh) {
                    mMediaAdapter.notifyDataSetChanged();
                }
                refreshing = false;
                closeProgressDialog();
            } else {

                if (needRefresh) {
                    mMediaAdapter.notifyDataSetChanged();
                }
                refreshing = false;
                closeProgressDialog();
            }
        }

        @Override
        public void cancel() {
            pullToRefreshGridMedia.onRefreshComplete();
            updating = false;
            closeProgressDialog();
        }
    };

    /**
     * reload the media list from the server
     */
    public void update() {
        // Offline, this only shows a toast and stops the pull spinner. Online and idle, it sets
        // updating before executing, so a pull during the run is ignored, then starts the album or
        // video task with argument 1. A call while updating does nothing, and the running task's
        // callbacks stop the spinner later.
        if (!NetworkUtil.isConnected(mContext)) {
            showToastMessage(R.string.msg_no_network);
            pullToRefreshGridMedia.onRefreshComplete();
        } else if (!updating) {

            if (modeVideo == false) {
                mUpdateMediaTask = new LoadMediaListTask(mMediaInterface,
                        mListMediaItems, mContext, albumID, 1);
                updating = true;
                mUpdateMediaTask.execute();
            } else {
                // VIDEO MODE
                mUpdateVideoTask = new LoadVideoListTask(mVideoInterface,
                        mListMediaItems, mContext, 1);
                updating = true;
                mUpdateVideoTask.execute();
            }

        }
    }

    /**
     * @return true if update data is in progress, otherwise return false
     */
    public boolean isUpdating() {
        return updating;
    }

    /**
     * Linear search of the shared list by id. Returns the first matching index, or -1 when the
     * list is null, empty or has no match.
     */
    private int getMediaPositionByID(String Id) {
        if (mListMediaItems == null || mListMediaItems.size() == 0) {
            return -1;
        }
        for (int i = 0; i < mListMediaItems.size(); i++) {
            if (mListMediaItems.get(i).id.equals(Id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Dismisses any earlier dialog first so that loadingProgress refers to at most one. The new
     * dialog is indeterminate and cancelable, with an empty title.
     */
    private void showProgressDialog(int title) {
        closeProgressDialog();
        String titleText = mContext.getString(title);
        loadingProgress = ProgressDialog.show(mContext, "", titleText, true,
                true);
    }

    private void closeProgressDialog() {
        if (loadingProgress != null) {
            loadingProgress.dismiss();
            loadingProgress = null;
        }
    }

    protected void showToastMessage(int msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds the list from the local database. Album mode applies the configured sort and
     * filter; video mode applies only the sort.
     */
    public void updateMediaList() {

        MediaTable mediaTable = DBManager.getInstance(mContext).getMediaTable();

        // Cleared and refilled in place rather than replaced, so the adapters and any running task
        // keep using the same list object.
        mListMediaItems.clear();
        ArrayList<MediaItem> listDB;

        if (modeVideo == false) {
            listDB = mediaTable.fetchAllRowsInAlbum(albumID, MediaConfig.getInstance(mContext).getItemSortType(), MediaConfig.getInstance(mContext).getFilterType());
        } else {
            listDB = mediaTable.fetchAllVideoItem(MediaConfig.getInstance(mContext).getItemSortType());
        }

        for (int i = 0; i < listDB.size(); i++) {
            mListMediaItems.add(listDB.get(i));
        }
        mMediaAdapter.notifyDataSetChanged();

    }

    /**
     * Video mode with a view type other than VIEW_TYPE_GRID gets a one-column list with dates.
     * Every other case, including all album views, gets the auto-fit thumbnail grid.
     */
    public void setViewStyle() {

        // Read from the config on each call, so a changed preference takes effect whenever this is
        // called again.
        viewType = MediaConfig.getInstance(mContext).getViewType();

        if (viewType == MediaConfig.VIEW_TYPE_GRID || !modeVideo) {
            mMediaAdapter = new AdapterGridView();
            gridViewMedia.setNumColumns(GridView.AUTO_FIT);
        } else {
            mMediaAdapter = new AdapterListView();
            gridViewMedia.setNumColumns(1);
        }

        // A fresh adapter is made on each call, and setAdapter makes the grid drop cells built by
        // the previous one.
        gridViewMedia.setAdapter(mMediaAdapter);

    }

    /**
     * Returns the view type cached by the last setViewStyle call or constructor, not a fresh
     * config read.
     */
    public int getViewSTyle() {
        return viewType;
    }

    /**
     * Thumbnail cell adapter. Each cell shows the image and, for videos, a badge, while the title
     * is always hidden. Cells are reused through the ItemViewHolder stored in the view's tag.
     */
    private class AdapterGridView extends BaseAdapter {

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ItemViewHolder holder = null;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_photo_320dp, null);
                holder = new ItemViewHolder();

                holder.title = (TextView) view.findViewById(R.id.tv_name);
                holder.mediaType = (ImageView) view
                        .findViewById(R.id.video_type);
                holder.myImageView = (ImageView) view
                        .findViewById(R.id.image_id);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            if (mListMediaItems.size() >= 1) {
                String uri;
                // load url into imageview
                final MediaItem myBitmap = mListMediaItems.get(position);
                holder.title.setText(myBitmap.title);

                // The type check ignores case: "Video" becomes "video" and shows the badge; any
                // other type hides it.
                if (myBitmap.type.toLowerCase().equals("video")) {
                    holder.title.setVisibility(GONE);
                    holder.mediaType.setVisibility(VISIBLE);

                } else {
                    holder.title.setVisibility(GONE);
                    holder.mediaType.setVisibility(GONE);
                }

                uri = myBitmap.urlThumbnail;
                // The listener's callbacks are empty; placeholders and failures are handled
                // through mOptions.
                mImageLoader.displayImage(uri, holder.myImageView, mOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {

                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View arg1, Bitmap arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                                           View arg1) {
                            }
                        });
            }

            return view;
        }

        @Override
        public int getCount() {
            // The count comes from the shared list, so it changes as soon as a task or
            // updateMediaList edits that list.
            return mListMediaItems.size();
        }

        /**
         * The click handler never calls getItem; it reads the shared list by position instead.
         */
        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }

    /**
     * One-column row adapter for video mode. It adds an updated-time line and shows the title and
     * badge only for video items.
     */
    private class AdapterListView extends BaseAdapter {

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ItemViewHolder holder = null;
            if (view == null) {

                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.item_photo_list, null);
                holder = new ItemViewHolder();

                holder.title = (TextView) view.findViewById(R.id.tv_name);
                holder.tvDate = (TextView) view.findViewById(R.id.updated_time);
                holder.myImageView = (ImageView) view
                        .findViewById(R.id.image_id);
                holder.mediaType = (ImageView) view
                        .findViewById(R.id.video_type);

                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            holder.title.setText(mListMediaItems.get(position).title);
            // The cast requires mContext to be an Activity; both constructors store a
            // FragmentActivity, so the cast holds.
            holder.tvDate.setText(Utils.getDateTime((Activity) mContext, mListMediaItems.get(position).updatedAt, true));

            if (mListMediaItems.size() >= 1) {

                String uri;
                // load url into imageview

                final MediaItem myBitmap = mListMediaItems.get(position);
                myBitmap.type.toLowerCase();
                // Uses the same case-insensitive rule as the grid: a type of "VIDEO" shows both
                // the badge and the title.
                if (myBitmap.type.toLowerCase().equals("video")) {
                    holder.mediaType.setVisibility(VISIBLE);
                    holder.title.setVisibility(VISIBLE);
                } else {
                    holder.mediaType.setVisibility(GONE);
                    holder.title.setVisibility(GONE);
                }

                uri = myBitmap.urlThumbnail;
                mImageLoader.displayImage(uri, holder.myImageView, mOptions,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String arg0, View arg1) {
                            }

                            @Override
                            public void onLoadingFailed(String arg0, View arg1,
                                                        FailReason arg2) {
                            }

                            @Override
                            public void onLoadingComplete(String arg0,
                                                          View arg1, Bitmap arg2) {
                            }

                            @Override
                            public void onLoadingCancelled(String arg0,
                                                           View arg1) {
                            }
                        });
            }

            return view;
        }

        @Override
        public int getCount() {

            return mListMediaItems.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

    }

    /**
     * Caches a cell's sub-views in its tag so reuse skips findViewById; tvDate is filled only by
     * the list adapter and stays null in grid cells.
     */
    class ItemViewHolder {

        TextView title;
        TextView tvDate;
        ImageView myImageView;
        ImageView mediaType;
    }

}
