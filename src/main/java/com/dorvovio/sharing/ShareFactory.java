/*
 * Builds the sharing channel for a ShareType and finds an installed app to receive plain-text
 * shares. createShare maps each enum value to its IShare implementation. getShareIntent asks the
 * package manager for ACTION_SEND text/plain handlers and targets the first one that matches.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dorvovio.sharing.facebook.FacebookShare;

import java.util.Iterator;
import java.util.List;

public class ShareFactory {
	/**
	 * Select Share type when post new item
	 *
	 */
	public static enum ShareType {
		Facebook, Twitter, Email, GooglePlus
	}

	/**
	 * Create instance of IShare from ShareType
	 */
	public static IShare createShare(Activity activity, ShareType shareType) {
		IShare shareApp = null;
		switch (shareType) {
		case Facebook:
			shareApp = new FacebookShare(activity);
			break;
		case Twitter:
			shareApp = new TwitterShare(activity);
			break;
		case Email:
			shareApp = new EmailShare(activity);
			break;
		case GooglePlus:
			shareApp = new GooglePlusShare(activity);
			break;
		// Not reached for the four current values; a new constant added without a case here would
		// make the method return null.
		default:
			break;
		}
		return shareApp;
	}

	/** Text share intent aimed at the first app whose package or activity name contains type, or null if none. */
	public static Intent getShareIntent(Context context, String type, String subject, String text) {
		boolean found = false;

		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		// Lists every activity that can take a text/plain send; a null or empty list makes the
		// method return null.
		List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
		if (resInfo != null && !resInfo.isEmpty()) {
			for (Iterator<ResolveInfo> it = resInfo.iterator(); it.hasNext();) {
				ResolveInfo info = it.next();
				// Only the candidate names are lower-cased, so type must be passed in lower case
				// to match; "com.google.android.apps.plus" matches that package name exactly.
				if (info.activityInfo.packageName.toLowerCase().contains(type) || info.activityInfo.name.toLowerCase().contains(type) ) {
					share.putExtra(Intent.EXTRA_SUBJECT, subject);
					share.putExtra(Intent.EXTRA_TEXT, text);
					// Restricts the intent to the matched app's package, and the loop stops at the
					// first match.
					share.setPackage(info.activityInfo.packageName);
					found = true;
					break;
				}
			}
			if (!found)
				return null;

			return share;
		}
		return null;
	}
}
