package com.dorvovio.wisefans.solarimpulse.players;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.PlayerProxy;
import com.dorvovio.wisefans.solarimpulse.model.db.DBHelper;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

/**
 * Controller that loads player data through the player proxy.
 */
public class PlayerController
{

    /** Proxy used to load player data. */
    protected PlayerProxy      playerProxy = null;

    /** The dataBaseHelper to persist data */
    protected DBHelper dbHelper = null;
    
    protected Activity mActivity;
    /**
     * Constructor to initialize the activity, database helper and player proxy.
     * 
     * @param theActivity the activity being notified.
     * @param theListener the listener notified about player loading.
     */
    public PlayerController(final Activity theActivity, final LoadPlayerListenter theListener)
    {
        super();

        mActivity = theActivity;
        dbHelper = DBHelper.getInstance();
        playerProxy = new PlayerProxy(theActivity, theListener);
        // The last player update time is read back from the session store; it is 0 if it was never
        // saved.
        WebServiceConfig.setPlayerLastUpdatedTime(WKSessionStores.getIntance()
				.getLong("updated_time", 0L));
        
    }

    /**
     * Called when the player list changes; does nothing by default.
     */
    public void onChangePlayerListNotify() 
    {
    }

    /**
     * Callback for player load local fail
     */
    public void onPlayerLoadLocalError()
    {
        // When the local load fails, players are fetched from the network if there is a
        // connection, and from the cached copy otherwise.
        if (Utils.checkNetworkAvailable(mActivity) == true) {
        	playerProxy.startGetPlayer();
		} else {
			playerProxy.startGetCachedPlayers();
		}    	
    }

    /**
     * Starts loading the players from local storage.
     */
    public void initData()
    {
    	playerProxy.startGetLocalPlayer();
    	WFLog.getInstance().logD("startGetLocalPlayer");
    }

    /**
     * Gets the device token from android gcm
     * 
     * @return the device token string
     */
    public String getDeviceToken()
    {
        // The returned id may be empty if the device is not registered with GCM.
        return GCMRegistrar.getRegistrationId(mActivity);
    }

    /**
     * Gets the database helper object
     * 
     * @return the database helper object.
     */
    public DBHelper getDbHelper()
    {
        return dbHelper;
    }

    /**
     * Flag used to stop the background service.
     */
    private static boolean stopAutoRun = false;

    /**
     * Checks whether the background service has been disabled.
     * 
     * @return true if the background service is stopped.
     */
    public static boolean isStopBackgroundService()
    {
        return stopAutoRun;
    }

    /**
     * Marks the background service as stopped.
     */
    public static void disableBackgroundService()
    {
        stopAutoRun = true;
    }

    /**
     * Marks the background service as running again.
     */
    public static void enableBackgroundService()
    {
        stopAutoRun = false;
    }

    public void onChangePostListNotify(boolean isPullUpdate) {
    }

    public void onPlayerDetailChanged() {
        
    }

    public Activity getActivity() {
        return mActivity;
    }
}
