/*
 * Shares text with the Google+ app. ShareFactory.getShareIntent supplies a plain-text send intent
 * bound to a package or activity whose name contains that app's package id. When no such app is
 * found, a short toast is shown instead.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dorvovio.wisefans.solarimpulse.R;

public class GooglePlusShare implements IShare {

	private Activity mParent;

	public GooglePlusShare(Activity activity) {
		mParent = activity;
	}

	@Override
	public void post(String url, String message) {
        String postMessage = message + "\n" + url;
        String msg = mParent.getString(R.string.share_google_plus_msg);
		Intent googleIntent = ShareFactory.getShareIntent(mParent, "com.google.android.apps.plus", msg, postMessage);
		if (googleIntent != null)
			mParent.startActivity(googleIntent);
		else
			Toast.makeText(mParent, mParent.getString(R.string.no_google_plus), Toast.LENGTH_SHORT).show();
		
	}

	@Override
	public void shareItem(String item, String name) {
		String postMessage = name + "\n" + item;
        // Unlike post, the subject comes from the email-subject string resource.
        String msg = mParent.getString(R.string.share_app_email_subject);
		Intent googleIntent = ShareFactory.getShareIntent(mParent, "com.google.android.apps.plus", msg, postMessage);
		if (googleIntent != null)
			mParent.startActivity(googleIntent);
		else
			Toast.makeText(mParent, mParent.getString(R.string.no_google_plus), Toast.LENGTH_SHORT).show();
	}
}
