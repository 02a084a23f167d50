/*
 * Shows one of three web pages, chosen by the intent's int extra: 0 for main partners, 1 for
 * awards, and any other value for contact info, each URL taken from WebServiceConfig. The WebView
 * is set up with JavaScript, DOM storage and app cache, and prefers cached content when the device
 * starts offline. Its client swaps the refresh button for a small spinner until a page finishes,
 * using mLoaded. If a load fails while offline, it switches to a bundled asset page for the same
 * section.
 */
package com.dorvovio.wisefans.solarimpulse.club;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.File;

public class ViewAboutDetailActivity extends Activity {

	private static final String TAG = ViewAboutDetailActivity.class.getSimpleName();

	private TextView mDetailTitleView;
	private String mHtmlUrl = "";
	private int mAboutType = 0;
	protected WebView webView;
	protected ProgressBar smallLoading;
	private Button btnRefresh;
	/**
	 * This is false from each explicit load until onPageFinished, and gates whether loading
	 * callbacks show the spinner.
	 */
	private boolean mLoaded = false;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_view_about_detail);
		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// getExtras() is dereferenced directly, so callers must start this activity with extras.
		mAboutType = getIntent().getExtras().getInt("detail_about_type_key", 0);
		mDetailTitleView = (TextView) findViewById(R.id.detailTitleView);
		if (mAboutType == 0) {
			mDetailTitleView.setText(R.string.main_partners);
			mHtmlUrl = WebServiceConfig.getMainPartnersUrl();
		} else if (mAboutType == 1) {
			mDetailTitleView.setText(R.string.our_awards);
			mHtmlUrl = WebServiceConfig.getSolarAwardsUrl();
		} else {
			mDetailTitleView.setText(R.string.contact_info);
			mHtmlUrl = WebServiceConfig.getContactInfoUrl();
		}
		smallLoading = (ProgressBar) findViewById(R.id.small_loading);
		btnRefresh = (Button) findViewById(R.id.btn_lively_refresh);
		if (btnRefresh != null) {
			btnRefresh.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mLoaded = false;
					// webView is assigned further down in onCreate, but clicks can only arrive
					// after onCreate returns, so it is set by then.
					webView.loadUrl(mHtmlUrl);
				}
			});
		}
		webView = (WebView) findViewById(R.id.webview_news_detail);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		if (!NetworkUtil.isConnected(getApplicationContext())) {
			// When offline at start, cached content is used even if stale, and the network is only
			// tried when nothing is cached.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		// 20 MB app cache
		webView.getSettings().setAppCacheMaxSize(20971520L);
		// The background is fully transparent (alpha 0), so the layout behind shows through.
		webView.setBackgroundColor(0x00000000);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				ALog.d(TAG, "shouldOverrideUrlLoading");
				// After the first page finishes, later navigations and resource loads no longer
				// show the spinner unless a reload has reset mLoaded.
				if (!mLoaded)
					showSmallLoading();
				// Returning false lets the WebView itself load the new URL.
				return false;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				ALog.d(TAG, "onLoadResource");
				if (!mLoaded)
					showSmallLoading();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				hideSmallLoading();
				mLoaded = true;
				ALog.d(TAG, "onPageFinished");
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Only errors while offline switch to the bundled page; online errors just hide
				// the spinner.
				if (!NetworkUtil.isConnected(ViewAboutDetailActivity.this)) {
					showDataCache();
				}
				hideSmallLoading();
				ALog.d(TAG, "onReceivedError");
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		if (mHtmlUrl != null) {
			mLoaded = false;
			webView.loadUrl(mHtmlUrl);
		}

	}

	protected void showNoNetworkConnectionLayout() {
		// Shows the no-network panel, if present, and hides the WebView. Tapping the panel's text
		// hides the panel again and reloads mHtmlUrl.
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
			final TextView txtNoNetwork = (TextView) findViewById(R.id.txt_no_network);
			txtNoNetwork.setText(getString(R.string.no_network_tap_to_refresh));
			txtNoNetwork.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mHtmlUrl != null) {
						txtNoNetwork.setText(getString(R.string.msg_loading));
						hideNoNetworkConnectionLayout();
						mLoaded = false;
						webView.loadUrl(mHtmlUrl);
					}

				}
			});
		}
		webView.setVisibility(View.GONE);
	}

	private void hideNoNetworkConnectionLayout() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
		if (layout != null) {
			layout.setVisibility(View.GONE);
		}
		webView.setVisibility(View.VISIBLE);
	}
	
	private void showSmallLoading() {		
		if(btnRefresh !=null)
			btnRefresh.setVisibility(View.GONE);
		if(smallLoading !=null)
			smallLoading.setVisibility(View.VISIBLE);
	}
	
	private void hideSmallLoading() {		
		if(smallLoading !=null)
			smallLoading.setVisibility(View.GONE);
		if(btnRefresh !=null)
			btnRefresh.setVisibility(View.VISIBLE);
	}
	
	// Offline: load the bundled HTML page for the current section
	private void showDataCache(){
		Toast.makeText(ViewAboutDetailActivity.this, getString(R.string.msg_no_network), Toast.LENGTH_SHORT).show();
		if (mAboutType == 0) {
			// mHtmlUrl is replaced, so later refresh taps reload this asset page rather than the
			// remote one. For types above 2 it keeps the remote URL, which is then requested
			// again.
			mHtmlUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Partner.html";
		} else if (mAboutType == 1) {
			mHtmlUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Our Adwards.html";
		} else if(mAboutType == 2) {
			mHtmlUrl = "file:///android_asset/html/" + Utils.getLanguageforRequest() + "/Information.html";
		}
		if (!TextUtils.isEmpty(mHtmlUrl) && webView != null) {
			mLoaded = false;
			webView.loadUrl(mHtmlUrl);
		}
	}
	
	@Override  
    public File getCacheDir() {  
        // Returns the application context's cache directory instead of the activity's own.
        return getApplicationContext().getCacheDir();
    }
}
