/*
 * Shows a cast member's detail page in a WebView, loading the URL passed in the "detail_url_key"
 * extra. It offers two actions: a link that opens the "web_url_key" URL in an external viewer, and
 * a social-post view that opens PlayerDetailActivity with the id, name and position taken from the
 * same extras. The WebViewClient shows a small progress bar and hides the social-post view while a
 * page loads. After the first page finishes, mLoaded stays true, so later navigations no longer
 * show the spinner. A load error while offline replaces the WebView with a no-network layout;
 * tapping it reloads the detail URL.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.players.PlayerDetailActivity;
import com.dorvovio.wisefans.solarimpulse.util.NetworkUtil;

import java.io.File;

public class CastDetailActivity extends ActivityBase {
    // url to load
    private String mHtmlUrl = "";
    /**
     * External link for the "HTML details" text; when it is null or empty, tapping the link shows
     * a toast instead.
     */
    private String mWebUrl = "";
    private TextView mTvMoreInfo;
    protected ProgressBar smallLoading;
    /**
     * False until the first onPageFinished; while false, navigation and resource callbacks show
     * the spinner. Each explicit load resets it to false.
     */
    private boolean mLoaded = false;
    protected WebView webView;
    private Context mContext;
    private String mPlayerId;
    private String mPlayerName;
    private String mPlayerPosition;
    /**
     * Defaults to true when the extra is absent; when false, the social-post view stays hidden,
     * since hideSmallLoading only shows it again when this is true.
     */
    private boolean mHasSocialAccount = true;
    private View mViewSocialPostView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_cast_detail);
        mContext = this;
        addHeaderDetail();
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btn_back);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every value comes from the launching Intent's extras; getString returns null for a
        // missing key, and a null detail URL skips the first load below.
        final Bundle bundle = getIntent().getExtras();
        mHtmlUrl = bundle.getString("detail_url_key");
        mWebUrl = bundle.getString("web_url_key");

        mPlayerId = bundle.getString("detail_id_key");
        mPlayerName = bundle.getString("title_key");
        mPlayerPosition = bundle.getString("position_key");
        mHasSocialAccount = bundle.getBoolean("hasSocialAccount", true);

        String tile = bundle.getString("title_key");
        TextView txtTile = (TextView) findViewById(R.id.txt_title);
        txtTile.setText(tile);
        // The title is filled in but kept invisible, so it keeps its space in the header without
        // being shown.
        txtTile.setVisibility(View.INVISIBLE);

        // "HTML details" link
        mTvMoreInfo = (TextView) findViewById(R.id.tv_more_info);
        mTvMoreInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                if (!TextUtils.isEmpty(mWebUrl)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(mWebUrl));
                    startActivity(intent);
                } else {
                    Toast.makeText(CastDetailActivity.this,
                            getString(R.string.no_link), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        // Hidden from the start, and hideSmallLoading hides it again after each page finish, so
        // nothing here ever makes the link visible.
        mTvMoreInfo.setVisibility(View.GONE);
        smallLoading = (ProgressBar) findViewById(R.id.small_loading);

        mViewSocialPostView = findViewById(R.id.viewSocialPostView);
        if (!mHasSocialAccount) {
            mViewSocialPostView.setVisibility(View.GONE);
        } else {
            mViewSocialPostView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPlayerDetailScreen();
                }
            });
        }

        webView = (WebView) findViewById(R.id.webview_news_detail);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Default caching while online; offline, cached content is used before the network so a
        // page loaded earlier can still appear.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        if (!NetworkUtil.isConnected(getApplicationContext())) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webView.getSettings().setAppCacheMaxSize(20971520);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!mLoaded) {
                    showSmallLoading();
                }
                // Returning false lets this WebView load the link itself instead of passing it to
                // another app.
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!mLoaded) {
                    showSmallLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the spinner and shows the social-post view again, then marks loading done
                // so later link taps and resources do not bring the spinner back.
                hideSmallLoading();
                mLoaded = true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only errors that happen while offline swap in the no-network layout; other
                // errors leave the WebView as it is.
                if (!NetworkUtil.isConnected(mContext)) {
                    showNoNetworkConnectionLayout();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        if (mHtmlUrl != null) {
            mLoaded = false;
            webView.loadUrl(mHtmlUrl);
        }
    }

    /**
     * Opens PlayerDetailActivity with this screen's three extras under the keys "PLAYER_ID",
     * "playerName" and "playerPosition"; any of them is null if the launching Intent left it out.
     */
    public void showPlayerDetailScreen() {
        Intent intent = new Intent(CastDetailActivity.this,
                PlayerDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("PLAYER_ID", mPlayerId);
        bundle.putString("playerName", mPlayerName);
        bundle.putString("playerPosition", mPlayerPosition);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Shows the no-network layout, if the layout has one, and hides the WebView. Tapping its text
     * switches to the loading message, shows the WebView again and reloads the detail URL with
     * mLoaded reset, so the spinner appears again.
     */
    private void showNoNetworkConnectionLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);

            // Change text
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

        // The WebView is hidden even when the layout lookup returns null.
        webView.setVisibility(View.GONE);
    }

    /**
     * hide no network connection layout
     */
    private void hideNoNetworkConnectionLayout() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_no_network);
        if (layout != null) {
            layout.setVisibility(View.GONE);
        }
        webView.setVisibility(View.VISIBLE);
    }

    /**
     * Show small loading when it is loading more content
     */
    private void showSmallLoading() {
        if (smallLoading != null) {
            smallLoading.setVisibility(View.VISIBLE);
        }
        // The social-post view is hidden during every load, whatever mHasSocialAccount holds.
        mViewSocialPostView.setVisibility(View.GONE);
    }

    /**
     * hide small loading
     */
    private void hideSmallLoading() {
        if (smallLoading != null) {
            smallLoading.setVisibility(View.GONE);
        }

        if (mTvMoreInfo != null) {
            mTvMoreInfo.setVisibility(View.GONE);
        }

        if (mHasSocialAccount) {
            mViewSocialPostView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public File getCacheDir() {
        // Returns the application context's cache directory, so callers that ask this activity for
        // its cache directory get the app-wide one.
        return getApplicationContext().getCacheDir();
    }

}
