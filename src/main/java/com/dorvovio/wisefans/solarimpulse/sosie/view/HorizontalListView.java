package com.dorvovio.wisefans.solarimpulse.sosie.view;

import android.content.Context;
import android.util.AttributeSet;

import com.dorvovio.wisefans.solarimpulse.horizontalListView.widget.HListView;

/**
 * Horizontal list of the star look-alike screen: an {@link HListView} that also tells an
 * {@link OnScrollStateChangedListener} when it starts or stops being dragged or flung.
 */
public class HorizontalListView extends HListView {

	/**
	 * Told each time the list's scroll state changes.
	 */
	public interface OnScrollStateChangedListener {
		public enum ScrollState {
			/** The list is not scrolling. */
			SCROLL_STATE_IDLE,
			/** The user's finger is on the screen and the list is following it. */
			SCROLL_STATE_TOUCH_SCROLL,
			/** The list is moving on after the finger was lifted (a fling or a smooth scroll). */
			SCROLL_STATE_FLING
		}

		public void onScrollStateChanged(ScrollState scrollState);
	}

	private OnScrollStateChangedListener mOnScrollStateChangedListener;

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null stops the notifications.
	 */
	public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
		mOnScrollStateChangedListener = listener;
	}

	@Override
	protected void onScrollStateChanged(int scrollState) {
		// With no listener, state changes are dropped.
		if (mOnScrollStateChangedListener == null) {
			return;
		}
		OnScrollStateChangedListener.ScrollState state;
		switch (scrollState) {
		case SCROLL_STATE_TOUCH_SCROLL:
			state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_TOUCH_SCROLL;
			break;
		case SCROLL_STATE_FLING:
			state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_FLING;
			break;
		// Any other value maps to SCROLL_STATE_IDLE.
		default:
			state = OnScrollStateChangedListener.ScrollState.SCROLL_STATE_IDLE;
			break;
		}
		mOnScrollStateChangedListener.onScrollStateChanged(state);
	}
}
