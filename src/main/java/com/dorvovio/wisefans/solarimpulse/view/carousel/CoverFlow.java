package com.dorvovio.wisefans.solarimpulse.view.carousel;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery shown as a cover flow: the centred cover faces the viewer, and the others turn away
 * and recede with their distance from the centre.
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {
	/** Angle of a cover one cover-width or more away from the centre. */
	private static final int MAX_ROTATION_ANGLE = 50;
	/** Depth added to a cover one cover-width or more away from the centre. */
	private static final int MAX_ZOOM = -120;

	private final Camera mCamera = new Camera();
	private int mCoveflowCenter;

	public CoverFlow(Context context) {
		super(context);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Without this, Gallery never asks getChildStaticTransformation for the covers'
		// transformations.
		setStaticTransformationsEnabled(true);
		// Neighbouring covers overlap a little, as in a stack.
		setSpacing(-(int) (10 * getResources().getDisplayMetrics().density));
	}

	private int getCenterOfCoverflow() {
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
	}

	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The centre is cached here and used for every cover's transformation until the next size
		// change.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		float offset = 0;
		// A cover not yet laid out, or exactly centred, gets offset 0: no turn and no depth.
		if (childWidth > 0 && childCenter != mCoveflowCenter) {
			// -1 .. 1 for a cover up to one cover-width left or right of the centre.
			offset = Math.max(-1f, Math.min(1f, (float) (mCoveflowCenter - childCenter) / childWidth));
		}
		// Example: a 200 px cover whose centre is 100 px left of the middle gets offset 0.5, a 25
		// degree turn and 60 of depth.
		transformImageBitmap(child, t, (int) (offset * MAX_ROTATION_ANGLE), Math.abs(offset));
		return true;
	}

	private void transformImageBitmap(View child, Transformation t, int rotationAngle, float distance) {
		// save and restore keep the shared camera unchanged from one cover to the next.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		final int height = child.getHeight();
		final int width = child.getWidth();

		// Covers away from the centre move back, so they look smaller.
		mCamera.translate(0.0f, 0.0f, -MAX_ZOOM * distance);
		mCamera.rotateY(rotationAngle);
		mCamera.getMatrix(imageMatrix);
		// The turn is about the cover's centre.
		imageMatrix.preTranslate(-(width / 2f), -(height / 2f));
		imageMatrix.postTranslate((width / 2f), (height / 2f));
		mCamera.restore();
	}
}
