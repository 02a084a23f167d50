/*
 * Passes text to TwitterShareActivity.show in an Intent extra keyed CON_KEY_MSG. post sends only
 * the message and drops the url. shareItem joins name and item with a space.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Intent;

import com.dorvovio.wisefans.solarimpulse.app.TwitterShareActivity;

public class TwitterShare implements IShare {

	Activity mParent;

    public static final String CON_KEY_MSG = "CON_KEY_MSG";
    public static final String URL_IMAGE = "URL_IMAGE";

	public TwitterShare(Activity activity) {
		mParent = activity;
	}

	@Override
	public void post(String url, String message) {
		Intent data = new Intent();
		data.putExtra(CON_KEY_MSG, message);

		TwitterShareActivity.show(mParent,  data);
	}

	@Override
	public void shareItem(String item, String name) {
		Intent data = new Intent();
		data.putExtra(CON_KEY_MSG, name+" "+item);

		TwitterShareActivity.show(mParent,  data);
	}

}
