/*
 * Serializable data for one ad, passed through intent extras to AdsPlayerActivity under
 * "key_ads_player_item". It holds a name, five image URLs, a click URL, a display time, an update
 * time, an ad unit and a type.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

import java.io.Serializable;

public class ScrollingAdsItem implements Serializable {
	/**
	 * Fixed so that instances written and read by the same build of this class deserialize.
	 * Changing it makes previously serialized instances fail to load.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * AdsPlayerActivity treats 1 as a banner ad; any other value counts as full screen.
	 */
	private int type;
	private String name;
	private String image640;
	private String image1536;
	private String image768;
	private String image480;
	private String image720;
	private int DisplayTime;
	private String lastUpdatedTime;
	private String clickURL;
	private String adsUnit;

	/**
	 * Leaves every field null or 0.
	 */
	public ScrollingAdsItem() {

	}

	/**
	 * Sets every field except id and type, which stay null and 0, so AdsPlayerActivity labels such
	 * an ad as full screen.
	 */
	public ScrollingAdsItem(String name, String image640,
			String image1536, String image768, String image480,
			String image720, String clickURL, int displayTime,String lastUpdatedTime,String adsUnit){
		this.name = name;
		this.image640 = image640;
		this.image1536 = image1536;
		this.image768 = image768;
		this.image480 = image480;
		this.image720 = image720;
		this.clickURL = clickURL;
		this.DisplayTime = displayTime;
		this.lastUpdatedTime=lastUpdatedTime;
		this.adsUnit=adsUnit;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage640() {
		return image640;
	}

	public void setImage640(String image640) {
		this.image640 = image640;
	}

	public String getImage1536() {
		return image1536;
	}

	public void setImage1536(String image1536) {
		this.image1536 = image1536;
	}

	public String getImage768() {
		return image768;
	}

	public void setImage768(String image768) {
		this.image768 = image768;
	}

	public String getImage480() {
		return image480;
	}

	public void setImage480(String image480) {
		this.image480 = image480;
	}

	public String getImage720() {
		return image720;
	}

	public void setImage720(String image720) {
		this.image720 = image720;
	}

	/**
	 * AdsPlayerActivity loads this URL. A null or empty value means no page is loaded.
	 */
	public String getClickURL() {
		return clickURL;
	}

	public void setClickURL(final String clickURL) {
		this.clickURL = clickURL;
	}

	public int getDisplayTime() {
		return DisplayTime;
	}

	public void setDisplayTime(int displayTime) {
		DisplayTime = displayTime;
	}

	public String getLastUpdatedTime() {
		return lastUpdatedTime;
	}

	public void setLastUpdatedTime(String lastUpdatedTime) {
		this.lastUpdatedTime = lastUpdatedTime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAdsUnit() {
		return adsUnit;
	}

	public void setAdsUnit(String adsUnit) {
		this.adsUnit = adsUnit;
	}
	
}
