package com.dorvovio.wisefans.solarimpulse.model.vo;

/**
 * Fields default to empty strings except next, which stays null when no further page exists.
 */
public class FBFriendVO
{
	public String id = "";
	public String name = "";
	public String thumb_url = "";
	public String image_url = "";
	public boolean selected = false;
	
	/**
	 * String next: Use in case more requested is needed
	 */
	public String next;
	
}
