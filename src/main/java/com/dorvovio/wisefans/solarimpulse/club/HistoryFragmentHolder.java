/*
 * Shows club history pages in a swipeable pager with a page indicator, filled from the inherited
 * loading service. buildLayout inflates the holder and ties the adapter, pager and indicator
 * together. refresh starts a server load, updateData copies the loaded list into mData, and
 * notifyDataSetChanged pushes mData to the adapter and indicator, in that order.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.club.widget.AdapterAboutFragment;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.match.widget.AbstractFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator.CirclePageIndicator;

public class HistoryFragmentHolder extends AbstractFragmentHolder<About> {

    /**
     * Adapter used to set data for Fragment pager.
     */
    private AdapterAboutFragment mAdapter;

    @Override
    public void setType() {
        // The simple class name serves as this holder's type key.
        mType = HistoryFragmentHolder.class.getSimpleName();
    }

    @Override
    public void buildLayout(LayoutInflater inflater, ViewGroup container) {
        // Publishes this holder's last update time into a static field of WebServiceConfig, shared
        // app-wide.
        WebServiceConfig.sHistoryLastUpdatedTime = mLastUpdatedTime;

        mRootLayout = (ViewGroup) inflater.inflate(R.layout.club_history_holder, container, false);

        mLayoutContent = (ViewGroup) mRootLayout.findViewById(R.id.layout_content);

        // The adapter is built with the activity's fragment manager and the inherited handler, and
        // the pager uses it to make each page.
        mAdapter = new AdapterAboutFragment(getActivity().getSupportFragmentManager(), mHandler);
        mPager = (ViewPager)mRootLayout.findViewById(R.id.club_histories_pager); 
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator)mRootLayout.findViewById(R.id.club_histories_indicator);
        mIndicator.setViewPager(mPager);
    }

    public void refresh() {
        // The loading indicator is shown first, and the push-notification flag is cleared so the
        // load counts as a manual refresh.
        showRefreshLoading();
        mLoadingService.setPushNotification(false);
        mLoadingService.loadFromServer();
    }

    @Override
    public void updateData() {
        mData = mLoadingService.getData();
    }

    @Override
    public void notifyDataSetChanged() {
        
        if (mAdapter != null) {
            // The adapter gets the new list before it is notified, so the pager rebuilds from
            // current data.
            mAdapter.setData(mData);
            mAdapter.notifyDataSetChanged();
        }
        
        if (mIndicator != null) {
            mIndicator.notifyDataSetChanged();
            // The indicator is shown only when there is more than one page: 3 items show it, while
            // 1 item or null hide it.
            if (mData != null && mData.size() > 1) {
                mIndicator.setVisibility(View.VISIBLE);
            } else {
                mIndicator.setVisibility(View.GONE);
            }
        }
    }
}
