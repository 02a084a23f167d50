package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.content.Context;

import com.dorvovio.wisefans.solarimpulse.common.WKSessionStores;
import com.dorvovio.wisefans.solarimpulse.media.util.ImageUntils;
import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.util.ArrayList;

/**
 * Rotates through the ad list, remembering the last shown position in the session store under
 * "last_ads".
 */
public class ScrollingAdsManager {

	/** The m cur ads. */
	private int mCurrentAds;
	/** The list ads. */
	private ArrayList<ScrollingAdsItem> mListAds;
	/** The ads item. */
	private ScrollingAdsItem mAdsItem;
	/** The m store. */
	private WKSessionStores mStore;
	/** The ADS file name. */
	private final String ADS_FILE_NAME = "ads_player.txt";
	String filePath = ImageUntils.getMediaLocationFolder() + ADS_FILE_NAME;

	public ScrollingAdsManager(Context mContext) {
		this.mCurrentAds = 0;
		this.mStore = WKSessionStores.getIntance();
	}
	
	
	/**
	 * Get the next ads for scrolling 
	 * @param next	if the call is from ads callback or scroll event
	 * @return	current itemAds 
	 */
	public ScrollingAdsItem getNextAds(boolean next) {
		if (mListAds ==  null || mListAds.size() == 0) {
			mAdsItem = null;
		} else {
			
			// Only scroll or ad callbacks move to the next ad; other callers get the current
			// position again.
			if (next) {
				int next_Ads = Utils.getNextInRange(mStore.getInt("last_ads", 0),mListAds.size());
				mStore.saveInt("last_ads", next_Ads);
				mCurrentAds = next_Ads;
			}
			// Guards against a stored index from a longer earlier list; for example index 5 with 3
			// ads falls back to 0.
			if (mCurrentAds >= mListAds.size()) {
				mCurrentAds = 0;
			} 
			mAdsItem = mListAds.get(mCurrentAds);
			
		}
		return mAdsItem;
	}

	public ScrollingAdsItem getAds() {
		return mAdsItem;
	}

	public ArrayList<ScrollingAdsItem> getListAds() {
		return mListAds;
	}

}
