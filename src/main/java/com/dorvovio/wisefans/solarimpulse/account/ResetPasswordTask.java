/*
 * Requests a password reset for the first execute argument through the media web service in the
 * background. It forwards elements 0 and 1 of the service's array to the listener on the UI thread
 * as status and message.
 */
package com.dorvovio.wisefans.solarimpulse.account;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;

public class ResetPasswordTask extends AsyncTask<String, Void, String[]>{

	private IUpdate mInterFace;
	private Context mContext;
	
	public ResetPasswordTask(IUpdate updateListener, Context context) {
		this.mInterFace = updateListener;
		this.mContext = context;
	}

	@Override
	protected String[] doInBackground(String... params) {
		String[] result = MediaWebService.getInstance(mContext)
				.requestPassWordReset(params[0]);
		return result;
	}
	
	/**
	 * A cancelled task skips onPostExecute, so the listener never hears about a cancellation.
	 */
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(final String[] result) {
		super.onPostExecute(result);
		
		this.mInterFace.finish(result[0], result[1]);
	}
	
	/**
	 * The listener interface
	 */
	public interface IUpdate {
		void finish(String status, String message);
	}
}
