/*
 * Lets the user edit a prefilled message and post it to Twitter, optionally with an image decoded
 * from a file path. The launching intent supplies the text and the image path, and onCreate picks
 * a layout depending on whether the image decoded. Pressing share reads the edited text and
 * validates it. It then posts at once when TwitterApp already holds an access token; otherwise it
 * starts authorization and posts from the login listener's onComplete. The post runs in an
 * AsyncTask that maps known Twitter error messages to localized strings and closes the screen on
 * success.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvovio.sharing.tw.TwitterApp;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.widget.ScrollTextEvent;

import twitter4j.TwitterException;

public class TwitterShareActivity extends BaseSocialSharingActivity {
	private static final String TAG = "TwitterShareActivity";

	private String mMessage;
	private String urlImage = "";
	private Bitmap bmp = null;
	private TwitterApp mTwitter;

	private TextView textView;
	private ImageView imgView;


	/**
	 * Attached to mTwitter only when no access token exists; both callbacks switch to the UI
	 * thread because shareAppToTwitter shows toasts and dialogs, and it posts the mMessage
	 * captured when share was pressed.
	 */
	private TwitterApp.TwDialogListener mTwLoginDialogListener = new TwitterApp.TwDialogListener() {				
				public void onComplete(String value) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
								try {
									shareAppToTwitter();
								} catch (Exception e) {
									e.printStackTrace();
								}														}
					});
                    
                    
				}
				
				@Override
				public void onError(final String value) 
				{						
		            
		            runOnUiThread(new Runnable() {
		                @Override
		                public void run() 
		                {    
		    				if(value != null){
		    					showToastMassage("Login Twitter error: "+value);
		    				}else{
		    					showToastMassage("Login Twitter error or cancelled by user ");
		    				}							
		                	
		                }
		            });					
				}
			};

	/**
	 * Copies every extra of data into the new intent so the caller can pass "CON_KEY_MSG" and
	 * "URL_IMAGE"; a null data opens the screen with no message and no image.
	 */
	public static void show(Activity parent, Intent data) {
		Intent intent = new Intent(parent, TwitterShareActivity.class);
		if (data != null) {
			intent.putExtras(data);
		}
		parent.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();		
		// MESSAGE				
		try{
			// getStringExtra returns null for a missing key rather than throwing, so mMessage can
			// be null here and the edit box then shows nothing.
			mMessage = intent.getStringExtra("CON_KEY_MSG");				
		}catch (Exception e) {
			mMessage = "";					
		}		
		
		// IMAGE
		try{		
			urlImage = intent.getStringExtra("URL_IMAGE");
			// Decoding is tried only for a non-empty path; decodeFile returns null for an
			// unreadable file, which leads to the text-only layout below.
			if(urlImage != null && urlImage.length()>0){
				try{
				bmp = BitmapFactory.decodeFile(urlImage);
				}catch (Exception e) {
					bmp = null;					
				}
			}
		}catch (Exception e) {
			urlImage = "";					
		}		

		// Layout with a photo preview only when an image was passed
		if(null != bmp){
			setContentView(R.layout.post_tw_photo);
		}else{
			// The theme is set before setContentView so that the text-only layout inflates with
			// AppTheme.
			setTheme(R.style.AppTheme);
			setContentView(R.layout.module_twitter_share);				
		}
		
		// Both layouts must define the two toolbar buttons and editTextMSG, since the lookups are
		// used directly.
		Button cancelButton 
		= (Button) findViewById(R.id.btnLeftToolbarButton);
		cancelButton.setOnClickListener(
				new OnCancelClickListener());

		Button shareButton 
		= (Button) findViewById(R.id.btnRightToolbarButton);		
		shareButton.setOnClickListener(new OnShareClickListener());
                
		
		EditText editTextMSG = (EditText) findViewById(R.id.editTextMSG);
		editTextMSG.setOnTouchListener(new ScrollTextEvent());
		
		editTextMSG.setText(mMessage);
		
		// imv_photo is looked up only when bmp decoded, which is the case where post_tw_photo was
		// inflated.
		if(null != bmp){
			imgView = (ImageView) findViewById(R.id.imv_photo);
			imgView.setImageBitmap(bmp);
		}
		
		mTwitter = new TwitterApp(this, "YOUR_TWITTER_CONSUMER_KEY",
				"YOUR_TWITTER_CONSUMER_SECRET");
                
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private class OnShareClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			onShare();
		}
	}

	/**
	 * Re-reads the edit box on each share so edits are posted; trimming turns whitespace-only
	 * input such as "   " into "", which dataIsValid rejects.
	 */
	private void updateDatas() {
		EditText editText = (EditText) findViewById(R.id.editTextMSG);		
		mMessage = editText.getText().toString().trim();		
	}

	/**
	 * updateDatas must run before dataIsValid, which checks mMessage; the listener is set before
	 * authorize so a completed login reaches the same send path.
	 */
	private void onShare() {
		updateDatas();
		if (dataIsValid()) {
			if (mTwitter.hasAccessToken()) {
				WFLog.getInstance().logD(TAG, "hasAccessToken ");
				
		       try {
					shareAppToTwitter();
				} catch (Exception e) {
					e.printStackTrace();
				}				
			} else {
				WFLog.getInstance().logD(TAG, "authorize ");
				mTwitter.setListener(mTwLoginDialogListener);
			    mTwitter.authorize();
			}
		} else {
			showErrorDialog();
		}
	}

	private void onUnlink() {
		mTwitter.resetAccessToken();
		textView.setText(getString(R.string.you_must_login_when_press_share));
	}

	/**
	 * On a null or empty message, stores the reason in the inherited mErrorMsg field before
	 * returning false.
	 */
	private boolean dataIsValid() {		
		if (mMessage == null || mMessage.length() == 0) {
			mErrorMsg = getString(R.string.comment_empty_input);
			return false;
		}
		return true;
	}

	/**
	 * With no network it toasts and returns before any progress dialog is shown; otherwise the
	 * dialog stays up until onPostExecute closes it.
	 */
	private void shareAppToTwitter() {
		if (!Utils.checkNetworkAvailable(this)) {
			Toast.makeText(this, getString(R.string.msg_no_network),
					Toast.LENGTH_LONG).show();
			return;
		}
		
		// display progress dialog
		showProgressDialog(getString(R.string.share_to_twitter));
		AsyncTask<Void, Void, Boolean> sendTweetAsyncTask = new AsyncTask<Void, Void, Boolean>() {
			// Set on the background thread and read in onPostExecute on the UI thread, which
			// AsyncTask runs after doInBackground returns.
			private String tweetErrorMsg;
			
			@Override
			protected Boolean doInBackground(Void... params) {
				
				try {
					// bmp is null on the text-only path, so the same call covers both text and
					// photo posts.
					mTwitter.shareToFriend(null, mMessage, bmp);
				} catch (TwitterException e) {
					String msg = e.getErrorMessage();
					// Two known API messages are matched case-insensitively and replaced by
					// localized text; any other message, null included, is passed through
					// unchanged.
					if (msg != null && msg.equalsIgnoreCase("Status is a duplicate")) {
						tweetErrorMsg = getString(R.string.share_twitter_duplicate);
					} else if (msg != null && msg.equalsIgnoreCase("Status is over 140 characters")) {
						tweetErrorMsg = getString(R.string.limit_exceeded_error);
					} else {
						tweetErrorMsg = msg;
					}
					Log.e(TAG, "shareAppToTwitter TwitterException: " + e.toString());
					e.printStackTrace();
					return false;
				} catch (Exception e) {
					tweetErrorMsg = e.toString();
					Log.e(TAG, "shareAppToTwitter Exception: " + e.toString());
					e.printStackTrace();
					return false;
				}
				return true;
			}
			
			@Override
			protected void onPostExecute(Boolean successfullyTweeted) {
				// hide progress dialog
				closeProgressDialog();
				
				if (successfullyTweeted) {
					Toast.makeText(TwitterShareActivity.this.getApplicationContext(),
							R.string.share_success,
							Toast.LENGTH_LONG).show();
					// The screen closes only on success, so after a failure the edited text stays
					// for another try.
					finish();			
				}else {
					// A null or empty error gives no toast, only the debug log line.
					if(tweetErrorMsg != null && tweetErrorMsg.length() > 0){
						
						showToastMassage(tweetErrorMsg);	
						
					}
					WFLog.getInstance().logD(TAG, "Share failed " + tweetErrorMsg);					
				}
			}
			
		};
		sendTweetAsyncTask.execute();
	}
}
