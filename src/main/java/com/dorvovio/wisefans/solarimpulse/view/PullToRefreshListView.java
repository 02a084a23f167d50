package com.dorvovio.wisefans.solarimpulse.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;

/**
 * ListView with its own pull-to-refresh header. The header is the list's first row (so adapter
 * index i is list position i + 1); it is hidden until the list, scrolled to the top, is pulled
 * down. Pulled past the header's height and released, the header shows a spinner and the
 * listener's onRefresh is called; onRefreshComplete hides the header again.
 */
public class PullToRefreshListView extends ListView {

	/**
	 * Called when a refresh is asked for, by a pull or by {@link PullToRefreshListView#onRefresh()}.
	 */
	public interface OnRefreshListener {
		public void onRefresh();
	}

	/**
	 * A pull moves DONE to PULL_TO_REFRESH and RELEASE_TO_REFRESH. A release in RELEASE_TO_REFRESH
	 * moves to REFRESHING, and only onRefreshComplete goes back to DONE.
	 */
	private static final int STATE_DONE = 0;
	private static final int STATE_PULL_TO_REFRESH = 1;
	private static final int STATE_RELEASE_TO_REFRESH = 2;
	private static final int STATE_REFRESHING = 3;

	/** The finger moves this many pixels for each pixel the header is revealed. */
	private static final float PULL_RATIO = 2f;

	private OnRefreshListener mOnRefreshListener;

	private LinearLayout mRefreshView;
	private TextView mRefreshViewText;
	private ImageView mRefreshViewImage;
	private ProgressBar mRefreshViewProgress;
	private int mRefreshViewHeight;

	private int mRefreshState = STATE_DONE;
	private boolean mTracking;
	private float mStartY;

	public PullToRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		mRefreshView = (LinearLayout) inflater.inflate(R.layout.widget_pull_to_refresh_header, this, false);
		mRefreshViewText = (TextView) mRefreshView.findViewById(R.id.widget_ptr_text);
		mRefreshViewImage = (ImageView) mRefreshView.findViewById(R.id.widget_ptr_image);
		mRefreshViewProgress = (ProgressBar) mRefreshView.findViewById(R.id.widget_ptr_progress);

		// The full height is measured once, before the header is hidden by a negative top padding.
		mRefreshView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();

		// Added from the constructor, so before any setAdapter call, which older ListView versions
		// require. It is not selectable.
		addHeaderView(mRefreshView, null, false);
		resetHeader();
	}

	/**
	 * Register a callback to be invoked when this list should be refreshed.
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull can only start while the header row is the first row shown.
			mTracking = (getFirstVisiblePosition() == 0) && (mRefreshState != STATE_REFRESHING);
			mStartY = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			if (!mTracking) {
				// When tracking starts during a move, for example after the list is scrolled back
				// to the top, the pull is measured from this point.
				if (getFirstVisiblePosition() == 0 && mRefreshState != STATE_REFRESHING) {
					mTracking = true;
					mStartY = event.getY();
				}
				break;
			}
			// Example: the finger 300 px below the start gives 150 px pulled. With a 120 px
			// header, the top padding is 30 and the state is RELEASE_TO_REFRESH.
			int pulled = (int) ((event.getY() - mStartY) / PULL_RATIO);
			if (pulled > 0 && getFirstVisiblePosition() == 0) {
				setHeaderTopPadding(pulled - mRefreshViewHeight);
				if (pulled >= mRefreshViewHeight) {
					setRefreshState(STATE_RELEASE_TO_REFRESH);
				} else {
					setRefreshState(STATE_PULL_TO_REFRESH);
				}
			} else if (mRefreshState != STATE_DONE) {
				resetHeader();
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			// A cancelled gesture never starts a refresh.
			if (mRefreshState == STATE_RELEASE_TO_REFRESH && event.getAction() == MotionEvent.ACTION_UP) {
				prepareForRefresh();
				onRefresh();
			} else if (mRefreshState != STATE_REFRESHING) {
				resetHeader();
			}
			break;
		}
		// The event always goes on to ListView, so the list keeps scrolling normally during a
		// pull.
		return super.onTouchEvent(event);
	}

	/**
	 * Shows the header with its spinner while a refresh runs.
	 */
	private void prepareForRefresh() {
		setHeaderTopPadding(0);
		setRefreshState(STATE_REFRESHING);
	}

	/**
	 * Asks the listener for a refresh; does nothing without one.
	 */
	public void onRefresh() {
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * Ends a refresh: the header is hidden again.
	 */
	public void onRefreshComplete() {
		// Safe to call in any state; the header ends hidden and in DONE.
		resetHeader();
	}

	private void resetHeader() {
		setHeaderTopPadding(-mRefreshViewHeight);
		setRefreshState(STATE_DONE);
	}

	private void setHeaderTopPadding(int top) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(), top, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}

	private void setRefreshState(int state) {
		// A repeated state is skipped so the views are not reset on every move. DONE is always
		// applied, because the state already starts as DONE when init calls resetHeader and its
		// texts must still be set.
		if (mRefreshState == state && state != STATE_DONE) {
			return;
		}
		mRefreshState = state;
		switch (state) {
		case STATE_DONE:
		case STATE_PULL_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_pull_label);
			mRefreshViewImage.setVisibility(View.VISIBLE);
			mRefreshViewImage.setRotation(0);
			mRefreshViewProgress.setVisibility(View.GONE);
			break;
		case STATE_RELEASE_TO_REFRESH:
			mRefreshViewText.setText(R.string.pull_to_refresh_release_label);
			// The arrow is flipped to point up. Its visibility stays as DONE or PULL_TO_REFRESH
			// left it.
			mRefreshViewImage.setRotation(180);
			break;
		case STATE_REFRESHING:
			mRefreshViewText.setText(R.string.pull_to_refresh_refreshing_label);
			mRefreshViewImage.setVisibility(View.GONE);
			mRefreshViewProgress.setVisibility(View.VISIBLE);
			break;
		}
	}
}
