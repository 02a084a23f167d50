/*
 * Fragment with a two-tab pager of fan posts: a "just me" page and an "all" page, with tab titles
 * from a string array. It wires the activity's shared refresh button to whichever page is showing
 * and forwards activity results to that page. The root view is inflated once and kept in a field.
 * Later onCreateView calls detach it from its old parent and return it again, so the pager and its
 * pages survive view recreation.
 */
package com.dorvovio.wisefans.solarimpulse.view.fanscheering;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class FansCheeringFragmentHolder extends BaseFragment {
    private ViewGroup mRootLayout;
    private static String[] tabNames;
    private FragmentStatePagerAdapter adapter;
    private ViewPager mViewPager;

    private final String EVENT_NAME =  "fanscheering";

    @Override
    public void onStart() {
        // Sets the activity's header to this section's title when the fragment becomes visible.
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(18, getString(R.string.menu_fanscheering), -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (HomeActivity) getActivity();

        // These buttons belong to the activity layout, not to this fragment's view, so they are
        // looked up through mActivity. The listener is set again on every onCreateView.
        final Button btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
        Button btnSetting = (Button) mActivity.findViewById(R.id.btn_lively_setting);
        btnSetting.setVisibility(View.GONE);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewPager != null) {
                    // instantiateItem at the current index returns the page the adapter already
                    // holds there, so refresh reaches the visible page. Only the two known page
                    // types respond.
                    Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                    if (fragment instanceof JustMeFragment) {
                        ((JustMeFragment) fragment).refresh();
                    } else if (fragment instanceof AllFragment) {
                        ((AllFragment) fragment).refresh();
                    }
                }
            }

        });

        // Builds the view and pager only once. A View can have only one parent, so on later calls
        // the cached root is removed from its previous container before it is returned.
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_tabs_pager, container, false);
            // Static, so all instances share the last loaded titles. getCount and getPageTitle
            // both read it, so the number of tabs follows this array's length.
            tabNames = mActivity.getResources().getStringArray(R.array.fancheering_tab);
            adapter = new SFAAdapter(getChildFragmentManager());
            mViewPager = (ViewPager) mRootLayout.findViewById(R.id.fancheering_pager);
            mViewPager.setAdapter(adapter);

            TabPageIndicator indicator = (TabPageIndicator) mRootLayout.findViewById(R.id.fancheering_indicator);
            indicator.setViewPager(mViewPager);
        } else {
            if (mRootLayout.getParent() != null) ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", "fanscheering");
        // Logs an analytics event with type "fanscheering" through the base fragment's helper on
        // every view creation.
        logEventFlurryAgent("Notification Opened", articleParams);

        return mRootLayout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (mViewPager != null) {
                // Forwards the result to the visible page. Any exception is logged, and the call
                // still falls through to the superclass.
                Fragment fragment = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            Log.e("Exception", "" + e.getMessage());
        }


        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds pages on demand through the child fragment manager. getItem builds only positions 0
     * and 1 and returns null for any other index.
     */
    class SFAAdapter extends FragmentStatePagerAdapter {
        public SFAAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = new JustMeFragment();
                    break;
                case 1:
                    fragment = new AllFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabNames[position];
        }

        @Override
        public int getCount() {
            return tabNames.length;
        }

        /**
         * POSITION_NONE tells the pager that every page is stale, so notifyDataSetChanged destroys
         * and rebuilds all of them.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
