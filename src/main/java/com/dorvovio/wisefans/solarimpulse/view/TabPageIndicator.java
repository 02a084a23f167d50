package com.dorvovio.wisefans.solarimpulse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of text tabs, one per page of a ViewPager, titled by the adapter's getPageTitle. Tapping a
 * tab shows its page; the tab of the current page is drawn bold and underlined and scrolled into
 * view. Tabs share the width when they fit, and scroll sideways when they do not.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {
	/**
	 * Used for pages whose adapter title is null.
	 */
	private static final CharSequence EMPTY_TITLE = "";

	private final LinearLayout mTabLayout;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mSelectedTabIndex;
	private Runnable mTabSelector;

	private final OnClickListener mTabClickListener = new OnClickListener() {
		public void onClick(View view) {
			TabView tabView = (TabView) view;
			// Read before the pager changes, so a tap on the tab already shown can be detected.
			final int oldSelected = mViewPager.getCurrentItem();
			final int newSelected = tabView.getIndex();
			mViewPager.setCurrentItem(newSelected);
			// A tap on the tab already shown still selects it again, so the tab state is redrawn.
			if (oldSelected == newSelected) {
				setCurrentItem(newSelected);
			}
		}
	};

	public TabPageIndicator(Context context) {
		this(context, null);
	}

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// The tabs fill the indicator's width when they are narrower than it.
		setFillViewport(true);
		// The tab titles are white, so a layout that gives no background gets a dark one.
		if (getBackground() == null) {
			setBackgroundColor(0xFF333333);
		}
		mTabLayout = new LinearLayout(context);
		mTabLayout.setOrientation(LinearLayout.HORIZONTAL);
		// Wrap width plus fillViewport lets the tabs scroll when they are wide and stretch when
		// they are narrow.
		addView(mTabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mTabSelector != null) {
			// Re-post a pending scroll that was removed on detach.
			post(mTabSelector);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mTabSelector != null) {
			// The runnable is kept, so onAttachedToWindow can post it again.
			removeCallbacks(mTabSelector);
		}
	}

	private void animateToTab(final int position) {
		final View tabView = mTabLayout.getChildAt(position);
		if (tabView == null) {
			return;
		}
		if (mTabSelector != null) {
			// Only the latest selection scrolls; an earlier pending scroll is dropped.
			removeCallbacks(mTabSelector);
		}
		// The scroll waits for layout, so the tab's position is known; the tab is centred.
		mTabSelector = new Runnable() {
			public void run() {
				// Example: a tab at left 500 and 100 px wide, in a 300 px indicator, scrolls to
				// 400. The tab then spans 100 to 200 of the visible 300.
				final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
				smoothScrollTo(scrollPos, 0);
				mTabSelector = null;
			}
		};
		post(mTabSelector);
	}

	private void addTab(int index, CharSequence text) {
		final TabView tabView = new TabView(getContext());
		tabView.mIndex = index;
		tabView.setFocusable(true);
		tabView.setOnClickListener(mTabClickListener);
		tabView.setText(text);
		// Weight 1 shares any spare width equally among the tabs.
		mTabLayout.addView(tabView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again does not add the listener twice.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(this);
		}
		final PagerAdapter adapter = view.getAdapter();
		if (adapter == null) {
			// The pager must have its adapter before it is bound.
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// The tabs are rebuilt from the adapter's current count and titles.
		mTabLayout.removeAllViews();
		// Call only after setViewPager, because this reads the bound pager's adapter.
		PagerAdapter adapter = mViewPager.getAdapter();
		final int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			CharSequence title = adapter.getPageTitle(i);
			if (title == null) {
				title = EMPTY_TITLE;
			}
			addTab(i, title);
		}
		// Example: index 5 with 3 pages becomes 2; with 0 pages it becomes 0.
		if (mSelectedTabIndex >= count) {
			mSelectedTabIndex = Math.max(0, count - 1);
		}
		setCurrentItem(mSelectedTabIndex);
		requestLayout();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		// The given position is applied after the tabs are built and overrides the kept index.
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mSelectedTabIndex = item;
		// When the page changes, the pager calls onPageSelected, which comes back here with the
		// same item.
		mViewPager.setCurrentItem(item);

		final int tabCount = mTabLayout.getChildCount();
		for (int i = 0; i < tabCount; i++) {
			final View child = mTabLayout.getChildAt(i);
			final boolean isSelected = (i == item);
			child.setSelected(isSelected);
			// Only the selected tab scrolls into view. An index outside the tabs selects none.
			if (isSelected) {
				animateToTab(item);
			}
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// Pager events go on to this listener after the tabs are updated.
		mListener = listener;
	}

	/**
	 * One tab: its title, bold and underlined while selected.
	 */
	private class TabView extends TextView {
		private int mIndex;
		private final Paint mUnderlinePaint = new Paint();
		private final int mUnderlineHeight;

		public TabView(Context context) {
			super(context);
			final float density = context.getResources().getDisplayMetrics().density;
			final int paddingH = (int) (16 * density);
			final int paddingV = (int) (10 * density);
			// 3 dp; for example, a density of 2 gives a 6 px underline and 32 by 20 px of padding.
			mUnderlineHeight = (int) (3 * density);
			setPadding(paddingH, paddingV, paddingH, paddingV);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setTextColor(Color.WHITE);
			mUnderlinePaint.setColor(Color.WHITE);
		}

		@Override
		public void setSelected(boolean selected) {
			super.setSelected(selected);
			setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
			// Unselected tabs are drawn at 70% opacity.
			setAlpha(selected ? 1f : 0.7f);
			// The underline drawn in onDraw depends on the selection, so the tab is redrawn.
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (isSelected()) {
				canvas.drawRect(0, getHeight() - mUnderlineHeight, getWidth(), getHeight(), mUnderlinePaint);
			}
		}

		public int getIndex() {
			return mIndex;
		}
	}
}
