/*
 * Stand-in for the SlidingMenu library (jfeinstein10), class
 * com.jeremyfeinstein.slidingmenu.lib.SlidingMenu: a small working replacement. It holds the menu
 * (the "behind" view) under the content (the "above" view); showMenu() moves the content right,
 * leaving behindOffset pixels of it visible, showContent() moves it back, toggle() switches. With
 * sliding enabled, a swipe from the left edge opens the menu, and a swipe left or a tap on the
 * content strip closes it. Moves are immediate (no animation).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;

    /** Width of the left edge strip from which a swipe opens the menu, as the real TOUCHMODE_MARGIN. */
    private static final int MARGIN_THRESHOLD_DP = 48;

    private View mMenu;
    private View mContent;
    private int mMode = LEFT;
    private int mBehindOffset;
    private float mBehindScrollScale = 0.33f;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;

    private final int mTouchSlop;
    private final int mMarginThreshold;
    private float mDownX;
    private float mDownY;
    private boolean mDragged;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginThreshold = (int) (MARGIN_THRESHOLD_DP * context.getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
    }

    /** Sets the behind view. */
    public void setMenu(View view) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = view;
        addView(mMenu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updatePositions();
    }

    /** Sets the above view. */
    public void setContent(View view) {
        if (mContent != null) {
            removeView(mContent);
        }
        mContent = view;
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updatePositions();
    }

    public void setMode(int mode) {
        // The mode is stored but never read, so the menu always opens from the left; the real
        // class also supports RIGHT and LEFT_RIGHT.
        mMode = mode;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId);
        invalidate();
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    /** The part of the content, in pixels, that stays visible while the menu is shown. */
    public void setBehindOffset(int offset) {
        mBehindOffset = offset;
        requestLayout();
    }

    /** How far the hidden menu sits to the left, as a share of its width (0: it does not move). */
    public void setBehindScrollScale(float scale) {
        mBehindScrollScale = scale;
        updatePositions();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        updatePositions();
    }

    public void showContent() {
        mMenuShowing = false;
        updatePositions();
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int getBehindWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void updatePositions() {
        int behindWidth = getBehindWidth();
        if (mContent != null) {
            mContent.setTranslationX(mMenuShowing ? behindWidth : 0);
        }
        if (mMenu != null) {
            mMenu.setTranslationX(mMenuShowing ? 0 : -behindWidth * mBehindScrollScale);
            mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int behindWidth = Math.max(0, width - mBehindOffset);
        if (mMenu != null) {
            mMenu.measure(MeasureSpec.makeMeasureSpec(behindWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        if (mMenu != null) {
            mMenu.layout(0, 0, mMenu.getMeasuredWidth(), height);
        }
        if (mContent != null) {
            mContent.layout(0, 0, right - left, height);
        }
        updatePositions();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenuShowing && mContent != null && mShadowDrawable != null && mShadowWidth > 0) {
            int contentLeft = (int) (mContent.getLeft() + mContent.getTranslationX());
            mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean isOnContent(float x) {
        return mContent != null && x >= mContent.getLeft() + mContent.getTranslationX();
    }

    /** A sideways move past the touch slop: right from the left edge opens, left closes. */
    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
            return false;
        }
        if (dx > 0 && !mMenuShowing && mDownX <= mMarginThreshold) {
            mDragged = true;
            showMenu();
            return true;
        }
        if (dx < 0 && mMenuShowing) {
            mDragged = true;
            showContent();
            return true;
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDragged = false;
            // While the menu is open, the visible strip of content takes the touch (to close it).
            return mMenuShowing && isOnContent(mDownX);
        case MotionEvent.ACTION_MOVE:
            return !mDragged && checkDrag(ev);
        default:
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mSlidingEnabled) {
            return false;
        }
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_MOVE:
            if (!mDragged) {
                checkDrag(ev);
            }
            break;
        case MotionEvent.ACTION_UP:
            if (!mDragged && mMenuShowing && isOnContent(ev.getX())) {
                showContent();
            }
            break;
        }
        return true;
    }
}
