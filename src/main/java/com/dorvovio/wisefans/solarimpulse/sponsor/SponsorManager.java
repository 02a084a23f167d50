/*
 * Picks a pair of image keys from the display's aspect ratio, then on a background thread loads
 * the cached sponsor list through DataProvider, records each company's last-updated time, requests
 * a fresh list file and reparses it in initData, fetching images again where a company's time
 * changed and only missing ones otherwise. start() rotates through the list with an index
 * persisted in SharedPreferences. It calls trigger for a sponsor whose portrait and landscape
 * images are both on disk, then schedules finishSponsor after its display time, capped at 5
 * seconds. finishGetFile decides whether getCount and start read the cached list or the refreshed
 * one.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.media.util.ImportFile;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class SponsorManager {
	
	/**
	 * A millisecond timestamp is appended to this URL before each request, so every request URL is
	 * distinct.
	 */
	private final String SPONSOR_FILE_URL = "http://cdn.example/app_37/ads/splashscreen_multilangs.json?v=";
	private final String SPONSOR_FILE_NAME = "sponsor_splash.txt";
	private final String LAST_USED_PREFERENCE = "last_sponsor_used_preference";
	private final String LAST_USED = "last_sponsor_used";
	
	private DataProvider provider;
	private ArrayList<SponsorItem> listOldSponsor;
	private Timer mSponsorTimer;
	/**
	 * Set by initData once the refreshed list is parsed; until then getCount and start work from
	 * listOldSponsor.
	 */
	private boolean finishGetFile = false;
	private String imgPortraitKey;
	private String imgLandscapeKey;
	private SharedPreferences lastUsedPreferences;
	private SharedPreferences.Editor configEditor;
	/**
	 * Index of the next sponsor to show, stored under LAST_USED so the rotation continues where it
	 * left off in the previous run.
	 */
	private int current;
	private ArrayList<SponsorItem> listCurrentSponsor;
	/**
	 * Company name mapped to the lastUpdatedTime from the cached list; if two items share a
	 * company name, the later one wins.
	 */
	private HashMap<String, String> listSponsorUpdated;
	public interface SponsorInterface{
		public void trigger(SponsorItem sponsorObject);
		public void finishSponsor();
	}
	private SponsorInterface sponsorInterface;
	
	public SponsorManager(Context context){
		//Get imagePortraitKey and imgLandscapeKey
				int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
				int height = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
				// The long side is divided by the short side, so orientation does not matter:
				// 1080x1920 gives 1.778 and the phone1778 keys, while 800x1280 gives 1.6 and the
				// phone16 keys.
				float rate = width < height ? ((float)height/ width) : ((float)width/height);
				if(rate < 1.55f){
					this.imgPortraitKey = "phoneImageURLPortrait";
					this.imgLandscapeKey = "phoneImageURLLandscape";
				}else if(rate >= 1.55f && rate < 1.633f){
					this.imgPortraitKey = "phone16Portrait";
					this.imgLandscapeKey = "phone16Landscape";
				}else if (rate >= 1.633f && rate < 1.722f){
					//phone 1667
					this.imgPortraitKey = "phone1667Portrait";
					this.imgLandscapeKey = "phone1667Landscape";
				}else if (rate >= 1.722f){
					this.imgPortraitKey = "phone1778Portrait";
					this.imgLandscapeKey = "phone1778Landscape";
				}
				
				lastUsedPreferences = context.getSharedPreferences(LAST_USED_PREFERENCE, Activity.MODE_PRIVATE);
				configEditor = lastUsedPreferences.edit();
				current = lastUsedPreferences.getInt(LAST_USED, 0);
				// This runs off the calling thread, so provider, both lists and finishGetFile are
				// written here while getCount or start may already be reading them.
				Runnable ru = new Runnable() {
					@Override
					public void run() {
						String filePath = ImageUntils.getMediaLocationFolder()+ SPONSOR_FILE_NAME;
						provider = new DataProvider(filePath, imgPortraitKey, imgLandscapeKey);
						listOldSponsor = provider.getSponsorList();
						listSponsorUpdated = new HashMap<String, String>();
						for(SponsorItem item: listOldSponsor){
							listSponsorUpdated.put(item.companyName, item.lastUpdatedTime);
						}
						ImportFile.fetchImage(SPONSOR_FILE_URL + System.currentTimeMillis(), SPONSOR_FILE_NAME);
						initData();
					}
				};
				Thread th = new Thread(ru);
				th.start();
	}
	public void  setSponsorListener(SponsorInterface inter){
		sponsorInterface = inter;
	}
	
	public int getCount(){
		if(finishGetFile){
			return listCurrentSponsor == null ? 0 : listCurrentSponsor.size();
		}
		
		return listOldSponsor == null ? 0 : listOldSponsor.size();
	}
	
	/**
	 * Returns the item at current, then advances with wraparound and commits the new index. For
	 * example, with size 3 and current 2 it returns item 2 and stores 0. A stored index out of
	 * range, as after the list shrank, restarts at 0.
	 */
	public SponsorItem getCurrentSponsorItem(ArrayList<SponsorItem>list){
		if(list == null || list.size() == 0){
			return null;
		}else{
			int size = list.size();
			if(current < 0 || current > size-1){
				current = 0;
			}
			SponsorItem returnedItem = list.get(current);
			if(current == size-1){
				current = 0;
			}else{
				current ++;
			}
			
			configEditor.putInt(LAST_USED, current);
			configEditor.commit();
			return returnedItem;
		}
	}
	
	private void initData(){
		listCurrentSponsor = provider.getSponsorList();
		if(listCurrentSponsor != null && listCurrentSponsor.size() < 1){
			return;
		}
		finishGetFile = true;
		for(SponsorItem item : listCurrentSponsor){
			// The time comparison ignores case; a company missing from the old list, or with a
			// different time, gets its images fetched again unconditionally.
			String oldItemUpdatedTime = listSponsorUpdated.get(item.companyName);
			if(oldItemUpdatedTime != null && item.lastUpdatedTime.equalsIgnoreCase(oldItemUpdatedTime)){
				this.getAllSponsorImageIfNeed(item);
			}else{
				this.getAllNewSponsorImage(item);
			}
		}
	}
	
	/**
	 * Exceptions are swallowed here so that the loop in initData moves on to the next item.
	 */
	private void getAllSponsorImageIfNeed(SponsorItem item){
		try{
			if(item.imageURLPortrait != null){
				fetchFileIfNeed(item.imageURLPortrait);
			}
			if(item.imageURLLandscape != null){
				fetchFileIfNeed(item.imageURLLandscape);
			}
		}catch(NoSuchAlgorithmException e1){
			e1.printStackTrace();
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}catch (Exception e) {
		}
	}
	
	private void getAllNewSponsorImage(SponsorItem item){
		try{
			if(item.imageURLPortrait != null){
				fetchNewFile(item.imageURLPortrait);
			}
			if(item.imageURLLandscape != null){
				fetchNewFile(item.imageURLLandscape);
			}
		}catch(NoSuchAlgorithmException e1){
			e1.printStackTrace();
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}catch (Exception e) {
		}
	}
	
	/**
	 * Any earlier timer is cancelled first so that only one finishSponsor is pending. For example,
	 * displayTime 8 gives 8000 ms, which is capped to 5000. A displayTime of 0 or less calls
	 * finishSponsor without trigger. With no listener set, the rotation index still advances.
	 */
	public void start(){
		if(mSponsorTimer != null){
			mSponsorTimer.cancel();
		}
		ArrayList<SponsorItem> list = finishGetFile ? listCurrentSponsor : listOldSponsor;
		if(list != null && list.size()> 0){
			SponsorItem item = getCurrentSponsorItem(list);
			// Both orientations must already be on disk; otherwise the sponsor is skipped and
			// finishSponsor is called straight away.
			if(checkFileExisted(item.imageURLLandscape)
					&& checkFileExisted(item.imageURLPortrait)){
				int delayTime = item.displayTime;
				delayTime *= 1000;
				if(delayTime > 5000){
					delayTime = 5000;
				}
				if(sponsorInterface != null){
					if(delayTime > 0){
						sponsorInterface.trigger(item);
						SponsorTimerTask timerTask = new SponsorTimerTask();
						mSponsorTimer = new Timer();
						mSponsorTimer.schedule(timerTask, delayTime);
					}else{
						sponsorInterface.finishSponsor();
					}
				}
			}else if(sponsorInterface != null){
				sponsorInterface.finishSponsor();
			}
		}else if(sponsorInterface != null){
			sponsorInterface.finishSponsor();
		}
	}
	
	/**
	 * The local name is derived exactly as in fetchFileIfNeed and fetchNewFile, genSHA1InBase64 of
	 * the URL inside the media folder, so this check finds the files they stored.
	 */
	private boolean checkFileExisted(String url){
		try{
			String localFileName = ImageUntils.genSHA1InBase64(url);
			String filePath = ImageUntils.getMediaLocationFolder()+ localFileName;
			File f=new File(filePath);
			if(f.exists()){
				return true;
			}
		}catch(NoSuchAlgorithmException e1){
			e1.printStackTrace();
		}catch(UnsupportedEncodingException e1){
			e1.printStackTrace();
		}
		return false;
	}
	private void fetchFileIfNeed(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String localFileName = ImageUntils.genSHA1InBase64(url);
		String filePath = ImageUntils.getMediaLocationFolder()+ localFileName;
		File f=new File(filePath);
		if(!f.exists()){
			ImportFile.fetchImage(url,localFileName);
		}
	}
	
	/**
	 * Fetches whether or not a file already exists; used when a company's updated time changed.
	 */
	private void fetchNewFile(String url) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		String localFileName = ImageUntils.genSHA1InBase64(url);
		ImportFile.fetchImage(url,localFileName);
	}
	
	/**
	 * java.util.Timer runs this on its own background thread, not the UI thread, so the listener's
	 * finishSponsor must handle that.
	 */
	private  class SponsorTimerTask extends TimerTask{

		@Override
		public void run() {
			sponsorInterface.finishSponsor();
		}
		
	}
	
	/**
	 * The field is not cleared; start cancels it again, which has no effect on an already
	 * cancelled Timer.
	 */
	public void destroyTimer(){
		if(mSponsorTimer != null){
			mSponsorTimer.cancel();
		}
	}
	
	public void pause(){
		if(mSponsorTimer != null){
			mSponsorTimer.cancel();
		}
	}
}
