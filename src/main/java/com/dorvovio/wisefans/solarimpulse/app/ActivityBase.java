/*
 * Base for the app's screens: it sets up screen metrics, an analytics session per start and stop,
 * one tracked progress dialog, toasts, keyboard helpers and a header bar sized by device type.
 * Static flags shared by every screen track app switching. startNewApp is cleared on resume and
 * set or cleared by handler messages. A pause with the flag unset checks 500 ms later whether the
 * app's process is still in the foreground and decrements the static state counter if not. isStop,
 * true between onStop and onStart, suppresses dialogs and toasts while the screen is hidden.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.util.List;
import java.util.Map;

public abstract class ActivityBase extends Activity {
	private ProgressDialog loadingProgress = null;

	public static boolean startNewApp = false;
	protected ScreenUtil mScreenUtil;
	protected boolean isStop = false;

	private static int state = 0;
	/**
	 * A message with what 1 sets startNewApp and 0 clears it. Other codes are ignored.
	 */
	public static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startNewApp = false;
				break;
			case 1:
				startNewApp = true;
				break;
			}
		}
	};

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mScreenUtil == null)
			mScreenUtil = new ScreenUtil(this);
		// Each screen creation resets the shared counter to 1, undoing earlier decrements.
		state = 1;
	}

	/**
	 * Needs a LinearLayout with id header_bar in the current content view, and mScreenUtil from
	 * onCreate. Tablets get the 600dp header 94dp tall, other devices the 360dp header 56dp tall,
	 * both converted to pixels.
	 */
	public void addHeaderDetail() {
		LinearLayout rlHeader = (LinearLayout) this.findViewById(R.id.header_bar);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View header;
		if(Utils.isTablet(this))
		{
			header = inflater.inflate(R.layout.header_detail_600dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    (int) mScreenUtil.convertDpToPixel(94)));
		}else{
			header = inflater.inflate(R.layout.header_detail_360dp, null);
			header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
                    (int) mScreenUtil.convertDpToPixel(56)));
		}		
		rlHeader.addView(header);
	}

	/**
	 * Static so code holding any Activity can toggle its small_loading bar. Screens without that
	 * view are left unchanged.
	 */
	public static void showLoading(Activity activity) {
		try {
			ProgressBar loading = (ProgressBar) activity.findViewById(R.id.small_loading);
			if (loading != null)
				loading.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		}

	}

	public static void hideLoading(Activity activity) {
		try {
			ProgressBar loading = (ProgressBar) activity.findViewById(R.id.small_loading);
			if (loading != null)
				loading.setVisibility(View.GONE);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		startNewApp = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is read now, but the check waits 500 ms so that a following screen of this app
		// can resume before the process importance is read.
		if (startNewApp == false) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					new CheckAppRunningAsyncTask().execute(getPackageName());
				}
			}, 500);

		}
		System.gc();
	}

	class CheckAppRunningAsyncTask extends AsyncTask<String, Void, Boolean> {

		private String packageName;

		@Override
		protected Boolean doInBackground(String... params) {
			// Checking for task execution
			packageName = params[0];
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningAppProcesses can return null. That case is treated as not in the
			// foreground.
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			if (procInfos == null) {
				return false;
			}
			for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfos) {
				// Returns true only when a process named exactly as the package has foreground
				// importance.
				if (runningAppProcessInfo.processName.equals(packageName)) {
					if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						return true;
					}
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Each background result lowers state by one, so two such checks after a reset leave
			// it at -1.
			if (result == false) {
				state--;
			}
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		isStop = false;
	};
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
		isStop = true;
		// Any open progress dialog is dismissed on stop, and showProgressDialog does not open
		// another until onStart clears isStop.
		closeProgressDialog();
	};
	
	/**
	 * 
	 * @param articleParams
	 */
	public void logEventFlurryAgent(String eventName,Map<String, String> articleParams){
		// Adds the request language to the caller's own map before logging the event.
		articleParams.put("language", Utils.getLanguageforRequest());
		FlurryAgent.logEvent(eventName, articleParams);
	}
	
	/**
	 * Shows progress dialog
	 * 
	 * @param msg
	 */
	public void showProgressDialog(String msg) {
		if(!isStop){
			// Only one dialog is tracked, so an open one is dismissed first. The setters keep back
			// and outside touches from dismissing it.
			closeProgressDialog();
			loadingProgress = ProgressDialog.show(this, "", msg, true, false);
			loadingProgress.setCanceledOnTouchOutside(false);
			loadingProgress.setCancelable(false);
		}
	}
	
	/**
	 * Unlike showProgressDialog, this shows even while stopped and stretches the dialog to full
	 * screen anchored at the top. setCancelable(false) overrides the true passed to show.
	 */
	protected void showProgressDialogOnTop(String msg) {
		closeProgressDialog();
		loadingProgress = ProgressDialog.show(this, "", msg, true, true);
		Window wd = loadingProgress.getWindow();
		wd.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		wd.setGravity(Gravity.TOP);
		loadingProgress.setCanceledOnTouchOutside(false);
		loadingProgress.setCancelable(false);
	}

	/**
	 * Closes progress dialog
	 */
	public void closeProgressDialog() {
		if (loadingProgress != null) {
			loadingProgress.dismiss();
			loadingProgress = null;
		}
	}

	/**
	 * Shows toast massage.
	 * 
	 * @param stringResId
	 *            the string resource identifier
	 */
	public void showToastMassage(int stringResId) {
		if(!isStop)
			Toast.makeText(this, stringResId, Toast.LENGTH_LONG).show();
	}

	/**
	 * Shows toast massage.
	 * 
	 * @param msg
	 *            the message
	 */
	public void showToastMassage(String msg) {
		if(!isStop)
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so it has no effect on these screens.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Show keyboard
	 */
	public final void showKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
			WFLog.getInstance().logE("showKeyBoard", "error: "+e.getMessage());
		}
		
	}

	/**
	 * Hide keyboard
	 */
	public final void hideKeyBoard() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// With nothing focused getCurrentFocus returns null, and the resulting exception is
			// caught and logged like any other.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			WFLog.getInstance().logE("hideKeyBoard", "error: "+e.getMessage());
		}		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		View v = getCurrentFocus();
		// When Utils.outSite returns true for the touch and the focused view, the keyboard is
		// hidden and focus cleared. Every event is then dispatched normally.
		if (Utils.outSite(ev, v)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (v != null) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				v.clearFocus();
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
