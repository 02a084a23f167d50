package com.dorvovio.wisefans.solarimpulse.horizontalListView.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * A list that shows its adapter's items side by side and scrolls horizontally, by drag and fling
 * or by {@link #smoothScrollToPosition(int)}. Only the items in view are attached; the others'
 * views are kept for reuse by view type. A tap on an item that does not handle it itself goes to
 * the OnItemClickListener.
 */
public class HListView extends AdapterView<ListAdapter> {

	/** Scroll states, as in AbsListView.OnScrollListener. */
	public static final int SCROLL_STATE_IDLE = 0;
	public static final int SCROLL_STATE_TOUCH_SCROLL = 1;
	public static final int SCROLL_STATE_FLING = 2;

	private ListAdapter mAdapter;
	/** Content x (0 = left edge of the first item) shown at the view's left padding edge. */
	private int mCurrentX;
	/** Largest mCurrentX; unknown (Integer.MAX_VALUE) until the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Adapter position and content x of the first attached child. */
	private int mFirstPosition;
	private int mFirstLeft;
	private boolean mDataChanged;
	/**
	 * One queue of spare views per adapter view type, indexed by type; queues are added when a
	 * view of a higher type is first recycled.
	 */
	private final ArrayList<LinkedList<View>> mRecycler = new ArrayList<LinkedList<View>>();

	private final OverScroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	private final int mMinimumVelocity;
	private final int mMaximumVelocity;
	private float mDownX;
	private float mLastMotionX;
	private boolean mIsBeingDragged;
	private int mScrollState = SCROLL_STATE_IDLE;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// A data change keeps the scroll position and first position; onLayout then rebuilds
			// every child from the adapter.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				// mCurrentX can pass either end here; onLayout clamps it and stops the scroller.
				mCurrentX = mScroller.getCurrX();
				requestLayout();
				postOnAnimation(this);
			} else {
				setScrollState(SCROLL_STATE_IDLE);
			}
		}
	};

	public HListView(Context context) {
		this(context, null);
	}

	public HListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public HListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScroller = new OverScroller(context);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
		setWillNotDraw(false);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered first so its later changes stop triggering layouts here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
		invalidate();
	}

	/**
	 * Back to the first item, with no views attached or kept.
	 */
	private void reset() {
		// A mScrollRunnable already posted then finds the scroller finished and only sets the
		// state to idle.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mRecycler.clear();
		mCurrentX = 0;
		mMaxX = Integer.MAX_VALUE;
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = false;
	}

	/**
	 * Position of the first item in view.
	 */
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	/**
	 * Position of the last item in view.
	 */
	public int getLastVisiblePosition() {
		return mFirstPosition + getChildCount() - 1;
	}

	/**
	 * Scrolls smoothly until the item at this position is wholly in view (or as near as the ends
	 * of the list allow).
	 */
	public void smoothScrollToPosition(int position) {
		if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
			return;
		}
		final int viewWidth = getInnerWidth();
		int itemLeft;
		int itemWidth;
		final int childIndex = position - mFirstPosition;
		if (childIndex >= 0 && childIndex < getChildCount()) {
			View child = getChildAt(childIndex);
			itemLeft = child.getLeft() - getPaddingLeft() + mCurrentX;
			itemWidth = child.getWidth();
		} else {
			// An item not attached yet is placed by the average width of the attached ones.
			itemWidth = getChildCount() > 0 ? getAverageChildWidth() : 0;
			// Example: attached widths averaging 120 put item 5 at 600, as if every earlier item
			// had that width.
			itemLeft = position * itemWidth;
		}
		// The smallest move that shows the whole item: a view 300 wide at 0 and an item at 400,
		// 100 wide, give target 200, putting the item's right edge on the view's right edge.
		int target = mCurrentX;
		if (itemLeft < mCurrentX) {
			target = itemLeft;
		} else if (itemLeft + itemWidth > mCurrentX + viewWidth) {
			target = itemLeft + itemWidth - viewWidth;
		}
		// While mMaxX is still unknown only 0 bounds the target; onLayout clamps the rest once the
		// end is laid out.
		target = Math.max(0, Math.min(target, mMaxX));
		if (target == mCurrentX) {
			return;
		}
		mScroller.forceFinished(true);
		mScroller.startScroll(mCurrentX, 0, target - mCurrentX, 0);
		setScrollState(SCROLL_STATE_FLING);
		// Dropping a posted runnable first keeps one update per frame.
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	private int getAverageChildWidth() {
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			total += getChildAt(i).getWidth();
		}
		return total / getChildCount();
	}

	private int getInnerWidth() {
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private int getInnerHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	/**
	 * Called when the scroll state changes between idle, dragged and flung.
	 */
	protected void onScrollStateChanged(int scrollState) {
	}

	private void setScrollState(int state) {
		if (mScrollState != state) {
			mScrollState = state;
			onScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// Without an exact height, the list is as tall as its first item.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Item 0 is built only to measure it, then handed to the recycler for the next layout
			// to reuse.
			View child = obtainView(0);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			int heightSpec = (params != null && params.height >= 0)
					? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			recycleView(0, child);
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (mAdapter == null) {
			return;
		}
		final int count = mAdapter.getCount();
		if (mDataChanged || changed) {
			// Every item is built again from the adapter, starting from the same first item.
			// After a data change the old views are not kept: their positions may now hold another view type.
			if (!mDataChanged) {
				// When only the bounds changed, the views still fit their positions' types and are
				// kept for reuse.
				for (int i = getChildCount() - 1; i >= 0; i--) {
					recycleView(mFirstPosition + i, getChildAt(i));
				}
			}
			removeAllViewsInLayout();
			mMaxX = Integer.MAX_VALUE;
			mDataChanged = false;
		}
		if (count == 0) {
			reset();
			return;
		}
		if (mFirstPosition >= count) {
			mFirstPosition = 0;
			mFirstLeft = 0;
			mCurrentX = 0;
		}
		clampCurrentX();
		final int viewWidth = getInnerWidth();

		// Items wholly out of view on either side are detached.
		while (getChildCount() > 0) {
			// Example: items 100 wide from mFirstLeft 0 with mCurrentX 250: two leave, mFirstLeft
			// becomes 200 and mFirstPosition grows by 2.
			View first = getChildAt(0);
			if (mFirstLeft + first.getMeasuredWidth() > mCurrentX) {
				break;
			}
			mFirstLeft += first.getMeasuredWidth();
			removeViewInLayout(first);
			recycleView(mFirstPosition, first);
			mFirstPosition++;
		}
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		while (getChildCount() > 0) {
			View last = getChildAt(getChildCount() - 1);
			if (right - last.getMeasuredWidth() < mCurrentX + viewWidth) {
				break;
			}
			right -= last.getMeasuredWidth();
			removeViewInLayout(last);
			recycleView(mFirstPosition + getChildCount(), last);
		}

		// Items are added on the right, then on the left, until the view is covered.
		if (getChildCount() == 0) {
			right = mFirstLeft;
		}
		while (right < mCurrentX + viewWidth && mFirstPosition + getChildCount() < count) {
			View child = addItem(mFirstPosition + getChildCount(), -1);
			right += child.getMeasuredWidth();
		}
		if (mFirstPosition + getChildCount() >= count) {
			// Known only once the last item is attached: 10 items 100 wide in a 300-wide view give
			// 700; content narrower than the view gives 0.
			mMaxX = Math.max(0, right - viewWidth);
		}
		while (mFirstLeft > mCurrentX && mFirstPosition > 0) {
			mFirstPosition--;
			View child = addItem(mFirstPosition, 0);
			mFirstLeft -= child.getMeasuredWidth();
		}
		if (mFirstPosition == 0 && mFirstLeft != 0) {
			// Item widths changed: the content is moved so the first item starts at 0 again.
			mCurrentX -= mFirstLeft;
			if (mMaxX != Integer.MAX_VALUE) {
				mMaxX -= mFirstLeft;
			}
			mFirstLeft = 0;
		}
		if (clampCurrentX()) {
			// The end was reached: a fling stops there, and the view is filled again.
			mScroller.forceFinished(true);
			requestLayout();
		}

		// Content x turns into this view's coordinates by subtracting the scroll and adding the
		// left padding.
		int left = mFirstLeft - mCurrentX + getPaddingLeft();
		final int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			final int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}

	/**
	 * Keeps mCurrentX inside the list; returns true when it had to be moved.
	 */
	private boolean clampCurrentX() {
		int clamped = Math.max(0, Math.min(mCurrentX, mMaxX));
		if (clamped != mCurrentX) {
			mCurrentX = clamped;
			return true;
		}
		return false;
	}

	private View addItem(int position, int index) {
		View child = obtainView(position);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = generateDefaultLayoutParams();
		}
		addViewInLayout(child, index, params, true);
		measureItem(child);
		return child;
	}

	private void measureItem(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		int widthSpec;
		// A MATCH_PARENT item is exactly one view width, so it fills a page.
		if (params.width == ViewGroup.LayoutParams.MATCH_PARENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(getInnerWidth(), MeasureSpec.EXACTLY);
		} else if (params.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		int heightSpec;
		if (params.height >= 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		} else {
			// WRAP_CONTENT and MATCH_PARENT heights both get the full inner height.
			heightSpec = MeasureSpec.makeMeasureSpec(getInnerHeight(), MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View obtainView(int position) {
		final int type = mAdapter.getItemViewType(position);
		View convertView = null;
		if (type >= 0 && type < mRecycler.size()) {
			// An empty or missing queue gives null, and the adapter builds a new view.
			convertView = mRecycler.get(type).poll();
		}
		return mAdapter.getView(position, convertView, this);
	}

	private void recycleView(int position, View view) {
		// Past the adapter's end no type can be asked, so the view is dropped; a negative type
		// marks views that must not be reused.
		if (position >= mAdapter.getCount()) {
			return;
		}
		final int type = mAdapter.getItemViewType(position);
		if (type < 0) {
			return;
		}
		while (mRecycler.size() <= type) {
			mRecycler.add(new LinkedList<View>());
		}
		mRecycler.get(type).offer(view);
	}

	private void initVelocityTracker(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}

	private void startDragging() {
		mIsBeingDragged = true;
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		setScrollState(SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		initVelocityTracker(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			// A touch during a fling stops it and starts a drag at once.
			mIsBeingDragged = !mScroller.isFinished();
			mScroller.forceFinished(true);
			if (mIsBeingDragged) {
				startDragging();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mLastMotionX = ev.getX();
				startDragging();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Children keep the touch until a drag starts; from then on this view gets the events.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		initVelocityTracker(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastMotionX = ev.getX();
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				startDragging();
			}
			// Claiming DOWN keeps the rest of a gesture that no child took.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mLastMotionX = ev.getX();
				startDragging();
			}
			if (mIsBeingDragged) {
				// A finger moving left gives a positive dx and moves the content toward later
				// items.
				final int dx = (int) (mLastMotionX - ev.getX());
				mLastMotionX = ev.getX();
				if (dx != 0) {
					// Not clamped here; onLayout keeps it between 0 and mMaxX.
					mCurrentX += dx;
					requestLayout();
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
				final int velocity = (int) mVelocityTracker.getXVelocity();
				if (Math.abs(velocity) > mMinimumVelocity) {
					// Negated: a leftward fling has a negative x velocity but raises mCurrentX.
					mScroller.fling(mCurrentX, 0, -velocity, 0, 0, mMaxX, 0, 0);
					setScrollState(SCROLL_STATE_FLING);
					postOnAnimation(mScrollRunnable);
				} else {
					setScrollState(SCROLL_STATE_IDLE);
				}
			} else {
				// No drag happened, so the touch is a tap on whatever item lies under it; gaps and
				// padding do nothing.
				performTap(ev.getX(), ev.getY());
			}
			endTouch();
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged) {
				setScrollState(SCROLL_STATE_IDLE);
			}
			endTouch();
			return true;
		}
		return true;
	}

	private void endTouch() {
		mIsBeingDragged = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	private void performTap(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				final int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mScrollRunnable);
	}
}
