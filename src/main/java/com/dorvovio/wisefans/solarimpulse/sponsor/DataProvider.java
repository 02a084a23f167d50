/*
 * Builds a list of SponsorItem from a local JSON file whose path is given at construction.
 * getSponsorList reads the file through getJsonString and convertStreamToString, then walks the
 * "SplashScreens" array. For each entry it takes the display time and update time, then reads
 * name, link, images and ad unit from the block keyed by the request language, falling back to
 * "eng" when that block fails. The two image keys are supplied by the caller.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import android.content.res.Resources;

import com.dorvovio.wisefans.solarimpulse.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataProvider {

	/** The json url. */
	private String jsonUrl;
	/**
	 * JSON key names, looked up inside each language block, for the portrait and landscape image
	 * URLs.
	 */
	private String imgPortraitKey;
	private String imgLandscapeKey;

	/**
	 * read the data from json file.
	 * 
	 * @return the sponsor list
	 */
	public ArrayList<SponsorItem> getSponsorList() {
		// An empty list, not null, is returned when the file is missing, unreadable or not valid
		// JSON.
		ArrayList<SponsorItem> sponsors = new ArrayList<SponsorItem>();
		String jsonInString = getJsonString();

		if (jsonInString != null) {
			String lang = Utils.getLanguageforRequest();

			try {
				// get json object from json string
				JSONObject myjson = new JSONObject(jsonInString);

				if (myjson.has("SplashScreens")) {
					JSONArray resultArray = myjson.getJSONArray("SplashScreens");

					// read data from json array
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject adsItemObject = resultArray.getJSONObject(i);

						SponsorItem sponsor = new SponsorItem();
						// A missing DisplayTime or last_updated_time throws a JSONException to the
						// outer catch, which stops the loop but keeps the items already added.
						sponsor.displayTime = adsItemObject.getInt("DisplayTime");
						sponsor.lastUpdatedTime = adsItemObject.getString("last_updated_time");

						// An entry with no key for the current language is skipped entirely; the
						// "eng" fallback only applies when the language key exists.
						if (adsItemObject.has(lang)) {
							try {
								JSONObject adsItemLang = adsItemObject.getJSONObject(lang);
								if (adsItemLang == null) {
									adsItemLang = adsItemObject.getJSONObject("eng");
								}
								sponsor.companyName = adsItemLang.getString("name");
								sponsor.websiteURL = adsItemLang.getString("clickURL");
								sponsor.imageURLPortrait = adsItemLang.getString(imgPortraitKey);
								sponsor.imageURLLandscape = adsItemLang.getString(imgLandscapeKey);
								sponsor.adsUnit = adsItemLang.getString("adUnit");
								sponsors.add(sponsor);
							} catch (Exception e) {
								JSONObject adsItemLang = adsItemObject.getJSONObject("eng");
								sponsor.companyName = adsItemLang.getString("name");
								sponsor.websiteURL = adsItemLang.getString("clickURL");
								sponsor.imageURLPortrait = adsItemLang.getString(imgPortraitKey);
								sponsor.imageURLLandscape = adsItemLang.getString(imgLandscapeKey);
								sponsor.adsUnit = adsItemLang.getString("adUnit");
								sponsors.add(sponsor);
							}
						}
					}
				}

			} catch (JSONException e) {
			}
		}

		return sponsors;
	}

	/**
	 * Instantiates a new data provider.
	 * 
	 * @param jsonUrl
	 *            the json url
	 */
	public DataProvider(final String jsonUrl, final String imgPortraitKey, final String imgLandscapeKey) {
		super();
		this.jsonUrl = jsonUrl;
		this.imgPortraitKey = imgPortraitKey;
		this.imgLandscapeKey = imgLandscapeKey;
	}

	/**
	 * @return the file content, or null if the file is missing or unreadable.
	 */
	private String getJsonString() {
		String result = null;
		try {

			// jsonUrl is opened as a local file path. If the file does not exist, null is returned
			// and getSponsorList yields an empty list.
			File f = new File(this.jsonUrl);
			if (f.exists()) {
				InputStream is = new FileInputStream(f);
				result = convertStreamToString(is);
				is.close();
			}

		} catch (Resources.NotFoundException e) {
		} catch (Exception e) {

		}

		return result;
	}

	private String convertStreamToString(final InputStream is) {

		String result = "";
		try {
			// "\\A" matches only at the start of input, so next() returns the whole content as one
			// token. An empty stream throws NoSuchElementException, which leaves "".
			result = new Scanner(is).useDelimiter("\\A").next();
		} catch (NoSuchElementException e) {

		}

		return result;
	}

}
