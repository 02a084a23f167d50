package com.dorvovio.sharing.tw;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.dorvovio.wisefans.solarimpulse.R;

public class TwitterDialog extends Dialog {

	private String mUrl;
	private TwitterApp.TwDialogListener mListener;
	private ProgressBar progressbar;
	private WebView mWebView;
	private Context mContext;
	private boolean progressDialogRunning = false;

	public TwitterDialog(Context context, String url, TwitterApp.TwDialogListener listener) {
		super(context);
		mContext = context;
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, so inputs on the page
		// stay in view.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		setContentView(R.layout.twitter_dialog);
		// Both calls look up views or window attributes, so they need the layout set just above.
		setupViews();
		setSizeDialog();
	}

	@Override
	public void cancel() {
		// The listener hears of the cancel before the dialog closes; Dialog's default back
		// handling also ends up here.
		mListener.onError("Cancel Twitter");
		super.cancel();
	}

	public void setupViews() {
		mWebView = (WebView) findViewById(R.id.webView);
		progressbar = (ProgressBar) findViewById(R.id.progressBar);

		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// Routing navigation through this client is what lets it catch the callback URL.
		mWebView.setWebViewClient(new TwitterWebViewClient());

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.loadUrl(mUrl);

	}

	public void setSizeDialog() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		displaymetrics = mContext.getResources().getDisplayMetrics();

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.x = 0;
		// Only the width is forced to the screen's pixel width; the height stays as the layout
		// sets it.
		lp.width = displaymetrics.widthPixels;
		lp.y = 0;
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onStop()
	{
		// Clears the loading flag so a later back press is not treated as mid-load.
		progressDialogRunning = false;
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// While idle, back closes the dialog directly and reports onError; mid-load it falls to
		// Dialog's default, which cancels through cancel() above.
		if (!progressDialogRunning) {
			dismiss();
			mListener.onError("Cancel Twitter");
			return;
		}
		super.onBackPressed();
	}

	private class TwitterWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("twitterapp://connect")) {
				// The listener gets the whole callback URL, query included, before it is stored.
				mListener.onComplete(url);
				SharedPreferences callBack = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				SharedPreferences.Editor editor = null;
				editor = callBack.edit();
				editor.putString("my_callback_url", url);
				editor.commit();
				dismiss();
				// Returning true stops the WebView from trying to load the custom scheme itself.
				return true;
			} else if (url.startsWith("authorize")) {
				// Only URLs starting with "authorize" load in the WebView; any other URL, for
				// example one starting with https, is blocked by the return true below.
				return false;
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Reports the error text, then closes the dialog, so no half-loaded page stays open.
			mListener.onError(description);
			TwitterDialog.this.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressbar.setVisibility(View.VISIBLE);
			progressDialogRunning = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Ends the loading state so back press closes the dialog directly again.
			progressDialogRunning = false;
			progressbar.setVisibility(View.GONE);
		}
	}

}
