/*
 * Shows the app's players in an ExpandableListView, either as one alphabetical group or split by
 * each player's group field, with the mode picked from the host activity's title spinner. onStart
 * plays a short intro message for the first few screen openings and runs LoadPlayerTask. onResume
 * calls initializeData, which asks PlayerProxy to load players or reuses its cached list, and both
 * paths end in fillPlayerList. Syncing with the server runs in AutoSyncData, guarded by
 * isLoadingDataBackground. When background fetching is configured, each completed sync arms a
 * one-shot Timer whose message starts the next sync, so syncs repeat until onStop cancels the
 * timer. mPlayerList, mSingleGroup and mPlayerGroups are shared by both list adapters and rebuilt
 * in place, so the adapters must be notified after each rebuild.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.CastDetailActivity;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansApp;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerAdapter;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerItem;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.players.view.PlayerExpandListAdapter;
import com.dorvovio.wisefans.solarimpulse.players.view.PlayerExpandListAdapter.PlayerGroup;
import com.dorvovio.wisefans.solarimpulse.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.solarimpulse.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.AnimMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Acts as PlayerProxy's listener for load results and list changes, and as the post listener,
 * whose onGotPost does nothing here.
 */
public class PlayersFragment extends BaseFragment implements LoadPlayerListenter, Transporter.OnLoadPostListener {
    /**
     * Preference key in WKSessionStores counting how many times the intro animation has been
     * shown; compared against MAX_COUNT_ANIMATION in onStart.
     */
    public static final String MESSAGE_COUNT = "social_count";
    /**
     * Sync type strings passed to autoSyncData; of the three, only PULL_UPDATE_ALL changes
     * behaviour here, since it makes the refresh progress bar hide when the sync ends or is
     * skipped.
     */
    public static final String PULL_UPDATE_ALL = "Pull_update_for_all_player";
    public static final String SYNC_ALL = "Sync_for_all_player";
    public static final String SYNC_FAVORITE_ONLY = "Sync_for_favorite";
    private final String EVENT_NAME = "Social";
    private final String TAG = PlayersFragment.class.getSimpleName();
    /**
     * Message code the Timer sends to handler to start a sync; handleMessage compares msg.what
     * against it.
     */
    private int START_SYNC_DATA = 0;
    private boolean resultFlag = false;
    private AnimMessage animMessage;
    /**
     * With the check in onStart, the intro animation is shown on at most three screen openings
     * across sessions.
     */
    private final int MAX_COUNT_ANIMATION = 3;
    private ExpandableListView mPlayerListView;
    private HomeActivity mActivity;
    protected PlayerProxy playerProxy = null;
    protected DBHelper dbHelper = null;
    /**
     * Holds only players whose status is "activated" (case-insensitive), copied from PlayerProxy's
     * list; it is the source createGroup builds both groupings from.
     */
    private Vector<PlayerVO> mPlayerList = null;
    /**
     * Single group holding every player in mPlayerList sorted by display name; used when the
     * spinner is on "by name" (position 0).
     */
    private PlayerGroup mSingleGroup = new PlayerGroup();
    private PlayerExpandListAdapter mSingleGroupAdapter;
    /**
     * One PlayerGroup per distinct upper-cased group key, in order of first appearance, with the
     * "other" group moved last when it would come first.
     */
    private List<PlayerGroup> mPlayerGroups = new ArrayList<PlayerGroup>();
    /**
     * Re-entrance guard so a nested call to updatePlayerList returns at once instead of clearing
     * the list mid-rebuild.
     */
    private boolean updatingPlayers = false;
    private boolean modeFavorite = false;
    private PlayerVO currentPlayer = null;
    private HashMap<String, String> pushInfo = null;
    private ViewGroup mRootLayout;
    /**
     * First visible list row saved when a detail screen opens; onDataLoaded scrolls back to it
     * when it is non-zero.
     */
    private int currentPosition = 0;
    private WKSessionStores stores;
    private ProgressBar proRefresh;
    private Button btnRefresh;
    private Timer mTimer;
    private Handler handler;
    /**
     * Lets onResume skip showing rlControl on the first resume and show it on every later one.
     */
    private boolean mTheFirstResume = true;
    private ImageView imvSwitchPlayer;
    private TextView tvTitle;
    /**
     * True from the moment an AutoSyncData task is started until its onPostExecute, so at most one
     * sync started here runs at a time.
     */
    private boolean isLoadingDataBackground;
    private View rlControl;
    private Spinner mTypeSpinner;
    private PlayerExpandListAdapter mPlayerListAdapter;
    View mControlRightView;
    View mSettingsView;
    protected String title = null;

    /**
     * Puts the title in the arguments under "title", which onCreate reads back; arguments survive
     * fragment re-creation, unlike a constructor parameter.
     */
    public static PlayersFragment getInstance(String title) {
        PlayersFragment fg = new PlayersFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fg.setArguments(args);
        return fg;
    }

    /**
     * Sorts in place by popular_name, falling back to name and then to "" when both are empty or
     * null. String.compareTo is case-sensitive, so "Zoe" sorts before "adam" because uppercase
     * letters have lower code points. A null list is ignored.
     */
    public static void sortPlayer(List<PlayerVO> playerList) {
        if (playerList != null) {
            Comparator<PlayerVO> comparator2 = new Comparator<PlayerVO>() {
                @Override
                public int compare(PlayerVO lhs, PlayerVO rhs) {
                    String left = lhs.popular_name;
                    if (left == null || left.length() < 1) {
                        left = lhs.name == null ? "" : lhs.name;
                    }

                    String right = rhs.popular_name;
                    if (right == null || right.length() < 1) {
                        right = rhs.name == null ? "" : rhs.name;
                    }
                    return left.compareTo(right);
                }
            };
            Collections.sort(playerList, comparator2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = this.getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
        }
        stores = WKSessionStores.getIntance();
    }


    @SuppressLint("HandlerLeak")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and kept across onCreateView calls; on reuse it is
        // detached from its old parent first, because Android throws if a view that already has a
        // parent is added to another container.
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.players_list_layout, container, false);
            this.isLoadingDataBackground = false;
            mPlayerList = new Vector<PlayerVO>();
            this.dbHelper = DBHelper.getInstance();

            mActivity = (HomeActivity) getActivity();
            // Created on the main thread here, so handleMessage runs there; the Timer's own thread
            // only posts START_SYNC_DATA, and the sync task is started from the UI thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == START_SYNC_DATA) {
                        // Drops any other queued START_SYNC_DATA messages so a burst of posts
                        // starts a single sync.
                        this.removeMessages(msg.what);
                        syncData(SYNC_ALL);
                    }
                }
            };
            // These controls belong to HomeActivity's shared header, not to this fragment's
            // layout, so they are looked up on the activity.
            rlControl = mActivity.findViewById(R.id.social_control);
            tvTitle = (TextView) mActivity.findViewById(R.id.txt_main_title);

            imvSwitchPlayer = (ImageView) mActivity.findViewById(R.id.imv_switch_player);
            mControlRightView = mActivity.findViewById(R.id.layout_controls_right);
            mSettingsView = mActivity.findViewById(R.id.btn_lively_setting);
            btnRefresh = (Button) getActivity().findViewById(R.id.btn_lively_refresh);
            proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);

            mControlRightView.setVisibility(View.VISIBLE);
            mSettingsView.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
            // The fragment is passed twice so the proxy can report both player-load events and
            // post events back here.
            playerProxy = new PlayerProxy(mActivity, this, this);


            mPlayerListView = (ExpandableListView) mRootLayout.findViewById(R.id.player_list);

        } else {
            Utils.updateHeaderLoading(getActivity(), PlayersFragment.class.getSimpleName());
            if (mRootLayout.getParent() != null) {
                ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
            }
        }

        // Runs on every onCreateView; setOnClickListener replaces any earlier listener, so clicks
        // are not handled twice.
        registerRefreshBtnClick();

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent("Screen opened", articleParams);

        imvSwitchPlayer.setVisibility(View.GONE);

        final HomeActivity activity = (HomeActivity) this.getActivity();
        // Position 0 is "by name" and position 1 is "by group"; the same indices are checked
        // through getSelectedItemPosition in updatePlayerList, fillPlayerList and the child click
        // handler.
        final List<MainSpinnerItem> tags = new ArrayList<MainSpinnerItem>();
        showSpinner(true);
        tags.add(new MainSpinnerItem(getString(R.string.by_name), true));
        tags.add(new MainSpinnerItem(getString(R.string.by_group), false));
        final MainSpinnerAdapter adapter = new MainSpinnerAdapter(activity, tags);

        mTypeSpinner = activity.getTitleSpinner();
        mTypeSpinner.setAdapter(adapter);
        activity.getTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                for (MainSpinnerItem it : tags) {
                    it.setSelected(false);
                }
                MainSpinnerItem item = tags.get(position);
                item.setSelected(true);
                adapter.notifyDataSetChanged();
                // Both adapters are created by fillPlayerList or updatePlayerList; until then a
                // selection only updates the spinner, and the first fill reads the spinner
                // position itself.
                if (mPlayerListAdapter == null || mSingleGroupAdapter == null) {
                    return;
                }
                // Switching adapters resets the list's expansion, so every group is expanded again
                // right after.
                if (position == 1) {
                    mPlayerListView.setAdapter(mPlayerListAdapter);
                    for (int i = 0; i < mPlayerGroups.size(); i++)
                        mPlayerListView.expandGroup(i);
                } else {
                    mPlayerListView.setAdapter(mSingleGroupAdapter);
                    // The "by name" adapter shows the single group, so only group 0 is expanded.
                    for (int i = 0; i < 1; i++)
                        mPlayerListView.expandGroup(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        ((HomeActivity) getActivity()).updateHeaderBar(0, getString(R.string.menu_player), 1);
        return mRootLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        stores.updatePreferenceValue();
        Spanned htmlStr = null;

        final RelativeLayout animContainer = (RelativeLayout) getActivity().findViewById(R.id.anim_container);
        if (mActivity == null) {
            mActivity = (HomeActivity) getActivity();
        }

        if (modeFavorite) {
            htmlStr = Html.fromHtml(mActivity.getString(R.string.social_favorites_main), new ImageGetter(), null);
        }
        else {
            htmlStr = Html.fromHtml(mActivity.getString(R.string.social_players_main), new ImageGetter(), null);
        }

        // Example: with a stored count of 0, 1 or 2 and no animation running, the message is shown
        // and 1, 2 or 3 is saved; once 3 is stored it is never shown again. Since the count was
        // below 3 before the increment, the check below always passes.
        int animateCount = stores.getInt(MESSAGE_COUNT, 0);

        if (animContainer != null) {
            if (animMessage != null) {
                // An animation that is still running is left alone rather than restarted.
                if (animMessage.isRunning) {
                    resultFlag = false;
                } else {
                    if (animateCount < MAX_COUNT_ANIMATION) {
                        if (!resultFlag) {
                            animMessage = new AnimMessage(getActivity());
                            animMessage.setVisibility(View.VISIBLE);
                            animMessage.setContentMessage(htmlStr);
                            animContainer.removeAllViews();
                            animContainer.addView(animMessage);
                            animMessage.start();
                            animateCount++;
                            if (animateCount <= MAX_COUNT_ANIMATION) {
                                stores.saveInt(MESSAGE_COUNT, animateCount);
                            }
                        }
                    }
                    resultFlag = false;
                }
            } else {
                if (animateCount < MAX_COUNT_ANIMATION) {
                    if (!resultFlag) {
                        animMessage = new AnimMessage(getActivity());
                        animMessage.setVisibility(View.VISIBLE);
                        animMessage.setContentMessage(htmlStr);
                        animContainer.removeAllViews();
                        animContainer.addView(animMessage);
                        animMessage.start();
                        animateCount++;
                        if (animateCount <= MAX_COUNT_ANIMATION) {
                            stores.saveInt(MESSAGE_COUNT, animateCount);
                        }
                    }
                }
                resultFlag = false;
            }
        }
        new LoadPlayerTask().execute();
    }

    @Override
    public void onStop() {
        super.onStop();
        PlayerController.disableBackgroundService();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WFLog.getInstance().logD(TAG, "onViewCreated");
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rlControl != null&&!mTheFirstResume) {
            rlControl.setVisibility(View.VISIBLE);
        }
        initializeData();
        mTheFirstResume = false;
        if (imvSwitchPlayer != null) {
            imvSwitchPlayer.setVisibility(View.GONE);
        }

        if (mControlRightView != null) {
            if (Utils.checkNetworkAvailable(mActivity)) {
                mControlRightView.setVisibility(View.VISIBLE);
            } else {
                hideRefreshLoading();
            }
        } else {
            hideRefreshLoading();
        }

        if (mSettingsView != null) {
            mSettingsView.setVisibility(View.GONE);
        }

    }

    /**
     * Progress bar and refresh button occupy the same place, so one is always hidden when the
     * other is shown.
     */
    private void showRefreshLoading() {
        proRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
    }

    private void hideRefreshLoading() {
        proRefresh.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds both groupings from mPlayerList; an empty or null list returns early and leaves the
     * previous groups untouched. Players with no group get the localized "other" label (or
     * "Others" when detached), written into the PlayerVO itself. Keys are trimmed and upper-cased,
     * so "Pilots " and "pilots" both go into group "PILOTS".
     */
    private void createGroup() {
        if (mPlayerList == null || mPlayerList.isEmpty()) {
            return;
        }
        mSingleGroup.players.clear();
        mSingleGroup.players.addAll(mPlayerList);
        sortPlayer(mSingleGroup.players);
        mPlayerGroups.clear();
        HashMap<String, PlayerGroup> tmps = new HashMap<String, PlayerGroup>();
        String key = null;
        for (PlayerVO it : mPlayerList) {
            if (it.group == null || it.group.length() < 1) {
                if (getActivity() != null && isAdded()) {
                    it.group = getString(R.string.other);
                } else {
                    it.group = "Others";
                }
            }

            if (it.group == null) continue;
            key = it.group.trim().toUpperCase();
            PlayerGroup tmp = tmps.get(key);
            if (tmp != null) {
                tmp.players.add(it);
            } else {
                tmp = new PlayerGroup();
                tmp.players.add(it);
                tmp.title = key;
                tmps.put(key, tmp);
                mPlayerGroups.add(tmp);
            }
        }

        // Move the "other" group to the end when it comes first
        String otherKey = "Others";
        if (mPlayerGroups.size() > 0 ) {
            if (getActivity() != null && isAdded()) {
                otherKey = getString(R.string.other);
            }
            // Only the first group is checked, and equalsIgnoreCase is needed because titles are
            // upper-cased keys; an "other" group found later in the list stays where it is.
            PlayerGroup pg = mPlayerGroups.get(0);
            if (pg.title != null && otherKey.equalsIgnoreCase(pg.title)) {
                mPlayerGroups.remove(pg);
                mPlayerGroups.add(pg);
            }
        }
    }

    private void registerRefreshBtnClick() {
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showRefreshLoading();
                    // Cancels a pending timed sync so it cannot start alongside the manual one;
                    // the field is not cleared here.
                    if (mTimer != null){
                        mTimer.cancel();
                    }
                    // Starts the pull sync unless one is already running (a detached fragment also
                    // takes this branch); otherwise a "loading" toast is shown and the button is
                    // restored.
                    if(!isLoadingData() || getActivity() == null || isAdded() == false){
                        PlayerController.enableBackgroundService();
                        autoSyncData(PULL_UPDATE_ALL);
                    }else{
                        Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.msg_loading), Toast.LENGTH_SHORT).show();
                        if(mPlayerListView != null) {
                            hideRefreshLoading();
                        }
                    }
                }
            });
        }
    }

    /**
     * When the "update_database" flag is set or PlayerProxy has no cached players, asks the proxy
     * to load players from local storage and clears the flag; otherwise fills the list straight
     * from the cache through onDataLoaded.
     */
    public void initializeData() {
        if (stores == null) {
            stores = WKSessionStores.getIntance();
        }
        boolean doGetDb = stores.getBoolean("update_database", false);
        Vector<PlayerVO> playerList = PlayerProxy.getPlayerList();


        if (doGetDb || playerList == null || playerList.size() == 0) {
            if (playerProxy == null && mActivity != null) {
                playerProxy = new PlayerProxy(mActivity, this, this);
            }
            if (playerProxy != null) {
                playerProxy.startGetLocalPlayer();

                stores.saveBoolean("update_database", false);
            }
        } else {
            onDataLoaded();
        }
    }


    /**
     * Reached after each sync and also when offline, so when background fetching is on the timer
     * is re-armed either way and polling continues until the network returns.
     */
    public void onSyncDataCompleted() {
        PlayerController.enableBackgroundService();

        if (ConfigVO.isFetchPostBackground()) {
            initTimer();
        }
        hideRefreshLoading();
    }

    /**
     * Timer.schedule with a single delay fires once; repetition comes from onSyncDataCompleted
     * arming a new timer after each sync. The TimerTask runs on the Timer's thread, so it only
     * posts a message and lets handler start the sync.
     */
    private void initTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(START_SYNC_DATA);
                }
            }
        }, ConfigVO.getPollingTimeBackgroundService());
    }

    /**
     * Starts a background sync unless one is already running.
     *
     * @param type one of PULL_UPDATE_ALL, SYNC_ALL or SYNC_FAVORITE_ONLY
     */
    public void syncData(String type) {
        if (!isLoadingData()) {
            PlayerController.enableBackgroundService();
            autoSyncData(type);
        }
    }

    /**
     * Unlike syncData, cancels and clears any pending timed sync before starting a full sync, so
     * only the new sync's completion re-arms the timer.
     */
    public void manualSyncData() {
        if (!isLoadingData()) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            PlayerController.enableBackgroundService();
            autoSyncData(SYNC_ALL);
        }
    }

    public DBHelper getDbHelper() {
        return dbHelper;
    }

    /**
     * If a sync is running, a pull request only resets the refresh button. Otherwise, with
     * network, the flag is set before the task starts so repeat calls are ignored, and it is reset
     * if starting fails. From Honeycomb on, execute runs tasks one at a time, so the thread pool
     * executor keeps this sync from waiting behind other AsyncTasks.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void autoSyncData(String type) {
        if (isLoadingDataBackground) {
            if (mPlayerListView != null && type.equals(PULL_UPDATE_ALL)) {
                hideRefreshLoading();
            }
        } else {
            if (Utils.checkNetworkAvailable(mActivity)) {
                try {
                    isLoadingDataBackground = true;
                    AutoSyncData task = new AutoSyncData(type);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, type);
                    } else {
                        task.execute(type);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    isLoadingDataBackground = false;
                    if (mPlayerListView != null && type.equals(PULL_UPDATE_ALL)) {
                        hideRefreshLoading();
                    }
                }
            } else {
                onSyncDataCompleted();
            }
        }
    }

    /**
     * Finds the player whose id matches push_player_id in PlayerProxy's cache, opens its detail
     * screen and starts a favorites sync. pushInfo is cleared only when the cache exists, so a
     * push that arrives before players are loaded is retried by the next onDataLoaded.
     */
    public void openPlayer(HashMap<String, String> info) {
        String playerId = info.get("push_player_id");
        String postId = info.get("push_post_id");
        String postType = info.get("push_post_type");

        Vector<PlayerVO> players = PlayerProxy.getPlayerList();
        if (players != null) {
            for (PlayerVO player : players) {
                if (player.id.equals(playerId)) {
                    showPlayerDetailScreen(player, postId, postType);
                    PlayerController.enableBackgroundService();
                    autoSyncData(SYNC_FAVORITE_ONLY);
                    break;
                }
            }
            pushInfo = null;
        }
    }

    /**
     * The sync type comes from the constructor; the String parameters given to execute are not
     * read.
     */
    class AutoSyncData extends AsyncTask<String, Void, Integer> {
        private String syncType = "";

        public AutoSyncData(String type) {
            this.syncType = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showRefreshLoading();
        }

        /**
         * Runs the proxy's server sync on a worker thread and logs its duration in milliseconds;
         * the returned 0 is not used.
         */
        @Override
        protected Integer doInBackground(String... params) {

            long time = System.currentTimeMillis();
            playerProxy.syncDataFromServerInBackground();
            ALog.d(TAG, "AutoSyncData, time=" + (System.currentTimeMillis() - time));
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared before onSyncDataCompleted so a sync started from there, or from the
            // re-armed timer, is not blocked.
            isLoadingDataBackground = false;
            if (mPlayerListView != null && syncType.equals(PULL_UPDATE_ALL)) {
                hideRefreshLoading();
            }
            PlayersFragment.this.onSyncDataCompleted();
        }

    }

    public boolean isLoadingData() {
        return isLoadingDataBackground;
    }

    /**
     * Refreshes the lists in place after the proxy reports a change, reusing the adapters. The
     * first branch creates the adapters only if mPlayerList was never built. If the proxy list is
     * null, mPlayerList stays cleared while the groups and adapters are left as they were.
     */
    private void updatePlayerList() {
        if (updatingPlayers)
            return;
        updatingPlayers = true;

        if (mPlayerList == null) {
            mPlayerList = new Vector<PlayerVO>();
            mPlayerListAdapter = new PlayerExpandListAdapter(this, mSingleGroup, mPlayerGroups, false);
            mSingleGroupAdapter = new PlayerExpandListAdapter(this, mSingleGroup, mPlayerGroups, true);
            if(mTypeSpinner.getSelectedItemPosition()==1){
                mPlayerListView.setAdapter(mPlayerListAdapter);
                for (int i = 0; i < mPlayerListAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }else{
                mPlayerListView.setAdapter(mSingleGroupAdapter);
                for (int i = 0; i < mSingleGroupAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }
        } else {
            mPlayerList.clear();
        }
        Vector<PlayerVO> tmpList;
        if (modeFavorite) {
            tmpList = PlayerProxy.getFavoriteList();
        } else {
            tmpList = PlayerProxy.getPlayerList();
        }
        if (tmpList != null) {
            for (PlayerVO p : tmpList) {
                if (p.status.equalsIgnoreCase("activated")) {
                    mPlayerList.add(p);
                }
            }
            createGroup();
            mPlayerListAdapter.notifyDataSetChanged();
            mSingleGroupAdapter.notifyDataSetChanged();
            if(mTypeSpinner.getSelectedItemPosition()==1){
                for (int i = 0; i < mPlayerListAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }else{
                for (int i = 0; i < mSingleGroupAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }
        }
        updatingPlayers = false;
    }

    /**
     * Copies activated players from the proxy, sets the header, builds groups only when none exist
     * yet, then creates fresh adapters and attaches the one matching the spinner. Later grouping
     * changes reach the list through updatePlayerList, which always calls createGroup.
     */
    private void fillPlayerList() {
        if (mPlayerList == null) {
            mPlayerList = new Vector<PlayerVO>();
        } else {
            mPlayerList.clear();
        }
        Vector<PlayerVO> tmpList;
        if (modeFavorite) {
            tmpList = PlayerProxy.getFavoriteList();
        } else {
            tmpList = PlayerProxy.getPlayerList();
        }
        if (tmpList != null) {
            for (PlayerVO p : tmpList) {
                if (p.status.equalsIgnoreCase("activated")) {
                    mPlayerList.add(p);
                }
            }
        }
        if(modeFavorite){
            updateHeader(true);
        }else updateHeader(false);

        if (mPlayerGroups == null || mPlayerGroups.isEmpty()) {
            createGroup();
        }

        if (mPlayerList != null && mPlayerListView != null) {
            mPlayerListAdapter = new PlayerExpandListAdapter(this, mSingleGroup, mPlayerGroups, false);
            mSingleGroupAdapter = new PlayerExpandListAdapter(this, mSingleGroup, mPlayerGroups, true);
            if(mTypeSpinner.getSelectedItemPosition()==1){
                mPlayerListView.setAdapter(mPlayerListAdapter);
                for (int i = 0; i < mPlayerListAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }else{
                mPlayerListView.setAdapter(mSingleGroupAdapter);
                for (int i = 0; i < mSingleGroupAdapter.getGroupCount(); i++)
                    mPlayerListView.expandGroup(i);
            }
            mPlayerListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    PlayerVO p;
                    // In "by name" mode the child index points into mSingleGroup; an out-of-range
                    // index falls through to the grouped lookup.
                    if(mTypeSpinner.getSelectedItemPosition()==0&&childPosition<mSingleGroup.players.size())
                        p = mSingleGroup.players.get(childPosition);
                    else p=mPlayerGroups.get(groupPosition).players.get(childPosition);
                    if (p == null) {
                        return false;
                    }
                    // A player entry that carries an ad opens the ads player with type 1; any
                    // other entry opens its biography.
                    if (p.getAds() != null) {
                        ScrollingAdsItem item = p.getAds();
                        item.setType(1);
                        Intent intent = new Intent(mActivity, AdsPlayerActivity.class);
                        intent.putExtra("key_ads_player_item", item);
                        startActivity(intent);
                    } else {
                        viewBio(p);
                    }
                    return true;
                }
            });
            mPlayerListAdapter.notifyDataSetChanged();
            mSingleGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears focus now, then posts the touch-focus and selection to run after the list's pending
     * layout, so setSelection applies to the laid-out rows.
     */
    private void correctSelectedListItem(final int position) {
        try {
            if (mPlayerListView != null) {
                mPlayerListView.clearFocus();
                mPlayerListView.post(new Runnable() {

                    @Override
                    public void run() {
                        mPlayerListView.requestFocusFromTouch();
                        mPlayerListView.setSelection(position);
                        mPlayerListView.requestFocus();

                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list is filled only while attached, because fillPlayerList needs resources; a pending
     * push is opened and the saved scroll position is restored in either case.
     */
    public void onDataLoaded() {
        if (getActivity() != null && isAdded()) {
            fillPlayerList();
        }

        if (pushInfo != null) {
            openPlayer(pushInfo);
        }
        if (currentPosition != 0) {
            correctSelectedListItem(currentPosition);
        }
    }

    public void onDataLoadFail() {
        ALog.d(TAG, "onDataLoadFail");
    }

    /**
     * Falls back to a network fetch when online, otherwise to the proxy's cached players.
     */
    public void onPlayerLoadLocalError() {
        if (Utils.checkNetworkAvailable(mActivity)) {
            playerProxy.startGetPlayer();
        } else {
            playerProxy.startGetCachedPlayers();
        }
    }

    /**
     * May be called off the main thread, so the update hops to the UI thread; attachment is
     * checked again inside because the fragment can detach before the runnable runs.
     */
    public void onChangePlayerListNotify() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mPlayerListAdapter != null && getActivity() != null && isAdded()) {
                        updatePlayerList();
                    }
                }
            });
        }
    }

    public void resetPlayerList() {
        playerProxy.resetPlayerList();
        onChangePlayerListNotify();
    }

    /**
     * Stores the player on the application object, resets its unread count in the database when it
     * was positive, and opens the detail screen by id. The first visible row is saved after the
     * launch so the list can return to it.
     */
    public void showPlayerDetailScreen(PlayerVO player, String postId, String postType) {

        final WISeFansApp appVariable = (WISeFansApp) getActivity().getApplicationContext();
        appVariable.setCurrentPlayer(player);
        this.currentPlayer = player;
        if (currentPlayer != null && currentPlayer.uread_count > 0) {
            currentPlayer.uread_count = 0;
            DBHelper.getInstance().getPlayerTable().updatePlayer(currentPlayer);
        }
        Intent intent = new Intent(mActivity, PlayerDetailActivity.class);

        Bundle mBundle = new Bundle();
        mBundle.putString("PLAYER_ID", currentPlayer.id);
        if (currentPosition == 0) {
            correctSelectedListItem(1);
        }
        intent.putExtras(mBundle);
        mActivity.startActivity(intent);
        currentPosition = mPlayerListView.getFirstVisiblePosition();
    }

    public void setPushInfo(HashMap<String, String> info) {
        pushInfo = info;
    }


    /**
     * Clearing mRootLayout makes a later onCreateView inflate a fresh layout instead of reusing
     * this one.
     */
    public void destroy() {
        if (playerProxy != null) {
            playerProxy.destroy();
        }
        mRootLayout = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroy();
    }


    /**
     * Upper-cases the tab label with the default locale and swaps the header icon to match
     * favorite or all-players mode.
     */
    public void updateHeader(boolean isfavorite) {
        if (isfavorite) {
            tvTitle.setText(getString(R.string.favorite_tab_label).toUpperCase(Locale.getDefault()));
            imvSwitchPlayer.setImageResource(R.drawable.ic_player_favorite);

        } else {
            tvTitle.setText(getString(R.string.player_tab_label).toUpperCase(Locale.getDefault()));
            imvSwitchPlayer.setImageResource(R.drawable.ic_player_unfavorite);

        }
    }


    /**
     * Loads all players off the main thread while the activity's loading control is shown;
     * onPostExecute then fills the list from PlayerProxy's lists.
     */
    class LoadPlayerTask extends AsyncTask<String, Void, Vector<PlayerVO>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Utils.showLoadingControl(getActivity());
            imvSwitchPlayer.setVisibility(View.GONE);
        }

        @Override
        protected Vector<PlayerVO> doInBackground(String... params) {
            Vector<PlayerVO> result = null;
            try {
                result = PlayerProxy.getAllPlayerList();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Vector<PlayerVO> result) {
            super.onPostExecute(result);
            mPlayerListView.setVisibility(View.VISIBLE);
            Utils.hideLoadingControl(getActivity(), PlayersFragment.class.getSimpleName());
            imvSwitchPlayer.setVisibility(View.GONE);
            mControlRightView.setVisibility(View.VISIBLE);
            mSettingsView.setVisibility(View.GONE);
            // The progress bar stays visible when a background sync is about to start below; it is
            // hidden again when that sync completes.
            if (Utils.checkNetworkAvailable(mActivity) && ConfigVO.isFetchPostBackground()) {
                showRefreshLoading();
            } else {
                hideRefreshLoading();
            }
            if (getActivity() != null && isAdded()) {
                fillPlayerList();
            }

            if (ConfigVO.isFetchPostBackground()) {
                syncData(SYNC_ALL);
            }
        }
    }

    @Override
    public void onGotPost(PostVO newsData) {
    }

    /**
     * Does nothing without a non-empty biographyUrl. hasSocialAccount is true when either a
     * Facebook or a Twitter handle is non-empty; the scroll position is saved after the launch.
     */
    public void viewBio(PlayerVO vo) {
        if (vo == null || vo.biographyUrl == null || vo.biographyUrl.length() < 1) {
            return;
        }
        try {

            Bundle args = new Bundle();
            args.putString("detail_url_key", vo.biographyUrl);
            args.putString("title_key", vo.popular_name);
            args.putString("web_url_key", vo.biographyUrl);
            args.putString("detail_id_key", vo.id);
            args.putString("position_key", vo.position);
            if ((vo.facebook != null && vo.facebook.length() >= 1) ||
                    (vo.twitter != null && vo.twitter.length() >= 1)) {
                args.putBoolean("hasSocialAccount", true);
            } else {
                args.putBoolean("hasSocialAccount", false);
            }

            Intent intent = new Intent(getActivity(), CastDetailActivity.class);
            intent.putExtras(args);
            startActivity(intent);

            currentPosition = mPlayerListView.getFirstVisiblePosition();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Resolves the two image names used in the intro message's HTML to drawables and returns null
     * for any other name.
     */
    class ImageGetter implements Html.ImageGetter {
        public Drawable getDrawable(String source) {
            int id = 0;
            if (source.equals("social_favorites.png")) {
                id = R.drawable.ic_player_favorite;
            }
            else if (source.equals("social_all_players.png")) {
                id = R.drawable.ic_player_unfavorite;
            }
            else {
                return null;
            }
            Drawable d = getResources().getDrawable(id);
            // Html image spans draw within the drawable's bounds, so the intrinsic size is set
            // here.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            return d;
        }
    }
}
