package com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of a ViewPager, centred in the view; the dot of the current page is
 * filled. It follows the pager through its page change events and forwards them to an optional
 * listener.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * These are the fill of every dot, the outline of every dot, and the fill of the current
	 * page's dot.
	 */
	private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		final float density = getResources().getDisplayMetrics().density;
		// The radius is 4 dp. At density 2 it is 8 px, and the outline is 2 px wide.
		mRadius = 4 * density;
		mPaintPageFill.setStyle(Paint.Style.FILL);
		mPaintPageFill.setColor(0xFFBBBBBB);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		mPaintStroke.setColor(0xFF888888);
		mPaintStroke.setStrokeWidth(density);
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(0xFF555555);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		final int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		// A page list that has shrunk leaves the last dot filled.
		final int current = Math.min(mCurrentPage, count - 1);

		// Dots are spaced by three radii and centred as a group in the padded area.
		final float threeRadius = mRadius * 3;
		final int width = getWidth() - getPaddingLeft() - getPaddingRight();
		final int height = getHeight() - getPaddingTop() - getPaddingBottom();
		final float cy = getPaddingTop() + height / 2f;
		// With a 200 px wide area, a radius of 8 and 3 pages, the centres are 24 apart and the
		// first is at (200 - 48) / 2 = 76, so the dots sit at 76, 100 and 124 after the left
		// padding.
		float left = getPaddingLeft() + (width - (count - 1) * threeRadius) / 2f;

		for (int i = 0; i < count; i++) {
			final float cx = left + i * threeRadius;
			canvas.drawCircle(cx, cy, mRadius, mPaintPageFill);
			canvas.drawCircle(cx, cy, mRadius, mPaintStroke);
		}
		// The current dot is drawn last, over the outline of its empty dot.
		canvas.drawCircle(left + current * threeRadius, cy, mRadius, mPaintFill);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding the same pager again returns early, so this view is never added twice as its
		// listener.
		if (mViewPager == view) {
			return;
		}
		if (mViewPager != null) {
			// The previous pager stops reporting to this view before a new one is taken.
			mViewPager.removeOnPageChangeListener(this);
		}
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The page is recorded here as well, so the dot moves even if the pager reports no change.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void notifyDataSetChanged() {
		// The page count is read from the adapter on each measure and draw.
		requestLayout();
		invalidate();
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
		mCurrentPage = position;
		invalidate();

		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		// This keeps one listener, and a new one replaces the old. The pager itself reports only
		// to this view.
		mListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureLong(widthMeasureSpec), measureShort(heightMeasureSpec));
	}

	/**
	 * Width: the exact size when given, otherwise what the dots need.
	 */
	private int measureLong(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Without a pager or adapter there is no count, so the offered size is taken.
		if ((specMode == MeasureSpec.EXACTLY) || (mViewPager == null) || (mViewPager.getAdapter() == null)) {
			result = specSize;
		} else {
			final int count = mViewPager.getAdapter().getCount();
			// Each dot is 2 radii wide with one radius between dots, which matches the 3-radius
			// centre spacing in onDraw. For 3 dots of radius 8: 48 + 16 + 1 = 65 px plus padding.
			result = (int) (getPaddingLeft() + getPaddingRight()
					+ (count * 2 * mRadius) + (count - 1) * mRadius + 1);
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Height: the exact size when given, otherwise one dot's diameter plus padding.
	 */
	private int measureShort(int measureSpec) {
		int result;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// The stroke width is added on both sides. With radius 8 and a 2 px stroke: 16 + 1 + 4
			// = 21 px plus padding.
			result = (int) (2 * mRadius + getPaddingTop() + getPaddingBottom() + 1 + 2 * mPaintStroke.getStrokeWidth());
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}
