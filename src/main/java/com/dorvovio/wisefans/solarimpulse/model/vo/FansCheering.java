/*
 * Serializable record of one fan post with counts, author details and a like state held as one of
 * the three int constants. The creation time is stored as text and converted to epoch milliseconds
 * on demand.
 */
package com.dorvovio.wisefans.solarimpulse.model.vo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FansCheering implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final int ERROR_CODE = -1;
	public static final int NOT_LIKED = 0;
	public static final int LIKED = 1;

	public int likeCount;
	public int commentCount;
	public int fansCheeringId;
	public String postImageUrl;
	public String userName;
	public int userId;
	public String avatarUrl;
	public String status;
	public String createdTime;
	public int liked = NOT_LIKED;

	public Date convertStartTimeToDate(String input) {

		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Parses in the device's default time zone; a ParseException prints a stack trace and
			// falls through to return null.
			return format.parse(input);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return null;
	}

	public  long getCreatedTimeByLong() {
		Date date  = convertStartTimeToDate(this.createdTime);
		// An unparseable createdTime yields 0 instead of an exception.
		return date == null ? 0 : date.getTime();
	}
}
