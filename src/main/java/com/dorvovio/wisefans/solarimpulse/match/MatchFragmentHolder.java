/*
 * Pages through a list of tournaments with a ViewPager that gets one page per tournament from
 * AdapterMatchFragment. The adapter also gets this holder's handler. The header above the pager
 * shows the selected tournament's name in upper case and picks the arrow images for first, middle
 * or last pages. Left and right arrow clicks move the pager. Data comes from the inherited loading
 * service: updateData reads the list and fills the header, and notifyDataSetChanged feeds the
 * adapter or shows the error view. After a load caused by a push notification,
 * notifyDataSetChanged also jumps to the pushed tournament. currentPage is shared by the page
 * listener, the arrow clicks and updateData.
 */
package com.dorvovio.wisefans.solarimpulse.match;

import android.os.Bundle;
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
import com.dorvovio.wisefans.solarimpulse.match.widget.AdapterMatchFragment;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.Locale;
import java.util.Map;

public class MatchFragmentHolder extends AbstractFragmentHolder<Tournament> implements View.OnClickListener {
	
	private AdapterMatchFragment mAdapterFragment;
	private RelativeLayout title;
	private TextView mTvTournamentName;
	private ImageView imgLeft;
	private ImageView imgRight;
	private RelativeLayout rlImgLeft;
	private RelativeLayout rlImgRight;
	private RelativeLayout rlError;
	/**
	 * Zero-based index of the shown tournament, kept in step with the pager by onPageSelected.
	 */
	private int currentPage = 0;

	@Override
	public void onStart() {
		HomeActivity homeActivity = (HomeActivity) getActivity();
		homeActivity.updateHeaderBar(5, getString(R.string.menu_matches), -1);
		super.onStart();
	}
	
	@Override
	public void setType() {
		mType = MatchFragmentHolder.class.getSimpleName();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//Refresh data when push notification comes
		if ((mRootLayout != null) && (mLoadingService != null)
				&& (mLoadingService.isPushNotification())) {
			mHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
		}
		
		mActivity = (HomeActivity) getActivity();
		// These buttons belong to the activity's layout, not to this fragment, hence the null
		// checks.
		Button mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
		if (mBtnSetting != null) {
			mBtnSetting.setVisibility(View.GONE);
		}
		Button btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
		if (btnRefresh != null) {
			// The refresh button is wired again on every onCreateView, replacing any listener set
			// earlier.
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh();
				}
			});
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void refresh(){
		showRefreshLoading();
		// Clearing the push flag first keeps notifyDataSetChanged from jumping to a pushed
		// tournament after a manual refresh.
		mLoadingService.setPushNotification(false);
		mLoadingService.loadFromServer();
	}

	@Override
	public void buildLayout(LayoutInflater inflater, ViewGroup container) {
		
		// Copies the inherited last-updated time into a static field of WebServiceConfig.
		WebServiceConfig.sMatchesLastUpdatedTime = mLastUpdatedTime;

		if (Utils.isTablet(mActivity)) {
			mRootLayout = (ViewGroup) inflater.inflate(R.layout.matches_indicator_circles_600, container, false);
		} else {
			mRootLayout = (ViewGroup) inflater.inflate(R.layout.matches_indicator_circles, container, false);
		}
		rlError = (RelativeLayout) mRootLayout.findViewById(R.id.layout_error_featured);
		// Stays hidden until notifyDataSetChanged finds no data.
		rlError.setVisibility(View.GONE);
		mLayoutContent = (ViewGroup) mRootLayout.findViewById(R.id.layout_content);
		
		mTvTournamentName = (TextView) mRootLayout.findViewById(R.id.tv_league_name);
		mTvTournamentName.requestFocus();
		
		title = (RelativeLayout) mRootLayout.findViewById(R.id.ticket_title);
        // Shown by updateData once a non-empty list arrives, so an empty load keeps the header
        // hidden.
        title.setVisibility(View.GONE); 
        
        imgLeft = (ImageView) mRootLayout.findViewById(R.id.ticket_arrow_left);
        imgRight = (ImageView) mRootLayout.findViewById(R.id.ticket_arrow_right);
        
        rlImgLeft = (RelativeLayout) mRootLayout.findViewById(R.id.rl_ticket_arrow_left);
        rlImgRight = (RelativeLayout) mRootLayout.findViewById(R.id.rl_ticket_arrow_right);
        
        rlImgLeft.setOnClickListener(this);
        rlImgRight.setOnClickListener(this);
		
		mAdapterFragment = new AdapterMatchFragment(getActivity().getSupportFragmentManager(), mHandler);

		mPager = (ViewPager) mRootLayout.findViewById(R.id.match_pager);
		mPager.setAdapter(mAdapterFragment);
		
		// Keep the header in sync with the selected tournament
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
		    @Override
		    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		    }
	
		    @Override
		    public void onPageSelected(int page) {
		    	// Before any data arrives, selections are ignored and currentPage keeps its old
		    	// value.
		    	if (mData != null) {
			    	currentPage = page;
		    		Tournament tournament = mData.get(page);
		    		updateHeader(tournament, page);
		    	}
		    }

			@Override
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	@Override
	public void updateData() {
		
		mData = mLoadingService.getData();
		if(mData != null && !mData.isEmpty()){
			// Reuses currentPage from before the reload, moved to the last page if the new list
			// is shorter.
			if (currentPage >= mData.size()) {
				// For example, with currentPage 4 and a new list of 3, the header shows index 2.
				currentPage = mData.size() - 1;
			}
			updateHeader(mData.get(currentPage), currentPage);
			title.setVisibility(View.VISIBLE); 
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void notifyDataSetChanged() {
		if (mAdapterFragment != null 
		&& mData != null && mData.size() > 0) {
			rlError.setVisibility(View.GONE);
			
			mAdapterFragment.setData(mData);
			mAdapterFragment.notifyDataSetChanged();
			
			// Happens only when the load was triggered by a push and the server answer has
			// arrived; the pushed tournament id is turned into a pager position.
			if (mLoadingService.isPushNotification() && mLoadingService.isLoadedServer()) {
				Map<String, String> pushInfo = mLoadingService.getPushInfo();
	            int pushPosition = mAdapterFragment.getItemPositionByTournamentId(pushInfo.get("tournamentId"));
				
	            // When the page changes, ViewPager calls onPageSelected, which updates currentPage
	            // and the header.
	            mPager.setCurrentItem(pushPosition);
	            
	            // Only the push info is cleared here; the push flag itself is reset by refresh.
	            mLoadingService.setPushInfo(null);
			}
		} else {
			rlError.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateHeader(Tournament tournament, int page) {
		mTvTournamentName.setText(tournament.getName().toUpperCase(Locale.getDefault()));
		// Four cases: a single page, the first page, the last page and a middle page. For example,
		// with 3 tournaments, page 0 takes match_arrow_left and arrow_store_right_red, and page 2
		// takes arrow_store_read and match_arrow_right.
		if (page == 0 && page == mData.size() - 1) { 
        	imgLeft.setImageResource(R.drawable.match_arrow_left); 
        	imgRight.setImageResource(R.drawable.match_arrow_right); 
        } else if(page == 0){ 
        	imgLeft.setImageResource(R.drawable.match_arrow_left);
        	imgRight.setImageResource(R.drawable.arrow_store_right_red); 
        } else if(page == mData.size() - 1){ 
        	imgLeft.setImageResource(R.drawable.arrow_store_read);
        	imgRight.setImageResource(R.drawable.match_arrow_right); 
        } else { 
        	imgLeft.setImageResource(R.drawable.arrow_store_read);
        	imgRight.setImageResource(R.drawable.arrow_store_right_red); 
        }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_ticket_arrow_left:
			// setCurrentItem fires onPageSelected, which stores the page again and redraws the
			// header, so the clamp here only guards the value handed to the pager.
			if (!isFirstPage()) {
				currentPage--;
				if (currentPage < 0) {
					currentPage = 0;
				}
				mPager.setCurrentItem(currentPage);
			}
			break;
		
		case R.id.rl_ticket_arrow_right:
			if (!isLastPage()) {
				currentPage++;
				// Clamped to the last index; for example, with 3 tournaments currentPage never
				// goes past 2.
				if (currentPage >= mData.size()) {
					currentPage = mData.size() - 1;
				}
				mPager.setCurrentItem(currentPage);
			}
			break;
		default:
			
			break;
		}
		
	}
	
}
