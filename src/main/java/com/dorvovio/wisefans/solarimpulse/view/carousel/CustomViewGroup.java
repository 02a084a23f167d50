package com.dorvovio.wisefans.solarimpulse.view.carousel;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * One cover of a {@link CoverFlow}: a frame holding an image that fills it, with a thin margin
 * scaled from the base width so the white backing shows as a border.
 */
public class CustomViewGroup extends FrameLayout {
	private ImageView mImageView;

	public CustomViewGroup(Context context, int baseWidth) {
		super(context);
		mImageView = new ImageView(context);
		// The image is cropped to fill the area inside the border, never letterboxed.
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A border of 1/100 of the base width, at least one pixel.
		int border = Math.max(1, baseWidth / 100);
		mImageView.setPadding(border, border, border, border);
		addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
				Gravity.CENTER));
	}

	public ImageView getImageView() {
		return mImageView;
	}
}
