/*
 * Shows the matches of one tournament in a pull-to-refresh list. The tournament has to be given
 * through setData before onCreateView runs, since only then are the list, its listeners and its
 * adapter built; otherwise the bare layout is returned. Scrolling to the bottom asks the adapter
 * for more rows, while pull-to-refresh hands the reload to the parent handler given through
 * setParent. The holder later calls updateUI to redraw the list and stop the refresh spinner, and
 * setData passes a newer tournament to the existing adapter.
 */
package com.dorvovio.wisefans.solarimpulse.match;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.club.model.AdapterViewFragment;
import com.dorvovio.wisefans.solarimpulse.common.Constants;
import com.dorvovio.wisefans.solarimpulse.match.model.Match;
import com.dorvovio.wisefans.solarimpulse.match.model.Tournament;
import com.dorvovio.wisefans.solarimpulse.match.widget.AdapterMatch;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;

import java.util.HashMap;
import java.util.Map;

public class MatchFragment extends BaseFragment implements AdapterViewFragment<Tournament> {
	private ViewGroup mRootLayout;
	private AdapterMatch mAdapter;
	private PullToRefreshListView mListView;
    private Tournament mTournament;
    private Handler mParentHandler;
    private ProgressBar mProgressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	mActivity = (HomeActivity) getActivity();
    	mRootLayout = (ViewGroup) inflater.inflate(R.layout.match, container, false);
    	mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.progressBar1);
    	// The progress bar starts hidden and is not shown again anywhere in this class.
    	mProgressBar.setVisibility(ProgressBar.GONE);
    	// Without a tournament, no adapter is created, so mAdapter stays null and updateUI does
    	// nothing for this fragment.
    	if (mTournament != null) {
    		
	    	// An event named "Notification Opened" is logged with type "Match" and the tournament
	    	// id each time this view is built.
	    	Map<String, String> articleParams = new HashMap<String, String>();
	        articleParams.put("type","Match");
	        articleParams.put("id",mTournament.getId());  
	        logEventFlurryAgent("Notification Opened", articleParams);  
	        
            mListView = (PullToRefreshListView) mRootLayout.findViewById(R.id.lv_match);
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // True when the last row is on screen, e.g. first visible 8 + 5 visible == 13
                    // total. onScroll keeps firing while the list rests at the bottom, so
                    // canLoadMore is the only thing that stops repeated loads.
                    if (firstVisibleItem +  visibleItemCount == totalItemCount && mAdapter.canLoadMore()) {
                        // The offset is updated before loadMore runs, and the list is redrawn only
                        // after both have finished.
                        mAdapter.updateOffsetTotal();
                        mAdapter.loadMore();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });

            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    // Refresh is delegated to the holder through its handler with the same
                    // message the holder sends itself on a push notification. If setParent was
                    // not called first, mParentHandler is null here.
                    mParentHandler.sendEmptyMessage(Constants.MSG_LOAD_SERVER);
                }
            });
            
            // The adapter is built from the tournament held at this point; later tournaments reach
            // it only through setData.
            mAdapter = new AdapterMatch(getActivity().getBaseContext(), mTournament);
            mListView.setAdapter(mAdapter);
            
            // Opens the list at the row of the match that the match table returns for today,
            // looked up by id in the adapter; getRefreshableView is the inner ListView that takes
            // the selection.
            Match nearlyMatch = DBHelper.getInstance().getMatchTable().getNearlyTodayMatch(mTournament.getId()); 
            if (nearlyMatch != null) {
            	int position = mAdapter.getPositionOfMatchById(nearlyMatch.getId());
            	mListView.getRefreshableView().setSelection(position);
            }
    	}
        return mRootLayout;
    }
    
    @Override
	public void updateUI() {
    	// Both are null before onCreateView, or when no tournament was set, so calls at those
    	// times are ignored.
    	if (mAdapter != null && mListView != null) {
	        mAdapter.notifyDataSetChanged();
	        // Ends the spinner that onRefresh started; it is called even when the update came from
	        // somewhere else.
	        mListView.onRefreshComplete();
    	}
    }
    
	@Override
	public void setParent(Handler handler) {
		mParentHandler = handler;
	}
	
	@Override
	public void setData(Tournament tournament) {
		// A new tournament is pushed into the adapter only once the view has been built; before
		// that it is just stored, and onCreateView builds the adapter from it. A null argument
		// clears mTournament but leaves the adapter's data unchanged.
		if (tournament != null 
				&& mTournament != null 
				&& mAdapter != null) {
			mAdapter.setData(tournament);
			
		}		
		mTournament = tournament;
	}
	
	@Override
	public Tournament getData() {
		return mTournament;
	}
	
}
