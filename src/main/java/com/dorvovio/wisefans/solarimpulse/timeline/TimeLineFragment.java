/*
 * Shows the timeline's feed groups in a pull-to-refresh expandable list. The local database is
 * what the list reads, and the server is what fills the database. The first view creation runs
 * LoadFromDB to show stored groups, and its completion triggers one LoadFromServer. A successful
 * server fetch writes the feeds to the database and runs LoadFromDB again. mOffset is the paging
 * cursor shared by both tasks. isLoading is checked by pull-to-refresh and loadMore before they
 * start a fetch.
 */
package com.dorvovio.wisefans.solarimpulse.timeline;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Feed;
import com.dorvovio.wisefans.solarimpulse.timeline.model.Group;
import com.dorvovio.wisefans.solarimpulse.timeline.widget.TimeLineAdapter;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Time line fragment class.
 */
public class TimeLineFragment extends BaseFragment {
    /**
     * Logged as the "type" parameter every time the view is created.
     */
    private final String EVENT_NAME = "timeline";
    private ViewGroup mRootLayout;
    private PullToRefreshExpandableListView mTimeLineView;
    private TimeLineAdapter mAdapter;

    /**
     * Sent as the offset to the server and to the database query. After each later database load
     * it becomes the number of feeds shown; for example, groups of 20 and 30 feeds give 50.
     */
    private int mOffset = 0;
    /**
     * Page size used for both the server request and the database query.
     */
    private int mCount = 50;

    private boolean isLoading = false;
    /**
     * Ensures that only the first completed database load chains into a server fetch.
     */
    private boolean isFirstTime = true;
    /**
     * Keeps showLoadingControl from showing the shared loading control once the fragment is
     * destroyed.
     */
    private boolean isDestroy = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (HomeActivity) getActivity();

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent("Notification Opened", articleParams);

        // The inflated root is kept in a field and reused when the view is recreated, so the
        // adapter and list survive. In the else branch the root is detached from its old parent,
        // since a view that still has a parent cannot be added to another.
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.time_line_layout, container, false);
            mTimeLineView = (PullToRefreshExpandableListView)mRootLayout.findViewById(R.id.time_line_view);
            mAdapter = new TimeLineAdapter(this);
            mTimeLineView.getRefreshableView().setAdapter(mAdapter);
            // Group 0 is expanded before any data has been loaded.
            mTimeLineView.getRefreshableView().expandGroup(0);

            TextView tv = new TextView(mActivity);

            // Converts 12sp to pixels for the current display; for example, a scaled density of
            // 2.0 gives 24 px of top padding.
            int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, mActivity.getResources().getDisplayMetrics());
            tv.setPadding(0, padding, 0, 0);
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
            tv.setText(mActivity.getString(R.string.no_item));
            tv.setTextColor(mActivity.getResources().getColor(R.color.black));

            mTimeLineView.setEmptyView(tv);

            mTimeLineView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
                @Override
                public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                    // A refresh resets mOffset to 0, which makes the server task wipe the stored
                    // timeline and replace it. If a load is already running, the pull indicator is
                    // closed at once and a toast is shown.
                    if (!isLoading) {
                        mOffset = 0;
                        loadFromServer();
                    } else {
                        Toast.makeText(mActivity, "Time line is loading, Please wait a moment!", Toast.LENGTH_SHORT).show();
                        mTimeLineView.onRefreshComplete();
                    }
                }
            });

            mTimeLineView.getRefreshableView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int i) {
                    // Selecting the expanded group scrolls it into view.
                    mTimeLineView.getRefreshableView().setSelectedGroup(i);
                }
            });

            new LoadFromDB().execute();
        } else {
            if (mTimeLineView != null && mAdapter != null && !mTimeLineView.isDirty()) {
                mTimeLineView.getRefreshableView().setAdapter(mAdapter);
            }
            if (mRootLayout.getParent() != null) {
                ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
            }
        }
        return mRootLayout;
    }

    /**
     * Counts feeds across all groups, counting a null feed list as 0; for example, lists of 10,
     * null and 15 give 25.
     */
    private int getFeedsTotal(ArrayList<Group> groups) {
        int size = 0;
        for (Group g : groups) {
            if (g.getFeedList() != null) {
                size += g.getFeedList().size();
            }
        }
        return size;
    }

    private void showLoadingControl() {
        isLoading = true;
        // isLoading is set even when the spinner is not shown. The shared control is skipped while
        // the pull-to-refresh indicator is already visible or after onDestroy.
        if (mTimeLineView != null && !mTimeLineView.isRefreshing() && !isDestroy) {
            Utils.showLoadingControl(mActivity);
        }
    }

    private void hideLoadingControl() {
        isLoading = false;
        // Clears isLoading, then hides the shared control, passing this class's simple name.
        Utils.hideLoadingControl(mActivity, TimeLineFragment.class.getSimpleName());
    }

    /**
     * Fetches the next page from the current mOffset; it is ignored while a load is running.
     */
    public void loadMore() {
        if (!isLoading) {
            loadFromServer();
        }
    }

    private void loadFromServer() {
        // When offline no task starts and isLoading is left unchanged. The pull indicator is
        // closed and a toast explains why.
        if (Utils.checkNetworkAvailable(mActivity.getApplicationContext())) {
            new LoadFromServer().execute();
        } else {
            if (mTimeLineView != null) {
                mTimeLineView.onRefreshComplete();
                Toast.makeText(mActivity, "No internet connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public PullToRefreshExpandableListView getTimeLineView() {
        return mTimeLineView;
    }

    @Override
    public void onStart() {
        super.onStart();
        isDestroy = false;
        ((HomeActivity) getActivity()).updateHeaderBar(16, getString(R.string.menu_time_Line), -1);
        // If a task is still running when the fragment becomes visible again, the shared loading
        // control is shown again.
        if (isLoading) {
            showLoadingControl();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        if (isLoading) {
            // The shared control is hidden here only if a load was in progress.
            Utils.hideLoadingControl(mActivity, TimeLineFragment.class.getSimpleName());
        }
    }

    public class LoadFromDB extends AsyncTask<Integer, Void, ArrayList<Group>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected ArrayList<Group> doInBackground(Integer... params) {
            // Reads mOffset and mCount when the background work runs, so on the first load with
            // mOffset at 0 this returns the first 50 feeds' groups.
            return DBHelper.getInstance().getTLFeedTable().getGroupListTimeLine(mOffset, mCount);
        }

        @Override
        protected void onPostExecute(ArrayList<Group> result) {
            super.onPostExecute(result);
            hideLoadingControl();
            if (result != null && result.size() > 0) {
                mAdapter.setData(result);
                mAdapter.notifyDataSetChanged();
            }
            // The first completion starts the server fetch and leaves mOffset as it is.
            // isFirstTime is cleared right after the fetch starts, before it can finish, so the
            // reload that follows takes the else branch and moves mOffset forward.
            if (isFirstTime) {
                loadFromServer();
                isFirstTime = false;
            } else {
                if (result != null && result.size() > 0) {
                    mOffset = getFeedsTotal(result);
                }
            }
        }
    }

    public class LoadFromServer extends AsyncTask<Integer, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingControl();
        }

        @Override
        protected Boolean doInBackground(Integer... params) {
            // The raw cast accepts whatever list type getTimeLine returns.
            ArrayList<Feed> list = (ArrayList) Transporter.getInstance().getTimeLine(mActivity.getApplicationContext(),
                    mOffset, mCount);
            // A null or empty response returns false. The database is then left untouched and no
            // reload follows.
            if (list != null && list.size() != 0) {
                // Offset 0 means a full refresh. The feed, media and html tables are all cleared
                // before the new page is inserted, so data tied to old feeds goes too.
                if (mOffset == 0) {
                    DBHelper.getInstance().getTLFeedTable().clearDatabase();
                    DBHelper.getInstance().getTLMediaTable().clearDatabase();
                    DBHelper.getInstance().getTLHtmlTable().clearDatabase();
                }
                DBHelper.getInstance().getTLFeedTable().addFeedList(list);
                return true;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (mTimeLineView != null) {
                // The pull indicator is closed whether the fetch succeeded or not.
                mTimeLineView.onRefreshComplete();
            }
            hideLoadingControl();
            // On success the list is reloaded from the database. Because isFirstTime is already
            // false, that load sets mOffset to the total feed count shown.
            if (aBoolean) {
                new LoadFromDB().execute();
            }
        }
    }
}
