/*
 * Runs one account operation in the background, chosen by params[0], and reports the outcome to an
 * AccountListener on the UI thread. A successful, complete user is stored in WFAccountProxy before
 * onSuccess.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;

public class WFAccountTask extends AsyncTask<String, Void, WFUser>{
	private AccountListener listener;
	private WFUser userInfo; 
	public WFAccountTask(AccountListener listener, WFUser info){
		this.listener = listener;
		userInfo = info;
	}
	
	@Override
	protected WFUser doInBackground(String... params) {
		// params[0] is required. NORMAL_LOGIN_TASK also reads params[1] and params[2], and the
		// other types use the user given to the constructor. An unknown type leaves result null,
		// which ends in onFail("").
		String type = params[0];
		WFUser result = null;
		if(type.equals("NORMAL_LOGIN_TASK")){
			String username = params[1];
			String password = params[2];
			result = Transporter.getInstance().executeLogin(username, password);
		}
		else if(type.equals("SOCIAL_LOGIN_TASK")){
			result = Transporter.getInstance().executeSocialLogin(userInfo);
		}
		else if(type.equals("REGISTER_TASK")){
			result = Transporter.getInstance().executeRegister(userInfo);
		}
		else if(type.equals("LINK_FB_TASK")) {
			result = Transporter.getInstance().executeLinkSocial(userInfo, "LINK_FB_TASK");
		}
		else if(type.equals("LINK_TW_TASK")){
			result = Transporter.getInstance().executeLinkSocial(userInfo, "LINK_TW_TASK");
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(WFUser result) {
		super.onPostExecute(result);
		// Without a listener the result is dropped entirely, and the current user is not set
		// either. A non-empty errorMsg is passed on as the failure text. A result with an empty
		// username, userId or sessionToken fails with "".
		if (listener != null){
			//no network or connection can receive
			if(result == null || !result.errorMsg.equals(""))
			{
				if (result != null)
					listener.onFail(result.errorMsg);
				else
					listener.onFail("");
			}
			else 
			{
				//some user field is missing
				if(result.username == null || result.username.length() == 0
						|| result.userId == null || result.userId.length() == 0
						|| result.sessionToken == null	|| result.sessionToken.length() == 0){
					//report it as a failure
					listener.onFail("");
				}else{//login ok
					//set to proxy
					WFAccountProxy.getInstance().setCurrentUser(result);
					// The proxy already holds the new user when onSuccess runs.
					listener.onSuccess();
				}
			}
		}
	}
}
