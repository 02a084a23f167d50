/*
 * A base fragment for a paged screen whose items come from a LoadingService that reports back
 * through mHandler. On first creation it sets the type key, reads the last update time, has the
 * subclass build the layout and then creates the service. Later creations reuse the same root
 * view. Each resume starts a database load unless one is running. MSG_UPDATE_UI then hides the
 * spinner and calls the subclass hooks updateData and notifyDataSetChanged, in that order.
 */
package com.dorvovio.wisefans.solarimpulse.match.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.club.model.onSidePage;
import com.dorvovio.wisefans.solarimpulse.common.AdapterItem;
import com.dorvovio.wisefans.solarimpulse.common.Constants;
import com.dorvovio.wisefans.solarimpulse.common.LoadingService;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.widget.circlepageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract fragment holding a pager whose data is loaded through a LoadingService
 *
 * @param <DATA> type of the loaded items
 */
public abstract class AbstractFragmentHolder<DATA extends AdapterItem> extends BaseFragment
		implements onSidePage {
	/**
	 * Key shared by the stored last-update preference and the LoadingService, so setType must
	 * assign it before either is used.
	 */
	protected String mType;
	protected ArrayList<DATA> mData;
	/**
	 * Holds push info handed in before the service exists; onCreateView passes it on when the
	 * service is created.
	 */
	protected HashMap<String, String> mPushInfo;

	protected ViewGroup mRootLayout, mLayoutContent;
	protected LoadingService<DATA> mLoadingService;
	protected ViewPager mPager;
	protected CirclePageIndicator mIndicator;
	protected Button mBtnRefresh, mBtnSetting;
	private ProgressBar proRefresh;

	/**
	 * Read from preferences under mType only on the first onCreateView.
	 */
	protected long mLastUpdatedTime;
	/**
	 * MSG_LOAD_DB and MSG_LOAD_SERVER skip the request when no loading service has been built yet;
	 * MSG_UPDATE_UI refreshes the views only while the fragment is still attached.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case Constants.MSG_UPDATE_UI:
					if (isAdded()) { // the fragment may no longer be attached
						hideRefreshLoading();
						updateData();
						notifyDataSetChanged();
					}
					break;

				case Constants.MSG_LOAD_DB:
					if (mLoadingService != null) {
						mLoadingService.loadFromDB();
					}
					break;

				case Constants.MSG_LOAD_SERVER:
					if (mLoadingService != null) {
						mLoadingService.loadFromServer();
					}
					break;

				default:
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// These views are looked up in the host activity rather than in mRootLayout, so the
		// activity must contain these ids; the lookup repeats on every onCreateView.
		mBtnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
		mBtnSetting = (Button) getActivity().findViewById(R.id.btn_lively_setting);
		mBtnSetting.setVisibility(View.GONE);
		proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);
		// mRootLayout is null only on the first call, so the layout and service are built once and
		// kept across view recreation.
		if (mRootLayout == null) {
			// Must run before the preference read and the service creation, both of which take
			// mType.
			setType();
			mLastUpdatedTime = Utils.getPreference(
					getActivity().getApplicationContext(), mType);
			buildLayout(inflater, container);

			mLoadingService = new LoadingService<DATA>(mType, getActivity().getApplicationContext(),
					mHandler);
			mLoadingService.setPushInfo(mPushInfo);
		} else {
			// A view can have only one parent, so the kept root is detached from its old container
			// before the fragment manager attaches it again.
			if (mRootLayout.getParent() != null) ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
		}

		return mRootLayout;
	}

	@Override
	public void onResume() {
		super.onResume();
		startLoad();
	}


	public void startLoad() {
		// Skips the request while a load is in progress, so repeated resumes do not start
		// overlapping loads; mLoadingService must already exist, which onCreateView ensures.
		if (!mLoadingService.isLoading()) {
			showRefreshLoading();
			mLoadingService.setLoadedServer(false);
			mLoadingService.loadFromDB();
		}
	}

	public Handler getHandler() {
		return mHandler;
	}

	public abstract void setType();

	public abstract void buildLayout(LayoutInflater inflater, ViewGroup container);

	public abstract void updateData();

	public abstract void notifyDataSetChanged();

	// Implementation of onSidePage
	@Override
	public boolean isFirstPage() {
		return mPager != null && mPager.getCurrentItem() == 0;
	}

	@Override
	public boolean isLastPage() {
		// Needs an adapter on a non-null pager; with zero pages the right side is -1, so this
		// returns false.
		return mPager != null && mPager.getCurrentItem() == (mPager.getAdapter().getCount() - 1);
	}

	/**
	 * Before onCreateView has built the service the info is only stored; afterwards it goes
	 * straight to the service and mPushInfo is left unchanged.
	 */
	public void setPushInfo(HashMap<String, String> info) {
		if (mLoadingService != null) {
			mLoadingService.setPushInfo(info);
		} else {
			mPushInfo = info;
		}
	}

	public void showRefreshLoading() {
		proRefresh.setVisibility(View.VISIBLE);
		mBtnRefresh.setVisibility(View.GONE);
	}

	public void hideRefreshLoading() {
		proRefresh.setVisibility(View.GONE);
		mBtnRefresh.setVisibility(View.VISIBLE);
	}
}
