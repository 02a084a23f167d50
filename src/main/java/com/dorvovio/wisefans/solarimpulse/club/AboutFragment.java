/*
 * Shows "about" content in a WebView, with a spinner in the host activity's title bar listing
 * sections fetched in the background. onCreateView wires the spinner and, once per retained
 * instance, inflates and configures the layout and WebView. It then calls loadAboutInfos, which
 * fills tags and mAboutMap, and updateUI, which loads the general about URL, or a bundled asset
 * page when offline. Picking a spinner item loads that section's content URL. loadWebStatus is set
 * before each load and cleared on error, and the WebViewClient reads it to fall back to the
 * bundled Description.html page.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.club.model.About;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerAdapter;
import com.dorvovio.wisefans.solarimpulse.common.MainSpinnerItem;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AboutFragment extends BaseFragment {

    private ViewGroup mRootLayout;
    private View mMainPartnersView;
    private View mOurAwardsView;
    private View mContactInfoView;
    private View mTopLayout;

    /**
     * Type constants sent as the "detail_about_type_key" extra, so the opened activity knows which
     * section was tapped.
     */
    public static final int MAIN_PARTNERS_TYPE = 0;
    public static final int OUR_AWARDS_TYPE = 1;
    public static final int CONTACT_INFO_TYPE = 2;
    /**
     * True after a load is requested and false after onReceivedError; onPageFinished treats false
     * as a failed load.
     */
    private boolean loadWebStatus = false;

    private WebView mWebView;
    private String mUrl;
    private ProgressBar progressLoading;
    private RelativeLayout rlError;
    private Button btnRefresh;

    // List of tag.
    List<MainSpinnerItem> tags = new ArrayList<MainSpinnerItem>();
    /**
     * Binds tags to the title-bar spinner; it is rebuilt on every onCreateView because the spinner
     * belongs to the activity and is shared with other screens.
     */
    private MainSpinnerAdapter mFilterAboutAdapter;
    /**
     * Maps each spinner title (trimmed, upper-cased, with the description entry renamed to
     * main_info) to its About item, so a selection can find its content URL.
     */
    private HashMap<String, About> mAboutMap = new HashMap<String, About>();
    /**
     * Index into tags of the selected item; it is reset to 0 after each successful fetch.
     */
    private int mCurrentSpinnerPosition = 0;

    public AboutFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((HomeActivity)getActivity()).updateHeaderBar(6, getString(R.string.menu_about), -1);
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	HomeActivity activity = ((HomeActivity)getActivity());
		activity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar);
		activity.getTitleSpinner().setVisibility(View.VISIBLE);
		tags.clear();
		mFilterAboutAdapter = new MainSpinnerAdapter(activity, tags);
		activity.getTitleSpinner().setAdapter(mFilterAboutAdapter);
		activity.getTitleSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The old index is bounds-checked because a later fetch may have rebuilt tags with
				// fewer items, e.g. index 4 when only 3 tags remain.
				if (mCurrentSpinnerPosition < tags.size()) {
					tags.get(mCurrentSpinnerPosition).setSelected(false);
				}
				tags.get(position).setSelected(true);
				mCurrentSpinnerPosition = position;
				mFilterAboutAdapter.notifyDataSetChanged();

				String title = tags.get(position).getTitle();
				About about = mAboutMap.get(title);
				if(about != null) {
					// The top layout holding the partners, awards and contact shortcuts is shown
					// only for the main info section.
					if (getString(R.string.main_info).equalsIgnoreCase(title)) {
						mTopLayout.setVisibility(View.VISIBLE);
					} else {
						mTopLayout.setVisibility(View.GONE);
					}
					mUrl = about.getContent();
					// The flag is set before loading so onPageFinished does not take this page for
					// a failed load.
					loadWebStatus = true;
					mWebView.loadUrl(mUrl);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
		
        mActivity = ((HomeActivity) getActivity());
        // setRetainInstance keeps this fragment alive across activity recreation, so the layout is
        // built only once and reused after that.
        if (mRootLayout == null) {
            mRootLayout = (ViewGroup) inflater.inflate(R.layout.club_about, container, false);

            mMainPartnersView = mRootLayout.findViewById(R.id.mainPartnersView);
            mMainPartnersView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Partners open PartnerActivity, while awards and contact both open
                    // ViewAboutDetailActivity and differ only by the type extra.
                    Intent intent = new Intent(mActivity, PartnerActivity.class);
                    intent.putExtra("detail_about_type_key", MAIN_PARTNERS_TYPE);
                    startActivity(intent);
                }
            });
            mOurAwardsView = mRootLayout.findViewById(R.id.ourAwardsView);
            mOurAwardsView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ViewAboutDetailActivity.class);
                    intent.putExtra("detail_about_type_key", OUR_AWARDS_TYPE);
                    startActivity(intent);
                }
            });
            mContactInfoView = mRootLayout.findViewById(R.id.contactInfoView);
            mContactInfoView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mActivity, ViewAboutDetailActivity.class);
                    intent.putExtra("detail_about_type_key", CONTACT_INFO_TYPE);
                    startActivity(intent);
                }
            });
            mTopLayout = mRootLayout.findViewById(R.id.topbarLayout);
            progressLoading = (ProgressBar) mRootLayout.findViewById(R.id.club_loading);
            rlError = (RelativeLayout) mRootLayout.findViewById(R.id.layout_error_featured);
            rlError.setVisibility(View.GONE);
            mWebView = (WebView) mRootLayout.findViewById(R.id.webview_club_about);
            mWebView.getSettings().setSupportZoom(true);
            mWebView.getSettings().setBuiltInZoomControls(true);
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            mWebView.setScrollbarFadingEnabled(true);
            mWebView.getSettings().setLoadWithOverviewMode(true);
            mWebView.getSettings().setUseWideViewPort(true);
            mWebView.getSettings().setLoadsImagesAutomatically(true);

            mWebView.getSettings().setDomStorageEnabled(true);
            // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, before using the
            // network; the app cache is capped at 20 * 1024 * 1024 = 20,971,520 bytes.
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getSettings().setAppCacheMaxSize(20 * 1024 * 1024);
            mWebView.getSettings().setAllowFileAccess(true);
            mWebView.getSettings().setAppCacheEnabled(true);

            mWebView.getSettings().setJavaScriptEnabled(true); 
            mWebView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    showLoading();
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideLoading();
                    try {
                        // Falls back to the bundled page when the last load reported an error or
                        // the page title signals one.
                        if (!loadWebStatus || "Webpage not available".equals(view.getTitle()) ||
                                "Error".contains(view.getTitle())) {
                            // The flag is set for the fallback load too, so its own finish does
                            // not load it again.
                            mUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Description.html";
                            loadWebStatus = true;
                            mWebView.loadUrl(mUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    hideLoading();
                    // Clearing the flag makes the onPageFinished that follows switch to the
                    // bundled page.
                    loadWebStatus = false;
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        } else {
            // A view can have only one parent, so the reused layout is detached from the old
            // container before it is returned again.
            if (mRootLayout.getParent() != null) ((ViewGroup) mRootLayout.getParent()).removeView(mRootLayout);
        }

        // The refresh button lives in the activity layout and may be absent, hence the null check.
        btnRefresh = (Button) mActivity.findViewById(R.id.btn_lively_refresh);
        if (btnRefresh != null) {
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utils.checkNetworkAvailable(mActivity.getApplicationContext())) {
                        mUrl = WebServiceConfig.getAboutUrl();
                        // When a section is selected, its content URL replaces the general about
                        // URL; otherwise the general URL is kept.
                        if (mCurrentSpinnerPosition >= 0 && mCurrentSpinnerPosition < tags.size()) {
                            String title = tags.get(mCurrentSpinnerPosition).getTitle();
                            About about = mAboutMap.get(title);
                            mUrl = about.getContent();
                        }
                        // The section list is fetched again only when it is empty, for example
                        // when the first fetch failed while offline.
                        if (NetworkUtil.isConnected(AboutFragment.this.getActivity()) && tags.isEmpty()) {
                            loadAboutInfos();
                        }
                    } else {
                        mUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Description.html";
                    }

                    if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
                        showLoading();
                        loadWebStatus = true;
                        mWebView.loadUrl(mUrl);
                    }
                }
            });
        }
        
        // The fetch runs asynchronously, so updateUI first shows the general page; when the fetch
        // finishes, the posted setSelection(0) lets the spinner listener load the first section.
        loadAboutInfos();
        updateUI();
        return mRootLayout;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void loadAboutInfos() {
    	// getAbout runs on a background thread; onPostExecute runs on the UI thread, where tags
    	// and the spinner may be changed.
    	AsyncTask<Void, Void, List<About>> aboutTask = new AsyncTask<Void, Void, List<About>>() {
			@Override
			protected List<About> doInBackground(Void... params) {
				return Transporter.getInstance().getAbout();
			}

			@Override
			protected void onPostExecute(List<About> result) {
				super.onPostExecute(result);
				// A null result or a detached fragment leaves tags unchanged; the visibility block
				// below still runs.
				if (result != null && isAdded() && getActivity()!= null) {
					tags.clear();
					for (About about: result) {

						String title = about.getTitle().trim().toUpperCase();
						String info = getActivity().getString(R.string.information);
						String partner = getActivity().getString(R.string.partners);
						String awards = getActivity().getString(R.string.our_awards);
						String contact =getString(R.string.contact);
						String description = getString(R.string.description);
						// Information, partners, awards and contact entries are left out of the
						// spinner.
						if (info.equalsIgnoreCase(title) ||
								partner.equalsIgnoreCase(title) ||
								awards.equalsIgnoreCase(title) || 
								contact.equalsIgnoreCase( title)) {
							continue;
						}
						
						// The description entry is renamed to the upper-cased main_info string,
						// which is the title onItemSelected compares against to show the top
						// layout.
						if (title.equalsIgnoreCase(description)) {
							title = getString(R.string.main_info).toUpperCase();
						}
						tags.add(new MainSpinnerItem(title));
						mAboutMap.put(title, about);
					}
					
					if (tags.size() > 0) {
						tags.get(0).setSelected(true);
						mCurrentSpinnerPosition = 0;
					}
					
					mFilterAboutAdapter.notifyDataSetChanged();
					if (tags.size() > 0) {
						final HomeActivity activity = ((HomeActivity)getActivity());
						activity.getTitleSpinner().post(new Runnable() {
							
							@Override
							public void run() {
								activity.getTitleSpinner().setSelection(0);
							}
						});
					}
				}
				
				// Shows the spinner when there are sections and hides it when there are none,
				// including after a failed fetch.
				if(isAdded() && getActivity() != null && getActivity() instanceof HomeActivity){
					HomeActivity activity = ((HomeActivity)getActivity());
					if(tags.size() > 0 && activity.getTitleSpinner().getVisibility() != View.VISIBLE ){
						activity.getTitleSpinner().setVisibility(View.VISIBLE);
					}else if(tags.size() < 1 && activity.getTitleSpinner().getVisibility() != View.GONE ){
						activity.getTitleSpinner().setVisibility(View.GONE);
					}
				}
			}
		};
		
		// executeOnExecutor lets the task run in parallel with other AsyncTasks instead of waiting
		// on the default serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			aboutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			aboutTask.execute();
		}
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps fields such as mRootLayout and tags across configuration
        // changes, which the reuse branch in onCreateView relies on.
        setRetainInstance(true);
    }

    /**
     * Shows the loading indicator
     */
    private void showLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the loading indicator
     */
    private void hideLoading() {
        if (progressLoading != null) {
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the general about page when the network is available and the bundled language-specific
     * Description.html otherwise; it does nothing until mActivity is set and the fragment is
     * attached.
     */
    public void updateUI() {
        if (mActivity != null && isAdded()) {
            if (Utils.checkNetworkAvailable(mActivity.getApplicationContext()) ) {
                mUrl = WebServiceConfig.getAboutUrl();
            } else {
                mUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Description.html";
            }
            if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
                showLoading();
                loadWebStatus = true;
                mWebView.loadUrl(mUrl);
            }
        }
    }
    
}
