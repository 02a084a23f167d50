/*
 * Sets up a left sliding menu for activities. onCreate puts a SlidingMenuFragment into the menu
 * frame, adds a shadow and turns off swiping, so the menu opens only through toggle() from the
 * home action item. setMenuWidth derives the behind offset from orientation and a tablet check,
 * and runs again on every configuration change. The inner PagerAdapter serves a list of fragments
 * to a ViewPager.
 */
package com.dorvovio.wisefans.solarimpulse.view.slidemenu;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BaseSlidingActivity extends SlidingFragmentActivity {
    protected SlidingMenuFragment mSlidingMenuFragment;
    private SlidingMenu sm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setBehindContentView(R.layout.view_menu_frame);

        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        mSlidingMenuFragment = new SlidingMenuFragment();
        t.replace(R.id.menu_frame, mSlidingMenuFragment);
        t.commit();

        sm = getSlidingMenu();
        sm.setMode(SlidingMenu.LEFT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.shadow);
        // With swiping off, only toggle() opens or closes the menu.
        sm.setSlidingEnabled(false);
        setMenuWidth();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // The offset is recomputed before the base class handles the change, using the screen size
        // ScreenUtil reports then.
        setMenuWidth();
        super.onConfigurationChanged(newConfig);
    }

    public SlidingMenuFragment getSlidingMenuFragment() {
        return mSlidingMenuFragment;
    }

    /**
     * The offset is a percentage of screen width: 20/35 on phones and 50/66 on tablets, for
     * portrait/landscape. For example, a 1920 px wide tablet in landscape gets 1920 * 66 / 100 =
     * 1267 px.
     */
    public void setMenuWidth() {
        ScreenUtil mScreenUtil = new ScreenUtil(this);
        int width = mScreenUtil.getWidth();
        int height = mScreenUtil.getHeight();
        int marginPortraitPercent = 20;
        int marginLandscapePercent = 35;
        if (Utils.isTablet(this)) {
            marginPortraitPercent = 50;
            marginLandscapePercent = 66;
        }
        // Equal width and height count as landscape.
        if (width < height) {
            sm.setBehindOffset(width * marginPortraitPercent / 100);
        } else {
            sm.setBehindOffset(width * marginLandscapePercent / 100);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            toggle();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class PagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments = new ArrayList<Fragment>();
        private ViewPager mPager;

        /**
         * The adapter attaches itself to the pager as soon as it is built. Fragments are added
         * later with addTab, and their list order is their page position.
         */
        public PagerAdapter(FragmentManager fm, ViewPager vp) {
            super(fm);
            mPager = vp;
            mPager.setAdapter(this);
        }

        public void addTab(Fragment frag) {
            mFragments.add(frag);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
