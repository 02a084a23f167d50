/*
 * A search screen: typed text is sent through SearchAgent on worker threads in pages of 15, and
 * each page is shuffled and shown in a staggered grid that asks for the next page when its last
 * row is bound. While the box is empty, a second grid shows the popular names of activated players
 * as suggestions. Worker threads report back only through mHandler, which runs on the thread that
 * ran onCreateView. The progress view's visibility doubles as the "request in flight" flag that
 * getView and the text watcher check. mOffset, tmpList and mSearchResultList carry paging state
 * between calls.
 */
package com.dorvovio.wisefans.solarimpulse.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selretro.library.views.StaggeredGridView;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.SearchedFullViewActivity;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.search.view.SearchMultipleOptionDialog;
import com.dorvovio.wisefans.solarimpulse.search.view.SearchSuggestAdapter;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.view.AnimMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

@SuppressLint({ "InflateParams", "DefaultLocale" })
public class SearchFragment extends BaseFragment {
    // Event type put into the analytics parameters logged in onCreateView.
    private static final String EVENT_NAME = "WISearch";

    // Message ids handled by mHandler; keep them distinct from SearchAgent.MSG_SPECIAL_CHARACTER,
    // which the agent posts to the same handler.
    private final int MSG_UPDATE = 1;
    private final int MSG_UPDATE_OPTION = 2;

    private final int MSG_UPDATE_SUGGEST_LIST = 4;

    ViewGroup mRootLayout;
    EditText edtSearch;
    ImageButton clearBtn;
    ImageButton searchBtn;

    private View optionLayout;

    // Type names that update() joins into the request's type parameter; it starts with four
    // entries and is replaced by the option dialog callback.
    private ArrayList<String> mListChoiced;
    private boolean[] mListChecked = new boolean[] { true, true, true, true };

    // Page size: the count asked for in each request and the step added to mOffset after each
    // non-null page.
    private final int MAX_PER_GET = 15;

    private DisplayImageOptions mOptions;

    private ArrayList<SearchedBase> mSearchResultList;

    private Handler mHandler;
    private StaggeredGridView gridView;
    private RelativeLayout progressBar;

    private SearchAgent searchAgent;

    // Comma-joined selection that performSearch copies from mNextType.
    private String mCurrentType = "images, news, videos, web";

    private String mCurrentTypeLabel = "";

    // Pending selection written by the option dialog callback and committed by performSearch.
    private String mNextType = "";

    /**
     * use for display option label in headbar
     */
    private String mNextTypeLabel = "";

    // Start index of the next page: 0 after resetListResult, then 15, 30 and so on as pages arrive
    // on the worker thread.
    private int mOffset = 0;

    private RelativeLayout animContainer;
    private AnimMessage animMessage;

    // Cap on tip animations that onResume starts for one fragment instance.
    private final int MAX_COUNT_ANIMATION = 3;

    private boolean resultFlag = false;

    private SearchMultipleOptionDialog optionDialog;
    private SearchMultipleOptionDialog.SearchOptionInterface optionInterface;
    private TextView optionLabel;

    /**
     * detect whether user click "clear" or not
     */
    private boolean mFlagClear = false;

    private int animateCount = 0;

    private Vector<PlayerVO> playerList;

    private GridView mGridViewSuggest;

    int remaining = 0;

    public SearchFragment() {

    }

    // The cast requires the host activity to be a HomeActivity.
    @Override
    public void onStart() {
        super.onStart();
        ((HomeActivity) getActivity()).updateHeaderBar(7,
                getString(R.string.menu_search), -1);
    }

    // Builds everything in dependency order: mHandler must exist before searchAgent and the
    // suggestion loader start, because both post to it.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_NAME);
        logEventFlurryAgent("Notification Opened", articleParams);
        mRootLayout = (ViewGroup) inflater.inflate(R.layout.search_main_view, container, false);

        initForChoicedList();
        // Called by the dialog with parallel lists of type names and display labels; listTypeLabel
        // needs at least as many entries as listType.
        optionInterface = new SearchMultipleOptionDialog.SearchOptionInterface() {
            @Override
            public void update(ArrayList<String> listType, ArrayList<String> listTypeLabel) {
                mListChoiced.clear();
                mListChoiced.addAll(listType);
                StringBuilder strBuilder = new StringBuilder();
                StringBuilder strBuilderLabel = new StringBuilder();
                // Joins both lists with ", ", so ["Image", "News"] becomes "Image, News".
                for (int i = 0; i < mListChoiced.size(); i++) {
                    strBuilder.append(mListChoiced.get(i));
                    strBuilderLabel.append(listTypeLabel.get(i));
                    if (i != mListChoiced.size() - 1) {
                        strBuilder.append(", ");
                        strBuilderLabel.append(", ");
                    }
                }
                mNextType = strBuilder.toString();
                mNextTypeLabel = strBuilderLabel.toString();
                // A non-empty selection updates the header label and starts a fresh search at
                // offset 0.
                if (!TextUtils.isEmpty(mNextType)) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_OPTION);
                    performSearch();
                } else {
                    if (!mNextType.equalsIgnoreCase(mCurrentType)) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_OPTION);
                    }
                }
            }
        };
        optionDialog = new SearchMultipleOptionDialog(getActivity(), optionInterface);
        // Found in the activity's view tree rather than mRootLayout, so the host layout must
        // contain this view, as it must for optionLabel.
        optionLayout = getActivity().findViewById(R.id.search_option_layout);

        searchBtn = (ImageButton) mRootLayout.findViewById(R.id.btn_search);

        edtSearch = (EditText) mRootLayout.findViewById(R.id.edt_search);
        edtSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Empty text swaps the result grid for the suggestion grid and drops the results.
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(edtSearch.getText().toString())) {
                    mGridViewSuggest.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.GONE);
                    // A reset during a request would be undone when the pending page is appended,
                    // so it is deferred to MSG_UPDATE.
                    if (isLoadingUI()) {
                        mFlagClear = true;
                    } else {
                        resetListResult();
                    }
                } else {
                    mGridViewSuggest.setVisibility(View.GONE);
                    gridView.setVisibility(View.VISIBLE);
                }
            }
        });
        clearBtn = (ImageButton) mRootLayout.findViewById(R.id.btn_clear);

        progressBar = (RelativeLayout) mRootLayout.findViewById(R.id.loadmore_container);
        animContainer = (RelativeLayout) mRootLayout.findViewById(R.id.anim_container);

        gridView = (StaggeredGridView) mRootLayout.findViewById(R.id.staggeredGridView1);
        int margin = getResources().getDimensionPixelSize(R.dimen.margin);

        int paddingLeftRight = margin;

        gridView.setItemMargin(margin); // set the GridView margin

        gridView.setPadding(paddingLeftRight, 0, paddingLeftRight, 0); // have
                                                                       // the
                                                                       // margin
                                                                       // on the
                                                                       // sides
                                                                       // as
                                                                       // well

        mAdapter = new StaggeredAdapter(getActivity());
        gridView.setAdapter(mAdapter);

        gridView.setOnItemLongClickListener(null);
        // The size check drops clicks on positions beyond the current list.
        gridView.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
            @Override
            public void onItemClick(StaggeredGridView parent, View view, int position, long id) {
                if (mSearchResultList != null && mSearchResultList.size() > position) {
                    showDetailSearchedInfo(mSearchResultList.get(position));
                }
            }
        });

        mSearchResultList = new ArrayList<SearchedBase>();

        optionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDialog.show(mListChecked);
            }
        });
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performSearch();
            }
        });
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                // Setting empty text goes through afterTextChanged, which performs the reset.
                edtSearch.setText("");
            }
        });
        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // A no-argument Handler binds to the looper of the creating thread, so messages from
        // worker threads are handled on the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_UPDATE:
                    // A null obj means the request produced no items; the list is left as it was.
                    if (msg.obj != null) {
                        for (SearchedBase data : (ArrayList<SearchedBase>) msg.obj) {
                            mSearchResultList.add(data);
                        }
                        updateSearchedList();
                    }
                    hideLoadingUI();

                    // Runs after the append, so a page fetched for the cleared text is thrown away
                    // with the rest.
                    if (mFlagClear) {
                        mFlagClear = false;
                        resetListResult();
                    }
                    break;
                case MSG_UPDATE_OPTION:
                    if (!TextUtils.isEmpty(mNextTypeLabel)) {
                        optionLabel.setText(mNextTypeLabel);
                    }
                    break;

                // The suggestion list was filled by the loader thread; this only redraws the grid
                // and clears the loading view.
                case MSG_UPDATE_SUGGEST_LIST:
                    mSuggestAdapter.notifyDataSetChanged();
                    hideLoadingUI();
                    break;

                case SearchAgent.MSG_SPECIAL_CHARACTER:
                    Toast.makeText(getActivity().getApplicationContext(),
                            "Please remove special character in your key search", Toast.LENGTH_LONG).show();
                    break;

                default:
                    break;
                }
            }
        };
        optionLabel = (TextView) getActivity().findViewById(R.id.txt_selection_type);

        // SearchAgent gets the handler so it can post MSG_SPECIAL_CHARACTER.
        searchAgent = new SearchAgent(mHandler);
        mGridViewSuggest = (GridView) mRootLayout.findViewById(R.id.grid_suggest);

        mSuggestList = new ArrayList<String>();
        mSuggestAdapter = new SearchSuggestAdapter(getActivity().getApplicationContext(), mSuggestList);
        mGridViewSuggest.setAdapter(mSuggestAdapter);
        // Choosing a suggestion fills the box, moves the cursor to the end and searches at once.
        mGridViewSuggest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                edtSearch.setText((CharSequence) mSuggestAdapter.getItem(position));
                edtSearch.setSelection(edtSearch.getText().length());
                performSearch();
            }
        });
        // Runs last because the loader thread posts to mHandler and fills mSuggestList.
        setSuggestPlayertList();
        return mRootLayout;
    }

    private ArrayList<String> mSuggestList;
    private SearchSuggestAdapter mSuggestAdapter;

    // Shows the loading view, then gathers suggestion names on a new thread and posts
    // MSG_UPDATE_SUGGEST_LIST when it is done, even if nothing was found.
    private void setSuggestPlayertList() {
        showLoadingUI();
        Runnable r = new Runnable() {

            @Override
            public void run() {
                playerList = PlayerProxy.getAllPlayerList();
                // Falls back to Transporter's CDN data when PlayerProxy has no players.
                if (playerList == null || playerList.size() == 0) {
                    playerList = Transporter.getInstance().getPlayerCDNData();
                }

                if (playerList != null && playerList.size() > 0) {
                    for (PlayerVO player : playerList) {
                        // Only players whose status is exactly "activated" are suggested, by
                        // popular_name.
                        if ("activated".equals(player.status)) {
                            mSuggestList.add(player.popular_name);
                        }
                    }
                }
                mHandler.sendEmptyMessage(MSG_UPDATE_SUGGEST_LIST);
            }
        };
        new Thread(r).start();
    }

    // initialize for choiced list
    private void initForChoicedList() {
        // These strings are sent as type names and must match what SearchAgent expects.
        mListChoiced = new ArrayList<String>();
        mListChoiced.add("Image");
        mListChoiced.add("Video");
        mListChoiced.add("News");
        mListChoiced.add("Web");

        mCurrentTypeLabel = new StringBuilder(getString(R.string.search_images)).append(", ")
                .append(getString(R.string.search_videos)).append(", ").append(getString(R.string.menu_news))
                .append(", ").append(getString(R.string.search_web)).toString();
    }

    // Starts a new search from offset 0 with the current text and type selection.
    private void performSearch() {
        // The pending selection is committed first, so it still takes effect when the checks below
        // return early.
        mCurrentType = mNextType;
        mCurrentTypeLabel = mNextTypeLabel;

        if (!NetworkUtil.isConnected(getActivity())) {
            showToastMassage(R.string.msg_no_network);
            return;
        }

        // Text that is empty or only whitespace clears the results and sends no request.
        if (TextUtils.isEmpty(edtSearch.getText().toString())
                || TextUtils.isEmpty(edtSearch.getText().toString().trim())) {
            hideKeyBoard();
            resetListResult();
            return;
        }
        showLoadingUI();
        hideKeyBoard();

        resetListResult();
        update();
    }

    private String trimLink(String vInput) {
        String input = vInput;
        String s = null;

        if (input != null) {
            input = MediaWebService.getInstance(getActivity()).replaceStr(input, "http://", "");
            input = MediaWebService.getInstance(getActivity()).replaceStr(input, "https://", "");

            int endPosition = input.indexOf("/");
            if (endPosition > 0) {
                s = input.substring(0, endPosition);
            }
        }
        return s;
    }

    // Sends one page request for the current selection at mOffset. performSearch and loadMore both
    // use it, so the caller decides whether paging restarts.
    private void update() {

        // tmpList holds only the page being fetched, so each MSG_UPDATE carries new items alone.
        tmpList.clear();

        // With no types chosen, no request is made; an empty MSG_UPDATE still hides the loading
        // view.
        if (mListChoiced.size() == 0) {
            mHandler.sendEmptyMessage(MSG_UPDATE);

            return;
        }
        String type = "";
        // Joins with the URL-encoded "+" and cuts the last 3 characters: ["Image", "Video"] gives
        // "Image%2BVideo%2B", then "Image%2BVideo".
        for (int i = 0; i < mListChoiced.size(); i++) {
            type += mListChoiced.get(i) + "%2B";
        }
        type = type.substring(0, type.length() - 3);

        searchInBackground(type);
    }

    @SuppressLint("DefaultLocale")
    private String getLanguageDisplay() {
        String lang = "en-US";
        String sysLang = Locale.getDefault().getLanguage();
        if (("pt").equals(sysLang)) {
            lang = "pt-PT";
        }
        return lang;
    }

    // Trims the text and joins words with "%20": "a b c" gives "a%20b%20c%20", then "a%20b%20c".
    // Splitting on a single space leaves empty words for repeated spaces, so "a  b" gives
    // "a%20%20b".
    private String getRelatedText() {
        String relatedText = edtSearch.getText().toString();
        relatedText = relatedText.trim();
        if (relatedText.contains(" ")) {
            String[] textArray = relatedText.trim().split(" ");
            String name = "";
            for (String string : textArray) {
                name = name + string;
                name = name + "%20";
            }
            relatedText = name.substring(0, name.length() - 3);
            return relatedText;
        }
        return relatedText;
    }

    private Vector<SearchedBase> tmpList = new Vector<SearchedBase>();

    // Runs one page request on a new thread. A null result list leaves mOffset unchanged. A null or
    // empty one sends MSG_UPDATE without a page, so the loading view is hidden and the grid is not
    // redrawn, which would bind the last row and ask for the next page again.
    private void searchInBackground(final String type) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ArrayList<SearchedBase> listResult;
                // Reads mOffset on the worker thread; resetListResult sets it back to 0 on the UI
                // thread.
                searchAgent.setUrl(getRelatedText(), type, getLanguageDisplay(), mOffset, MAX_PER_GET);

                listResult = searchAgent.getResultList();

                if (listResult != null) {
                    for (SearchedBase item : listResult) {
                        tmpList.add(item);
                    }
                    // The offset advances even for an empty non-null list.
                    mOffset += MAX_PER_GET;
                    mixResultList(tmpList);
                }
                // A copy is posted, so the handler never reads tmpList while a later request is
                // changing it.
                mHandler.obtainMessage(MSG_UPDATE,
                        tmpList.isEmpty() ? null : new ArrayList<SearchedBase>(tmpList)).sendToTarget();
            }
        };
        Thread th = new Thread(r);
        th.start();
    }

    // Shuffles in place while keeping the size. Each step moves a random element from index i or
    // later to i and sends the old element at i to the end: [A, B, C] with i=0 and r=2 gives [C,
    // B, A].
    private void mixResultList(Vector<SearchedBase> list) {

        // randomly list items
        Random randomGenerator = new Random();
        int r;
        for (int i = 0; i < list.size(); i++) {
            // r ranges over 0 to size-i-1, so i+r always stays within the list.
            r = randomGenerator.nextInt(list.size() - i);
            SearchedBase tmp = list.get(i);

            SearchedBase tmp2 = list.get(i + r);
            list.remove(i);
            list.add(i, tmp2);

            list.remove(i + r);
            list.add(tmp);
        }
    }

    private void showLoadingUI() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingUI() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    // Other code reads visibility as "a request is running": getView uses it to avoid a second
    // loadMore, and afterTextChanged uses it to defer a reset.
    private boolean isLoadingUI() {
        if (progressBar != null) {
            if (progressBar.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void showToastMassage(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showToastMassage(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    // Leaves tmpList alone; update() clears it before the next request.
    private void resetListResult() {
        mSearchResultList.clear();
        mAdapter.notifyDataSetChanged();
        mOffset = 0;
    }

    private void updateSearchedList() {
        mAdapter.notifyDataSetChanged();
    }

    // Shows the committed selection label and starts the search tip animation only if none is
    // running and fewer than MAX_COUNT_ANIMATION have started in this instance.
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(mCurrentTypeLabel)) {
            optionLabel.setText(mCurrentTypeLabel);

        }

        if (animMessage != null && animMessage.isRunning) {
            resultFlag = false;
        } else {
            if (animateCount < MAX_COUNT_ANIMATION && !resultFlag) {
                animMessage = new AnimMessage(getActivity());
                animMessage.setContentMessage(getActivity().getString(R.string.hint_tip_for_search));
                animContainer.removeAllViews();
                animContainer.addView(animMessage);
                animMessage.start();
                animateCount++;
            }
            resultFlag = false;
        }
    }

    // Closes the option dialog so it does not outlive the visible fragment.
    @Override
    public void onStop() {
        optionDialog.close();
        super.onStop();
    }

    private StaggeredAdapter mAdapter;

    // Binds mSearchResultList directly; getItem and getItemId return placeholders, so clicks look
    // items up by position in the list.
    private class StaggeredAdapter extends BaseAdapter {
        public StaggeredAdapter(Context context) {
        }

        @Override
        public int getCount() {
            if (mSearchResultList != null) {
                return mSearchResultList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on each call instead of reusing convertView.
            View retval = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_result, null);
            SearchedBase item = mSearchResultList.get(position);

            TextView title = (TextView) retval.findViewById(R.id.tv_title);
            title.setText(item.title);

            TextView desc = (TextView) retval.findViewById(R.id.tv_desc);
            desc.setText(item.desc);

            TextView link = (TextView) retval.findViewById(R.id.tv_link);
            link.setText(trimLink(item.url));

            String type = item.type;

            ImageView iv = (ImageView) retval.findViewById(R.id.imv_thumbnail);

            boolean hasImage = false;

            String thumbURL = "";

            // The type decides the title colour and the thumbnail. Items typed Image or Video must
            // be SearchedImage or SearchedVideo instances, or the casts throw. Other types keep
            // the default colour and show no image.
            if (type.equalsIgnoreCase(SearchedBase.TYPE_IMAGE)) {
                hasImage = true;
                thumbURL = ((SearchedImage) item).thumbnail;
                title.setTextColor(getResources().getColor(R.color.search_image));
            } else if (type.equalsIgnoreCase(SearchedBase.TYPE_NEWS)) {
                hasImage = false;
                thumbURL = "";
                title.setTextColor(getResources().getColor(R.color.search_news));
            } else if (type.equalsIgnoreCase(SearchedBase.TYPE_WEB)) {
                hasImage = false;
                thumbURL = "";
                title.setTextColor(getResources().getColor(R.color.search_web));
            } else if (type.equalsIgnoreCase(SearchedBase.TYPE_VIDEO)) {
                hasImage = true;
                thumbURL = ((SearchedVideo) item).thumbnail;
                title.setTextColor(getResources().getColor(R.color.search_video));
            }
            if (hasImage) {
                mImageLoader.displayImage(thumbURL, iv, mOptions);
            }

            // Binding the last row while no request is running fetches the next page; with 15
            // items, binding position 14 does it. Position 0 never triggers, so a one-item list
            // does not page.
            if (position > 0) {
                if (position == mSearchResultList.size() - 1 && !isLoadingUI()) {
                    loadMore();
                }
            }

            return retval;
        }
    }

    // Fetches the next page without resetting, so the results grow by up to MAX_PER_GET items each
    // time.
    private void loadMore() {

        if (!NetworkUtil.isConnected(getActivity())) {
            showToastMassage(R.string.msg_no_network);
            return;
        }
        showLoadingUI();
        update();

    }

    private ImageLoader mImageLoader = ImageLoader.getInstance();

    // Opens the full view with the shared fields; video items send their thumbnail and sizes
    // instead of image.
    private void showDetailSearchedInfo(SearchedBase item) {
        Intent intent = new Intent(getActivity(), SearchedFullViewActivity.class);
        intent.putExtra("title", item.title);
        intent.putExtra("url", item.url);
        intent.putExtra("desc", item.desc);
        intent.putExtra("type", item.type);
        // A Video-typed item must be a SearchedVideo, or these casts throw.
        if (item.type.equalsIgnoreCase(SearchedBase.TYPE_VIDEO)) {
            intent.putExtra("thumbWidth", ((SearchedVideo) item).thumbWidth);
            intent.putExtra("thumbHeight", ((SearchedVideo) item).thumbHeight);
            intent.putExtra("imageURL", ((SearchedVideo) item).thumbnail);
        } else {
            intent.putExtra("imageURL", item.image);
        }
        startActivity(intent);
    }
}
