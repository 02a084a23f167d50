/*
 * Loads a URL passed in the intent into a WebView and switches among three states: a progress bar,
 * the page, and an error layout. WebViewClient callbacks drive the switch. Page start clears the
 * error flag and shows the spinner. A received error only raises the flag. Page finish reads the
 * flag and shows either the page or the error layout. The refresh button reloads the same URL, and
 * the back button finishes the activity.
 */
package com.dorvovio.wisefans.solarimpulse.timeline;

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

public class HtmlActivity extends ActivityBase {
    protected WebView mWebView;
    private ViewGroup mErrorLayout;
    private RelativeLayout mBtnBack;
    private TextView mTvTitle;
    private Button mBtnRefresh;
    private String mTitle;
    private String mUrl;

    /**
     * Written by onPageStarted, onReceivedError and onPageFinished, and read only by
     * finishLoading. Each page start resets it, so a failure from an earlier load does not carry
     * into a reload that succeeds.
     */
    private boolean isError = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.time_line_html_full_view);
        if (getIntent().getExtras() != null) {
            mTitle = getIntent().getExtras().getString("title");
            mUrl = getIntent().getExtras().getString("url");
        }
        // The title view is looked up only when a title was passed; otherwise mTvTitle stays null
        // and the layout's own text is left as is.
        if (!TextUtils.isEmpty(mTitle)) {
            mTvTitle = (TextView)findViewById(R.id.tv_title);
            mTvTitle.setText(mTitle);
        }

        mErrorLayout = (ViewGroup) findViewById(R.id.layout_connection_error);
        mBtnRefresh = (Button) findViewById(R.id.btn_refresh);
        mBtnBack = (RelativeLayout) findViewById(R.id.btn_back);

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setScrollbarFadingEnabled(true);

        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 10 * 1024 * 1024 * 2 = 20,971,520 bytes, i.e. 20 MB of application cache.
        mWebView.getSettings().setAppCacheMaxSize(10 * 1024 * 1024 * 2);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                setError(false);
                showLoading();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Besides onReceivedError, a finished page whose title is exactly this string is
                // also treated as a failure.
                if ("Webpage not available".equals(view.getTitle())) {
                    setError(true);
                }
                // Runs after the title check, so a flag raised here or earlier by onReceivedError
                // decides which view is shown.
                finishLoading();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only records the failure; the error layout appears when onPageFinished later
                // calls finishLoading.
                setError(true);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mBtnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(mUrl)) {
                    // The no-cache mode stays on these settings for every later load in this
                    // WebView, because nothing sets it back to LOAD_DEFAULT.
                    mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    mWebView.loadUrl(mUrl);
                }
            }
        });
        mBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HtmlActivity.this.finish();
            }
        });
        // Initial load; it does nothing when no URL was passed, which leaves the layout without
        // page or spinner.
        loadUrl();
    }

    /**
     * Final state after a failed load: the spinner and the page are hidden and the error layout is
     * shown.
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

    public void loadUrl() {
        if (!TextUtils.isEmpty(mUrl) && mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    /**
     * The page is hidden while loading, so partial content is never visible; it reappears only
     * through hideLoading.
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

    private void hideLoading() {
        hideLoadingControl(this);
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
        if (mErrorLayout != null) {
            mErrorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the end state of a load from isError, which the WebViewClient callbacks must set
     * before onPageFinished calls this.
     */
    private void finishLoading() {
        if (isError) {
            showErrorLayout();
        } else {
            hideLoading();
        }
    }

    public void setError(boolean e) {
        isError = e;
    }

    /**
     * Looks the progress bar up by id in the given activity each time. A missing bar is skipped,
     * and any exception from the lookup or the cast is swallowed.
     */
    public void showLoadingControl(Activity activity) {
        try {
            final ProgressBar pro = (ProgressBar)activity.findViewById(R.id.pro_loading);
            if (pro != null) {
                pro.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }
    public void hideLoadingControl(Activity activity) {
        try {
            final ProgressBar pro = (ProgressBar)activity.findViewById(R.id.pro_loading);
            if (pro != null) {
                pro.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public File getCacheDir() {
        // Returns the cache directory obtained through the application context rather than this
        // activity's own context.
        return getApplicationContext().getCacheDir();
    }
}
