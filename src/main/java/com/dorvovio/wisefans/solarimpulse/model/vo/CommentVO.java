/*
 * Comment record whose text fields default to empty strings, except the sender id and avatar,
 * which start null.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

public class CommentVO
{
	public String id="";
	public String message="";
	public String created_time="";
	public String from_name = "";
	public String from_userId;
	public String from_user_avatar;
	public String next="";
	public int likes_count = 0;
	public boolean user_liked = false;
}
