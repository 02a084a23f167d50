/*
 * Base fragment that shares progress dialogs, toasts, keyboard helpers, Flurry sessions and a
 * return-to-app check across its subclasses. A static state counter is set to 1 when any subclass
 * is created or builds its view. Unless the static startNewApp flag is set, onPause schedules a
 * check 500 ms later of whether this app's process is still in the foreground, and a failed check
 * drops state to 0. The next onResume of any subclass then sees 0, restores it to 1 and opens the
 * splash screen. mActivity is filled in onStart, so the dialog and toast helpers rely on onStart
 * having run first.
 */
package com.dorvovio.wisefans.solarimpulse.players;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.HomeActivity;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansSplash;
import com.dorvovio.wisefans.solarimpulse.club.ClubFragment;
import com.dorvovio.wisefans.solarimpulse.match.MatchFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.media.MediaFragment;
import com.dorvovio.wisefans.solarimpulse.media.VideoFragment;
import com.dorvovio.wisefans.solarimpulse.search.SearchFragment;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import com.dorvovio.wisefans.solarimpulse.view.castandtechcommittee.CastAndTechCommitteeFragmentHolder;
import com.dorvovio.wisefans.solarimpulse.view.news.NewsMainFragment;
import com.dorvovio.wisefans.solarimpulse.view.store.MainStoreFragment;

import java.util.List;
import java.util.Map;

public class BaseFragment extends Fragment {
	/**
	 * Shared by every instance: 1 means the app was seen in use, 0 means a foreground check failed
	 * after a pause; onResume reads it to decide whether to open the splash.
	 */
	private static int state = 0;

	/**
	 * When true, onPause skips the foreground check. handler sets it from message 1 and clears it
	 * from message 0, and onResume always clears it.
	 */
	public static boolean startNewApp = false;

	/**
	 * Assigned in onStart, or lazily by the keyboard helpers, and used as the context for dialogs,
	 * toasts, the Flurry session and the process check.
	 */
	protected FragmentActivity mActivity;
	private ProgressDialog loadingProgress = null;
	/**
	 * Set in onPause and cleared in onResume; while true the dialog and toast helpers do nothing.
	 */
	protected boolean isStop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Resets the counter to 1, so a newly created screen does not open the splash on its first
		// resume.
		state = 1;
		super.onCreate(savedInstanceState);
		// Only a HomeActivity host with a title layout is touched: its title bar gets the normal
		// background and the spinner is hidden, the same as showSpinner(false).
		if (getActivity() instanceof HomeActivity) {
			HomeActivity mainActivity = (HomeActivity) getActivity();
			if (mainActivity.getMainTitleLayout() != null) {
				mainActivity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar_normal);
				mainActivity.getTitleSpinner().setVisibility(View.GONE);
			}
		}
	}

    public void checkInternet(){
        // The offline toast is limited to these listed screens; any other subclass calling this
        // gets no message.
        if(this instanceof ClubFragment || this instanceof MatchFragmentHolder  || this instanceof NewsMainFragment || this instanceof CastAndTechCommitteeFragmentHolder || this instanceof PlayersFragment || this instanceof MediaFragment || this instanceof VideoFragment|| this instanceof MainStoreFragment|| this instanceof SearchFragment){
            if(!Utils.checkNetworkAvailable(getActivity())){
                Toast.makeText(getActivity(),getActivity().getString(R.string.msg_no_network),Toast.LENGTH_SHORT).show();
            }
        }
    }

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		System.gc();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		state = 1;
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	public void showProgressDialog(String msg) {
		try {
			if (!isStop) {
				// Any open dialog is dismissed first, so only one dialog is tracked in
				// loadingProgress; any exception while showing is swallowed.
				closeProgressDialog();

				loadingProgress = ProgressDialog.show(mActivity, "", msg, true, true);
				// Together these make the dialog modal: neither an outside touch nor the back key
				// dismisses it, only closeProgressDialog.
				loadingProgress.setCanceledOnTouchOutside(false);
				loadingProgress.setCancelable(false);
			}
		} catch (Exception e) {

		}
	}
	
	public void showSpinner(boolean isShow){
		// Assumes the host is a HomeActivity with a title layout; true shows the spinner on the
		// spinner background, false restores the normal bar.
		HomeActivity mainActivity = (HomeActivity) getActivity();
		if (isShow){
		mainActivity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar);
		mainActivity.getTitleSpinner().setVisibility(View.VISIBLE);
		}else {
			mainActivity.getMainTitleLayout().setBackgroundResource(R.drawable.bg_title_bar_normal);
			mainActivity.getTitleSpinner().setVisibility(View.GONE);
		}
	}

	protected void showProgressDialogOnTop(String msg) {
		try {
			if (!isStop) {
				closeProgressDialog();

				loadingProgress = ProgressDialog.show(mActivity, "", msg, true, true);
				loadingProgress.setCanceledOnTouchOutside(false);
				loadingProgress.setCancelable(false);

				// Stretching the dialog window to fill the screen and anchoring it at the top is
				// the only difference from showProgressDialog.
				Window wd = loadingProgress.getWindow();
				wd.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				wd.setGravity(Gravity.TOP);
			}
		} catch (Exception e) {

		}
	}

	public void closeProgressDialog() {
		try {
			// Does nothing when no dialog is tracked, and nulling the field keeps a second call
			// from dismissing again.
			if (loadingProgress != null) {
				loadingProgress.dismiss();
				loadingProgress = null;
			}
		} catch (Exception e) {

		}
	}

	public void showToastMassage(int id) {
		if (!isStop)
			Toast.makeText(mActivity, id, Toast.LENGTH_LONG).show();
	}

	public void showToastMassage(String msg) {
		if (!isStop)
			Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Bound to the looper of the thread that first initializes this class; message 1 sets
	 * startNewApp, 0 clears it, and other codes are ignored.
	 */
	public static final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				startNewApp = false;
				break;
			case 1:
				startNewApp = true;
				break;
			default:
				break;
			}
		}
	};
	public void logEventFlurryAgent(String screen, Map<String, String> articleParams) {
		  // The language is added to the caller's own map before logging, so the map must be
		  // non-null and mutable, and the caller sees the extra key.
		  articleParams.put("language", Utils.getLanguageforRequest());
		   FlurryAgent.logEvent(screen, articleParams);
	}
	@Override
	public void onStart() {
		// Fills mActivity once; later starts keep the first reference.
		if (mActivity == null) {
			mActivity = getActivity();
		}

		// The session opened here is closed in onStop, pairing one Flurry session with each
		// started period of the fragment.
		FlurryAgent.onStartSession(mActivity, "YOUR_FLURRY_API_KEY");

		super.onStart();
	}

	@Override
	public void onStop() {
		FlurryAgent.onEndSession(mActivity);

		super.onStop();
	}

	/**
	 * Runs off the UI thread to look for a process whose name equals the given package and whose
	 * importance is foreground; a null process list counts as not running.
	 */
	class CheckAppRunningAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String packageName;

		@Override
		protected Boolean doInBackground(String... params) {
			// Only params[0] is read; onPause passes this app's package name.
			packageName = params[0];
			ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);

			List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
			if (procInfos == null) {
				return false;
			}
			for (RunningAppProcessInfo runningAppProcessInfo : procInfos) {
				if (runningAppProcessInfo.processName.equals(packageName)
						&& runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					return true;
				}
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a failed foreground check lowers state, so one pause that really leaves the app
			// takes it from 1 to 0 and triggers the splash on return. Repeated failures leave it
			// at 0.
			if (!result && state > 0)
				state--;
			super.onPostExecute(result);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
        checkInternet();
		isStop = false;
		// Clearing the flag here means a request to skip the check lasts only until the next
		// resume.
		startNewApp = false;

		// A check failed since the last pause: the counter is restored first so this block runs
		// once, then the splash opens with gohome set to 0.
		if (state == 0) {
			state = 1;
			Intent i = new Intent(mActivity, WISeFansSplash.class);
			i.putExtra("gohome", 0);
			startActivityForResult(i, 0);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Any open dialog is dismissed, and isStop then blocks new dialogs and toasts until the
		// next resume.
		closeProgressDialog();
		isStop = true;

		// The check is deferred by 500 ms and then run as an async task with this app's package
		// name; its result can lower state to 0 for the next onResume.
		if (!startNewApp) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					new CheckAppRunningAsyncTask().execute(mActivity.getPackageName());
				}
			}, 500);
		}

		System.gc();
	}

	public final void showKeyBoard() {
		try {
			if (mActivity == null)
				mActivity = getActivity();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open by toggling; errors are logged rather than thrown.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} catch (Exception e) {
			WFLog.getInstance().logE("showKeyBoard", "error: " + e.getMessage());
		}
	}

	public final void hideKeyBoard() {
		try {
			if (mActivity == null)
				mActivity = getActivity();
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Needs a focused view in the activity; if nothing has focus the resulting exception
			// is caught and logged.
			imm.hideSoftInputFromWindow(mActivity.getCurrentFocus().getWindowToken(), 0);
		} catch (Exception e) {
			WFLog.getInstance().logE("hideKeyBoard", "error: " + e.getMessage());
		}
	}
}
