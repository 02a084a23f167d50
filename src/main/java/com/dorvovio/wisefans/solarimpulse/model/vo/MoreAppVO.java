/*
 * Bean describing one listed app: name, Android link, icon, description and a boolean flag. It can
 * be filled through the five-argument constructor, or through the no-argument constructor followed
 * by the setters; the getters return the stored values unchanged.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class MoreAppVO
{
	private String app_name;
	private String android_url;
	private String app_icon;
	private String description;
	private boolean wisfan_app;
	
	/**
	 * Leaves every field null or false until the setters run.
	 */
	public MoreAppVO(){}
	
	/**
	 * Assigns the arguments in order to the name, link, icon, description and flag fields.
	 */
	public MoreAppVO(String name,String anroidUrl,String appIcon,String desc,boolean wisfanApp)
	{
		this.app_name = name;
		this.android_url = anroidUrl;
		this.app_icon = appIcon;
		this.description = desc;
		this.wisfan_app = wisfanApp;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getAndroid_url() {
		return android_url;
	}

	public void setAndroid_url(String android_url) {
		this.android_url = android_url;
	}

	public String getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(String app_icon) {
		this.app_icon = app_icon;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isWisfan_app() {
		return wisfan_app;
	}

	public void setWisfan_app(boolean wisfan_app) {
		this.wisfan_app = wisfan_app;
	}
}
