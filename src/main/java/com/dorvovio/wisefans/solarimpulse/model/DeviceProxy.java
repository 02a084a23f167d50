/*
 * Registers the device token through Transporter on an AsyncTask background thread and, when that
 * succeeds, saves a session flag recording that registration is done.
 */
package com.dorvovio.wisefans.solarimpulse.model;

import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.model.task.Transporter;

public class DeviceProxy {
	public void registerDeviceToken() { 
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
			
			@Override
			protected Boolean doInBackground(Void... params) {
				return Transporter.getInstance().registerDeviceToken()?Boolean.TRUE:Boolean.FALSE;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// The flag is written in onPostExecute only on success, so a failed registration
				// leaves any earlier value unchanged.
				if(result == Boolean.TRUE){
					WKSessionStores.getIntance().saveBoolean(
							"IS_REGISTERED_DEVICE_TOKEN", true);
				} 
				super.onPostExecute(result);
			}
			
		};
		task.execute();
    }
}
