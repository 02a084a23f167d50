/*
 * Stand-in for the SlidingMenu library (jfeinstein10), class
 * com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity: a support FragmentActivity whose
 * content is put over a behind view (setBehindContentView) in a SlidingMenu once onCreate is done,
 * as the real SlidingActivityHelper does. With setSlidingActionBarEnabled(true) the whole window
 * (title bar included) slides, otherwise only the content view.
 */
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
    private SlidingMenu mSlidingMenu;
    private View mViewBehind;
    private boolean mSlidingActionBarEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mSlidingMenu = new SlidingMenu(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mViewBehind == null) {
            throw new IllegalStateException("setBehindContentView must be called in onCreate");
        }
        if (mSlidingActionBarEnabled) {
            // The window's whole content, title bar included, goes above the menu.
            ViewGroup decor = (ViewGroup) getWindow().getDecorView();
            View decorChild = decor.getChildAt(0);
            TypedArray a = getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
            int background = a.getResourceId(0, 0);
            a.recycle();
            if (background != 0) {
                decorChild.setBackgroundResource(background);
            }
            decor.removeView(decorChild);
            decor.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mSlidingMenu.setContent(decorChild);
        } else {
            ViewGroup contentParent = (ViewGroup) findViewById(android.R.id.content);
            View content = contentParent.getChildAt(0);
            contentParent.removeView(content);
            contentParent.addView(mSlidingMenu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mSlidingMenu.setContent(content);
        }
    }

    /** Also finds the views of the behind view, e.g. a fragment container in it, before it is attached. */
    @Override
    public <T extends View> T findViewById(int id) {
        T v = super.findViewById(id);
        if (v != null || mSlidingMenu == null) {
            return v;
        }
        return mSlidingMenu.findViewById(id);
    }

    public void setBehindContentView(int layoutResID) {
        mViewBehind = getLayoutInflater().inflate(layoutResID, null);
        mSlidingMenu.setMenu(mViewBehind);
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    public void toggle() {
        mSlidingMenu.toggle();
    }

    public void showMenu() {
        mSlidingMenu.showMenu();
    }

    public void showContent() {
        mSlidingMenu.showContent();
    }

    /** Must be called before onCreate ends; true slides the title bar with the content. */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled) {
        // There is no check here, so a call after onPostCreate has no effect; the real class
        // throws IllegalStateException.
        mSlidingActionBarEnabled = slidingActionBarEnabled;
    }

    /** Back closes an open menu first. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
            showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
