/*
 * Reads the stored match and news push flags on the UI thread, then sends them to the
 * notification-settings web service in the background.
 */
package com.dorvovio.wisefans.solarimpulse.model.task;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;

public class UpdatePushNotification extends AsyncTask<Void, Void, Void>{
	private boolean mMatchesValue;
	private boolean mNewsValue;
	private WKSessionStores stores;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (stores == null)
			stores = WKSessionStores.getIntance();

		// A missing key defaults to 1, which means enabled; only the value 1 counts as enabled,
		// and any other number disables.
		int iMatches = stores.getInt("PUSH_MATCHES_SETTINGS", 1);
		int iNews = stores.getInt("PUSH_NEWS_SETTINGS", 1);
		mMatchesValue = (iMatches == 1) ? true : false;
		mNewsValue =  (iNews == 1) ? true : false;
	}
	@Override
	protected Void doInBackground(Void... params) {
		String linkUrl = WebServiceConfig.GET_NOTIFY_SETTING_URL;
		String strMatchesVal = (mMatchesValue) ? "enable" : "disable";
		String strNewsVal = (mNewsValue) ? "enable" : "disable";
		// Each flag is sent as "enable" or "disable", with os_name=Android added to the query; the
		// call's outcome is not reported back.
		Transporter.getInstance().updatePushSettings(linkUrl + "?os_name=Android", "match", strMatchesVal, "news", strNewsVal);
		return null;
	}
}
