/*
 * Asks the media web service, off the UI thread, whether the address passed as the first execute
 * argument is already in use, then hands the service's integer answer to the IUpdate listener on
 * the UI thread.
 */
package com.dorvovio.wisefans.solarimpulse.account;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;

public class CheckEmailUSedTask extends AsyncTask<String, Void, Integer>{

	private IUpdate mInterFace;
	private Context mContext;

	public CheckEmailUSedTask(IUpdate updateListener, Context context) {
		mInterFace = updateListener;
		mContext = context;
	}

	@Override
	protected Integer doInBackground(String... params) {
		// Only params[0] is read, so executing with no argument fails in the background step.
		Integer result = MediaWebService
				.getInstance(mContext)
				.checkEmailIsUsed(params[0]);
		return result;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);		
		mInterFace.finish(result);
	}
	
	/**
	 * The listener interface
	 */
	public interface IUpdate {
		void finish(Integer result);
	}
}
