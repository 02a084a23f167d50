package com.dorvovio.wisefans.solarimpulse.util;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;

import com.dorvovio.wisefans.solarimpulse.R;

/**
 * Hands a mail to the user's mail app.
 */
public class EmailUtil {

	/**
	 * Opens a chooser of the apps that send mail, with the recipients (null lets the user fill
	 * them in), the subject and the body as HTML.
	 */
	public static void sendEmailInHTML(Activity activity, String[] recipients, String subject, String htmlBody) {
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/html");
		if (recipients != null) {
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The HTML is turned into styled text, so mail apps that read EXTRA_TEXT show formatting
		// instead of tags.
		emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlBody));
		// The chooser title is the share_via string followed by " email".
		activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.share_via) + " email"));
	}
}
