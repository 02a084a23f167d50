/*
 * Shows media photos in a scrolling grid under sticky month headers, and loads them page by page.
 * A background task fetches a page from the web service, or reads the saved JSON when offline. It
 * merges that page with the items already shown, regroups everything by month with the newest
 * first, and installs a fresh adapter. The adapter asks for the next page when its last cell is
 * bound, and a click opens the image viewer on that photo's month. mLoading stops a second load
 * from starting while one is in flight, and mLoaded decides whether attach starts a load.
 */
package com.dorvovio.wisefans.solarimpulse.media.view;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ImageViewerActivity;
import com.dorvovio.wisefans.solarimpulse.media.MediaItem;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersGridView;
import com.dorvovio.wisefans.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GridPhotoViewer {

    /**
     * Items in display order, newest month first. The adapter reads this same list object, and its
     * size is the offset for the next page.
     */
    private List<MediaItem> mItemList = new ArrayList<MediaItem>();
    /**
     * Page size, passed as the limit of every fetch.
     */
    private static final int MAX_PHOTO_PER_REQUEST = 100;

    private StickyGridHeadersGridView mGridView;
    private View mRootView;

    private ViewGroup mContainerView;
    /**
     * Set only after a load returns at least one item, so attach keeps retrying the first page
     * until something is shown.
     */
    private boolean mLoaded = false;
    /**
     * True from the start of a load until its onPostExecute, so further calls to loadPhotos return
     * at once.
     */
    private boolean mLoading = false;

    /**
     * Maps a month key from getSparseArrayIndex to that month's items. Each load rebuilds it, and
     * the click handler reads it to pick the list passed to the viewer.
     */
    SparseArray<ArrayList<MediaItem>> categories = new SparseArray<ArrayList<MediaItem>>();

    /**
     * Inflates the layout at once but loads no data until attach.
     */
    public GridPhotoViewer(ViewGroup containerView) {
        mContainerView = containerView;
        inflate();
    }

    /**
     * Starts the first page when nothing has been shown yet, then swaps the container's children
     * for this grid. The load finishes later and fills the grid in place.
     */
    public void attach() {
        if (!mLoaded) {
            loadPhotos(0, MAX_PHOTO_PER_REQUEST);
        }
        if (mRootView != null) {
            mContainerView.removeAllViews();
            mContainerView.addView(mRootView);
        }
    }

    /**
     * Passing false makes the next attach fetch from offset 0 again.
     */
    public void setLoaded(boolean loaded) {
        this.mLoaded = loaded;
    }

    private void inflate() {
        mRootView = LayoutInflater.from(mContainerView.getContext()).inflate(R.layout.grid_photo_view, null);
        mGridView = (StickyGridHeadersGridView) mRootView.findViewById(R.id.gridView);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent in = new Intent(mContainerView.getContext(), ImageViewerActivity.class);

                // The clicked item is looked up in its month group, so the viewer gets only that
                // month's photos. The selection is passed as an index within that month, not as
                // the grid position.
                MediaItem item = mItemList.get(position);

                int index = getSparseArrayIndex(item);

                ArrayList<MediaItem> itemList = categories.get(index);

                int selectedIdx = 0;
                // If the month key has no group, the click does nothing.
                if (itemList != null) {
                    selectedIdx = itemList.indexOf(item);
                    in.putExtra("media_item_selected", selectedIdx);
                    in.putExtra("media_item", itemList);
                    mContainerView.getContext().startActivity(in);
                }
            }
        });
    }

    /**
     * Runs one paged fetch off the UI thread. Offset counts the items already loaded, so 0 means
     * the first page.
     */
    private void loadPhotos(final int offset, final int limit) {
        if (mLoading) {
            return;
        }
        mLoading = true;
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

            List<MediaItem> itemList = new ArrayList<MediaItem>();
            ProgressDialog dialog;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                Context c = mContainerView.getContext();
                // The dialog is not indeterminate and the user can cancel it. Cancelling only
                // hides the dialog; the task keeps running.
                dialog = ProgressDialog.show(c, c.getString(R.string.app_name), c.getString(R.string.msg_loading),
                        false, true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    if (NetworkUtil.isConnected(mContainerView.getContext())) {
                        // The last argument is true only for the first page (offset 0 or less);
                        // later pages pass false.
                        if (offset < 1) {
                            itemList = MediaWebService.getInstance(mContainerView.getContext()).getMediaList(null,
                                    offset, limit, true);
                        } else {
                            itemList = MediaWebService.getInstance(mContainerView.getContext()).getMediaList(null,
                                    offset, limit, false);
                        }
                    } else {
                        // When offline, the saved JSON is parsed instead, and offset and limit are
                        // not used.
                        itemList = MediaWebService.getInstance(mContainerView.getContext()).parseMediaItemsFromSavedJson();
                    }
                    // Previously loaded items are appended to the new page, so a load merges
                    // rather than replaces; the whole list is then regrouped. An empty page
                    // leaves the grid as it is, so its last cell asks for no further page.
                    if (!itemList.isEmpty())
                        itemList.addAll(mItemList);

                    // Regroups and reorders itemList in place on this background thread, and
                    // rebuilds categories as it goes.
                    createCategories(itemList);

                } catch (Exception e) {
                    // A failed fetch or parse is only logged; whatever itemList then holds decides
                    // what onPostExecute does.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Cleared before the empty check, so a failed or empty load still lets the next
                // request run.
                mLoading = false;

                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                // An empty result leaves the current grid and mLoaded untouched.
                if (itemList != null && itemList.size() > 0) {
                    mItemList.clear();
                    mItemList.addAll(itemList);

                    PhotoAdapter adapter = new PhotoAdapter(mContainerView.getContext(), mItemList);
                    // The position is captured before the new adapter resets the scroll, then
                    // reapplied via post after the next layout pass. This keeps the user near the
                    // cell that triggered the page.
                    final int position = mGridView.getLastVisiblePosition();
                    mGridView.setAdapter(adapter);
                    mGridView.post(new Runnable() {

                        @Override
                        public void run() {
                            mGridView.setSelection(position);
                        }
                    });
                    mLoaded = true;
                }
            }

        };

        // On Honeycomb and later the default executor runs tasks one after another; the thread
        // pool lets this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Builds a key that grows with time: the month (0 to 11) plus 12 times (year minus 1000).
     * March 2015 gives 2 + 12 × 1015 = 12182 and April 2015 gives 12183, so SparseArray's
     * ascending key order is chronological.
     */
    private int getSparseArrayIndex(MediaItem item) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(item.updatedAt);

        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR) - 1000;
        return month + 12 * year;
    }

    /**
     * Groups items by the month of updatedAt and labels each with its localized month name and
     * year. It then rewrites itemList with the newest month first, keeping the input order within
     * each month.
     */
    private void createCategories(List<MediaItem> itemList) {
        if (itemList != null && !itemList.isEmpty()) {
            categories.clear();
            for (MediaItem item : itemList) {
                // create categories
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.updatedAt);
                int index = getSparseArrayIndex(item);

                ArrayList<MediaItem> cate = categories.get(index);
                if (cate == null) {
                    cate = new ArrayList<MediaItem>();
                    categories.append(index, cate);
                }
                cate.add(item);
                // The label comes from the same calendar month as the key, e.g. "March 2015" in an
                // English locale, and getHeaderId groups cells by this text.
                item.category = new StringBuilder(calendar.getDisplayName(Calendar.MONTH, Calendar.LONG,
                        Locale.getDefault()).concat(" ")).append(calendar.get(Calendar.YEAR)).toString();
            }
        } else {
            // A null or empty list leaves both categories and the list untouched.
            return;
        }

        itemList.clear();
        int size = categories.size();

        // Walking the keys from highest to lowest puts the latest month first.
        for (int idx = size - 1; idx >= 0; idx--) {

            ArrayList<MediaItem> items = categories.valueAt(idx);

            for (MediaItem item : items) {
                // Every item in a month carries that month's count, because the header view reads
                // it from whichever item sits at its position.
                item.photoCountText = new StringBuilder().append(items.size()).append(" ")
                        .append(mContainerView.getContext().getString(R.string.photos)).toString();

                itemList.add(item);
            }
        }

    }

    /**
     * Binds one list of items to thumbnail cells and month headers for the sticky-header grid. A
     * new instance is made after every load.
     */
    private class PhotoAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {

        private LayoutInflater mInflater;
        private List<MediaItem> mItems;

        private DisplayImageOptions mOptions;
        private HashMap<String, Long> mHeaderIds;
        /**
         * Header ids start at 1, in the order categories are first asked about; 0 is kept for
         * items with no category.
         */
        private long mMaxHeaderId = 0;
        private ImageLoader mImageLoader;

        public PhotoAdapter(Context context, List<MediaItem> objects) {
            mHeaderIds = new HashMap<String, Long>();
            mInflater = LayoutInflater.from(context);
            mItems = objects;

            // Placeholders cover empty, loading and failed images. Resetting before each load
            // stops a recycled cell from showing its previous image. RGB_565 halves bitmap memory
            // against ARGB_8888, and only the disk cache is used.
            mOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
                    .showImageForEmptyUri(R.drawable.photo_square_huge)
                    .showImageOnLoading(R.drawable.photo_square_huge).showImageOnFail(R.drawable.photo_square_huge)
                    .resetViewBeforeLoading(true).cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).build();

            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return (position < 0 || position >= mItems.size()) ? null : mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // Inflates a cell only when no recycled view is offered; otherwise it reuses that
            // view's holder.
            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.item_photo_grid, parent, false);
                holder = new ViewHolder();

                holder.thumbnailView = (ImageView) convertView.findViewById(R.id.imageView);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            final MediaItem item = mItems.get(position);
            mImageLoader.displayImage(item.urlThumbnail, holder.thumbnailView, mOptions);

            // Binding the last cell requests the next page at offset mItemList.size() when online.
            // The position > 0 check skips a grid holding one item, and the mLoading guard ignores
            // repeated binds while a page is in flight.
            if (mItemList != null && position > 0 && position == (mItems.size() - 1)
                    && NetworkUtil.isConnected(mContainerView.getContext())) {
                loadPhotos(mItemList.size(), MAX_PHOTO_PER_REQUEST);
            }
            return convertView;
        }

        /**
         * Equal category texts, compared trimmed and upper-cased, share one id, so "March 2015"
         * and "MARCH 2015" map to the same header.
         */
        @Override
        public long getHeaderId(int position) {
            final MediaItem cast = mItems.get(position);

            long headerId = 0;
            if (cast.category != null) {
                final String headerText = cast.category.trim().toUpperCase();
                Long id = mHeaderIds.get(headerText);
                if (id == null) {
                    mMaxHeaderId++;
                    id = mMaxHeaderId;
                    mHeaderIds.put(headerText, id);
                }
                headerId = id;
            }
            return headerId;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder holder;

            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.header_photo_grid_view, parent, false);

                holder = new HeaderViewHolder();
                holder.titleView = (TextView) convertView.findViewById(android.R.id.text1);
                holder.photoCountView = (TextView) convertView.findViewById(R.id.countView);

                convertView.setTag(holder);

            } else {
                holder = (HeaderViewHolder) convertView.getTag();

            }

            // The header shows the category and count of the item at its position, both set by
            // createCategories.
            final MediaItem item = mItems.get(position);
            if (item.category != null) {
                holder.titleView.setText(item.category.toUpperCase());
            } else {
                holder.titleView.setText("");
            }
            holder.photoCountView.setText(item.photoCountText);
            return convertView;
        }

        private class ViewHolder {

            ImageView thumbnailView;
        }

        private class HeaderViewHolder {

            TextView titleView;
            TextView photoCountView;
        }
    }

}
