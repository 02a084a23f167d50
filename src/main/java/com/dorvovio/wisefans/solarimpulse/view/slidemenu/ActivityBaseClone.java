/*
 * Gives activities a shared base on top of the sliding-menu activity: a progress dialog, toasts, a
 * Flurry session for each start/stop, hiding the keyboard when a touch lands outside the focused
 * view, and a computed PAGE_SIZE. A static state tracks whether the app left the foreground.
 * onCreate sets it to 1. onPause, unless startNewApp is set, checks 500 ms later whether the
 * process is still in the foreground and decrements the state if not. onResume with state 0 opens
 * the splash screen. Because these fields are static, every activity deriving from this class
 * shares them.
 */
package com.dorvovio.wisefans.solarimpulse.view.slidemenu;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.app.WISeFansSplash;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public abstract class ActivityBaseClone extends BaseSlidingActivity {

    protected ProgressBar mLoading;
    protected TextView mTitle;
    protected ImageView mImgSwichPlayer;
    private ProgressDialog loadingProgress = null;
    private ScreenUtil mScreenUtil;
    private WeakReference<ActivityBaseClone> mainActivityWeakRef;
    private boolean isStoppedActivity = false;
    /**
     * Shared by all subclass instances: 1 means the app is treated as in the foreground, 0 means a
     * background check found it was not.
     */
    private static int state = 0;
    public static boolean startNewApp = false;
    /**
     * Message what 1 sets startNewApp, so the next onPause skips its background check; what 0
     * clears it; any other code is ignored.
     */
    public static final Handler handler = new Handler() {
        // Handle messages when they arrive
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
    /**
     * Defaults to 3 until setPageSize runs in onCreate or onConfigurationChanged.
     */
    public static int PAGE_SIZE = 3;

    protected WKSessionStores store;

    /* Flurry Analytics */
    private String eventName;

    /**
     * When set, this name is logged as an event on every onStart.
     */
    protected void setEventName(String eventName) {
        this.eventName = eventName;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        System.gc();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        store = WKSessionStores.getIntance();
        // The weak reference lets the dialog methods check that the activity still exists and is
        // not finishing before showing or dismissing anything.
        mainActivityWeakRef = new WeakReference<ActivityBaseClone>(this);

        mTitle = (TextView) findViewById(R.id.txt_main_title);

        mImgSwichPlayer = (ImageView) findViewById(R.id.imv_switch_player);
        mLoading = (ProgressBar) findViewById(R.id.pro_loading);

        state = 1;
        // setPageSize needs mScreenUtil, so it is created just before.
        mScreenUtil = new ScreenUtil(this);
        setPageSize();
    }
    
    public void addHeader(String strTitle, int imageTitle) {
    }

    protected void onResume() {
        // Cleared on each resume, so a later pause is checked unless the handler sets the flag
        // again.
        startNewApp = false;
        if (state == 0) {
            state = 1;
            Intent i = new Intent(this, WISeFansSplash.class);
            i.putExtra("gohome", 0);
            startActivityForResult(i, 0);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The 500 ms delay means the process importance is read only after the pause has settled,
        // rather than at the instant of leaving this screen.
        if (!startNewApp) {
            Handler h = new Handler();
            // Post below your Runnable
            h.postDelayed(new Runnable() {
                public void run() {
                    // execute asynTask
                    new CheckAppRunningAsyncTask().execute(getPackageName());
                }
            }, 500);
        }
        System.gc();
    }

    /**
     * Checks whether the app went to the background; if so, decrements the state.
     */
    class CheckAppRunningAsyncTask extends AsyncTask<String, Void, Boolean> {
        private String packageName;

        @Override
        protected Boolean doInBackground(String... args) {
            packageName = args[0];
            // Runs on a background thread. A null process list counts as not in the foreground.
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
            if (procInfos == null) {
                return false;
            }
            for (RunningAppProcessInfo runningAppProcessInfo : procInfos) {
                // Matches the process by package name.
                if (runningAppProcessInfo.processName.equals(packageName)
                        && runningAppProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a false result lowers the state, and it never goes below 0.
            if (!result && state > 0) {
                // Decrements instead of setting 0; more than one pending check leaves state at 0,
                // so onResume still relaunches the splash.
                state--;
            }
            super.onPostExecute(result);
        }

    }

    /* Flurry Analytics */
    public void logEventFlurryAgent(String EVENT, Map<String, String> articleParams) {
        // Adds a "language" entry to the caller's map itself, not to a copy, before logging.
        articleParams.put("language", Utils.getLanguageforRequest());
        FlurryAgent.logEvent(EVENT, articleParams);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any open session is ended before a new one starts, so each onStart begins a fresh Flurry
        // session.
        FlurryAgent.onEndSession(this);
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        if (eventName != null) {
            FlurryAgent.logEvent(eventName);
        }
        isStoppedActivity = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
        // While stopped, showProgressDialog shows nothing; showProgressDialogOnTop does not check
        // this flag.
        isStoppedActivity = true;
        closeProgressDialog();
    }

    /**
     * The previous dialog is closed first, so only one dialog is tracked in loadingProgress. It is
     * indeterminate and can be cancelled.
     */
    public void showProgressDialog(String message) {
        if (!isStoppedActivity) {
            closeProgressDialog();
            if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
                loadingProgress = ProgressDialog.show(this, "", message, true, true);
            }
        }
    }

    protected void showProgressDialogOnTop(String message) {
        closeProgressDialog();
        if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
            loadingProgress = ProgressDialog.show(this, "", message, true, true);
            // Stretches the dialog window to full width and height and anchors it at the top.
            Window wd = loadingProgress.getWindow();
            wd.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            wd.setGravity(Gravity.TOP);
        }
    }

    public void closeProgressDialog() {
        // When the activity is finishing or gone, the dialog is not dismissed and the reference is
        // kept.
        if (mainActivityWeakRef.get() != null && !mainActivityWeakRef.get().isFinishing()) {
            if (loadingProgress != null) {
                loadingProgress.dismiss();
                loadingProgress = null;
            }
        }
    }

    public void showToastMassage(int id) {
        Toast.makeText(this, id, Toast.LENGTH_LONG).show();
    }

    public void showToastMassage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The search key is consumed and never reaches the base class.
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPageSize();
    }

    private void setPageSize() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        displaymetrics = getResources().getDisplayMetrics();

        // PAGE_SIZE is how many items of the converted 140-unit width fit across the screen. For
        // example, with a 280 px item on a 1080 px screen, 1080 / 280 = 3.857, which integer
        // division floors to 3.
        int itemWidth = Math.round(mScreenUtil.convertDpToPixel(mScreenUtil.convertSize(140)));
        PAGE_SIZE = displaymetrics.widthPixels / itemWidth;
    }

    /**
     * Touch out site
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View v = getCurrentFocus();
        // The keyboard is hidden and focus cleared only when a view has focus; the event is still
        // dispatched as usual.
        if (Utils.outSite(ev, v)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (v != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                v.clearFocus();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
