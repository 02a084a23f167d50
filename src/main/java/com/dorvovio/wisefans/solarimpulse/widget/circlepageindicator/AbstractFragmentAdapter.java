/*
 * Keeps a list of fragments for a ViewPager in step with a list of data items. setData stores the
 * list and calls updateFragmentData. That method reuses fragments by position, giving each one the
 * item at the same index. It then adds new fragments made by newInstance and trims extras from the
 * end. Each new fragment receives the adapter's handler as its parent. getItemPosition returns
 * POSITION_NONE, so the pager treats every page as changed on a notify and shows the refreshed
 * data.
 */
package com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.common.AdapterItem;

import java.util.ArrayList;

/**
 * Pager adapter that keeps one {@link AdapterViewFragment} per data item
 * and reuses existing fragments when the data set is updated.
 */
public abstract class AbstractFragmentAdapter<DATA extends AdapterItem, FRAGMENT extends AdapterViewFragment<DATA>> extends FragmentStatePagerAdapter implements IconPagerAdapter {
	
	protected ArrayList<FRAGMENT> mListFragment;
	protected ArrayList<DATA> mListData;
	protected Handler mCallBackHandler;

	public AbstractFragmentAdapter(FragmentManager fm, Handler handler) {
		super(fm);
		mCallBackHandler = handler;
	}

	@Override
	public int getIconResId(int i) {
		return 0;
	}

	@Override
	public Fragment getItem(int pos) {
	    // An unset or empty list yields null; otherwise pos must lie within the list.
	    return ((mListFragment != null) && (mListFragment.size()) != 0 ? (Fragment) mListFragment.get(pos) : null);
	}

	@Override
	public int getCount() {
		return (mListFragment != null) && (mListFragment.size()) != 0 ? mListFragment.size() : 0;
	}

	public void setData(final ArrayList<DATA> data) {

		// A null or empty list is ignored, so the fragments keep their previous data rather than
		// being cleared.
		if(data == null || data.size() == 0 ) {
			return;
		}
		mListData = data;

		updateFragmentData();
	}


	
	protected void updateFragmentData() {
		if ((mListFragment == null) || (mListFragment.size() == 0) ) {
			mListFragment = new ArrayList<FRAGMENT>();
			for (DATA data : mListData) {
				addNewFragment(data);
			}
			return;
		}

		DATA data;
		for (int index = 0; index < mListData.size(); ++index) {
			data = mListData.get(index);
			
			// Example: with 3 fragments and 5 items, indexes 0 to 2 are refreshed in place and two
			// fragments are appended.
			if (mListFragment.size() > index) {
				mListFragment.get(index).setData(data);
				mListFragment.get(index).updateUI();
			} else {
				// add fragment
				addNewFragment(data);
			}

		}

		// Example: with 5 fragments and 3 items, indexes 4 and then 3 are removed, keeping the
		// first three.
		while (mListFragment.size() > mListData.size()) {
			mListFragment.remove(mListFragment.size() - 1);
		}

	}

	/**
	 * Linear search on each fragment's data id; returns the first match, or -1 when none matches
	 * or the list is unset.
	 */
	public int getItemPositionByTournamentId(String tournamentId) {
		if (mListFragment != null) {
			for (int i=0; i < mListFragment.size();++i) {
				if (tournamentId.equals(mListFragment.get(i).getData().getId())) {
					return i;
				}
			}
		}
		
		return -1;
	}
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE; 
	 } 
	
	protected void addNewFragment( DATA data) {
		FRAGMENT sampleFragment = newInstance();
		sampleFragment.setData(data);
		sampleFragment.setParent(mCallBackHandler);

		mListFragment.add(sampleFragment);
	}

	/**
	 * Returns the first fragment whose data id equals that of data, or null; mListFragment must
	 * already exist.
	 */
	protected FRAGMENT getFragmentByDataId(DATA data) {

		for (FRAGMENT fragment : mListFragment) {
			if (data.getId().equals(fragment.getData().getId())) {
				return fragment;
			}
		}
		return null; 
	}

	abstract public FRAGMENT newInstance();

}
