/*
 * Full-screen web view that shows one ad. onCreate reads a ScrollingAdsItem from the intent
 * extras, logs an analytics event and shows the ad name, then loads the ad's click URL in a
 * WebView. The WebViewClient callbacks share the isError flag: onPageStarted clears it and shows
 * the spinner, onReceivedError or an error-titled page sets it, and onPageFinished reads it to
 * show either the page or the error layout. The refresh button reloads the same URL without the
 * cache, and the back button closes the screen.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.ActivityBase;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AdsPlayerActivity extends ActivityBase {

	private ViewGroup mErrorLayout;
	protected WebView mWebView;
	private String mUrl;
	private ScrollingAdsItem mAds;
	private TextView mTvName;
	private Button mBtnRefresh;
	private RelativeLayout mBtnBack;
	/**
	 * Set by the client callbacks during a load and read once in finishLoading to choose between
	 * the error layout and the page.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ads_player_view_detail);

		// get extras data
		if (getIntent().getExtras() != null) {
			this.mAds = (ScrollingAdsItem) getIntent().getExtras()
					.getSerializable("key_ads_player_item");
		}

		// With no ad extra, none of the views are looked up and nothing is loaded, so the screen
		// stays as the bare inflated layout.
		if (mAds != null) {
			String articleName = "Ad opened – Full screen ad";
			// Only type 1 gets the banner label; every other value, including the default 0, keeps
			// the full-screen label.
			if (mAds.getType() == 1) {
				articleName = "Ad opened – Banner ad";
			}
			Map<String, String> articleParams = new HashMap<String, String>();
			articleParams.put("advertiser", mAds.getName());
			articleParams.put("adUnit", mAds.getAdsUnit());
			logEventFlurryAgent(articleName, articleParams);

			mTvName = (TextView) findViewById(R.id.tv_ads);
			mTvName.setText(mAds.getName());

			mErrorLayout = (ViewGroup) findViewById(R.id.layout_club_connection_error);
			mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
			mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);
			mWebView = (WebView) findViewById(R.id.webview);

			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.setScrollbarFadingEnabled(true);
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setDomStorageEnabled(true);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
			// 1024 * 1024 * 20 = 20,971,520 bytes, that is 20 MiB.
			mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAppCacheEnabled(true);

			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageStarted(final WebView view, final String url,
						final Bitmap favicon) {
					// Clears any error left over from an earlier load, so the result of this load
					// alone decides what finishLoading shows.
					setError(false);
					showLoading();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(final WebView view, final String url) {
					// A page with exactly this title counts as failed even when onReceivedError
					// was not called.
					if ("Webpage not available".equals(view.getTitle())) {
						setError(true);
					}
					finishLoading();
				}

				@Override
				public void onReceivedError(final WebView view,
						final int errorCode, final String description,
						final String failingUrl) {
					// Only records the failure; the switch to the error layout waits for
					// onPageFinished.
					setError(true);
					super.onReceivedError(view, errorCode, description,
							failingUrl);
				}
			});

			mBtnRefresh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					// Once a URL exists, the cache mode changes to LOAD_NO_CACHE for this reload
					// and every later one. Nothing in this class sets it back to LOAD_DEFAULT.
					if (mUrl != null) {
						mWebView.getSettings().setCacheMode(
								WebSettings.LOAD_NO_CACHE);
					}

					mWebView.loadUrl(mUrl);

				}
			});

			mBtnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					AdsPlayerActivity.this.finish();

				}
			});

			// Runs after the client and listeners are attached, so the first load already drives
			// the spinner and error handling.
			loadUrl();
		}

	}

	/**
	 * Hides both the spinner and the page and shows only the error layout. The null checks cover
	 * the case where onCreate skipped the view lookups.
	 */
	private void showErrorLayout() {
		hideLoadingControl(this);
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stores the click URL in mUrl, which the refresh button reuses. An empty URL or a missing
	 * WebView returns without loading, so no callbacks fire and the spinner state is left
	 * unchanged.
	 */
	public void loadUrl() {
		if (mAds == null) {
			return;
		}
		mUrl = mAds.getClickURL();
		if (TextUtils.isEmpty(this.mUrl) || mWebView == null) {
			return;
		}

		mWebView.loadUrl(this.mUrl);
	}

	/**
	 * Loading state: the spinner is shown, and both the page and the error layout are hidden.
	 */
	private void showLoading() {
		showLoadingControl(this);
		if (mWebView != null) {
			mWebView.setVisibility(View.GONE);
		}
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Success state: the spinner is hidden, the page is shown, and the error layout is hidden.
	 */
	private void hideLoading() {
		hideLoadingControl(this);
		if (mWebView != null) {
			mWebView.setVisibility(View.VISIBLE);
		}
		if (mErrorLayout != null) {
			mErrorLayout.setVisibility(View.GONE);
		}
	}

	private void finishLoading() {
		if (isError) {
			showErrorLayout();
		} else {
			hideLoading();
		}

	}

	public void setError(final boolean b) {
		isError = b;
	}

	/**
	 * Looks up the spinner by id in the given activity. A missing view is ignored, and any
	 * exception is swallowed.
	 */
	public void showLoadingControl(final Activity activity) {
		try {
			ProgressBar processBar = (ProgressBar) activity
					.findViewById(R.id.pro_loading);
			if (processBar != null) {
				processBar.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {

		}
	}

	public void hideLoadingControl(final Activity activity) {
		try {
			ProgressBar processBar = (ProgressBar) activity
					.findViewById(R.id.pro_loading);
			if (processBar != null) {
				processBar.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the application context's cache folder rather than this activity's own.
	 */
	@Override
	public File getCacheDir() {
		return getApplicationContext().getCacheDir();
	}
}
