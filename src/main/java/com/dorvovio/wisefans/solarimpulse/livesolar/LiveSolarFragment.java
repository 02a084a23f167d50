/*
 * Scrapes a widgets page for iframe sources and shows each one as a page in a swipeable pager,
 * with a horizontal top menu that follows the pager position. horizontalSolarLiveGui inflates the
 * layout and starts loadDataAndSetHorizontalView. Its background task calls getLinks, puts the
 * first live TV entry held by Transporter in front, and builds one LiveSolarTopMenu per link. On
 * the UI thread the task swaps in the new lists, rebuilds the menu, sets NUM_PAGES and a fresh
 * ScreenSlidePagerAdapter, and selects item 0. Menu clicks and page swipes both go through
 * selectTopBarMenu, which keeps mCurrentTopMenuPosition, the selected flags and the host's title
 * in step.
 */
package com.dorvovio.wisefans.solarimpulse.livesolar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.horizontalListView.widget.AdapterView;
import com.dorvovio.wisefans.solarimpulse.horizontalListView.widget.HListView;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.CommentNode;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.HtmlNode;
import org.htmlcleaner.TagNode;
import org.htmlcleaner.TagNodeVisitor;

@SuppressLint("SetJavaScriptEnabled")
public class LiveSolarFragment extends BaseFragment {
    private static final String LIVE_SOLAR_URL = "http://www.solarimpulse.com/widgets/embed";
    public static final String URL_KEY = "url";
    protected ListView mLiveSolarListView;
    protected ScrollView mScrollView;
    /**
     * Links from the last load. After a horizontal load, index i backs both pager page i and menu
     * item i.
     */
    private List<LiveSolar> mLiveSolars = new ArrayList<LiveSolar>();
    private LinearLayout mLiveLayout;
    private View mProgressBar;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    /**
     * Page count that the pager adapter reports. Each horizontal load sets it to
     * mLiveSolars.size(). Being static, it is shared by every instance of this fragment.
     */
    private static int NUM_PAGES = 6;
    private Button mRefreshButton;
    private HListView mTopBarHorizontalListView;
    /**
     * Index of the selected menu item and pager page. selectTopBarMenu returns early when asked
     * for this same index.
     */
    private int mCurrentTopMenuPosition = 0;
    private MainTopMenuAdapter mTopMenuAdapter;
    private List<LiveSolarTopMenu> mMainTopMenus = new ArrayList<LiveSolarTopMenu>();
    private View btnRefresh;
    private ProgressBar proRefresh;
    private View mNodataView;
    /**
     * Page fragments cached by position and created lazily in getItem. The refresh button reloads
     * the current one, and onDestroyView stops video in all of them.
     */
    private LiveScreenSlidePageFragment[] mSlideFragments;

    /**
     * Downloads and cleans the widgets page on the calling thread, so callers run it inside a
     * background task. Returns one LiveSolar per iframe with a non-empty src, in document order.
     * The URL is the src itself, and the title comes from its last path segment. Network failures
     * surface as the declared IOException.
     */
    public static List<LiveSolar> getLinks () throws MalformedURLException, IOException
    {
        final List<LiveSolar> srcList=new ArrayList<LiveSolar>();

        CleanerProperties props = new CleanerProperties();

        props.setTranslateSpecialEntities(true);
        props.setTransResCharsToNCR(true);
        props.setOmitComments(true);

        HtmlCleaner cleaner = new HtmlCleaner(props);
        TagNode node = cleaner.clean(new URL(LIVE_SOLAR_URL));

        // The visitor returns true for every node, so the traversal covers the whole tree and also
        // finds nested iframes.
        node.traverse(new TagNodeVisitor() {

            public boolean visit(TagNode tagNode, HtmlNode htmlNode) {

                if (htmlNode instanceof TagNode ) {
                    TagNode tag = (TagNode) htmlNode;
                    String tagName = tag.getName();
                    if ( "iframe".equals( tagName ) ) {
                        String text = tag.getAttributeByName("src");
                        if(text != null && text.length() > 0){
                            LiveSolar currentNode = new LiveSolar();
                            currentNode.setUrl(text);
                            // Title is the last path segment with underscores turned into spaces
                            String[] names = text.split("/");
                            if(names != null){
                                // Worked example: a src ending in /flight_profile gives the last
                                // element flight_profile and the title "flight profile " with a
                                // trailing space. The trailing space does not affect the prefix
                                // checks that later choose menu icons.
                                String title = names[names.length - 1];
                                if(title != null){
                                    String[] tmp = title.split("_");
                                    if(tmp != null){
                                        StringBuilder sb = new StringBuilder();
                                        for(String s : tmp){
                                            sb.append(s).append(" ");
                                        }
                                        title = sb.toString();
                                    }

                                }
                                currentNode.setTitle((title));
                            }
                            srcList.add(currentNode);
                        }
                    }

                } else if (htmlNode instanceof CommentNode) {
                    CommentNode comment = (  CommentNode ) htmlNode;
                    String content = comment.getContent();
                    content = content.concat( " -- By HtmlCleaner" );
                }

                return true;
            }
        });
        ALog.d("LiveSolarFragment", "getLinks, count=" + srcList.size());
        return srcList;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity is a field inherited from BaseFragment. It is cached here, and
        // horizontalSolarLiveGui and selectTopBarMenu read it again if it is still null.
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The refresh button and its spinner belong to the host activity's layout, not this
        // fragment's. They are looked up, shown and wired each time the view is created, so the
        // host must provide both ids.
        btnRefresh = getActivity().findViewById(R.id.btn_lively_refresh);
        proRefresh = (ProgressBar) getActivity().findViewById(R.id.pro_lively_refresh);
        btnRefresh.setVisibility(View.VISIBLE);
        registerRefreshBtnClick();
        showSpinner(false);
        return horizontalSolarLiveGui(inflater, container);
    }

    /**
     * Alternative layout that stacks every link as a titled WebView in a scrolling column. Its own
     * refresh button starts loadDataForVerticalView. onCreateView builds the horizontal layout
     * instead.
     */
    protected View verticalSolarLiveGui(final LayoutInflater inflater, ViewGroup container){
        View v = inflater.inflate(R.layout.vertical_solar_live, container, false);
        mLiveSolarListView = (ListView) v.findViewById(R.id.listview);
        mLiveLayout = (LinearLayout)v.findViewById(R.id.liveLayout);
        mScrollView = (ScrollView)v.findViewById(R.id.scrollView);
        mProgressBar = v.findViewById(R.id.progressBar);
        mRefreshButton = (Button)v.findViewById(R.id.refreshButton);
        mRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataForVerticalView(inflater);
            }
        });
        return v;
    }

    /**
     * What refresh does depends on the menu size. With zero or one item, it reloads the current
     * page if that fragment exists, then fetches the whole list again. In that case the large
     * progress bar appears only when no page could be reloaded, and the spinner is hidden when the
     * task finishes. With two or more items, only the current page reloads and the spinner is
     * hidden at once.
     */
    private void registerRefreshBtnClick() {
        if(btnRefresh != null){
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // mNodataView is assigned only in horizontalSolarLiveGui, so this handler
                    // relies on the horizontal layout being built.
                    mNodataView.setVisibility(View.GONE);
                    showRefreshLoading();


                    if(mMainTopMenus.isEmpty() || mMainTopMenus.size() == 1){
                        boolean isPlayDefaultURL = true;
                        // These checks cover a refresh that happens before the pager has created
                        // any page.
                        if(mSlideFragments != null && mCurrentTopMenuPosition >= 0 && mCurrentTopMenuPosition < mSlideFragments.length){
                            if(mSlideFragments[mCurrentTopMenuPosition] != null){
                                if(mSlideFragments[mCurrentTopMenuPosition] instanceof LiveScreenSlidePageFragment){
                                    mSlideFragments[mCurrentTopMenuPosition].reload();
                                    isPlayDefaultURL = false;
                                }
                            }
                        }
                        loadDataAndSetHorizontalView(isPlayDefaultURL);
                    }else{
                        if(mSlideFragments != null && mCurrentTopMenuPosition < mSlideFragments.length){
                            if(mSlideFragments[mCurrentTopMenuPosition] != null){
                                if(mSlideFragments[mCurrentTopMenuPosition] instanceof LiveScreenSlidePageFragment){
                                    mSlideFragments[mCurrentTopMenuPosition].reload();
                                }
                            }
                        }
                        hideRefreshLoading();
                    }
                }
            });
        }
    }

    /**
     * The header spinner and refresh button take turns, so only one of them is visible at a time.
     */
    private void showRefreshLoading(){
        proRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setVisibility(View.GONE);
    }

    private void hideRefreshLoading(){
        proRefresh.setVisibility(View.GONE);
        btnRefresh.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the links in the background, then rebuilds mLiveLayout with one inflated item per
     * link, each with its own configured WebView loading that link. When there are no links, the
     * refresh button is shown again so the user can retry.
     */
    private void loadDataForVerticalView(final LayoutInflater inflater){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                mProgressBar.setVisibility(View.VISIBLE);
                mRefreshButton.setVisibility(View.GONE);
            }

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // Exceptions are only printed. The assignment never happens, so mLiveSolars
                    // keeps its previous value and onPostExecute redraws the old list.
                    mLiveSolars = getLinks();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The fragment may have been detached while the task ran. Returning here avoids
                // touching views or resources without an activity.
                if(getActivity() == null || !isAdded()){return;}

                // The no-network toast depends on connectivity at this moment, not on whether the
                // fetch succeeded.
                if(!Utils.checkNetworkAvailable(getActivity())){
                    Toast.makeText(getActivity(), getActivity().getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
                }
                mProgressBar.setVisibility(View.GONE);
                if(mLiveSolars != null && mLiveSolars.size() > 0){
                    mLiveLayout.removeAllViews();
                    for(LiveSolar solar : mLiveSolars){
                        View view = inflater.inflate(R.layout.item_vertical_solar_live, null);
                        TextView tv = (TextView)view.findViewById(R.id.titleView);
                        tv.setText(solar.getTitle());
                        WebView wv = (WebView)view.findViewById(R.id.webview);
                        View progressBar = view.findViewById(R.id.progressBar);
                        setupWebview(wv, progressBar);
                        wv.loadUrl(solar.getUrl());
                        mLiveLayout.addView(view);
                    }
                }else{
                    mRefreshButton.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebview(WebView webView, final View progressBar){
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDefaultFontSize(30);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setAppCacheMaxSize(20 * 1024 * 1024); // 20MB
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAppCacheEnabled(true);

        if (!NetworkUtil.isConnected(getActivity()))
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to another app. The overrides only call super.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        WebSettings settings = webView.getSettings();
        // Pages that declare no charset are decoded as UTF-8.
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(mActivity instanceof HomeActivity)
        {
            HomeActivity activity = (HomeActivity) mActivity;
            activity.getChildTitleView().setVisibility(View.GONE);
        }

        if(mSlideFragments != null){
            for(LiveScreenSlidePageFragment fragment : mSlideFragments){
                if(fragment != null){
                    fragment.stopLoadingVideo();
                }
            }
        }
    }

    /**
     * Builds the pager layout and starts the first load with the large progress bar visible. The
     * host's child title is shown here and hidden again in onDestroyView.
     */
    protected View horizontalSolarLiveGui(final LayoutInflater inflater, ViewGroup container){
        if (mActivity == null)
            mActivity = getActivity();
        if(mActivity instanceof HomeActivity)
        {
            HomeActivity activity = (HomeActivity) mActivity;
            activity.getChildTitleView().setVisibility(View.VISIBLE);
        }
        View v = inflater.inflate(R.layout.fragment_live_solar, container, false);
        mNodataView = v.findViewById(R.id.nodataView);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        // Swipes go through selectTopBarMenu so the top menu follows the pager. Menu clicks drive
        // the pager the other way, through the listener set in createTopBarMenu.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTopBarMenu(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mProgressBar = v.findViewById(R.id.progressBar);
        mTopBarHorizontalListView = (HListView) v.findViewById(R.id.hListView);
        loadDataAndSetHorizontalView(true);

        return v;
    }

    /**
     * showProgress controls only the large progress bar. onPostExecute hides the header spinner in
     * either case.
     */
    private void loadDataAndSetHorizontalView(final boolean showProgress){
        new AsyncTask<Void, Void, Void>() {
            // Results are kept in task fields and copied to the fragment in onPostExecute, so this
            // task swaps the fragment's lists only on the UI thread.
            private boolean hasConnection = false;
            private String liveTvTitle;
            private List<LiveSolar> newSolars;
            private List<LiveSolarTopMenu> newMenus;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (showProgress)
                    mProgressBar.setVisibility(View.VISIBLE);
                // The label is read on the UI thread before the task starts. The background step
                // compares titles against it.
                liveTvTitle = getString(R.string.live_tv);
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // When offline, getLinks is skipped and the list starts empty, so only the
                    // live TV entry appears, if Transporter has one.
                    hasConnection = NetworkUtil.isConnected(mActivity);
                    List<LiveSolar> solars;
                    if (hasConnection)
                        solars = getLinks();
                    else
                        solars = new ArrayList<LiveSolar>();
                    List<LiveSolarTopMenu> menus = new ArrayList<LiveSolarTopMenu>();

                    // The live TV entry, if any, goes first
                    List<LiveSolar> liveTV = Transporter.getInstance().getLiveTvData();
                    if(liveTV != null && liveTV.size() > 0){
                        LiveSolar tv = liveTV.get(0);
                        // The entry's title is replaced with the localized live TV label. The loop
                        // below matches that label to give the entry the live video icon.
                        tv.setTitle(liveTvTitle);
                        solars.add(0, tv);
                    }

                    // Icons are picked by case-insensitive title prefix, checked in this order.
                    // Titles with no known prefix fall back to the rtw icon. For example, the
                    // scraped title "pilot health " gets the pilot health icon.
                    for(LiveSolar solar : solars){
                        LiveSolarTopMenu menu = new LiveSolarTopMenu();
                        menu.setSelected(false);
                        menu.setTitle(solar.getTitle());
                        menu.setPageContent(solar.getUrl());
                        if(solar.getTitle() != null && solar.getTitle().equalsIgnoreCase(liveTvTitle)){
                            menu.setResIcon(R.drawable.live_video_ico);
                        }else {


                            if(solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("rtw")){
                                menu.setResIcon(R.drawable.rtw_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("flight wrapup")){
                                menu.setResIcon(R.drawable.flight_wrapup_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("flight profile")){
                                menu.setResIcon(R.drawable.flight_profile_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("energy")){
                                menu.setResIcon(R.drawable.energy_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("aircraft")){
                                menu.setResIcon(R.drawable.flight_instruments_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("instruments")){
                                menu.setResIcon(R.drawable.aircraft_ico);
                            }else if( solar.getTitle() != null && solar.getTitle().toLowerCase().startsWith("pilot health")){
                                menu.setResIcon(R.drawable.pilot_health_ico);
                            }else{
                                menu.setResIcon(R.drawable.rtw_ico);
                            }
                        }

                        menus.add(menu);
                    }
                    // The first item starts selected, matching mCurrentTopMenuPosition being reset
                    // to 0 in onPostExecute.
                    if(menus.size() > 0){
                        menus.get(0).setSelected(true);
                    }
                    newSolars = solars;
                    newMenus = menus;
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (getActivity() == null || !isAdded())
                    return;

                // The no-data view reflects connectivity only, not whether any links were found.
                if (! hasConnection)
                    mNodataView.setVisibility(View.VISIBLE);
                else
                    mNodataView.setVisibility(View.GONE);

                if (newMenus != null) {
                    mLiveSolars = newSolars;
                    mMainTopMenus = newMenus;
                    mCurrentTopMenuPosition = 0;
                }
                createTopBarMenu();
                mProgressBar.setVisibility(View.GONE);
                // The page count follows the link list, so after a successful load the pager and
                // the menu have the same length. A new adapter is attached on every load.
                NUM_PAGES = mLiveSolars.size();
                mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());

                mPager.setAdapter(mPagerAdapter);
                // Position was reset to 0 above, so this call returns early unless a failed load
                // kept an older position. That is why the host title is set directly below as
                // well.
                selectTopBarMenu(0);
                if(mActivity instanceof  HomeActivity)
                {
                    if(mMainTopMenus.size() > 0)
                    {
                        HomeActivity activity = (HomeActivity) mActivity;
                        activity.getChildTitleView().setText(mMainTopMenus.get(0).getTitle());
                    }
                }
                // Hides the header spinner after both the first load and any refresh-triggered
                // reload.
                hideRefreshLoading();

            }
        }.execute();
    }
    /**
     * A new adapter is created because each successful load replaces mMainTopMenus with a new list
     * object.
     */
    private void createTopBarMenu(){
        mTopMenuAdapter = new MainTopMenuAdapter(getActivity(), mMainTopMenus);
        mTopBarHorizontalListView.setAdapter(mTopMenuAdapter);
        mTopBarHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu is updated before the pager moves. The resulting onPageSelected call
                // then finds the same position and returns early.
                selectTopBarMenu(position);
                mPager.setCurrentItem(position);
            }
        });
    }
    /**
     * Moves the selection from mCurrentTopMenuPosition to position and updates the host title. It
     * then scrolls the strip so that a neighbour of the new item is also visible. In a six-item
     * menu, moving right from 2 to 4 scrolls to 5, moving left from 4 to 2 scrolls to 1, and the
     * end items scroll to themselves. position must be a valid index of mMainTopMenus.
     */
    public void selectTopBarMenu(int position){
        if(position != mCurrentTopMenuPosition){
        	if(mActivity == null)
        	{
        		mActivity = getActivity();
        	}
        	if(mActivity instanceof HomeActivity)
            {
        		HomeActivity activity = (HomeActivity) mActivity;
            	activity.getChildTitleView().setText(mMainTopMenus.get(position).getTitle());
            }
            mMainTopMenus.get(mCurrentTopMenuPosition).setSelected(false);
            mMainTopMenus.get(position).setSelected(true);
            if(mCurrentTopMenuPosition < position){
                if(position < mMainTopMenus.size() - 1){
                    mTopBarHorizontalListView.smoothScrollToPosition(position + 1);
                }else{
                    mTopBarHorizontalListView.smoothScrollToPosition(position);
                }
            }else{
                if(position > 0){
                    mTopBarHorizontalListView.smoothScrollToPosition(position - 1);
                }else{
                    mTopBarHorizontalListView.smoothScrollToPosition(position);
                }
            }
            mTopMenuAdapter.notifyDataSetChanged();
            // Stored last, so the lines above still use the previous index to clear the old
            // selection.
            mCurrentTopMenuPosition = position;
        }
    }

    /**
     * Pages come from mSlideFragments, which is indexed like mLiveSolars and reallocated whenever
     * the link count changes.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle data = new Bundle();
            if(mSlideFragments == null || mSlideFragments.length != mLiveSolars.size()){
                mSlideFragments = new LiveScreenSlidePageFragment[mLiveSolars.size()];
            }
            // A cached fragment that is already attached is not handed out again. A fresh one
            // replaces it in the cache, so the cache holds the most recently returned fragment for
            // each position.
            if(mSlideFragments[position] == null || mSlideFragments[position].isAdded()){
                mSlideFragments[position] = new LiveScreenSlidePageFragment();
            }
            LiveScreenSlidePageFragment fragment = mSlideFragments[position];
            if(position < mLiveSolars.size()){
                data.putString(URL_KEY, mLiveSolars.get(position).getUrl());
            }
            fragment.setArguments(data);
            fragment.stopLoadingVideo();
            return fragment;
        }

        @Override
        public int getCount() {
            return NUM_PAGES;
        }
    }


}
