package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height is always two thirds of its measured width (a 3:2 frame), for the photos
 * of fans' cheers.
 */
public class Rectangle3x2ImageView extends ImageView {

	public Rectangle3x2ImageView(Context context) {
		super(context);
	}

	public Rectangle3x2ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Rectangle3x2ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		// The height spec is ignored. Example: 300 px wide gives 200 px tall, and 100 px gives 66
		// because of integer division.
		setMeasuredDimension(width, width * 2 / 3);
	}
}
