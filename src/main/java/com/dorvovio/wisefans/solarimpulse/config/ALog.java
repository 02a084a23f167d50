package com.dorvovio.wisefans.solarimpulse.config;

import android.util.Log;

import com.dorvovio.wisefans.solarimpulse.BuildConfig;

/**
 * Debug logging that prints only in debug builds.
 */
public class ALog {
	/**
	 * Callers still build their messages when this is false; only the printing is skipped.
	 */
	private static final boolean DEBUG_ENABLE = BuildConfig.DEBUG;

	public static void d(String tag, String msg) {
		if (DEBUG_ENABLE && msg != null) {
			Log.d(tag, msg);
		}
	}
}
