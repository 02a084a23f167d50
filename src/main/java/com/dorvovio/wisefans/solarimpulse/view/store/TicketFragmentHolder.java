/*
 * Hosts a ViewPager with one ticket page per Tournament, under a header that shows the current
 * tournament's name and left and right arrows. It relies on inherited fields such as mData,
 * mPager, mHandler and mLoadingService. buildLayout inflates the views and wires the pager.
 * updateData pulls the list from the loading service and refreshes the header.
 * notifyDataSetChanged either hands the list to the pager adapter or shows the error layout, and
 * after a server load caused by a push notification it jumps to the pushed tournament. currentPage
 * is shared by the page listener, the arrow clicks and updateData.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.common.Constants;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.match.widget.AbstractFragmentHolder;

public class TicketFragmentHolder extends AbstractFragmentHolder<Tournament> implements View.OnClickListener{
    private TextView 	mTvTournamentName;
    private ImageView	imgLeft,imgRight;
    private AdapterTicketFragment mAdapterFragment;
    private RelativeLayout title;
    private RelativeLayout rlError;
	/**
	 * Index of the page shown in the header. It starts at 0 and is kept in step with the pager by
	 * onPageSelected and the arrow clicks.
	 */
	private int currentPage=0;
	
	@Override
	public void setType() {
		mType = TicketFragmentHolder.class.getSimpleName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A re-created view opened from a push notification asks the handler to reload after
		// 500 ms.
		if(mRootLayout != null && mLoadingService != null && mLoadingService.isPushNotification()) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
				}
			}, 500);
			
		}
        mActivity = (HomeActivity)getActivity();
        // The activity's settings button is hidden on each view creation. The null check covers
        // activity layouts that lack it.
        Button mBtnSetting=(Button) getActivity().findViewById(R.id.btn_lively_setting);
        if(mBtnSetting!=null){
        	mBtnSetting.setVisibility(View.GONE);
        }
		return super.onCreateView(inflater, container, savedInstanceState);	
	}

	/**
	 * The push flag is cleared before loading, so the next notifyDataSetChanged does not jump to a
	 * pushed tournament.
	 */
	public void refresh() {
		showRefreshLoading();
		mLoadingService.setPushNotification(false);
		mLoadingService.loadFromServer();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		// Publishes the last updated time to a static field before the layout is built.
		WebServiceConfig.sTicketUpdatedTime = mLastUpdatedTime;
		mRootLayout = (ViewGroup)inflater.inflate(R.layout.ticket_indicator_circles, container, false);
		rlError=(RelativeLayout)mRootLayout.findViewById(R.id.layout_error_featured);
		// The error layout and the title stay hidden until data arrives; updateData shows the
		// title.
		rlError.setVisibility(View.GONE);
		mLayoutContent = (ViewGroup)mRootLayout.findViewById(R.id.layout_content);
		mTvTournamentName = (TextView)mRootLayout.findViewById(R.id.tv_league_name);

		title = (RelativeLayout)mRootLayout.findViewById(R.id.ticket_title);
		title.setVisibility(View.GONE);

		// arrow
		imgLeft = (ImageView)mRootLayout.findViewById(R.id.ticket_arrow_left);
		imgRight = (ImageView)mRootLayout.findViewById(R.id.ticket_arrow_right);
		imgLeft.setOnClickListener(this);
		imgRight.setOnClickListener(this);
		
		// The page adapter gets the same handler, so the pages can post messages to it.
		mAdapterFragment = new AdapterTicketFragment(getActivity().getSupportFragmentManager(), mHandler);
		mPager = (ViewPager)mRootLayout.findViewById(R.id.ticket_pager);
		mPager.setAdapter(mAdapterFragment);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Ignores page indices beyond the loaded list, so mData.get cannot go out of range
				// here.
				if(mData != null && page < mData.size()) {
					currentPage=page;
					Tournament tournament = mData.get(page);
					updateHeader(tournament, page);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	@Override
	public void updateData() {
		mData = mLoadingService.getData();
		// A null or empty list leaves the header and the title as they were.
		if(mData != null && mData.size() > 0) {
			// currentPage is pulled back to the last page when a shorter list arrives.
			if(currentPage >= mData.size()) {
				currentPage = mData.size() - 1;
			}
			// For example, with currentPage 4 and a new list of size 3, the header shows page 2.
			updateHeader(mData.get(currentPage), currentPage);
			title.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(mAdapterFragment != null && mData != null && mData.size() > 0) {
			rlError.setVisibility(View.GONE);
			mAdapterFragment.setData(mData);
			mAdapterFragment.notifyDataSetChanged();
			// Runs only when both push and server-loaded are set. Clearing the push info
			// afterwards makes the jump happen once.
			if(mLoadingService.isPushNotification() && mLoadingService.isLoadedServer()) {
				int pushPosition = mAdapterFragment.getItemPositionByTournamentId(mLoadingService.getPushInfo().get("tournamentId"));
				mPager.setCurrentItem(pushPosition);
				mLoadingService.setPushInfo(null);
			}
			
		}else{
			rlError.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The arrow images depend on the page's position. A single page gets both match arrows. The
	 * first page gets match_arrow_left and the last gets match_arrow_right, while other positions
	 * get the store arrows. For example, page 1 of 3 gets both store arrows.
	 */
	public void updateHeader(Tournament tournament, int page) {
		mTvTournamentName.setText(tournament.getName());
        if (page == 0 && page==mData.size()-1) {
            imgLeft.setImageResource(R.drawable.match_arrow_left);
            imgRight.setImageResource(R.drawable.match_arrow_right);
        } else if (page == 0) {
        	imgLeft.setImageResource(R.drawable.match_arrow_left);
            imgRight.setImageResource(R.drawable.arrow_store_right_red);
        }else if(page==mData.size()-1){
        	imgLeft.setImageResource(R.drawable.arrow_store_read);
            imgRight.setImageResource(R.drawable.match_arrow_right);
        }else {
            imgLeft.setImageResource(R.drawable.arrow_store_read);
            imgRight.setImageResource(R.drawable.arrow_store_right_red);
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ticket_arrow_left:
			// currentPage is changed first and the pager then moved. Per ViewPager, changing the
			// item fires onPageSelected, which redraws the header.
			if (!isFirstPage()) {
				currentPage --;
				mPager.setCurrentItem(currentPage);
			}
			break;
		case R.id.ticket_arrow_right:
			if (!isLastPage()) {
				currentPage ++;
				mPager.setCurrentItem(currentPage);
			}
			break;
		default:
			break;
		}
	}
	
}
