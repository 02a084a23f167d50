/*
 * Shows one news item's detail page in a WebView, with a title bar, a back button, a navigator bar
 * and a no-network panel. onCreate reads a serialized News from the intent extras, shows its
 * title, configures the WebView and starts loading its detail URL. The WebViewClient shows and
 * hides the loading indicator, may replace the title with the page's own, and refreshes the
 * previous/next enabled state; on a load error it swaps the WebView for a panel whose tap reloads
 * the same URL. The navigator buttons all route through onClick, and the hardware back key walks
 * the WebView history before leaving the screen.
 */
package com.dorvovio.wisefans.solarimpulse.view.news;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;

import java.io.File;

public class NewsDetailActivity extends ActivityBase implements OnClickListener {
	protected WebView webView;
	protected File extStorageAppBasePath; // file system - save API cache - all
											// app data root data directory
	protected File extStorageAppCachePath; // file system - save cache for API
											// communication only- cache
											// directory
	private String mNewsDetailUrl = "";
	private LinearLayout webControl;
	private RelativeLayout rlPrevious;
	private RelativeLayout rlNext;
	private RelativeLayout rlRefresh;
	private RelativeLayout rlCancel;
	private ImageView ivPrevious;
	private ImageView ivNext;
	protected Activity mContext;
	private String title;
	private TextView txtTitle;
	/**
	 * Set true at the first page finish or error and never reset, so after that onLoadResource
	 * stops showing the loading indicator and later navigations rely on shouldOverrideUrlLoading
	 * to show it.
	 */
	private boolean isPageLoadingFinished = false;

	/**
	 * Builds <external storage>/Android/data/<package>/cache and creates it if needed; when
	 * storage isn't mounted both paths stay null, and when creation fails only the cache path is
	 * cleared.
	 */
	private void initNewsCachePath() {
		File extDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

			// we can read and write the media
			extDir = Environment.getExternalStorageDirectory();

			if (extDir != null) {
				extStorageAppBasePath = new File(extDir.getAbsolutePath() + File.separator + "Android"
						+ File.separator + "data" + File.separator + getPackageName());
			}

			if (extStorageAppBasePath != null) {

				extStorageAppCachePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator
						+ "cache");
				boolean success = true;
				// mkdirs returns false for a directory that already exists, so checking first
				// keeps an existing directory from counting as a failure.
				if (!extStorageAppCachePath.exists()) {
					success = extStorageAppCachePath.mkdirs();
				}

				if (!success) {
					extStorageAppCachePath = null;
				}

			}

		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The platform requires window features to be requested before setContentView.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_detail);
		mContext = this;
		addHeaderDetail();
		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// The intent must carry extras holding a News under "news_object_key", since neither the
		// extras nor the object is checked for null.
		News newsObj = (News) getIntent().getExtras().getSerializable("news_object_key");
		mNewsDetailUrl = newsObj.newsDetailUrl;
		title = newsObj.title;
		initNewsCachePath();
		
		txtTitle = (TextView) findViewById(R.id.txt_title);
		txtTitle.setText(title);
		
		webView = (WebView) findViewById(R.id.webview_news_detail);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);

		// Next-Generation HTML5 storage
		webView.getSettings().setDomStorageEnabled(true);
		// Online the normal cache rules apply; offline the WebView serves cached copies first and
		// falls back to the network only when nothing is cached.
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		webView.getSettings().setAppCacheMaxSize(20971520L); // 20MB

		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Returning false lets the WebView load the new URL itself, while this hook only shows
			// loading and refreshes the buttons.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				showLoading(NewsDetailActivity.this);
				updateStateButton();
				return false;
			}

			// Called for every resource of a page, so it keeps the indicator up until the first
			// page has finished.
			public void onLoadResource(WebView view, String url) {
				if (!isPageLoadingFinished) {
					showLoading(NewsDetailActivity.this);
				}
			}

			public void onPageFinished(WebView view, String url) {
				hideLoading(NewsDetailActivity.this);
				isPageLoadingFinished = true;
				// The page's own title replaces the passed one when none was given or when it
				// equals the store_ticketing string, e.g. a ticketing item's title becomes
				// whatever the loaded page calls itself.
				if(title == null || title.equalsIgnoreCase(getString(R.string.store_ticketing))) {
					title = view.getTitle();
					txtTitle.setText(title);
				}
				webControl.setVisibility(View.GONE);
				updateStateButton();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hideLoading(NewsDetailActivity.this);
				isPageLoadingFinished = true;
				if (!NetworkUtil.isConnected(mContext)) {
					showNoNetworkConnectionLayout(getString(R.string.no_network_tap_to_refresh));
				}
				else {
					showNoNetworkConnectionLayout(getString(R.string.no_data_tap_to_refresh));
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});
		if (mNewsDetailUrl != null) {
			webView.loadUrl(mNewsDetailUrl);
		}
		// The navigator views are looked up after loading starts, and the bar starts hidden and is
		// hidden again at each page finish.
		webControl = (LinearLayout)findViewById(R.id.navigator);
		webControl.setVisibility(View.GONE);
		rlPrevious = (RelativeLayout) findViewById(R.id.rl_web_previous);
		rlNext = (RelativeLayout) findViewById(R.id.rl_web_next);
		rlCancel = (RelativeLayout) findViewById(R.id.rl_web_cancel);
		rlRefresh = (RelativeLayout) findViewById(R.id.rl_web_refresh);
		ivNext = (ImageView) findViewById(R.id.iv_web_next);
		ivPrevious = (ImageView) findViewById(R.id.iv_web_previous);
		rlPrevious.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		rlCancel.setOnClickListener(this);
		rlRefresh.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first steps through the WebView's own history and only leaves the activity when no
		// earlier page remains.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Replaces the WebView with the panel; tapping the message hides the panel, shows the loading
	 * text and reloads the same detail URL.
	 */
	private void showNoNetworkConnectionLayout(String message) {
		LinearLayout layout =(LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
            layout.setVisibility(View.VISIBLE);
			TextView txtNoNetwork =(TextView)findViewById(R.id.txt_no_network);
			txtNoNetwork.setText(message);
			txtNoNetwork.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					if(mNewsDetailUrl != null){
						hideNoNetworkConnectionLayout();
						txtNoNetwork.setText(getString(R.string.msg_loading));
						webView.loadUrl(mNewsDetailUrl);
					}
				}
			});
        }
		webView.setVisibility(View.GONE);
	}
	
	private void hideNoNetworkConnectionLayout() {
		LinearLayout layout =(LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
            layout.setVisibility(View.GONE);
        }
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Returns the application-wide cache directory rather than this activity's own.
	 */
	@Override
	public File getCacheDir() {
		return getApplicationContext().getCacheDir();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_web_previous:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.rl_web_refresh:
			webView.reload();
			break;
		case R.id.rl_web_cancel:
			webView.stopLoading();
			break;
		case R.id.rl_web_next:
			if (webView.canGoForward()) {
				webView.goForward();
			}
		default:
			break;
		}

	}
	
	/**
	 * Keeps the previous and next icons enabled only while the WebView history has a page in that
	 * direction.
	 */
	private void updateStateButton() {
		if (!webView.canGoBack()) {
			ivPrevious.setEnabled(false);
		} else {
			ivPrevious.setEnabled(true);
		}
		if (!webView.canGoForward()) {
			ivNext.setEnabled(false);
		} else {
			ivNext.setEnabled(true);
		}
	}
}
