/*
 * Public-field record filled by DataProvider from one SplashScreens entry.
 */
package com.dorvovio.wisefans.solarimpulse.sponsor;

public class SponsorItem {

	public int displayTime;
	public String lastUpdatedTime;
	public String imageURLPortrait;
	public String imageURLLandscape;
	public String websiteURL;
	public String companyName;
	public String adsUnit;

}
