/*
 * Web view page that loads a URL passed in through newInstance and shows it with back, forward,
 * stop and reload controls. onCreate reads the URL from the arguments, and onCreateView inflates
 * the layout only once and runs setupViews. setupViews connects the activity's header refresh
 * button and spinner and installs a WebViewClient. That client swaps the spinner in and out,
 * updates the arrow states and switches between the page and a no-data panel. loadWebStatus links
 * the callbacks: a load started by setupViews or refresh sets it, an error clears it, and a
 * finished page hides the error panel only while it is still set.
 */
package com.dorvovio.wisefans.solarimpulse.view.store;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.players.BaseFragment;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.File;

public class StoreViewFragment extends BaseFragment implements
		View.OnClickListener {
	private String url;
	protected WebView webView;
	private View view;

	protected Button mBtnRefresh;
	protected Button mBtnSetting;

	private ProgressBar proRefresh;
	private ProgressBar progressBar;
	private RelativeLayout rlNodata, rlPrevious, rlNext, rlCancel, rlRefresh;
	private LinearLayout webControl;

	private ImageView ivPrevious, ivNext;

	private boolean loadWebStatus = false;

	public static StoreViewFragment newInstance(String url) {
		StoreViewFragment f = new StoreViewFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The URL stays null if no arguments were set, and then nothing is loaded.
		url = getArguments() != null ? getArguments().getString("url") : null;
	}

	protected File extStorageAppBasePath;
	protected File extStorageAppCachePath;

	/**
	 * Builds the Android/data/<package>/cache path on external storage, only when storage is
	 * mounted. It needs mActivity set beforehand, and the cache path is set to null if the
	 * directory can't be created.
	 */
	private void initNewsCachePath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File externalPath = Environment.getExternalStorageDirectory();
			if (externalPath != null) {
				extStorageAppBasePath = new File(externalPath.getAbsolutePath()
						+ File.separator + "Android" + File.separator + "data"
						+ File.separator + mActivity.getPackageName());
			}
			if (extStorageAppBasePath != null) {
				extStorageAppCachePath = new File(
						extStorageAppBasePath.getAbsolutePath()
								+ File.separator + "cache");
				boolean isCreated = true;
				if (!extStorageAppCachePath.exists()) {
					isCreated = extStorageAppCachePath.mkdirs();
				}
				if (!isCreated) {
					extStorageAppCachePath = null;
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (view == null) {
			view = (ViewGroup) inflater.inflate(R.layout.store_view_layout,
					container, false);
			setupViews();
		} else if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}

		return view;
	}

	public void setupViews() {

		// mActivity must be set before initNewsCachePath runs below.
		if (mActivity == null) {
			mActivity = (HomeActivity) getActivity();
		}

		mBtnRefresh = (Button) getActivity()
				.findViewById(R.id.btn_lively_refresh);
		mBtnSetting = (Button) getActivity()
				.findViewById(R.id.btn_lively_setting);
		// The header buttons come from the activity, so this assumes they exist in its layout.
		mBtnSetting.setVisibility(View.GONE);

		proRefresh = (ProgressBar) getActivity().findViewById(
				R.id.pro_lively_refresh);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		// This in-page spinner is shown only until the first hideRefreshLoading call.
		progressBar.setVisibility(View.VISIBLE);

		rlNodata = (RelativeLayout) view.findViewById(R.id.rl_no_get_data);
		rlNodata.setVisibility(View.GONE);
		initNewsCachePath();

		webView = (WebView) view.findViewById(R.id.webview_news_detail);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheEnabled(true);

		// text auto resize if screen zoom
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		webView.getSettings().setJavaScriptEnabled(true);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {

				super.onPageStarted(view, url, favicon);

				showRefreshLoading();
				updateStateButton();

			}

			@Override
			public void onPageFinished(WebView view, String url) {

				hideRefreshLoading();
				updateStateButton();
				webControl.setVisibility(View.GONE);

				// After onReceivedError has cleared the flag, a finished load leaves the error
				// panel up. Only refresh() and the first load in setupViews set the flag back; the
				// navigator's reload doesn't.
				if (loadWebStatus == true) {
					hideErrorLoad();
				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				loadWebStatus = false;

				hideRefreshLoading();
				showErrorLoad();

				// The toast is added only when the error came with no network; the error panel
				// shows in every case.
				if (!Utils.checkNetworkAvailable(getActivity())) {

					Toast.makeText(getActivity(),
							getActivity().getString(R.string.msg_no_network),
							Toast.LENGTH_SHORT).show();
				}

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

		});

		if (url != null) {
			webView.loadUrl(url);
			loadWebStatus = true;
		}

		webControl = (LinearLayout) view.findViewById(R.id.navigator);
		webControl.setVisibility(View.GONE);

		rlPrevious = (RelativeLayout) view.findViewById(R.id.rl_web_previous);
		rlNext = (RelativeLayout) view.findViewById(R.id.rl_web_next);
		rlCancel = (RelativeLayout) view.findViewById(R.id.rl_web_cancel);
		rlRefresh = (RelativeLayout) view.findViewById(R.id.rl_web_refresh);

		ivNext = (ImageView) view.findViewById(R.id.iv_web_next);
		ivPrevious = (ImageView) view.findViewById(R.id.iv_web_previous);

		rlPrevious.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		rlCancel.setOnClickListener(this);
		rlRefresh.setOnClickListener(this);
	}

	/**
	 * Reloads the original URL rather than the current page, and marks the load as valid so
	 * onPageFinished can clear the error panel.
	 */
	public void refresh() {
		if (url != null) {
			webView.loadUrl(url);
			loadWebStatus = true;
		}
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
			break;

		default:
			break;
		}
	}

	/**
	 * Enables each arrow only while the WebView has history in that direction. It is called when a
	 * page starts and when it finishes.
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

	public void showErrorLoad() {
		rlNodata.setVisibility(View.VISIBLE);
		webView.setVisibility(View.GONE);
	}

	public void hideErrorLoad() {
		rlNodata.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	public void showRefreshLoading() {

		proRefresh.setVisibility(View.VISIBLE);
		mBtnRefresh.setVisibility(View.GONE);

	}

	/**
	 * Also hides the in-page spinner, so after the first load only the header spinner shows
	 * progress.
	 */
	public void hideRefreshLoading() {

		proRefresh.setVisibility(View.GONE);
		mBtnRefresh.setVisibility(View.VISIBLE);

		progressBar.setVisibility(View.GONE);

	}

}
