/*
 * Stand-in for the StaggeredGridView library view, class
 * com.selretro.library.views.StaggeredGridView: a small working grid. It lays the adapter's
 * views out in numColumns columns (attribute, default 2), each view going under the shortest
 * column, with itemMargin between them and the view's padding around them. Views are asked from
 * the adapter only as far as the visible part of the grid reaches; dragging scrolls it vertically
 * and asks for the next ones. A change of the adapter's data rebuilds the views. Taps and long
 * presses on a view go to the item listeners. Attribute ids come from com.selretro.library.R.
 */
package com.selretro.library.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.selretro.library.R;

import java.util.ArrayList;

public class StaggeredGridView extends ViewGroup {
    private static final int DEFAULT_COLUMNS = 2;

    private ListAdapter mAdapter;
    private int mColCount = DEFAULT_COLUMNS;
    private int mItemMargin;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /** The views made so far, by adapter position; they are laid out in this order. */
    private final ArrayList<View> mItemViews = new ArrayList<View>();
    /** Bottoms of the longest and of the shortest column laid out, below the top padding. */
    private int mContentBottom;
    private int mFillBottom;

    private final int mTouchSlop;
    private float mLastY;
    private float mDownY;
    private boolean mDragging;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public interface OnItemClickListener {
        void onItemClick(StaggeredGridView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(StaggeredGridView parent, View view, int position, long id);
    }

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StaggeredGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StaggeredGridView);
            // The library's fixed attribute ids may name another attribute in the app's package
            // (a theme reference): only an integer is taken as the column count.
            TypedValue v = a.peekValue(R.styleable.StaggeredGridView_numColumns);
            int colCount = v != null && v.type >= TypedValue.TYPE_FIRST_INT && v.type <= TypedValue.TYPE_LAST_INT
                    ? v.data : DEFAULT_COLUMNS;
            a.recycle();
            if (colCount > 0) {
                mColCount = colCount;
            }
        }
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        scrollTo(0, 0);
        resetViews();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /** Space, in pixels, between two items of a column and between two columns. */
    public void setItemMargin(int marginPixels) {
        mItemMargin = marginPixels;
        requestLayout();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    private void resetViews() {
        removeAllViewsInLayout();
        mItemViews.clear();
        mContentBottom = 0;
        mFillBottom = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutItems();
    }

    private void layoutItems() {
        int[] colBottoms = new int[mColCount];
        int colWidth = getColumnWidth();
        // Lay the views made so far out again (the width may have changed), then add the next ones
        // until every column reaches the bottom of the visible part.
        for (int position = 0; position < mItemViews.size(); position++) {
            placeView(mItemViews.get(position), colBottoms, colWidth);
        }
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        int visibleBottom = getScrollY() + getHeight() - getPaddingTop();
        while (getHeight() > 0 && mItemViews.size() < count
                && colBottoms[shortestColumn(colBottoms)] <= visibleBottom) {
            View child = makeView(mItemViews.size());
            mItemViews.add(child);
            placeView(child, colBottoms, colWidth);
        }
        int bottom = 0;
        for (int colBottom : colBottoms) {
            bottom = Math.max(bottom, colBottom);
        }
        mContentBottom = bottom;
        mFillBottom = colBottoms[shortestColumn(colBottoms)];
        scrollTo(0, clampScroll(getScrollY()));
    }

    /** True when the visible part reaches below the shortest column and the adapter has more views. */
    private boolean needsMoreViews() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        return mItemViews.size() < count && mFillBottom <= getScrollY() + getHeight() - getPaddingTop();
    }

    private int getColumnWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, (width - mItemMargin * (mColCount - 1)) / mColCount);
    }

    private static int shortestColumn(int[] colBottoms) {
        int col = 0;
        for (int i = 1; i < colBottoms.length; i++) {
            if (colBottoms[i] < colBottoms[col]) {
                col = i;
            }
        }
        return col;
    }

    private View makeView(final int position) {
        View child = mAdapter.getView(position, null, this);
        LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        addViewInLayout(child, -1, lp, true);
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(StaggeredGridView.this, v, position,
                            mAdapter.getItemId(position));
                }
            }
        });
        if (mOnItemLongClickListener != null) {
            child.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return mOnItemLongClickListener != null
                            && mOnItemLongClickListener.onItemLongClick(StaggeredGridView.this, v, position,
                                    mAdapter.getItemId(position));
                }
            });
        }
        return child;
    }

    /** Puts the view under the shortest column and moves that column's bottom down. */
    private void placeView(View child, int[] colBottoms, int colWidth) {
        LayoutParams lp = child.getLayoutParams();
        int heightSpec = lp != null && lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(MeasureSpec.makeMeasureSpec(colWidth, MeasureSpec.EXACTLY), heightSpec);
        int col = shortestColumn(colBottoms);
        int left = getPaddingLeft() + col * (colWidth + mItemMargin);
        int top = getPaddingTop() + colBottoms[col] + mItemMargin;
        child.layout(left, top, left + colWidth, top + child.getMeasuredHeight());
        colBottoms[col] = top + child.getMeasuredHeight() - getPaddingTop();
    }

    private int clampScroll(int y) {
        int max = Math.max(0, getPaddingTop() + mContentBottom + mItemMargin + getPaddingBottom() - getHeight());
        return Math.max(0, Math.min(y, max));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mLastY = mDownY;
            mDragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                mDragging = true;
                mLastY = ev.getY();
            }
            break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = ev.getY();
            mLastY = mDownY;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                mDragging = true;
            }
            if (mDragging) {
                int dy = (int) (mLastY - ev.getY());
                mLastY = ev.getY();
                scrollTo(0, getScrollY() + dy);
                if (needsMoreViews()) {
                    // Room below the shortest column: ask the adapter for the next views.
                    layoutItems();
                } else {
                    scrollTo(0, clampScroll(getScrollY()));
                }
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mDragging = false;
            return true;
        }
        return true;
    }
}
