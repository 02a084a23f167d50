/*
 * Shows a two-tab pager of cast lists, with one CastFragment per page. The view tree is inflated
 * once and cached in mRootLayout. Tab titles and the page count both come from the static tabNames
 * array. onCreateView must fill tabNames before SFAAdapter is asked for a title or count.
 * SFAAdapter passes "players" to page 0 and "coaches" to page 1.
 */
package com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.view.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

public class CastAndTechCommitteeFragmentHolder extends BaseFragment {
	private final String EVENT_NAME="Team";
	private ViewGroup mRootLayout;
	private ViewPager mViewPager;
	/**
	 * Static, so every instance shares it; the page count and titles come from whichever resource
	 * load ran last.
	 */
	private static String[] tabNames;
	
	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity)getActivity()).updateHeaderBar(4, getString(R.string.menu_elenco), -1);
	}
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call builds the pager. Later calls return the same root, so the pager and
		// its adapter are kept while the fragment's view is recreated.
		if (mRootLayout==null){
			mActivity = (HomeActivity) getActivity();
			mRootLayout = (ViewGroup) inflater.inflate(R.layout.fragment_tabs_no_swipe_pager, container, false);
			
			tabNames=mActivity.getResources().getStringArray(R.array.biographies_tab);
			// Uses the child fragment manager, so the page fragments are nested under this
			// fragment rather than the activity.
			FragmentStatePagerAdapter adapter = new SFAAdapter(getChildFragmentManager());
			mViewPager = (ViewPager) mRootLayout.findViewById(R.id.bio_pager);
			mViewPager.setAdapter(adapter);
			
			TabPageIndicator indicator = (TabPageIndicator)mRootLayout.findViewById(R.id.bio_indicator);
			indicator.setViewPager(mViewPager);
		}
		else{
			// reuse the cached layout: detach it from its previous parent first
			ViewGroup parent = (ViewGroup) mRootLayout.getParent();
			if (parent != null) {
				parent.removeView(mRootLayout);
			}
		}
		
		// Logs an event tagged with type "Team" on every onCreateView, including when the cached
		// layout is reused.
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", EVENT_NAME);
		logEventFlurryAgent("Notification Opened", articleParams);
		return mRootLayout;
	}
    class SFAAdapter extends FragmentStatePagerAdapter{

		public SFAAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public Fragment getItem(int position) {
				CastFragment fragment = null;
				switch (position) {
				// Only positions 0 and 1 map to a page. The count comes from tabNames, so the
				// biographies_tab array is expected to hold two entries.
				case 0:
					fragment = CastFragment.newInstance("players");
					break;
				case 1:
					fragment = CastFragment.newInstance("coaches");
					break;
				default:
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
		 * POSITION_NONE makes the pager treat every page as changed after notifyDataSetChanged, so
		 * it rebuilds the pages instead of keeping the old fragments.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

}
