/*
 * Store screen: hosts a ViewPager and connects the activity header's refresh button to whichever
 * page is showing. The root layout and pager are built once and kept across view re-creation, and
 * each onCreateView logs an analytics event. The pager's getCount returns 1, so only position 0,
 * the web store page, is ever shown; position 1 would give a TicketFragmentHolder.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class MainStoreFragment extends BaseFragment {
	private ViewGroup mRootLayout;
	private ViewPager mViewPager;

	private final String EVENT_NAME = "Store";

	@Override
	public void onStart() {
		super.onStart();
		((HomeActivity) getActivity()).updateHeaderBar(13,
				getString(R.string.menu_store), -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mActivity = (HomeActivity) getActivity();

		// The settings button belongs to the activity header, so it may be absent, and it is
		// hidden on this screen.
		Button mBtnSetting = (Button) getActivity().findViewById(
				R.id.btn_lively_setting);
		if (mBtnSetting != null) {
			mBtnSetting.setVisibility(View.GONE);
		}
		Button btnRefresh = (Button) mActivity
				.findViewById(R.id.btn_lively_refresh);
		if (btnRefresh != null){
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}

		// The cached root keeps the pager and its adapter alive. On a later call it is first
		// removed from its old parent, because a view can only have one parent.
		if (mRootLayout == null) {
			mRootLayout = (ViewGroup) inflater.inflate(
					R.layout.store_main_layout, container, false);

			SFAAdapter adapter = new SFAAdapter(getChildFragmentManager());
			mViewPager = (ViewPager) mRootLayout.findViewById(R.id.store_pager);
			mViewPager.setAdapter(adapter);
		} else if (mRootLayout.getParent() != null) {
			((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}

		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("type", "Store");
		// Logs the event under the given name with type set to Store.
		logEventFlurryAgent("Notification Opened", articleParams);

		return mRootLayout;
	}

	class SFAAdapter extends FragmentStatePagerAdapter {
		public SFAAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			// Any position other than 0 or 1 returns null.
			BaseFragment fragment = null;
			String url = null;
			switch (position) {
			case 0:
				url = "https://store.example/en";
				fragment = StoreViewFragment.newInstance(url);
				break;
			case 1:
				fragment = new TicketFragmentHolder();
				break;
			default:
				fragment = null;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public int getItemPosition(Object object) {
			// remove fragment when notify data set change
			return POSITION_NONE;
		}
	}

	private void refresh() {
		if (mViewPager != null){
			// On a FragmentStatePagerAdapter, instantiateItem returns the fragment that already
			// exists for the current page, so refresh reaches the live page rather than a new one.
			Fragment fragment  = (Fragment) mViewPager.getAdapter().instantiateItem(mViewPager, mViewPager.getCurrentItem());
			if ( fragment instanceof StoreViewFragment)
			{
				((StoreViewFragment) fragment).refresh();
			}else if (fragment instanceof TicketFragmentHolder){
				((TicketFragmentHolder)fragment).refresh();
			}
		}
	}

}
