/*
 * Holds one user's share entry: name, message, two in-memory Bitmaps that start null, and three
 * player slots, each with an id, a name and an integer percent.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import android.graphics.Bitmap;

public class FBPhotoShareVO
{
	public String user_id = "";
	public String user_name = "";
	public String message = "";
	public boolean selected = false;
	public Bitmap  user_image = null;
	public Bitmap user_share_image = null;
	public String player1_id = "";
	public String player2_id = "";
	public String player3_id = "";
	
	public String player1_name = "";
	public String player2_name = "";
	public String player3_name = "";
	public int player1_percent = 0;
	public int player2_percent = 0;
	public int player3_percent = 0;
}
