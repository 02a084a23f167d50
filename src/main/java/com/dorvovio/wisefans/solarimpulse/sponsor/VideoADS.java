/*
 * Custom RelativeLayout that shows a rotating banner ad, hidden until an image loads. When
 * attached it reads the orientation flag and last ad index from WKSessionStores, starts a Flurry
 * session and shows ads from JSON cached in the store. It then fetches fresh JSON when the network
 * is up or the cache is empty; getJson saves that JSON to the store and showAds runs again on it.
 * showAds parses with getAds and picks the 720 or 1536 image by orientation. Online, it advances
 * and saves the index and logs a Flurry event once an image loads; offline, it steps through items
 * looking for one that displays. A banner tap opens AdsPlayerActivity with the current item, the
 * close button hides the view, and detaching ends the Flurry session.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.util.ImageUtils;
import com.dorvovio.wisefans.solarimpulse.util.ScreenUtil;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoADS extends RelativeLayout implements View.OnClickListener {
	
	/**
	 * Store key for the raw ads JSON: written by getJson and read by LoadDataFromLocal.
	 */
	private static final String ADS_STORE = "ads_store";
	public static final String PORTRAIT = "portrait";
	private static final String ADS_STORE_LAST = "ads_store_last";
	private Context mContext;
	private boolean isPortrait = false;
	private DisplayImageOptions mOptions;
	private ImageLoader loader;
	private ImageView banner, btnClose;
	private List<ScrollingAdsItem> listData;
	/**
	 * Index of the ad to show next, persisted in the store as "last_ads".
	 */
	private int current;
	private WKSessionStores store;
	private ScreenUtil mScreenUtil;
	/**
	 * Written only by the loader callbacks on the offline path of showAds and read there to end
	 * the search loop.
	 */
	private boolean display = false;
	private ScrollingAdsItem adsCurrent;

	public VideoADS(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		// Stays hidden until showAds has an image to display.
		setVisibility(GONE);
		mScreenUtil = new ScreenUtil((Activity)context);
		loader = ImageLoader.getInstance();
		mOptions = ImageUtils.getDisplayImageOptions(0, 0);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// ScreenUtil chooses the layout resource from the R.array.videoads array.
		View v = inflater.inflate(mScreenUtil.getResourceID(R.array.videoads), null);
		setupViews(v);
		store = new WKSessionStores();
		addView(v);
	}
	
	public void loadAds(){
		isPortrait = store.getBoolean(PORTRAIT, true);
		FlurryAgent.onStartSession(mContext, "YOUR_FLURRY_API_KEY");
		current = store.getInt("last_ads", 0);
		new LoadDataFromLocal().execute();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Every attach calls loadAds again, so reattaching rereads the store, opens a new Flurry
		// session and reloads the ads.
		loadAds();
	}
	
	public void setupViews(View v) {
		banner = (ImageView) v.findViewById(R.id.banner);
		btnClose = (ImageView) v.findViewById(R.id.close_ads);
		btnClose.setOnClickListener(this);
		banner.setOnClickListener(this);
	}
	
	public void hideCloseButton(){
		btnClose.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View arg0) {
		int id = arg0.getId();
		switch (id) {
		case R.id.close_ads:
			setVisibility(GONE);
			break;
		case R.id.banner:
			// The item is sent as an Intent extra under "key_ads_player_item", so ScrollingAdsItem
			// must be Serializable or Parcelable.
			adsCurrent.setType(1);
			Intent i = new Intent(mContext, AdsPlayerActivity.class);
			i.putExtra("key_ads_player_item", adsCurrent);
			mContext.startActivity(i);
		default:
			break;

		}
	}
	
	/**
	 * An empty or null result hides the banner; this includes a failed server fetch, which hides a
	 * banner that cached data had already shown.
	 */
	public void showAds(String result){
		if (result == null || result.length() <= 0) {
			setVisibility(GONE);
			return;
		}
		listData = getAds(result);
		// A stored index past the end of the new list restarts at 0. For example, 2 items with
		// current 3 gives 0. An empty list also leads to index 0 and then hides the view in the
		// else branch below.
		if(listData != null && listData.size() <= current) {
			current = 0;
		}
		if (listData != null && listData.size() >= current+1) {
			String imageUrl = "";
			adsCurrent = listData.get(current);
			if (isPortrait) {
				imageUrl = adsCurrent.getImage720();
			} else {
				imageUrl = adsCurrent.getImage1536();
			}
			
			if(!Utils.checkNetworkAvailable(mContext)){
				// Offline search: try the current item, advance, and stop once an image is
				// displayed or the index wraps back to where it started. With 3 items and current
				// 1, it tries 1, 2 and 0, then stops at 1.
				int oldCurrent = current;
				while (true) {
					loader.displayImage(imageUrl, banner, mOptions, new ImageLoadingListener() {
						
						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							display = false;
						}
						
						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							display = false;
						}
						
						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							display = true;
						}
						
						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							display = false;
						}
					});
					if (current < listData.size() - 1) {
						current ++;
					} else {
						current = 0;
					}
					if (display || oldCurrent == current) break;
					adsCurrent = listData.get(current);
					imageUrl = isPortrait ? adsCurrent.getImage720() : adsCurrent.getImage1536();
				}
				
				// Saves the index after the last one tried, so the next run starts past it.
				store.saveInt("last_ads", current);
				if (display) {
					setVisibility(VISIBLE);
				} else {
					setVisibility(GONE);
				}
				
			} else {
				// Online path: the view stays hidden while the image loads. Only a completed load
				// advances the index, so an ad that failed to load is tried again next time.
				loader.displayImage(imageUrl, banner, mOptions, new ImageLoadingListener() {
					
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						setVisibility(GONE);
					}
					
					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						setVisibility(GONE);
					}
					
					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
						if (current < listData.size() - 1) {
							current ++;
						} else {
							current = 0;
						}
						store.saveInt("last_ads", current);
						// Flurry receives the advertiser name, ad unit and request language with
						// each banner view.
						Map<String, String> articleParams = new HashMap<String,String>();
						articleParams.put("advertiser", adsCurrent.getName());
						articleParams.put("adUnit", adsCurrent.getAdsUnit());
						articleParams.put("language", Utils.getLanguageforRequest());
						FlurryAgent.logEvent("Ad View - Banner Ad", articleParams);
						setVisibility(VISIBLE);
					}
					
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						setVisibility(GONE);
					}
				});
			}
		} else {
			setVisibility(GONE);
		}
	}
	
	class LoadDataFromLocal extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String json = store.getString(ADS_STORE, "");
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			showAds(result);
			// After the cached data is shown, the server is asked when the network is up or
			// nothing was cached. LoadDataFromServer calls showAds again, so the banner can switch
			// to the fresh data.
			if(Utils.checkNetworkAvailable(mContext) || result.equals("")){
				new LoadDataFromServer().execute("http://cdn.example/app_40/ads/floating_multilangs.json?v="
						+ System.currentTimeMillis());
			}
			super.onPostExecute(result);
		}

	}
	
	/**
	 * Makes a GET request with a 3-second connection timeout. On HTTP 200 it decodes the body as
	 * UTF-8 and saves it under ADS_STORE for the next local load. A non-200 status or any
	 * exception returns null.
	 */
	public String getJson(String url) {
		String result = null;
		try {
			HttpGet method = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			client.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 3000);
			method.setHeader("Connection", "Keep-Alive");
			HttpResponse response = client.execute(method);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				byte[] resultByte = EntityUtils.toByteArray(response.getEntity());
				result = new String(resultByte,"UTF-8");
				if(result != null){
					store.saveString(ADS_STORE, result);
				}
			} else {
				throw new Exception("");
			}
		} catch (Exception e) {
			result = null;
		}

		return result;
	}
	
	/**
	 * Returns null for null or empty input and for any parse failure. Ads with no block for the
	 * current request language are left out.
	 */
	public List<ScrollingAdsItem> getAds(final String json){
		List<ScrollingAdsItem> result = null;
		if(json==null || json.length()==0){
		}else{
			String lang = Utils.getLanguageforRequest();
			//parse data
			try{
				result = new ArrayList<ScrollingAdsItem>();
				JSONObject jsonObject = new JSONObject(json);
				if(jsonObject.has("ads")){
					JSONArray resultArray = jsonObject.getJSONArray("ads");
					for(int i=0;i<resultArray.length();i++){
						JSONObject adsItemObject = resultArray.getJSONObject(i);
						ScrollingAdsItem item = new ScrollingAdsItem();
						if(adsItemObject.has("DisplayTime")){
							item.setDisplayTime(adsItemObject.getInt("DisplayTime"));
						}
						if(adsItemObject.has("last_updated_time")){
							item.setLastUpdatedTime(adsItemObject.getString("last_updated_time"));
						}
						if(adsItemObject.has(lang)){
							try{
								JSONObject adsLang = adsItemObject.getJSONObject(lang);
								if(adsLang == null){
									adsLang = adsItemObject.getJSONObject("eng");
								}
								item.setName(adsLang.getString("name"));
								item.setImage1536(adsLang.getString("image1536"));
								item.setImage480(adsLang.getString("image480"));
								item.setImage640(adsLang.getString("image640"));
								item.setImage720(adsLang.getString("image720"));
								item.setImage768(adsLang.getString("image768"));
								item.setClickURL(adsLang.getString("clickURL"));
								item.setAdsUnit(adsLang.getString("adUnit"));
								result.add(item);
							}catch(Exception e){
								JSONObject adsLang = adsItemObject.getJSONObject("eng");
								item.setName(adsLang.getString("name"));
								item.setImage1536(adsLang.getString("image1536"));
								item.setImage480(adsLang.getString("image480"));
								item.setImage640(adsLang.getString("image640"));
								item.setImage720(adsLang.getString("image720"));
								item.setImage768(adsLang.getString("image768"));
								item.setClickURL(adsLang.getString("clickURL"));
								item.setAdsUnit(adsLang.getString("adUnit"));
								result.add(item);
							}
						}
					}
				}
			}catch(Exception e){
				result = null;
			}
				
		}
		return result;
	}
	
	public class LoadDataFromServer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// params[0] is the timestamped URL built in LoadDataFromLocal.
			return getJson(params[0]);
		}
		
		 @Override
		 protected void onPostExecute(String result) {
			showAds(result);
			super.onPostExecute(result);
		}

	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the onStartSession call made in loadAds.
		FlurryAgent.onEndSession(mContext);
	}
}
