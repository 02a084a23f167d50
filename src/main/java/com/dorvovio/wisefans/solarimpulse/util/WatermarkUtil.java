/*
 * Keeps a watermark image link persisted in WKStoresNoSession under "watermark_link". loadData
 * first loads the saved link synchronously, then fetches a JSON document on a new thread, takes
 * the "image" of the first entry in "items", and saves it only when it differs. getWatermarkLink
 * right after loadData returns the saved value; the fetched one replaces it later.
 */
package com.dorvovio.wisefans.solarimpulse.util;

import android.text.TextUtils;

import com.dorvovio.wisefans.solarimpulse.common.WKStoresNoSession;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WatermarkUtil {
	private WKStoresNoSession mStores;
	private String mWatermarkLink;
	public WatermarkUtil() {
		mStores = WKStoresNoSession.getIntance();
	}
	
	public void loadData() {
		mWatermarkLink = mStores.getString("watermark_link", "");
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The millisecond timestamp makes each request URL distinct.
				String jsonString = getWatermarkJsonFromUrl("http://cdn.example/staticdata/watermark_51.json?v=" + System.currentTimeMillis() );
				if (!TextUtils.isEmpty(jsonString)) {
					try {
						JSONObject myjson = new JSONObject(jsonString);
						if (myjson.has("items")) {
							// An empty items array makes getJSONObject(0) throw JSONException,
							// which is caught, and the saved link is kept.
							String tempLink = myjson.getJSONArray("items")
									.getJSONObject(0).getString("image");
							if(!mWatermarkLink.equals(tempLink) ) {
								mWatermarkLink = tempLink;
								mStores.saveString("watermark_link", mWatermarkLink);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		};
		
		new Thread(r).start();
	}
	
	/**
	 * Returns the response body as a string, or null on any failure, which loadData's isEmpty
	 * check skips.
	 */
	public static String getWatermarkJsonFromUrl(String urlConnection) {
		String returnString = null;

		try {
			HttpClient client = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(urlConnection);
			HttpResponse response = client.execute(httpGet);
			HttpEntity entityResp = response.getEntity();
			returnString = EntityUtils.toString(entityResp);

		} catch (Exception e) {

		}
		return returnString;
	}

	public String getWatermarkLink() {
		return mWatermarkLink;
	}

	public void setWatermarkLink(String mWatermarkLink) {
		this.mWatermarkLink = mWatermarkLink;
	}
}
