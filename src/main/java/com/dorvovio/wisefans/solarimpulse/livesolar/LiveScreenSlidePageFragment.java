package com.dorvovio.wisefans.solarimpulse.livesolar;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;

/**
 * One page of the live screen: shows the live page whose address LiveSolarFragment passes under
 * LiveSolarFragment.URL_KEY in a web view.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LiveScreenSlidePageFragment extends Fragment {
    private WebView mWebView;
    private View mProgressBar;
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.live_screen_slide_page, container, false);
        mWebView = (WebView) v.findViewById(R.id.live_page_webview);
        mProgressBar = v.findViewById(R.id.live_page_progress);
        setupWebview();
        if (getArguments() != null) {
            // Without arguments or the key, mUrl stays null and reload does nothing.
            mUrl = getArguments().getString(LiveSolarFragment.URL_KEY);
        }
        reload();
        return v;
    }

    private void setupWebview() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // This is decided once when the view is set up. Offline, cached copies are used first, and
        // the network only when none is held.
        if (!NetworkUtil.isConnected(getActivity()))
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows for every page start, the blank page of stopLoadingVideo included.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the page again; does nothing before the view exists or without an address.
     */
    public void reload() {
        if (mWebView != null && mUrl != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * Stops the page (and any video playing in it) by loading a blank page, so a page that is
     * not shown keeps no stream running. Safe to call before the view exists.
     */
    public void stopLoadingVideo() {
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.loadUrl("about:blank");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pauses the web view's processing while the page is not in front.
        if (mWebView != null)
            mWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null)
            mWebView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWebView != null) {
            // The field is set to null, so reload, stopLoadingVideo, onPause and onResume after
            // this do nothing.
            mWebView.destroy();
            mWebView = null;
        }
    }
}
