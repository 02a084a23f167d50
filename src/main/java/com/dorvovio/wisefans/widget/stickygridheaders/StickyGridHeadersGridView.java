package com.dorvovio.wisefans.widget.stickygridheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView whose items are grouped under headers that span the whole width. The adapter is a
 * {@link StickyGridHeadersSimpleAdapter} (items sharing a header id, next to each other, form one
 * group) or a {@link StickyGridHeadersBaseAdapter}; any other ListAdapter shows without headers.
 * Each header takes a row of its own and each group ends its last row; while a group is scrolled
 * through, its header stays pinned at the top until the next header pushes it away.
 * OnItemClickListener gets the adapter's own item positions, not counting header and filler cells.
 */
public class StickyGridHeadersGridView extends GridView {

    private GridAdapter mGridAdapter;
    private OnItemClickListener mOnItemClickListener;
    private View mStickyHeader;

    /**
     * Grid positions are mapped to item positions. Taps on header and filler cells reach no
     * listener.
     */
    private final OnItemClickListener mInternalClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mOnItemClickListener != null && mGridAdapter != null) {
                int itemPosition = mGridAdapter.getAdapterPosition(position);
                if (itemPosition >= 0) {
                    mOnItemClickListener.onItemClick(parent, view, itemPosition, id);
                }
            }
        }
    };

    public StickyGridHeadersGridView(Context context) {
        super(context);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // A header cell sits in the first column and draws its header across the other columns.
        setClipChildren(false);
        // The internal listener is set once on GridView itself. The override below only stores the
        // caller's listener, so it cannot replace this one.
        super.setOnItemClickListener(mInternalClickListener);
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old grid adapter stops observing its base, so the base's changes no longer reach it.
        // The pinned header view belonged to the old adapter and is dropped.
        if (mGridAdapter != null) {
            mGridAdapter.release();
        }
        mStickyHeader = null;
        if (adapter == null) {
            mGridAdapter = null;
            super.setAdapter(null);
            return;
        }
        StickyGridHeadersBaseAdapter baseAdapter;
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            baseAdapter = (StickyGridHeadersBaseAdapter) adapter;
        } else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            baseAdapter = new SimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
        } else {
            baseAdapter = new NoHeadersAdapterWrapper(adapter);
        }
        int columns = getNumColumns();
        // Before the first measure, the column count may not be positive yet. One column is used
        // until onMeasure sets the real count.
        mGridAdapter = new GridAdapter(baseAdapter, columns > 0 ? columns : 1);
        super.setAdapter(mGridAdapter);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The number of columns is known only once the grid is measured; the cells are counted
        // again when it changes.
        int columns = getNumColumns();
        if (mGridAdapter != null && columns > 0 && columns != mGridAdapter.mNumColumns) {
            mGridAdapter.mNumColumns = columns;
            mGridAdapter.notifyDataSetChanged();
            // Measured again because the number of cells, and with it a wrap_content grid's
            // height, has changed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getInnerWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing is pinned without headers or without visible cells.
        if (mGridAdapter == null || mGridAdapter.mBase.getNumHeaders() == 0 || getChildCount() == 0) {
            return;
        }
        final int firstPosition = getFirstVisiblePosition();
        final int section = mGridAdapter.getSection(firstPosition);
        if (section < 0) {
            return;
        }
        final View firstChild = getChildAt(0);
        // The header in its own place is enough while it is wholly in view.
        if (firstPosition == mGridAdapter.getHeaderPosition(section) && firstChild.getTop() >= getPaddingTop()) {
            return;
        }

        // The pinned header is a view of its own, never attached, bound again for each draw.
        mStickyHeader = mGridAdapter.mBase.getHeaderView(section, mStickyHeader, this);
        if (mStickyHeader == null || mStickyHeader.getVisibility() == View.GONE) {
            return;
        }
        final int width = getInnerWidth();
        measureHeader(mStickyHeader, width);
        final int height = mStickyHeader.getMeasuredHeight();
        // Laid out at the origin; the translate below sets its place on screen.
        mStickyHeader.layout(0, 0, width, height);

        int top = getPaddingTop();
        // The next group's header, once it reaches the pinned one, pushes it up.
        final int nextHeaderPosition = mGridAdapter.getHeaderPosition(section + 1);
        final int nextIndex = nextHeaderPosition - firstPosition;
        // The push applies only while the next header is among the visible cells. With top padding
        // 0, a header 40 high and the next header's top at 25, the pinned header is drawn at -15.
        if (nextHeaderPosition >= 0 && nextIndex >= 0 && nextIndex < getChildCount()) {
            int nextTop = getChildAt(nextIndex).getTop();
            if (nextTop < top + height) {
                top = nextTop - height;
            }
        }

        int save = canvas.save();
        // The clip keeps a header that has been pushed up from drawing over the padding.
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.translate(getPaddingLeft(), top);
        mStickyHeader.draw(canvas);
        canvas.restoreToCount(save);
    }

    private static void measureHeader(View header, int width) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        // Width is always the grid's inner width. Height is the header's fixed layout height when
        // it has one; otherwise it is the height the header asks for.
        int heightSpec = (params != null && params.height >= 0)
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
    }

    /**
     * Cell in the first column of a header row: it is as tall as its header and draws it across
     * the grid's whole inner width. A hidden (GONE) header makes the row 0 high.
     */
    private class HeaderCell extends FrameLayout {
        private View mHeader;

        public HeaderCell(Context context) {
            super(context);
            setClipChildren(false);
        }

        public View getHeader() {
            return mHeader;
        }

        public void setHeader(View header) {
            if (header != mHeader) {
                removeAllViews();
                // A header view from the adapter may still sit in another cell, and a view can
                // have only one parent, so it is detached first.
                if (header.getParent() instanceof ViewGroup) {
                    ((ViewGroup) header.getParent()).removeView(header);
                }
                mHeader = header;
                addView(header);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int height = 0;
            if (mHeader != null && mHeader.getVisibility() != View.GONE) {
                int width = StickyGridHeadersGridView.this.getInnerWidth();
                if (width <= 0) {
                    // Before the grid's first layout (while it measures itself) the cell's own
                    // width stands in.
                    width = MeasureSpec.getSize(widthMeasureSpec);
                }
                measureHeader(mHeader, width);
                height = mHeader.getMeasuredHeight();
            }
            // The cell keeps its column's width and takes only its height from the header. The
            // header is wider and draws past the cell, which clipChildren(false) allows.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            if (mHeader != null) {
                // Placed at the grid's left padding edge, whatever this column's offset.
                int x = StickyGridHeadersGridView.this.getPaddingLeft() - getLeft();
                mHeader.layout(x, 0, x + mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
            }
        }
    }

    /**
     * Empty cell completing a row; it is as tall as the cell it follows, so the row keeps that
     * height.
     */
    private static class FillerView extends View {
        private View mMeasureTarget;

        public FillerView(Context context) {
            super(context);
        }

        public void setMeasureTarget(View target) {
            mMeasureTarget = target;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The target is the latest header cell or item view handed out. Before any has been,
            // the filler is 0 high.
            int height = mMeasureTarget != null ? mMeasureTarget.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * The grid's own adapter: the groups of the base adapter laid out in cells, each group as a
     * header cell, fillers to the end of that row, its items, and fillers to the end of the last
     * item row.
     */
    private class GridAdapter extends BaseAdapter {
        /**
         * These are the kinds of grid cells. Only CELL_ITEM maps to an item of the base adapter.
         */
        static final int CELL_HEADER = 0;
        static final int CELL_HEADER_FILLER = 1;
        static final int CELL_ITEM = 2;
        static final int CELL_ITEM_FILLER = 3;

        final StickyGridHeadersBaseAdapter mBase;
        int mNumColumns;
        /**
         * These are the latest header cell and item view handed out, whose measured heights the
         * next fillers copy.
         */
        private View mLastHeaderSeen;
        private View mLastItemSeen;
        /** Result of the last translate: kind of cell, its group, and the item's position. */
        private int mCellType;
        private int mCellSection;
        private int mCellItemPosition;

        /**
         * Changes in the base adapter are passed on, so the grid counts its cells again.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        GridAdapter(StickyGridHeadersBaseAdapter base, int numColumns) {
            mBase = base;
            mNumColumns = numColumns;
            mBase.registerDataSetObserver(mObserver);
        }

        void release() {
            mBase.unregisterDataSetObserver(mObserver);
        }

        /**
         * With 3 columns, 7 items leave 1 in the last row, which needs 2 fillers. With 6 items no
         * filler is needed.
         */
        private int fillerCount(int itemCount) {
            int rest = itemCount % mNumColumns;
            return rest == 0 ? 0 : mNumColumns - rest;
        }

        @Override
        public int getCount() {
            // Without headers, grid positions are item positions and no fillers are added.
            final int headers = mBase.getNumHeaders();
            if (headers == 0) {
                return mBase.getCount();
            }
            int count = 0;
            for (int s = 0; s < headers; s++) {
                int items = mBase.getCountForHeader(s);
                // A group takes one full row for its header (the header cell plus fillers), then
                // its items and fillers. With 3 columns, 7 items take 3 + 7 + 2 = 12 cells, or 4
                // rows.
                count += mNumColumns + items + fillerCount(items);
            }
            return count;
        }

        /**
         * Sets mCellType, mCellSection and mCellItemPosition for a grid position.
         */
        private void translate(int position) {
            // The groups are walked from the first on each call. This runs for every view, view
            // type, enabled check and click.
            final int headers = mBase.getNumHeaders();
            if (headers == 0) {
                mCellType = CELL_ITEM;
                mCellSection = -1;
                mCellItemPosition = position;
                return;
            }
            int itemOffset = 0;
            for (int s = 0; s < headers; s++) {
                int items = mBase.getCountForHeader(s);
                int size = mNumColumns + items + fillerCount(items);
                if (position < size) {
                    mCellSection = s;
                    if (position == 0) {
                        mCellType = CELL_HEADER;
                        mCellItemPosition = -1;
                    } else if (position < mNumColumns) {
                        mCellType = CELL_HEADER_FILLER;
                        mCellItemPosition = -1;
                    } else if (position - mNumColumns < items) {
                        mCellType = CELL_ITEM;
                        // With 3 columns and groups of 7 and 4 items, the first group spans
                        // positions 0 to 11. Position 16 is then 4 into the second group, its item
                        // 1, which is item 7 + 1 = 8 of the base adapter.
                        mCellItemPosition = itemOffset + position - mNumColumns;
                    } else {
                        mCellType = CELL_ITEM_FILLER;
                        mCellItemPosition = -1;
                    }
                    return;
                }
                position -= size;
                itemOffset += items;
            }
            // A position past the last cell counts as a filler with no group.
            mCellType = CELL_ITEM_FILLER;
            mCellSection = -1;
            mCellItemPosition = -1;
        }

        /**
         * Item position in the base adapter, or -1 for a header or filler cell.
         */
        int getAdapterPosition(int position) {
            translate(position);
            return mCellType == CELL_ITEM ? mCellItemPosition : -1;
        }

        /**
         * Group of a grid position, or -1 when there are no headers.
         */
        int getSection(int position) {
            translate(position);
            return mCellSection;
        }

        /**
         * Grid position of a group's header, or -1 for no such group.
         */
        int getHeaderPosition(int section) {
            if (section < 0 || section >= mBase.getNumHeaders()) {
                return -1;
            }
            int position = 0;
            for (int s = 0; s < section; s++) {
                int items = mBase.getCountForHeader(s);
                position += mNumColumns + items + fillerCount(items);
            }
            return position;
        }

        @Override
        public Object getItem(int position) {
            int itemPosition = getAdapterPosition(position);
            return itemPosition >= 0 ? mBase.getItem(itemPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int itemPosition = getAdapterPosition(position);
            return itemPosition >= 0 ? mBase.getItemId(itemPosition) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header and filler cells are disabled, so the grid does not select or click them.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int itemPosition = getAdapterPosition(position);
            return itemPosition >= 0 && mBase.isEnabled(itemPosition);
        }

        @Override
        public int getViewTypeCount() {
            // The base adapter's types keep their numbers, and three more follow for header cells,
            // header fillers and item fillers. With 2 base types these are 2, 3 and 4, so recycled
            // views return only to their own kind.
            return mBase.getViewTypeCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            translate(position);
            final int baseTypes = mBase.getViewTypeCount();
            switch (mCellType) {
            case CELL_HEADER:
                return baseTypes;
            case CELL_HEADER_FILLER:
                return baseTypes + 1;
            case CELL_ITEM_FILLER:
                return baseTypes + 2;
            default:
                return mBase.getItemViewType(mCellItemPosition);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            translate(position);
            switch (mCellType) {
            case CELL_HEADER: {
                // A recycled cell hands its header back to the base adapter as the view to reuse.
                HeaderCell cell = convertView instanceof HeaderCell ? (HeaderCell) convertView
                        : new HeaderCell(parent.getContext());
                View header = mBase.getHeaderView(mCellSection, cell.getHeader(), cell);
                cell.setHeader(header);
                mLastHeaderSeen = cell;
                return cell;
            }
            case CELL_HEADER_FILLER:
            case CELL_ITEM_FILLER: {
                FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
                        : new FillerView(parent.getContext());
                // A header filler copies the header cell's height, and an item filler copies the
                // last item's height, so the row keeps that height.
                filler.setMeasureTarget(mCellType == CELL_HEADER_FILLER ? mLastHeaderSeen : mLastItemSeen);
                return filler;
            }
            default: {
                View view = mBase.getView(mCellItemPosition, convertView, parent);
                mLastItemSeen = view;
                return view;
            }
            }
        }
    }

    /**
     * Groups a simple adapter's items: each run of items with the same header id is one group,
     * whose header is the simple adapter's header view for the run's first item.
     */
    private static class SimpleAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private final StickyGridHeadersSimpleAdapter mDelegate;
        /** First item position and item count of each group. */
        private final ArrayList<int[]> mGroups = new ArrayList<int[]>();

        SimpleAdapterWrapper(StickyGridHeadersSimpleAdapter delegate) {
            mDelegate = delegate;
            // Groups are rebuilt before observers are told, so the grid adapter counts cells
            // against the new groups.
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    buildGroups();
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    // After invalidation there are no groups until the next change.
                    mGroups.clear();
                    notifyDataSetInvalidated();
                }
            });
            buildGroups();
        }

        private void buildGroups() {
            mGroups.clear();
            final int count = mDelegate.getCount();
            // The first item always starts a group, so the initial value of lastId never matters.
            // Only neighbouring ids are compared: ids 5, 5, 7, 5 give three groups, [0, 2], [2, 1]
            // and [3, 1].
            long lastId = 0;
            for (int i = 0; i < count; i++) {
                long id = mDelegate.getHeaderId(i);
                if (i == 0 || id != lastId) {
                    mGroups.add(new int[] { i, 0 });
                    lastId = id;
                }
                // The group just started or continued counts this item.
                mGroups.get(mGroups.size() - 1)[1]++;
            }
        }

        @Override
        public int getNumHeaders() {
            return mGroups.size();
        }

        @Override
        public int getCountForHeader(int header) {
            return mGroups.get(header)[1];
        }

        @Override
        public View getHeaderView(int section, View convertView, ViewGroup parent) {
            return mDelegate.getHeaderView(mGroups.get(section)[0], convertView, parent);
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mDelegate.getView(position, convertView, parent);
        }
    }

    /**
     * A plain ListAdapter: no headers.
     */
    private static class NoHeadersAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {
        private final ListAdapter mDelegate;

        NoHeadersAdapterWrapper(ListAdapter delegate) {
            mDelegate = delegate;
            // Changes are passed on so the grid adapter counts its cells again.
            mDelegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public int getNumHeaders() {
            // Zero headers makes the grid adapter pass positions straight through, without header
            // or filler cells.
            return 0;
        }

        @Override
        public int getCountForHeader(int header) {
            return 0;
        }

        @Override
        public View getHeaderView(int section, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public int getCount() {
            return mDelegate.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mDelegate.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mDelegate.getItemId(position);
        }

        @Override
        public boolean isEnabled(int position) {
            return mDelegate.isEnabled(position);
        }

        @Override
        public int getViewTypeCount() {
            return mDelegate.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return mDelegate.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mDelegate.getView(position, convertView, parent);
        }
    }
}
