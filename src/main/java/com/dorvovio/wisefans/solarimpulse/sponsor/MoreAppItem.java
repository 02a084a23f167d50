package com.dorvovio.wisefans.solarimpulse.sponsor;

/**
 * Holder for one app entry: logo resource id, name, description and action link.
 */
public class MoreAppItem {

	public MoreAppItem() {

	}

	public int logoID;
	public String appName;
	public String appdescription;
	public String actionLink;

}
