/*
 * Sets up state for the whole process when the app starts. It keeps the application context in a
 * static field and registers a LocalChange receiver for locale changes. It sets the Flurry session
 * timeout and puts itself in front of the default uncaught exception handler. It also starts the
 * image loader and points the cache at external storage when that can be used. It also holds the
 * current player and the fans-cheering object shared between screens, and records portrait or
 * landscape orientation in WKSessionStores.
 */
package com.dorvovio.wisefans.solarimpulse.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Environment;

import com.flurry.android.FlurryAgent;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.task.LocalChange;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.File;

public class WISeFansApp extends Application implements Thread.UncaughtExceptionHandler {

	private PlayerVO currentPlayer = null;	
	/**
	 * 15000 ms, so a Flurry session continues if the app comes back within 15 seconds.
	 */
	private static final long	FLURRY_CONTINUE_SESSION	= 15000;
	private Thread.UncaughtExceptionHandler originalUncaugtExceptionHandler;
	private FansCheering fanscheering;
	
	/**
	 * Set in onCreate, so it is null until the Application has been created.
	 */
	public static Context context;
	
	protected File extStorageAppBasePath;
	protected File extStorageAppCachePath;
	
	@Override
	public void onCreate() {
		context = getApplicationContext();
		
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
		context.registerReceiver(new LocalChange(), mIntentFilter);

		FlurryAgent.setContinueSessionMillis(FLURRY_CONTINUE_SESSION);

		// The earlier handler is saved before this one is installed, so uncaughtException can pass
		// the crash on to it.
		originalUncaugtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		
		Utils.initImageLoader(context);
		
		// init paths used for caching related items
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File extStorageDir = Environment.getExternalStorageDirectory();
			if (extStorageDir != null) {
				// Builds <external storage>/Android/data/<package name>, with the cache kept in
				// its "cache" subfolder.
				extStorageAppBasePath = new File(extStorageDir.getAbsolutePath() + File.separator + "Android" + File.separator +
					"data" + File.separator + getPackageName());
			}

			if (extStorageAppBasePath != null) {
				extStorageAppCachePath = new File(extStorageAppBasePath.getAbsolutePath() + File.separator + "cache");
				boolean makedirOk = true;
				if (!extStorageAppCachePath.exists()) {
					makedirOk = extStorageAppCachePath.mkdirs();
				}

				// If the folder could not be created, the path is cleared so getCacheDir falls
				// back to internal storage.
				if (!makedirOk) {
					extStorageAppCachePath = null;
				}
			}
		}
	}
	
	@Override
	public File getCacheDir() {
		// Every caller of getCacheDir on this Application gets the external cache when it is
		// available.
		return (extStorageAppCachePath != null) ? extStorageAppCachePath :
			super.getCacheDir();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// log flurry uncaught exception
		FlurryAgent.onError("UNCAUGHT EXCEPTION MESSAGE", ex.getMessage(), ex.getClass().getName());
		// Each stack frame is sent to Flurry as its own error event, tagged with the exception's
		// class name.
		StackTraceElement[] elemStackTrace = ex.getStackTrace();
		for (StackTraceElement elem : elemStackTrace) {
			FlurryAgent.onError("UNCAUGHT EXCEPTION STACK TRACE", elem.toString(), ex.getClass().getName());
		}
		
		// Passing the crash to the saved handler keeps the platform's usual crash behavior after
		// logging.
		if (originalUncaugtExceptionHandler != null) {
			originalUncaugtExceptionHandler.uncaughtException(thread, ex);
		}
	}
	
	public static Context getContext(){
		return context;
	}

	public PlayerVO getCurrentPlayer() {
		return currentPlayer;
	}

	public void setCurrentPlayer(PlayerVO currentPlayer) {
		this.currentPlayer = currentPlayer;
	}
	
	public FansCheering getFanscheering() {
		return fanscheering;
	}

	public void setFanscheering(FansCheering fanscheering) {
		this.fanscheering = fanscheering;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		WKSessionStores sessionStore = WKSessionStores.getIntance();
		boolean isPortrant;
		// Only portrait and landscape update "portrait"; any other orientation leaves the stored
		// value unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrant = true;
			sessionStore.saveBoolean("portrait", isPortrant);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrant = false;
			sessionStore.saveBoolean("portrait", isPortrant);
		}
		super.onConfigurationChanged(newConfig);
	}
}
