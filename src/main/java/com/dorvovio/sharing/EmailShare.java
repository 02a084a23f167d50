/*
 * Sends shared text and images by email from a host activity. post and shareItem join two strings
 * with a newline and pass them, with a subject from a string resource, to
 * EmailUtil.sendEmailInHTML. shareStarSosie saves a bitmap to the device image store and opens a
 * chooser for a send intent that carries it.
 */
package com.dorvovio.sharing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dorvovio.wisefans.solarimpulse.R;
import com.dorvovio.wisefans.solarimpulse.util.EmailUtil;

public class EmailShare implements IShare {
	private Activity mParent;

	public EmailShare(Activity activity) {
		mParent = activity;
	}

	@Override
	public void post(String url, String message) {
		// The message comes first, so message "Look" with url "u" gives the body "Look\nu"; the
		// recipient argument is passed as null.
		String cont = message + "\n" + url;
		String subject = mParent.getString(R.string.share_app_email_subject);
		EmailUtil.sendEmailInHTML(mParent, null, subject, cont);

	}

	@Override
	public void shareItem(String item, String name) {
		String cont = name + "\n" + item;
		String subject = mParent.getString(R.string.share_app_email_subject);
		EmailUtil.sendEmailInHTML(mParent, null, subject, cont);
	}
	
	public void shareStarSosie(Bitmap bitmap,String subject){
		String text = mParent.getString(R.string.share_star_result_email);
		// insertImage returns the saved image's content URI as a string, or null when the insert
		// fails, and then nothing is shared; the timestamp gives each saved title a distinct name.
		String path = MediaStore.Images.Media.insertImage(mParent.getContentResolver(), bitmap, "starsoie_" + System.currentTimeMillis(), null);
		if (path == null) {
			return;
		}
		Uri screenshotUri = Uri.parse(path);
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, screenshotUri);
		emailIntent.setType("image/png");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		mParent.startActivity(Intent.createChooser(emailIntent, mParent.getString(R.string.share_via) + " email"));
	}
}
