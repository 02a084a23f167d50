/*
 * Shows a help page in a zoomable WebView and logs a screen-opened event of type Help. The page
 * file is the one named by the help_url string resource, inside the help folder of the app's
 * assets. The WebViewClient shows a small progress bar while loading and hides it when the page
 * finishes or fails. After that point, isPageLoadingFinished stops resource loads from showing the
 * bar again. An error while offline also reveals the no-network layout.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public class Help extends ActivityBase {
    private final String EVENT_NAME = "Help";

    private Context mContext;
    /**
     * Set to true on the first finish or error and never reset here, so afterwards only link taps
     * show the spinner.
     */
    private boolean isPageLoadingFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help);
        mContext = this;

        addHeaderDetail();
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // set title
        TextView tvTitle = (TextView) findViewById(R.id.txt_title);
        tvTitle.setText(getString(R.string.setting_help));

        WebView wv = (WebView) findViewById(R.id.helpWebView);

        // Overview mode with a wide viewport starts the page zoomed out to fit the screen width.
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setBuiltInZoomControls(true);
        wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        wv.setScrollbarFadingEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);

        // this is for handling hyper link
        wv.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Unlike onLoadResource, this shows the spinner on every link tap; returning false
                // keeps the link inside this WebView.
                showSmallLoading();
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isPageLoadingFinished = true;
                hideSmallLoading();
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if(!isPageLoadingFinished) {
                    showSmallLoading();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Counting an error as finished stops later resource callbacks from showing the
                // spinner again.
                isPageLoadingFinished = true;
                hideSmallLoading();
                if (!NetworkUtil.isConnected(mContext)) {
                    showNoNetworkConnectionLayout();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        try {
            // Builds a file URL into the app's help assets, using the file name from the help_url
            // string resource.
            String url = "file:///android_asset/help/" + getString(R.string.help_url);
            wv.loadUrl(url);
        } catch (OutOfMemoryError e) {
            // An OutOfMemoryError while starting the load is only printed, and onCreate goes on to
            // the tracking step.
            e.printStackTrace();
        }

        // enable screen tracking
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", "Help");
        // Logs a "Screen opened" event with the type Help through the base class's logging method.
        this.logEventFlurryAgent("Screen opened", articleParams);
    }

    /**
     * Show small loading when it is loading more content
     */
    private void showSmallLoading() {
        // Looks the bar up on each call instead of keeping a field; a missing view is ignored.
        ProgressBar smallLoading = (ProgressBar) findViewById(R.id.small_loading);
        if (smallLoading != null) {
            smallLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * hide small loading
     */
    private void hideSmallLoading() {
        ProgressBar smallLoading = (ProgressBar) findViewById(R.id.small_loading);
        if (smallLoading != null) {
            smallLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the cast detail screen, this only reveals the layout; the WebView stays visible and
     * there is no retry tap.
     */
    private void showNoNetworkConnectionLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

}
