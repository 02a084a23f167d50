/*
 * Builds a PKCS#10 certificate request from the first execute argument in the background and sends
 * it to the media web service with the current account's access token. The returned pair goes to
 * the listener on the UI thread as certificate and message.
 */
package com.dorvovio.wisefans.solarimpulse.account;

import android.content.Context;
import android.os.AsyncTask;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.media.provider.MediaWebService;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.util.PKIUntil;

public class GetDigitalIDTask extends AsyncTask<String, Void, String[]>{
	
	private IUpdate mInterFace;
	private Context mContext;

	public GetDigitalIDTask(IUpdate updateListener, Context context) {
		this.mInterFace = updateListener;
		this.mContext = context;
	}

	@Override
	protected String[] doInBackground(String... params) {
		String pkcsStr = PKIUntil.genPKCS10CSRBase64(params[0]);
		String[] result = MediaWebService.getInstance(this.mContext)
				.requestCertificate(pkcsStr, WFAccountProxy.getInstance().getWFAccessToken());
		// result[0] is the certificate and result[1] the message. A null or empty message is
		// replaced with the no-network text, so {cert, ""} reaches the listener as {cert,
		// no-network text}.
		if (result[1] == null || result[1].equals("")) {
			result[1] = this.mContext.getString(R.string.msg_no_network);
		}
		return result;
	}
	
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
		void finish(String cert, String message);
	}
}
