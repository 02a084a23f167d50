package com.dorvovio.wisefans.solarimpulse.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions of the server's and Facebook's time strings.
 */
public class DateUtils {

	/**
	 * Shows a match start time such as "2014-05-01 20:00:00 GMT" in the device's time zone, e.g.
	 * "01/05/2014 22:00". A time that cannot be parsed is returned as it is.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String getLocalTimeString(String startTime) {
		if (startTime == null) {
			return "";
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
			String[] parts = startTime.split(" ");
			// The third space-separated word, e.g. "GMT", is also set as the parser's zone.
			if (parts.length > 2) {
				format.setTimeZone(TimeZone.getTimeZone(parts[2]));
			}
			Date date = format.parse(startTime);
			// No locale is given, so digits follow the device's default locale.
			SimpleDateFormat output = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			output.setTimeZone(TimeZone.getDefault());
			return output.format(date);
		} catch (ParseException e) {
			return startTime;
		}
	}

	/**
	 * Facebook's created_time, e.g. "2012-05-01T10:00:00+0000", in milliseconds.
	 */
	public static long getTimeFacebook(String time) throws ParseException {
		// Z reads a numeric offset such as +0000, so the result is the same instant whatever the
		// device's zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
		return format.parse(time).getTime();
	}
}
