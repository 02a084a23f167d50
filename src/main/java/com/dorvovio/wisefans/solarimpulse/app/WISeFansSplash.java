/*
 * Runs the launch splash: it shows a background image, gets a GCM registration id, starts data
 * loading through PlayerController, then plays sponsor images from SponsorManager before moving
 * on. Registration is resolved in one of three ways: an id already stored, a broadcast from the
 * receiver, or a timeout 15 s after register() fires the handler. Any of these calls initData, and
 * the sponsor stage starts from initSplashTimer, either directly or once the failure dialog is
 * dismissed. Two flags, splashFinished (set by the sponsor stage) and loadDataFinished (set by
 * onDataLoaded), both gate goToHomeScreen, so whichever side finishes second triggers navigation.
 * Sponsor images are decoded on the main thread through a Handler message that carries a cache
 * file path.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.google.android.gcm.GCMRegistrar;
import com.tapjoy.TapjoyConnect;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.media.db.DBManager;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.model.DeviceProxy;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.push.CommonUtilities;
import com.dorvovio.wisefans.solarimpulse.players.LoadPlayerListenter;
import com.dorvovio.wisefans.solarimpulse.players.PlayerController;
import com.dorvovio.wisefans.solarimpulse.sponsor.AdsPlayerActivity;
import com.dorvovio.wisefans.solarimpulse.sponsor.ScrollingAdsItem;
import com.dorvovio.wisefans.solarimpulse.sponsor.SponsorItem;
import com.dorvovio.wisefans.solarimpulse.sponsor.SponsorManager;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.view.WFCustomDialog;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class WISeFansSplash extends ActivityBase implements
        LoadPlayerListenter {
    /**
     * Time in ms (2000) that bg_portrait stays up before it is swapped for bg_offical_partners.
     */
    private final int SECOND_SPLASH_DELAY = 2 * 1000;
    private final String EVENT_SPLASH_NAME = "splash";
    /**
     * Wait of 4000 ms before startSponsor runs when the activity is not in sponsor mode.
     */
    private final int SPLASH_TIME_OUT_DEFAULT = 4 * 1000;
    /**
     * Delay of 15000 ms after GCMRegistrar.register before the registration id is checked again
     * and the timeout path is taken.
     */
    private final int GET_DEVICE_TOKEN_TIME_OUT = 15 * 1000;
    /**
     * Message codes handled by handler: 1 decodes and shows a sponsor image, 2 runs the
     * registration timeout.
     */
    private final int MSG_CHANGE_SPONSOR_SPLASH = 1;
    private final int MSG_TIME_OUT_TRIGGER = 2;
    private final String GOOGLE_SERVER = "Google";
    private final String FILE_PATH_KEY = "file_path";
    /**
     * Result code for AdsPlayerActivity; onActivityResult sends the user on to the home flow when
     * it returns.
     */
    private final int REQUEST_CODE_SPONSOR = 1;

    private Timer mSplashTimer;
    private PlayerController controller = null;
    private SponsorManager.SponsorInterface mSponsorInterFace;
    /**
     * Larger of the two screen readings, passed to ImageUntils.loadFromUrl as the size for
     * decoding sponsor images.
     */
    private int fullSize;
    /**
     * Set once the splash or sponsor stage is over; goToHomeScreen needs this together with
     * loadDataFinished.
     */
    private boolean splashFinished = false;
    private boolean loadDataFinished = false;
    private ImageView mImvSplash;
    private SponsorManager mSponsorManager;
    private ScreenUtil mScreenUtil;
    private boolean portraitMode;
    /**
     * True when launched with "gohome" equal to 0, or once the first sponsor item triggers; it
     * switches the background, click and rotation handling to sponsor behaviour.
     */
    private boolean isSponsor = false;
    private Timer mRegisterTimer;
    /**
     * Stays true until registration is resolved, so only the first of broadcast and timeout acts;
     * the other is ignored by the receiver.
     */
    private boolean isGettingDeviceID = true;
    /**
     * Set when the account needs email verification and is already verified; goToHomeScreen then
     * opens AccountCreationNotificationActivity.
     */
    private boolean popUpForGetDigitalID = false;
    /**
     * False only for a "gohome" == 0 launch, in which case goToHomeScreen just finishes.
     */
    private boolean goHome = true;
    private SponsorItem currentSponsorItem;
    private DeviceProxy deviceProxy = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CHANGE_SPONSOR_SPLASH:
                    String filePath = msg.getData().getString(FILE_PATH_KEY);
                    if (filePath != null) {
                        Bitmap bitmap;
                        try {
                            bitmap = ImageUntils.loadFromUrl(
                                    WISeFansSplash.this, filePath, fullSize);

                            // A null decode means the cached file is unusable, so it is deleted
                            // and the splash is marked done. trigger sets isSponsor before sending
                            // this message, so in that flow navigation is left to finishSponsor.
                            if (bitmap == null) {
                                File f = new File(filePath);
                                if (f.exists()) {
                                    f.delete();
                                }
                                splashFinished = true;
                                if (loadDataFinished && !isSponsor) {
                                    goToHomeScreen();
                                }
                                return;
                            }
                            mImvSplash.setScaleType(ImageView.ScaleType.FIT_XY);
                            mImvSplash.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                case MSG_TIME_OUT_TRIGGER:

                    // Clearing the flag first makes a registration broadcast that arrives later a
                    // no-op in the receiver.
                    isGettingDeviceID = false;
                    getDeviceIDFailed();

                    break;

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("type", EVENT_SPLASH_NAME);
        logEventFlurryAgent("Screen opened", articleParams);

        // The window feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TapjoyConnect.requestTapjoyConnect(WISeFansSplash.this,
                "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        mScreenUtil = new ScreenUtil(this);
        // h takes getReadWidth and w takes getReadHeight; fullSize keeps the larger, e.g. readings
        // of 720 and 1280 give 1280.
        int h = mScreenUtil.getReadWidth();
        int w = mScreenUtil.getReadHeight();
        if (w > h) {
            fullSize = w;
        } else {
            fullSize = h;
        }
        setContentView(R.layout.splash);
        Bundle extras = getIntent().getExtras();
        try {
            // A missing extra gives -1 and means go home. No extras bundle at all makes getInt
            // throw, and the catch also picks go home. Only 0 selects a sponsor-only run that
            // closes without navigating.
            int tmp = extras.getInt("gohome", -1);
            if (tmp == 0) {
                isSponsor = true;
                goHome = false;
            } else {
                goHome = true;
            }
        } catch (Exception e) {
            goHome = true;
        }


        mImvSplash = (ImageView) findViewById(R.id.imv_sponsor_splash);
        // Outside sponsor mode a static background is shown; when w > h, bg_portrait is replaced
        // after 2 s. An OutOfMemoryError while loading a drawable is swallowed, leaving the view
        // without that background.
        if (!isSponsor) {
            try {
                if (w > h) {
                    mImvSplash.setBackgroundResource(R.drawable.bg_portrait);
                    mImvSplash.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImvSplash
                                    .setBackgroundResource(R.drawable.bg_offical_partners);
                        }
                    }, SECOND_SPLASH_DELAY);
                } else {
                    mImvSplash.setBackgroundResource(R.drawable.bg_lanscape);
                }
            } catch (OutOfMemoryError error) {
            }

        }

        // Orientation here comes from getHeight/getWidth, not from the getRead values used above;
        // trigger and onConfigurationChanged pick the image URL from it.
        updateScreenMode();

        // Receives the registration outcome as a boolean "status" extra; it is unregistered in
        // onDestroy.
        registerReceiver(mHandleMessageReceiver, new IntentFilter(
                "com.dorvovio.wisefans.solarimpulse.DISPLAY_MESSAGE"));

        final String regId = GCMRegistrar.getRegistrationId(this);

        mSponsorManager = new SponsorManager(WISeFansSplash.this);

        // This activity is the LoadPlayerListenter, so controller reports completion back through
        // onDataLoaded.
        controller = new PlayerController(this, this);

        deviceProxy = new DeviceProxy();

        // Clicks do something only while a sponsor item is shown. They pause the sponsor rotation
        // and open the ad player with that item's company name, website URL and ad unit. On
        // return, onActivityResult continues to the home flow.
        mImvSplash.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSponsor && currentSponsorItem != null) {
                    mSponsorManager.pause();
                    Intent i = new Intent(WISeFansSplash.this,
                            AdsPlayerActivity.class);
                    ScrollingAdsItem adsCurrent = new ScrollingAdsItem(
                            currentSponsorItem.companyName, null, null, null,
                            null, null, currentSponsorItem.websiteURL, 0, null,
                            currentSponsorItem.adsUnit);
                    adsCurrent.setType(0);
                    i.putExtra("key_ads_player_item", adsCurrent);
                    WISeFansSplash.this.startActivityForResult(i,
                            REQUEST_CODE_SPONSOR);
                }
            }
        });

        // No GCM id yet: register and fall back to the failure path after a timeout
        if (regId == null || regId.equals("")) {
            GCMRegistrar.register(this, CommonUtilities.getGcmSenderId());
            mRegisterTimer = new Timer();
            // Fires once on a Timer thread and only reports a timeout if the id is still empty,
            // and it does that by messaging the main-thread handler rather than touching state
            // directly.
            mRegisterTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    String regId = GCMRegistrar
                            .getRegistrationId(WISeFansSplash.this);
                    if (regId == null || regId.equals("")) {
                        handler.sendEmptyMessage(MSG_TIME_OUT_TRIGGER);
                    }
                }
            }, GET_DEVICE_TOKEN_TIME_OUT);
        } else {
            // An id is already stored, so there is nothing to wait for: data loading and the
            // splash timer start at once.
            isGettingDeviceID = false;
            initData(regId);
            initSplashTimer();
        }
        DBManager.getInstance(this).clearTempFoler();
        checkIsEmailVerify();
    }

    /**
     * Portrait when the height is strictly greater than the width; a square screen counts as
     * landscape.
     */
    private void updateScreenMode() {
        int h = mScreenUtil.getHeight();
        int w = mScreenUtil.getWidth();

        if (h > w) {
            portraitMode = true;
        } else {
            portraitMode = false;
        }
    }

    /**
     * Acts only for a logged-in user whose email still needs checking. If already verified, it
     * sets the popup flag; otherwise it runs checkEmailIsUsed on a new thread so the network call
     * stays off the UI thread. Its result is not read here.
     */
    private void checkIsEmailVerify() {
        WFAccountProxy accountProxy = WFAccountProxy.getInstance();
        if (accountProxy.isNeedToCheckEmailVerification()
                && accountProxy.isLoggedIn()) {
            if (accountProxy.isEmailVerified()) {
                popUpForGetDigitalID = true;
            } else {
                Runnable ru = new Runnable() {

                    @Override
                    public void run() {
                        MediaWebService
                                .getInstance(WISeFansSplash.this)
                                .checkEmailIsUsed(
                                        WFAccountProxy.getInstance()
                                                .getCurrentUser().email);
                    }
                };
                Thread th = new Thread(ru);
                th.start();

            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SPONSOR) {
            goToHomeScreen();
        }
    }

    /**
     * Re-derives portraitMode after rotation. Outside sponsor mode it resets the background. In
     * sponsor mode it requests the current item's image for the new orientation through the same
     * handler message as trigger.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        updateScreenMode();

        if (!isSponsor) {
            try {
                if (portraitMode) {
                    mImvSplash.setBackgroundResource(R.drawable.bg_portrait);
                    mImvSplash.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mImvSplash
                                    .setBackgroundResource(R.drawable.bg_offical_partners);
                        }
                    }, SECOND_SPLASH_DELAY);
                } else {
                    mImvSplash.setBackgroundResource(R.drawable.bg_lanscape);
                }
            } catch (OutOfMemoryError error) {
            }

        } else {
            if (currentSponsorItem != null) {
                mImvSplash.setVisibility(View.VISIBLE);
                try {
                    String fileName = null;
                    if (portraitMode) {
                        fileName = currentSponsorItem.imageURLPortrait;
                    } else {
                        fileName = currentSponsorItem.imageURLLandscape;
                    }

                    // The cache path is the media folder plus the Base64 SHA-1 of the image URL,
                    // the same derivation as in trigger, so both find the same downloaded file.
                    String filePath = ImageUntils.getMediaLocationFolder()
                            + ImageUntils.genSHA1InBase64(fileName);
                    Message msg = handler.obtainMessage();
                    msg.what = MSG_CHANGE_SPONSOR_SPLASH;
                    Bundle data = new Bundle();
                    data.putString(FILE_PATH_KEY, filePath);
                    msg.setData(data);
                    handler.sendMessage(msg);
                } catch (NoSuchAlgorithmException e1) {
                    e1.printStackTrace();
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                }
            }
        }

    }

    /**
     * Overwrites the global device token only with a non-empty value. It registers the token with
     * the backend unless the session store flag says this was done. controller.initData starts the
     * loading that ends in onDataLoaded.
     */
    private void initData(String deviceToken) {
        if (deviceToken != null && !deviceToken.equals("")) {
            WebServiceConfig.X_WF_DEVICE_TOKEN = deviceToken;
        }

        if (!WKSessionStores.getIntance().getBoolean(
                "IS_REGISTERED_DEVICE_TOKEN", false)) {
            deviceProxy.registerDeviceToken();
        }
        controller.initData();
    }

    /**
     * Outside sponsor mode, startSponsor runs after 4 s on the Timer's thread; in sponsor mode it
     * runs immediately on the caller's thread.
     */
    private void initSplashTimer() {
        if (!isSponsor) {
            mSplashTimer = new Timer();
            mSplashTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    startSponsor();
                }
            }, SPLASH_TIME_OUT_DEFAULT);
        } else {
            startSponsor();
        }
    }

    private void startSponsor() {
        // With no sponsor items the splash ends at once, and it navigates only if data has already
        // loaded; otherwise onDataLoaded does.
        if (mSponsorManager.getCount() < 1) {
            splashFinished = true;
            if (loadDataFinished) {
                goToHomeScreen();
            }
        } else {
            mSponsorInterFace = new SponsorManager.SponsorInterface() {
                @Override
                public void trigger(final SponsorItem item) {
                    // The thread trigger runs on is set by SponsorManager, so the view change is
                    // posted to the UI thread and the image is sent through handler.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mImvSplash.setVisibility(View.VISIBLE);
                        }
                    });

                    Map<String, String> articleParams = new HashMap<String, String>();
                    articleParams.put("advertiser", item.companyName);
                    articleParams.put("adUnit", item.adsUnit);
                    logEventFlurryAgent("Ad view full screen ad",
                            articleParams);

                    // Recorded for the click listener and onConfigurationChanged, which both read
                    // the item being shown.
                    isSponsor = true;
                    currentSponsorItem = item;

                    try {
                        String fileName = null;
                        if (portraitMode) {
                            fileName = item.imageURLPortrait;
                        } else {
                            fileName = item.imageURLLandscape;
                        }

                        String filePath = ImageUntils.getMediaLocationFolder()
                                + ImageUntils.genSHA1InBase64(fileName);
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_CHANGE_SPONSOR_SPLASH;
                        Bundle data = new Bundle();
                        data.putString(FILE_PATH_KEY, filePath);
                        msg.setData(data);
                        handler.sendMessage(msg);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void finishSponsor() {
                    // The end of the sponsor sequence counts as the splash finishing, with the
                    // same gate on loadDataFinished as onDataLoaded.
                    splashFinished = true;
                    if (loadDataFinished) {
                        goToHomeScreen();
                    }
                }
            };
            mSponsorManager.setSponsorListener(mSponsorInterFace);

            mSponsorManager.start();
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering throws if the receiver is not registered, so failures here are ignored and
        // shutdown continues.
        try {
            unregisterReceiver(mHandleMessageReceiver);
            GCMRegistrar.onDestroy(this);
        } catch (Exception e) {
        }

        // Cancelling the timers keeps startSponsor and sponsor callbacks from running after the
        // activity is gone.
        if (mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer = null;
        }

        if (mSponsorManager != null) {
            mSponsorManager.destroyTimer();
        }

        super.onDestroy();
    }

    private final BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getExtras().getBoolean("status", false);

            // The outcome has arrived, so the pending 15 s check is cancelled before it can post a
            // timeout.
            if (mRegisterTimer != null) {
                mRegisterTimer.cancel();
                mRegisterTimer = null;
            }
            // Only the first resolution counts; if the timeout already cleared the flag, this
            // broadcast changes nothing.
            if (isGettingDeviceID) {
                isGettingDeviceID = false;
                if (status) {

                    initData(controller.getDeviceToken());
                    initSplashTimer();
                } else {
                    getDeviceIDFailed();
                }
            }

        }
    };

    /**
     * Loading still starts with whatever token controller holds, and initData skips the global
     * token when it is empty. The splash timer only starts once the user taps the dialog button.
     */
    private void getDeviceIDFailed() {
        initData(controller.getDeviceToken());
        try {
            WFCustomDialog.showAlertDialog(
                    this,
                    String.format(getString(R.string.register_device_failed),
                            GOOGLE_SERVER), "", false,
                    new WFCustomDialog.WFDialogListener() {

                        @Override
                        public void onButtonClick() {
                            initSplashTimer();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The data half of the two-flag gate; if the sponsor stage already ended, navigation happens
     * here.
     */
    @Override
    public void onDataLoaded() {
        loadDataFinished = true;
        if (splashFinished) {
            goToHomeScreen();
        }

    }

    @Override
    public void onDataLoadFail() {

    }

    @Override
    public void onPlayerLoadLocalError() {
        controller.onPlayerLoadLocalError();
    }

    /**
     * Stops the sponsor and splash timers so neither restarts the flow after the user backs out.
     */
    @Override
    public void onBackPressed() {
        if (mSponsorManager != null) {
            mSponsorManager.destroyTimer();
        }

        if (mSplashTimer != null) {
            mSplashTimer.cancel();
            mSplashTimer = null;
        }
        super.onBackPressed();
    }

    /**
     * finish() comes first so this activity is closed whichever route follows. With goHome false,
     * nothing else happens. Otherwise the route depends on account state: popup flag, then not
     * logged in goes to sign-up, then the digital ID check.
     */
    private void goToHomeScreen() {
        finish();
        if (goHome) {
            if (popUpForGetDigitalID) {
                WFAccountProxy.loggedFromStart = true;
                Intent i = new Intent(getApplication(),
                        AccountCreationNotificationActivity.class);
                i.putExtra("FLAG_ACCOUNT_CREATION_NOTIFY", 4);
                startActivity(i);
            } else {
                WFAccountProxy.loggedFromStart = true;
                if (!WFAccountProxy.getInstance().isLoggedIn()) {
                    Intent i = new Intent(getApplication(),
                            SignUpActivity.class);
                    startActivity(i);
                } else {
                    // A non-empty digital ID on a first run shows
                    // DigitalIDCreationNotificationActivity once, because commitFirstTime(false)
                    // clears the flag; every other logged-in case goes to HomeActivity.
                    if (!WFAccountProxy.getInstance().getDigitalID()
                            .equals("")) {
                        if (WFAccountProxy.getInstance().isFirstTime()) {
                            WFAccountProxy.getInstance().commitFirstTime(false);
                            Intent i = new Intent(getApplication(),
                                    DigitalIDCreationNotificationActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getApplication(),
                                    HomeActivity.class);
                            startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(getApplication(),
                                HomeActivity.class);
                        startActivity(i);
                    }
                }


                // Clears the first-time flag on every non-popup route, including sign-up, so the
                // first-run screen cannot appear on a later launch through this path.
                WFAccountProxy.getInstance().commitFirstTime(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ad auto-refresh and the resume notice are paired with the pause calls in onPause.
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);
        TapjoyConnect.getTapjoyConnectInstance().appResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(false);
        TapjoyConnect.getTapjoyConnectInstance().appPause();
    }

}
