/*
 * Shows the tickets of one Tournament in a pull-to-refresh list, building its view once and
 * handing back the same root on later onCreateView calls. The tournament must be set through
 * setData before the first view is built, or no list adapter is created. A pull-to-refresh sends
 * MSG_LOAD_SERVER to the handler given by setParent. The parent is then expected to push new data
 * through setData and call updateUI, which redraws the list and stops the spinner. Reaching the
 * bottom of the list asks the adapter for more rows, and a short task swaps the activity's
 * progress bar and refresh button around the first display.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.common.Constants;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

public class TicketFragment extends BaseFragment implements AdapterViewFragment<Tournament> {
	private PullToRefreshListView mListView;
	private AdapterTicket mAdapter;
	private Handler			mParentHandler;

	private ViewGroup mRootLayout;
	/**
	 * Held even before the view exists, so that onCreateView can build the adapter from it.
	 */
	private Tournament mTournament;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On later calls the cached root is detached from its old parent first, if it still has one,
		// since a view with a parent cannot be added to another container.
		if(mRootLayout == null) {
			// The hosting activity must be a HomeActivity, or this cast throws ClassCastException.
			mActivity = (HomeActivity)getActivity();
			// Inflated with attachToRoot false, so the fragment system attaches the returned root
			// itself.
			mRootLayout = (ViewGroup)inflater.inflate(R.layout.ticket, container, false);
			// Without a tournament the layout is returned with no list listener and no adapter.
			if(mTournament != null) {
			    
				mListView = (PullToRefreshListView)mRootLayout.findViewById(R.id.lv_ticket);
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) { }
                    
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // True whenever the last row is visible, for example first 10, visible 5
                        // and total 15. onScroll fires repeatedly, so canLoadMore is what keeps
                        // this from loading on every scroll event.
                        if(firstVisibleItem + visibleItemCount == totalItemCount){
                            if(mAdapter.canLoadMore()) {
                                // Offset and total are advanced before loadMore runs, and the list
                                // is redrawn only after that.
                                mAdapter.updateOffsetTotal();
                                mAdapter.loadMore();
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
				mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // Pull-to-refresh only asks the parent handler to reload; the spinner
                        // stops when updateUI calls onRefreshComplete.
                        mParentHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
                    }
                });
				mAdapter = new AdapterTicket(this.getActivity().getBaseContext(), mTournament);
				mListView.setAdapter(mAdapter);
				
			}
			// Runs on each first build of the root, whether or not a tournament was set.
			new LoadFirstTimeTask().execute();
			
		} else {
		    ViewGroup parent = (ViewGroup)mRootLayout.getParent();
		    if(parent != null) {
		        parent.removeView(mRootLayout);
		    }
		}
		return mRootLayout;
	}
	
	@Override
	public void updateUI() {
		// Does nothing until onCreateView has built the list and its adapter.
		if(mAdapter != null && mListView != null) {
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
	}

	@Override
	public void setParent(Handler handler) {
		mParentHandler = handler;
	}

	@Override
	public void setData(Tournament roster) {
		// The adapter only receives the new roster once one was already shown. The field is
		// replaced in every case, so a roster set before the view exists is picked up later by
		// onCreateView.
		if(roster != null && mTournament != null && mAdapter != null) {
			mAdapter.setData(roster);
		}
		mTournament = roster;
	}

	@Override
	public Tournament getData() {
		return mTournament;
	}


	/**
	 * Inner class, so it reaches the fragment's getActivity and mRootLayout.
	 */
	class LoadFirstTimeTask extends AsyncTask<String , Void, Void> {
	    protected Button mBtnRefresh;
	    private ProgressBar proRefresh;
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        // Both views are looked up in the activity's layout, not in this fragment's root.
	        proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);
	        mBtnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
	        proRefresh.setVisibility(View.VISIBLE);
	        mBtnRefresh.setVisibility(View.GONE);
	    }


	    @Override
	    protected Void doInBackground(String... params) {
	        try {
	            // The background step only waits 300 ms. An interrupt prints a stack trace and the
	            // task still completes.
	            Thread.sleep(300);
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	        return null;
	    }

	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        // Runs on the UI thread after the wait, revealing the root and swapping the spinner
	        // back to the refresh button.
	        mRootLayout.setVisibility(View.VISIBLE);
	        proRefresh.setVisibility(View.GONE);
	        mBtnRefresh.setVisibility(View.VISIBLE);

	    }

	}
}
