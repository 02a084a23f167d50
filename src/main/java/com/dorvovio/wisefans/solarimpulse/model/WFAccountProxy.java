/*
 * Keeps the signed-in account in a lazily created singleton, restores it from WKSessionStores keys
 * when it is built, and writes it back in setCurrentUser. Login, social login, account linking and
 * registration each start a WFAccountTask with a task-name constant and the caller's
 * AccountListener. isLoggedIn and the token and id getters read only the in-memory currentUser,
 * while the first-time, verification and digital-id flags are read straight from preferences.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.task.AccountListener;
import com.dorvovio.wisefans.solarimpulse.model.task.WFAccountTask;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

public class WFAccountProxy 
{
	/**
	 * Action names passed as the first argument to WFAccountTask.execute to select the request.
	 */
	public static final String NORMAL_LOGIN_TASK = "NORMAL_LOGIN_TASK";
	public static final String SOCIAL_LOGIN_TASK = "SOCIAL_LOGIN_TASK";
	public static final String LINK_FB_TASK = "LINK_FB_TASK";
	public static final String LINK_TW_TASK = "LINK_TW_TASK";	
	public static final String REGISTER_TASK = "REGISTER_TASK";
	public static final String LOGOUT_TASK = "LOGOUT_TASK";


	/**
	 * Created on the first getInstance call and dropped by destroy.
	 */
	private static WFAccountProxy instance = null;
	/**
	 * destroy resets this public flag to true.
	 */
	public static boolean loggedFromStart = true;

	private WFUser currentUser = null;
	public boolean userVerified = false;
	private WKSessionStores prefs = null;

	/**
	 * A user is restored only when both the session token and the user id are stored and
	 * non-empty; any other missing field becomes "". Otherwise currentUser stays null and
	 * isLoggedIn returns false.
	 */
	private WFAccountProxy()
	{
		prefs = WKSessionStores.getIntance();  
		String sessiontoken = prefs.getString("cid_session_token", "");
		String userId = prefs.getString("cid_user_id", "");
		String username = prefs.getString("cid_user_fullname", "");
		String email = prefs.getString("cid_user_email", "");
		String name = prefs.getString("cid_fullname", "");
		String avatar = prefs.getString("cid_avatar", "");
		
		if (!sessiontoken.equals("") && !userId.equals("")){
			currentUser = new WFUser();
			currentUser.userId = userId;
			currentUser.sessionToken = sessiontoken;
			currentUser.email = email;
			currentUser.username = username;			
			currentUser.name = name;
			currentUser.avatar = avatar;
		}
	}

	public static WFAccountProxy getInstance()
	{
		if (instance == null)
		{
			instance = new WFAccountProxy();
		}
		return instance;
	}

	/**
	 * The next getInstance builds a new instance from preferences, so an in-memory user that was
	 * never saved is lost.
	 */
	public void destroy()
	{
		loggedFromStart = true;
		instance = null;
	}

	/**
	 * Needs a user with a non-empty session token. A user set through setCurrentUser with an empty
	 * token still counts as logged out.
	 */
	public boolean isLoggedIn()
	{
		if (!getWFAccessToken().equals("") && currentUser != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * To login with CID Account
	 */
	public void login(String email, String pass, AccountListener l)
	{
		WFAccountTask task = new WFAccountTask(l, null);
		task.execute(NORMAL_LOGIN_TASK, email, pass);
	}

	/**
	 * To login with social account
	 */
	public void login(WFUser user, AccountListener l)
	{
		WFAccountTask task = new WFAccountTask(l, user);
		task.execute(SOCIAL_LOGIN_TASK);
	}

	public void linkFB(WFUser user, AccountListener l)
	{
		WFAccountTask task = new WFAccountTask(l, user);
		task.execute(LINK_FB_TASK);
	}

	public void linkTW(WFUser user, AccountListener l)
	{
		WFAccountTask task = new WFAccountTask(l, user);
		task.execute(LINK_TW_TASK);
	}

	/**
	 * The cid_avatar and is_first_time keys stay stored, so a later restore can still read them.
	 */
	public void logout()
	{
		currentUser = null;
		if (prefs != null)
		{
			prefs.delete("cid_session_token");
			prefs.delete("cid_user_id");
			prefs.delete("cid_user_fullname");
			prefs.delete("cid_fullname");
			prefs.delete("digital_id");
			prefs.delete("cid_user_email");
			prefs.delete("cid_user_verified");
			prefs.delete("is_need_check_verified");
		}
	}

	/**
	 * To register CID Account
	 */
	public void register(WFUser user, AccountListener l)
	{
		WFAccountTask task = new WFAccountTask(l, user);
		task.execute(REGISTER_TASK);
	}

	public WFUser getCurrentUser()
	{
		return currentUser;
	}

	/**
	 * currentUser must be non-null, because its name is read for the log. The avatar is written
	 * only when non-null, so an earlier stored avatar survives otherwise.
	 */
	public void setCurrentUser(WFUser currentUser) 
	{
		this.currentUser = currentUser;
		WFLog.getInstance().logD("WFAccountProxy", "setCurrentUser >> " + currentUser.name);
		if (prefs != null)
		{
			prefs.saveString("cid_session_token", currentUser.sessionToken);
			prefs.saveString("cid_user_id", currentUser.userId);
			prefs.saveString("cid_user_fullname", currentUser.username);
			prefs.saveString("cid_user_email", currentUser.email);
			prefs.saveString("cid_fullname", currentUser.name);
			if (currentUser.avatar != null)
			{
				prefs.saveString("cid_avatar", currentUser.avatar);
			}
		}
	}
	
	public String getWFAccessToken()
	{	
		String token = "";
		if (currentUser != null)
		{
			token =  currentUser.sessionToken;
		}
		return token;
	}
	
	public String getWFUserId()
	{	
		String userId = "";
		if (currentUser != null)
		{
			WFLog.getInstance().logD(currentUser.userId);
			userId =  currentUser.userId;
		}
		return userId;
	}

	/**
	 * Returns "" while no user is loaded, even if a digital id is stored.
	 */
	public String getDigitalID()
	{
		String ID = "";
		if (currentUser != null)
		{
			ID =  prefs.getString("digital_id", "");
		}
		return ID;
	}

	public void saveDigitalID(String digitalID) 
	{
		prefs.saveString("digital_id", digitalID);
	}
	
	/**
	 * Returns true until commitFirstTime stores a value.
	 */
	public boolean isFirstTime()
	{
		return prefs.getBoolean("is_first_time", true);
	}
	
	public void commitFirstTime(boolean fist)
	{
		prefs.saveBoolean("is_first_time", fist);
	}
	
	public boolean isNeedToCheckEmailVerification()
	{
		return prefs.getBoolean("is_need_check_verified", false);
	}
	
	public void commitNeedCheckEmailVerification(boolean need)
	{
		prefs.saveBoolean("is_need_check_verified", need);
	}
	
	public boolean isEmailVerified()
	{
		return prefs.getBoolean("cid_user_verified", false);
	}
	
	public void commitEmailVerified(boolean verified)
	{
		prefs.saveBoolean("cid_user_verified", verified);
	}
}
